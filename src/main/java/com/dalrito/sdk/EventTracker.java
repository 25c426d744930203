package com.dalrito.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Wraps app events into aa messages and hands them to SdkBootReceiver rather than sending them
 * itself.
 */
public class EventTracker
{
	private Context context;

	EventTracker(Context context)
	{
		this.context = context;
	}

	/**
	 * Informs the Ad Publishing Platform that a non-advertisement event has
	 * occurred, such as a level up or mission successfully completed.
	 * 
	 * @param eventName
	 *            The event that occurred
	 */
	public void sendEvent(String eventName)
	{
		// Every public event method builds one message with aa, and the first a(...) call carries
		// the event kind string.
		final k destination = k.EVENTS;
		final String message = new aa().a("binary").c(eventName).a();
		dispatch(destination, message);
	}

	/**
	 * Informs the Ad Publishing Platform that something has happened in your
	 * application which caused a measurement to be updated. This may include
	 * gamer level, experience gained, number of lives remaining, status messages,
	 * etc.
	 * 
	 * @param eventName
	 *            The event that occurred
	 * @param value
	 *            The updated measurement associated with the event
	 */
	public void sendEvent(String eventName, long value)
	{
		final k destination = k.EVENTS;
		final String message = new aa().a("accum").c(eventName).a(value).a();
		dispatch(destination, message);
	}

	/**
	 * Informs the Ad Publishing Platform that something has happened in your
	 * application which caused some amount of currency to be gained or lost.
	 * 
	 * @param transactionId
	 *            An id associated with this transaction
	 * @param revenue
	 *            The loss or gain (if negative)
	 * @param currencyCode
	 *            The type of currency, specified as a three-letter ISO 4217
	 *            currency code. For example, USD, EUR, GBP, etc.
	 */
	public void sendRevenueEvent(String transactionId, float revenue, String currencyCode)
	{
		final k destination = k.EVENTS;
		final String message = new aa().a("trans").b(transactionId).a(revenue).c(currencyCode).a();
		dispatch(destination, message);
	}

	/**
	 * Informs the Ad Publishing Platform that a social event has occurred, such
	 * as the sharing of a social link
	 * 
	 * @param eventName
	 *            The event that occurred
	 */
	public void sendSocialEvent(String eventName)
	{
		final k destination = k.EVENTS;
		final String message = new aa().a("social").c(eventName).a();
		dispatch(destination, message);
	}

	/**
	 * Informs the Ad Publishing Platform that an advertisement event has occurred,
	 * such as an ad request, response, impression or click.
	 * 
	 * @param messageId
	 *            The identifier from the ad response
	 * @param format
	 *            The ad format
	 * @param action
	 *            The event that occurred
	 */
	public void sendAdEvent(String messageId, AdFormat format, AdAction action)
	{
		final k destination = k.EVENTS;
		final String message = new aa().a("ad_legacy").d(messageId).a(format).a(action).a();
		dispatch(destination, message);
	}

	// Marketing referrer event
	// Not part of the public API
	void sendReferrerEvent(String referrer)
	{
		String message = new aa().a("ref").e(referrer).a();
		// The message goes to this call before it is dispatched to k.INSTALLS and before the
		// referrer is handed to the two b handlers, in that order.
		com.dalrito.sdk.e.g.a(316, 311, message);
		k destination = k.INSTALLS;
		dispatch(destination, message);
		com.dalrito.sdk.b.c_2.a(referrer);
		com.dalrito.sdk.b.a_2.a(referrer);
	}

	// First install event
	// Not part of the public API
	void sendFirstInstallEvent() throws as
	{
		// The "fic" flag in the "fip" preferences file is what keeps the first-install event to
		// once per install. Clearing app data resets it, and the event is then sent again.
		SharedPreferences prefs = context.getSharedPreferences("fip", Context.MODE_PRIVATE);
		if (!prefs.getBoolean("fic", false))
		{
			final k destination = k.INSTALLS;
			final String message = new aa().a("first").a(context).b(context).a();
			com.dalrito.sdk.e.g.a(316, 311, message);
			dispatch(destination, message);
			// The flag is written only after dispatch, so a failed dispatch leaves it unset and a
			// later call can retry. commit() is synchronous, and a false result is reported as as
			// rather than ignored, because an unsaved flag would let the event repeat.
			if (!prefs.edit().putBoolean("fic", true).commit())
			{
				throw new as();
			}
		}
	}

	/**
	 * The destination is passed as its ordinal, so reordering the constants of k changes what a
	 * receiver reading "EDB" sees.
	 */
	private void dispatch(k destination, String message)
	{
		Bundle extras = new Bundle();
		extras.putInt("EDB", destination.ordinal());
		extras.putString("ED", message);

		SdkBootReceiver.b(context, extras);
	}
}
