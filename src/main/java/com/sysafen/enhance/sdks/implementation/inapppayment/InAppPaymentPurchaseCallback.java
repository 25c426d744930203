/*
 * Callback pair reporting whether a purchase attempt succeeded or failed.
 */
package com.sysafen.enhance.sdks.implementation.inapppayment;

public interface InAppPaymentPurchaseCallback {
	void onPurchaseSuccess();
	void onPurchaseFailed();
}
