/*
 * Callback pair reporting whether consuming a purchase succeeded or failed.
 */
package com.sysafen.enhance.sdks.implementation.inapppayment;

public interface InAppPaymentConsumeCallback {
	void onConsumeSuccess();
	void onConsumeFailed();
}
