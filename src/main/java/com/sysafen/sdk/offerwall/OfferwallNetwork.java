/*
 * Contract each offerwall backend fulfils: a name() key for the manager's ready map, Activity
 * lifecycle hooks, a command hook, and showOfferwall.
 */
package com.sysafen.sdk.offerwall;

import android.app.Activity;

import org.json.JSONObject;

public interface OfferwallNetwork
{
	public String name();

	public void onCreate(Activity activity);

	public void onDestroy(Activity activity);

	public void onStart(Activity activity);

	public void onStop(Activity activity);

	public void onPause(Activity activity);

	public void onResume(Activity activity);

	public void executeCommand(Activity activity, String name, JSONObject args);

	public void showOfferwall(Activity activity);
}
