package com.sysafen.sdk.purchase;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.sysafen.sdk.AdsorbUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Purchase Manager class.</p>
 *
 */
public class PurchaseManager {

    private static final String TAG = "FGLSDK::PurchaseManager";

    // advertising ID cache and sync object
    static String m_advertisingId = null;
    public static Object m_sync = new Object();

    /**
     * Keyed by network name, so registering a second network with the same name replaces the
     * first. Guarded by m_sync.
     */
    static HashMap<String, PurchaseNetwork> m_networkMap = new HashMap<String, PurchaseNetwork>();

    /**
     * Register any available purchase networks and initialize the Purchase Manager.
     * The first launch after install is tracked once.
     *
     * @param context Android Context.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void onCreate(Context context) {

        // add supported purchase networks if their classes are present
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.purchase.ApprelatedPurchaseNetwork")) {
            Log.d(TAG, "Add Apprelated");
            registerPurchaseNetwork(new ApprelatedPurchaseNetwork(), context);
        }

        // Check to see if this is the first launch since install. If so, report it.
        try {
            SharedPreferences fglSharedPrefs = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
            if (!fglSharedPrefs.getBoolean("adsorb_purchase_install_tracked", false)) {
                Log.d(TAG, "onCreate: first launch, track it");

                // The flag is committed before tracking starts, so the first launch is reported at
                // most once even if the background task fails or the app is killed.
                fglSharedPrefs.edit().putBoolean("adsorb_purchase_install_tracked", true).commit();

                // Below Honeycomb execute() already runs tasks in parallel; from Honeycomb on it
                // is serial, so the thread pool is chosen explicitly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new TrackFirstLaunchTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TrackFirstLaunchTask(context).execute();
                }

            } else {
                Log.d(TAG, "onCreate: launch already tracked");
            }
        } catch (Exception e) {
            Log.d(TAG, "exception in onCreate:" + e.toString());
        }
    }

    /**
     * Report ad income coming from the FGL ad mediation layer.
     *
     * @param context Android context.
     * @param adIncome Ad income in USD
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void reportAdIncome(Context context, double adIncome) {
        if (context != null) {

            // cents are our minimum granularity
            String centsString = Long.toString(Math.round(100.0 * adIncome));

            Log.d(TAG, "reportAdIncome: " + adIncome + " (report as " + centsString + ")");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new TrackAdIncome(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, centsString);
            } else {
                new TrackAdIncome(context).execute(centsString);
            }
        }
    }

    /**
     * Report purchase information coming from the game.
     *
     * @param context Android context.
     * @param itemId Android item id (i.e. "com.yourdomain.game.item.100_coins")
     * @param dollarValue Price of the item in USD
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void reportPurchase(Context context, String itemId, double dollarValue) {
        // A null context makes the call a no-op; nothing is queued.
        if (context != null) {

            // we will track the purchase even if submitted without an item id
            if (itemId == null) {
                itemId = "default";
            }

            // cents are our minimum granularity
            String centsString = Long.toString(Math.round(100.0 * dollarValue));

            Log.d(TAG, "reportPurchase: " + itemId + " for " + dollarValue + " (report as " + centsString + ")");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new TrackPurchase(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, itemId, centsString);
            } else {
                new TrackPurchase(context).execute(itemId, centsString);
            }
        }
    }

    // Helpers

    static void registerPurchaseNetwork(PurchaseNetwork purchaseNetwork, Context context) {
        synchronized (m_sync) {
            // Lock shared with the tracking tasks, which iterate this map on background threads.
            m_networkMap.put(purchaseNetwork.name(), purchaseNetwork);
        }
    }

    /**
     * Blocking lookup, so call it only off the main thread, as the tracking tasks do. Never
     * returns null; on failure it returns "unknown", which is not cached, so the next call
     * retries.
     */
    static String getAdvertisingId(Context context) {

        String adId = null;
        try {

            // get cached advertising ID if we can
            if (m_advertisingId == null) {
                try {
                    // try to get Google Play ID
                    adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception exId) {
                    Log.d(TAG, "exception getting advertising ID: " + exId.toString());
                }
                if (adId != null) {
                    synchronized (m_sync) {
                        m_advertisingId = adId;
                    }
                }
            } else {
                synchronized (m_sync) {
                    adId = m_advertisingId;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception in getAdvertisingId: " + ex.toString());
            ex.printStackTrace();
        } catch (Error er) {
            Log.e(TAG, "error in getAdvertisingId: " + er.toString());
            er.printStackTrace();
        }

        // don't send null ad IDs
        if (adId == null) {
            adId = "unknown";
        }

        return adId;
    }

    static class TrackFirstLaunchTask extends AsyncTask<String, Void, Void> {
        Context m_context = null;
        TrackFirstLaunchTask(Context context) {
            m_context = context;
        }
        @Override
        protected Void doInBackground(String... params) {
            trackFirstLaunch(params);
            return null;
        }
        void trackFirstLaunch(String... params) {
            // get advertising ID
            String adId = PurchaseManager.getAdvertisingId(m_context);
            // track the first launch
            synchronized (m_sync) {
                // Networks are called while m_sync is held, so a slow network blocks registration
                // and other reports until it returns.
                for (Map.Entry<String, PurchaseNetwork> curNetwork : m_networkMap.entrySet()) {
                    curNetwork.getValue().onFirstLaunch(m_context, adId);
                }
            }
        }
    }

    static class TrackAdIncome extends AsyncTask<String, Void, Void> {
        Context m_context = null;
        TrackAdIncome(Context context) {
            m_context = context;
        }
        @Override
        protected Void doInBackground(String... params) {
            trackAdIncome(params);
            return null;
        }
        void trackAdIncome(String... params) {
            // get advertising ID
            String adId = PurchaseManager.getAdvertisingId(m_context);
            // track the ad income
            synchronized (m_sync) {
                for (Map.Entry<String, PurchaseNetwork> curNetwork : m_networkMap.entrySet()) {
                    // params[0] is the cents string passed by reportAdIncome.
                    curNetwork.getValue().reportAdIncome(m_context, adId, params[0]);
                }
            }
        }
    }

    static class TrackPurchase extends AsyncTask<String, Void, Void> {
        Context m_context = null;
        TrackPurchase(Context context) {
            m_context = context;
        }
        @Override
        protected Void doInBackground(String... params) {
            trackPurchase(params);
            return null;
        }
        void trackPurchase(String... params) {
            // get advertising ID
            String adId = PurchaseManager.getAdvertisingId(m_context);
            // track the purchase
            synchronized (m_sync) {
                for (Map.Entry<String, PurchaseNetwork> curNetwork : m_networkMap.entrySet()) {
                    // params[0] is the item ID, never null, and params[1] the cents string, in the
                    // order reportPurchase passes them.
                    curNetwork.getValue().reportPurchase(m_context, adId, params[0], params[1]);
                }
            }
        }
    }
    
}
