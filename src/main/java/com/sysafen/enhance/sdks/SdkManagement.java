/*
 * Holds one process-wide registry for each SDK category, each an SdkCollection keyed by SDK ID.
 * Connectors join through include, which ignores a repeated ID and enables the SDK at once when
 * its autoEnable returns true. Other code reads these static fields directly. For example,
 * interstitial connectors ask interstitialAdSdks whether exactly one SDK is registered, so they
 * can skip searching waterfall data.
 */
package com.sysafen.enhance.sdks;

import com.sysafen.enhance.sdks.implementation.AnalyticsSdk;
import com.sysafen.enhance.sdks.implementation.AudioSdk;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.CrashReportingSdk;
import com.sysafen.enhance.sdks.implementation.InAppFeedbackSdk;
import com.sysafen.enhance.sdks.implementation.InAppPaymentSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.OfferwallSdk;
import com.sysafen.enhance.sdks.implementation.OverlayAdSdk;
import com.sysafen.enhance.sdks.implementation.PushDataSdk;
import com.sysafen.enhance.sdks.implementation.PushNotificationSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.SocialSdk;
import com.sysafen.enhance.sdks.implementation.SpecialOfferSdk;
import com.sysafen.enhance.sdks.implementation.VideoTheatreSdk;
import com.sysafen.enhance.sdks.implementation.ZerocodeSdk;

/**
 * All members are static, so every caller in the process shares the same collections.
 */
public class SdkManagement {
	public static SdkCollection<AnalyticsSdk> analyticsSdks = new SdkCollection<>();
	public static SdkCollection<AudioSdk> audioSdks = new SdkCollection<>();
	/**
	 * CommonSdk returns true from autoEnable, so each common connector is enabled as soon as it is
	 * included here.
	 */
	public static SdkCollection<CommonSdk> commonSdks = new SdkCollection<>();
	public static SdkCollection<CrashReportingSdk> crashReportingSdks = new SdkCollection<>();
	public static SdkCollection<InAppFeedbackSdk> inAppFeedbackSdks = new SdkCollection<>();
	/**
	 * InAppPaymentSdk returns false from autoEnable, so include does not enable payment
	 * connectors.
	 */
	public static SdkCollection<InAppPaymentSdk> inAppPaymentSdks = new SdkCollection<>();
	/**
	 * When this collection holds exactly one SDK, InterstitialAdSdk treats that SDK as present in
	 * every interstitial placement instead of checking waterfall weights.
	 */
	public static SdkCollection<InterstitialAdSdk> interstitialAdSdks = new SdkCollection<>();
    public static SdkCollection<OfferwallSdk> offerwallSdks = new SdkCollection<>();
	public static SdkCollection<OverlayAdSdk> overlayAdSdks = new SdkCollection<>();
	public static SdkCollection<PushDataSdk> pushDataSdks = new SdkCollection<>();
	public static SdkCollection<PushNotificationSdk> pushNotificationSdks = new SdkCollection<>();
	public static SdkCollection<RewardedAdSdk> rewardedAdSdks = new SdkCollection<>();
	public static SdkCollection<SocialSdk> socialSdks = new SdkCollection<>();
	public static SdkCollection<SpecialOfferSdk> specialOfferSdks = new SdkCollection<>();
	public static SdkCollection<VideoTheatreSdk> videoTheatreSdks = new SdkCollection<>();
	public static SdkCollection<ZerocodeSdk> zerocodeSdks = new SdkCollection<>();
}
