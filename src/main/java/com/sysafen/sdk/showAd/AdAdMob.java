/*
 * Wraps one AdMob interstitial and one banner in static state shared by every call. init creates
 * the interstitial once and starts a load. showAd either shows the loaded ad or reports failure at
 * once and requests another load. When the ad is shown, the listener reports opened, clicked and
 * closed, then reloads. Each showAd call makes an ImpressionTracker, which is cleared when that
 * request ends, so listener events log against the current request. showBanner replaces any
 * existing banner by calling hideBanner first.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.purchase.PurchaseManager;

/**
 * Shows AdMob interstitials from the ad unit in the manifest meta-data "fgl.admob.ad_unit_id", and
 * the banner of showAdBanner/hideAdBanner from the ad unit in "fgl.admob.banner_ad_unit_id". Loaded
 * ads and user actions are forwarded to the AdShowBase callbacks under the name "admob"; a failed load
 * is only logged, and the next showAd fails over and loads again.
 */
public class AdAdMob extends AdShowBase {

    private static final String TAG = "FGLSDK::AdAdMob";

    private static InterstitialAd m_interstitial;
    private static AdView m_banner;
    private static ImpressionTracker m_impressionTracker;

    /**
     * Reads a string from the application's manifest meta-data. Any exception gives null, which
     * callers treat as not configured; this includes the one thrown when the app has no meta-data
     * bundle at all.
     */
    static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            return app.metaData.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets up the interstitial once its ad unit is configured, and loads an ad when none is loaded.
     */
    public static void init(Context context) {

        Log.d(TAG, "init: " + context.getPackageName());
        // The context must be an Activity: the inherited adActivity is what the listener callbacks
        // later report with.
        adActivity = (Activity) context;
        // The interstitial and its listener are built on the first configured call only; later
        // calls skip to the load check below.
        if (m_interstitial == null) {
            String adUnitId = getMetaData(context, "fgl.admob.ad_unit_id");
            if (adUnitId == null) {
                Log.d(TAG, "not configured");
                return;
            }
            m_interstitial = new InterstitialAd(adActivity);
            m_interstitial.setAdUnitId(adUnitId);
            m_interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "onAdLoaded");
                    adReceived(adActivity, "admob");
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // no ad is loaded: the next showAd fails over
                    Log.d(TAG, "onAdFailedToLoad - " + errorCode);
                }
                @Override
                public void onAdOpened() {
                    Log.d(TAG, "onAdOpened");
                    adShowing(adActivity, "admob");
                    AdsorbEvent.logEvent(m_impressionTracker, "ad_display_success");
                }

                @Override
                public void onAdClosed() {
                    Log.d(TAG, "onAdClosed");
                    adSucceeded(adActivity, "admob");
                    // Clearing the tracker ends this request's logging; the next showAd creates a
                    // new one.
                    m_impressionTracker = null;
                    // Loading right after the close keeps an ad ready for the next showAd.
                    m_interstitial.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d(TAG, "onAdLeftApplication");
                    adClicked(adActivity, "admob");
                    AdsorbEvent.logEvent(m_impressionTracker, "ad_click");
                    // Each click-through is reported as a fixed 0.01 of ad income.
                    PurchaseManager.reportAdIncome(adActivity, 0.01);
                }
            });
        }
        // This runs on every init, so a repeated init also starts a load when no ad is ready.
        if (!m_interstitial.isLoaded()) {
            m_interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void showAd(Context context) {

        Log.d(TAG, "showAd");
        if (m_interstitial == null) {
            // init returns without an interstitial when the ad unit is missing, which is why the
            // checks below still test for null.
            init(context);
        }
        // The impression is logged before availability is known, so every showAd call counts as
        // one request, whether shown or failed.
        m_impressionTracker = AdsorbEvent.logImpression("interstitial", "admob");

        adActivity = (Activity) context;
        if (m_interstitial != null && m_interstitial.isLoaded()) {
            m_interstitial.show();
        }
        else {
            Log.d(TAG, "onAdFailedToLoad - Not Loaded");
            adFailed(adActivity, "admob");
            AdsorbEvent.logEvent(m_impressionTracker, "ad_display_fail", "Not Loaded");
            m_impressionTracker = null;
            // Skipping while a load is in flight avoids a second request; otherwise this is how an
            // earlier failed load gets retried.
            if (m_interstitial != null && !m_interstitial.isLoading()) {
                m_interstitial.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Puts the banner at the top ("top") or bottom (any other position) of the activity and loads
     * it; a loaded banner is reported ready.
     */
    public static void showBanner(final Activity activity, String position) {
        // Removing the old banner first keeps at most one banner attached, and leaves none when
        // the new ad unit is missing.
        hideBanner(activity);
        String adUnitId = getMetaData(activity, "fgl.admob.banner_ad_unit_id");
        if (adUnitId == null) {
            Log.d(TAG, "banner not configured");
            return;
        }
        m_banner = new AdView(activity);
        m_banner.setAdSize(AdSize.BANNER);
        m_banner.setAdUnitId(adUnitId);
        m_banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "banner onAdLoaded");
                FGLReceiver.onAdBannerReady(activity, "admob");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "banner onAdFailedToLoad - " + errorCode);
                FGLReceiver.onAdBannerUnavailable(activity, "admob");
            }
        });
        // Any value but "top", in any case, goes to the bottom: "TOP" gives Gravity.TOP, while
        // "bottom", "center" or null give Gravity.BOTTOM.
        int gravity = "top".equalsIgnoreCase(position) ? Gravity.TOP : Gravity.BOTTOM;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(m_banner,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        // The load starts only after the view is in the layout; its result reaches FGLReceiver
        // through the listener above.
        m_banner.loadAd(new AdRequest.Builder().build());
    }

    public static void hideBanner(Activity activity) {
        // A banner that was never attached, or no banner at all, is only dropped; one that is in a
        // layout is first removed from its parent.
        if (m_banner != null && m_banner.getParent() != null) {
            ((ViewGroup) m_banner.getParent()).removeView(m_banner);
        }
        m_banner = null;
    }
}
