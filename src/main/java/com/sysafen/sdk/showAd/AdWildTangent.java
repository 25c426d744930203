/*
 * Loads and shows a Google Ad Manager interstitial whose ad unit id comes from the app's manifest
 * metadata, and reports each step to the base-class callbacks and to an impression tracker. init
 * reads the id once, builds the interstitial, attaches a listener and starts the first load.
 * showAd either shows a loaded ad or reports failure and asks for a new load. All state is static
 * and shared across calls, so callbacks go to whichever Activity was passed last, and every ad
 * request carries extras built from the installer name, two partner content providers and two
 * package versions.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.purchase.PurchaseManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.List;

public class AdWildTangent extends AdShowBase {


    private static final String TAG = "FGLSDK::AdWildTangent";

    /**
     * m_initialized is set before the configuration is read, so a missing id or a failed setup is
     * never retried; m_ready turns true only once the first loadAd call has returned without
     * throwing.
     */
    private static Boolean m_initialized = false;
    private static Boolean m_ready = false;
    private static PublisherInterstitialAd m_interstitial;
    /**
     * Set by each showAd and cleared after a failure or a close, so listener events that arrive
     * after clearing pass null to logEvent.
     */
    private static ImpressionTracker m_impressionTracker;

    public static void init(Context context) {

        Log.d(TAG, "init: " + context.getPackageName());
        // Overwritten on every call, even after initialization, so later callbacks use the newest
        // Activity; the cast throws if the context is not an Activity.
        adActivity = (Activity) context;
        if (! m_initialized) {
            m_initialized = true;
            String app_id = null;
            try {
                // If the manifest has no metadata, app.metaData is null and the
                // NullPointerException is swallowed, leaving app_id null so the "not configured"
                // branch runs.
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                app_id = app.metaData.getString("fgl.wildtangent.ad_unit_id");
            } catch (Exception e) {
            }
            if (app_id != null) {
                try {

                    Log.d(TAG, "initialize");
                    m_interstitial = new PublisherInterstitialAd(adActivity);
                    m_interstitial.setAdUnitId(app_id);

                    m_interstitial.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {
                            Log.d(TAG, "onAdLoaded");
                            adReceived(adActivity, "wildtangent");
                        }
                        // Clears the tracker so the next showAd starts a fresh impression; no
                        // reload is requested here, so the next load comes only from showAd or
                        // from a close.
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.d(TAG, "onAdFailedToLoad - " + errorCode);
                            adFailed(adActivity, "wildtangent");
                            AdsorbEvent.logEvent(m_impressionTracker, "ad_display_fail", "ErrorCode: " + errorCode);
                            m_impressionTracker = null;
                        }
                        @Override
                        public void onAdOpened() {
                            Log.d(TAG, "onAdOpened");
                            adShowing(adActivity, "wildtangent");
                            AdsorbEvent.logEvent(m_impressionTracker, "ad_display_success");
                        }

                        // An interstitial is shown once, so a new request is sent right after
                        // close, letting the next showAd find a loaded ad.
                        @Override
                        public void onAdClosed() {
                            Log.d(TAG, "onAdClosed");
                            adSucceeded(adActivity, "wildtangent");
                            m_impressionTracker = null;
                            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                                    .addNetworkExtras(buildNetworkExtras(adActivity))
                                    .build();
                            m_interstitial.loadAd(adRequest);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            Log.d(TAG, "onAdLeftApplication");
                            adClicked(adActivity, "wildtangent");
                            AdsorbEvent.logEvent(m_impressionTracker, "ad_click");
                            // Each click reports a fixed income of 0.01.
                            PurchaseManager.reportAdIncome(adActivity, 0.01);
                        }
                    });
                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                            .addNetworkExtras(buildNetworkExtras(adActivity))
                            .build();
                    m_interstitial.loadAd(adRequest);
                    // Set only after construction and the first load succeed, so if anything above
                    // throws, m_ready stays false and showAd never touches m_interstitial.
                    m_ready = true;

                } catch (Exception e) {
                    Log.e(TAG, "error initializing ads: " + e.toString());
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "not configured");
            }

        }
    }

    public static void showAd(Context context) {

        Log.d(TAG, "showAd");
        if (! m_initialized) {
            init(context);
        }
        // The impression is logged before readiness is checked, so every call ends in either a
        // success or a failure event on this tracker.
        m_impressionTracker = AdsorbEvent.logImpression("interstitial", "wildtangent");

        adActivity = (Activity) context;
        // m_ready is tested first so m_interstitial, which is null when unconfigured, is never
        // dereferenced.
        if (m_ready && m_interstitial.isLoaded())
        {
            m_interstitial.show();
        }
        else {
            Log.d(TAG, "onAdFailedToLoad - Not Loaded");
            adFailed(adActivity, "wildtangent");
            AdsorbEvent.logEvent(m_impressionTracker, "ad_display_fail", "Not Loaded");
            m_impressionTracker = null;
            // Skips the request while one is already in flight, and skips it entirely when setup
            // never finished.
            if (m_ready && !m_interstitial.isLoading()) {
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .addNetworkExtras(buildNetworkExtras(adActivity))
                        .build();
                m_interstitial.loadAd(adRequest);
            }
        }
    }

    /**
     * Any exception while gathering values yields null instead of a partly filled bundle.
     */
    static private NetworkExtras buildNetworkExtras(Context context) {
        AdMobExtras extras = null;
        try {
            String pkg = context.getPackageName();
            String isrc = context.getPackageManager().getInstallerPackageName(pkg);
            // An empty installer name is normalized to "na" so the wti test below treats it as
            // unknown.
            if (isrc == null || isrc.length() == 0) {
                isrc = "na";
            }
            // Each lookup falls back to "na" when the provider is absent or returns no row; for
            // example, with no installer and only the second provider answering, wti becomes
            // "true", while any known installer gives "false".
            String dp = getPartner("com.wildtangent.android.provider.propertyprovider", context);
            String ap = getPartner("com.ampsvc.providers.propertyprovider", context);
            Bundle bundle = new Bundle();
            bundle.putString("agsv", getPackageVersion("com.wildtangent.android", context));
            bundle.putString("ampv", getPackageVersion("com.ampsvc.android", context));
            bundle.putString("ap", ap);
            bundle.putString("dp", dp);
            bundle.putString("isrc", isrc);
            bundle.putString("pkg", pkg);
            // no installer known, but a partner provider answered
            bundle.putString("wti", isrc.equals("na") && (!dp.equals("na") || !ap.equals("na")) ? "true" : "false");
            extras = new AdMobExtras(bundle);
        } catch (Exception e) {
        }
        return extras;
    }

    static private String getPartner(String provider, Context context) {
        try {
            Cursor cursor = context.getContentResolver().query(
                    Uri.parse("content://" + provider + "/dp"),
                    new String[]{"dp"},
                    null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("dp"));
                }
            }
        } catch (Exception e) {
        }
        return "na";
    }

    /**
     * Scans every installed package linearly and returns the matching versionCode as a decimal
     * string, or "na" when the package is absent or the lookup fails.
     */
    static private String getPackageVersion(String packageName, Context context) {
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo p : packages) {
                if (p.packageName.equals(packageName)) {
                    return Integer.toString(p.versionCode);
                }
            }
        } catch (Exception e) {
        }
        return "na";
    }
}
