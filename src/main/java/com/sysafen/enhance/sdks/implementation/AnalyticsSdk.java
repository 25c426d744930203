package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

import java.util.Map;

/**
 * Only the two logCustomEvent methods must be implemented; session and income hooks default to
 * no-ops. An int amount in millionths caps at 2147483647, about 2147.48 units.
 */
public abstract class AnalyticsSdk extends Sdk {
	
	@Override
	public final String getSdkType() {return "Analytics";}

	/**
	 * Log various user properties that identify this user.
	 */
	public void beginSession(Map<String, String> userProperties) {}
	/**
     * Begin a session without user properties.
     */
	public void beginSession() {}
	/**
	 * Log user properties that identify this user again.  Does nothing unless the SDK needs it.
	 */
	public void endSession(Map<String, String> userProperties) {}
	/**
	 * End a session.  Does nothing unless the SDK needs it.
	 */
	public void endSession() {}

	/**
	 * Log a custom event from the player.
	 */
	public abstract void logCustomEvent(String eventId);

	/**
	 * Log a custom event from the player.  eventProperties contains any other important
	 * information about the event, such as the place the player is at, or their gold.
	 */
	public abstract void logCustomEvent(String eventId, Map<String, String> eventProperties);

	/**
	 * Log a purchase/payout.  Amount is in millionths of the currency unit (1000000 = 1 unit).
	 */
	public void logIncome(String itemSku, int amount, String currency, Map<String, String> eventProperties) {
	};

	/**
	 * Log a purchase/payout.  Amount is in millionths of the currency unit (1000000 = 1 unit).
	 */
	public void logIncome(String itemSku, int amount, String currency) {
	}

	/**
	 * Log a purchase/payout.  Amount is in millionths of the currency unit (1000000 = 1 unit).
	 */
	public void logIncome(String itemSku, int amount) {
    }
}
