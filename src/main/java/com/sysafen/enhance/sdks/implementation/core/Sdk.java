package com.sysafen.enhance.sdks.implementation.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;

/**
 * Base of every Enhance SDK connector. Equality is identity: SDKs sit in HashSets, and a Common
 * and a Rewarded connector may share an ID.
 */
public abstract class Sdk {

	/**
	 * It names the log tag. An ID "x" logs under "enhance.sdk.x".
	 */
	public abstract String getSdkId();

	public abstract String getSdkName();

	public abstract String getSdkVersion();

	public abstract String getSdkType();

	/**
	 * Returning true makes SdkCollection.include enable this SDK on registration.
	 */
	public boolean autoEnable() {
		// By default an SDK waits for an explicit enable.
		return false;
	}

	/**
	 * Joins Enhance, so that the lifecycle calls, refreshState, setSDKValue, connectivity and the
	 * advertising ID reach this SDK.
	 */
	public void enable() {
		Enhance.registerSdk(this);
	}

	/** Receives the setSDKValue command addressed to this SDK's ID. */
	public void setValue(String key, String value) {
	}

	/** Re-sends this SDK's ready state to the app (the refreshState command). */
	public void refreshConnectorState() {
	}

	public void networkIsConnected() {
	}

	/** The ID is null when it could not be read. */
	public void advertisingIdObtained(String advertisingId) {
	}

	/**
	 * The lifecycle methods do nothing by default. A subclass overrides only the ones it needs.
	 */
	public void applicationOnStart(Application application) {
	}

	public void activityOnCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void activityOnStart(Activity activity) {
	}

	public void activityOnResume(Activity activity) {
	}

	public void activityOnPause(Activity activity) {
	}

	public void activityOnStop(Activity activity) {
	}

	public void activityOnRestart(Activity activity) {
	}

	public void activityOnDestroy(Activity activity) {
	}

	public void activityOnBackPressed(Activity activity) {
	}

	public void activityOnNewIntent(Activity activity, Intent intent) {
	}

	public void activityOnSaveInstanceState(Activity activity, Bundle outState) {
	}

	public void activityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
	}

	public void activityOnResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Lines go under the SDK's own tag.
	 */
	protected void logDebug(String message) {
		Log.d(getTag(), message);
	}

	protected void logError(String message) {
		Log.e(getTag(), message);
	}

	protected void logError(String message, Throwable t) {
		Log.e(getTag(), message, t);
	}

	/**
	 * A failed version lookup only means the SDK's version is unknown, so it is logged at debug level.
	 */
	protected void logVersionError(String message, Throwable t) {
		Log.d(getTag(), message, t);
	}

	private String getTag() {
		// The ID is read on every log line, so a null ID logs under "enhance.sdk.null".
		return "enhance.sdk." + getSdkId();
	}
}
