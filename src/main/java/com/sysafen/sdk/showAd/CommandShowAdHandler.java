/*
 * Mediates interstitial ads across several ad networks, using state held in static fields shared
 * by every path below. getPreferredAdNetwork builds masterAdNetworkArray from the manifest's
 * comma-separated network list and then from the local database. It then starts a background fetch
 * that may rebuild the list from server weights, stores the result and initializes each network on
 * the UI thread. createWeightedAdArray draws up to three distinct networks by weight into
 * currentFallbackArray. handleShowCommand asks the network at currentAdNetworkIndex to show, and
 * adFailed advances the index and retries until the list runs out. adDisplayContext must be an
 * Activity, set by preInitialize or getPreferredAdNetwork, before adFailed or the fetch run.
 */
package com.sysafen.sdk.showAd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.showRewarded.RewardNetworkManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandShowAdHandler {

    private final static String TAG = "FGLSDK::CommandShowAdHandler";

    /**
     * Template for the mediation path; getNetworkWeights replaces %PACKAGE% with the package name,
     * so a package com.example.game yields "/com.example.game/mediation".
     */
    private final static String AD_NETWORK_URI = "/%PACKAGE%/mediation";
    
    /**
     * Position in currentFallbackArray of the network now being tried. Only adFailed advances it
     * and only resetAdIndex sets it back to 0; createNewFallback leaves it alone.
     */
    static int currentAdNetworkIndex = 0;

    /**
     * True while a show request is pending. Retries queued by adFailed only proceed while it
     * holds, and it is cleared when an ad shows or when handleShowCommand finds no network left.
     */
    static boolean showAdOnFail = false;

    /**
     * Up to three network names in the order they will be tried for the current request.
     */
    static ArrayList<String> currentFallbackArray;

    /**
     * Candidate networks with their weights. The manifest, database and server paths each replace
     * it with a new list, and createWeightedAdArray draws from a copy, so drawing never shrinks
     * it.
     */
    static ArrayList<AdManagementObject> masterAdNetworkArray;
    /**
     * True from the start of a fetch until getNetworkWeights finishes, so getPreferredAdNetwork
     * never starts a second fetch while one is running.
     */
    static boolean networkListDownloading;
    /**
     * True only after a fetch whose request and JSON parse both completed; a failed fetch leaves
     * it false, so the next getPreferredAdNetwork call fetches again.
     */
    static boolean networkListDownloaded;
    /**
     * Set by the first successful display, and also by getNetworkWeights when the master list has
     * at most one entry.
     */
    static boolean firstInterstitialDisplayed = false;

    /**
     * Cast to Activity for runOnUiThread and for the reward manager, so it must hold an Activity
     * by the time those paths run.
     */
    static Context adDisplayContext;

    /**
     * Draws a fresh weighted order but keeps currentAdNetworkIndex, so a new sequence also needs
     * resetAdIndex to start from the first pick.
     */
    public static void createNewFallback() {
        currentFallbackArray = createWeightedAdArray();
    }

    /**
     * A caller passes true to start a request; adFailed passes false for its retries. A retry
     * returns at once if showAdOnFail has been cleared meanwhile, for example because adShowing
     * ran. Each call triggers at most one adapter, and the adapter reports back through adShowing
     * or adFailed.
     */
    public static void handleShowCommand(Context context, boolean callbackNeeded) {
        if (callbackNeeded) {
            showAdOnFail = true;
        }
        else if (!showAdOnFail)
            return;

        // A null or empty fallback list, or an index past the end, fails the request at once.
        // Clearing showAdOnFail stops any retry still queued.
        if (currentFallbackArray == null || (currentAdNetworkIndex >= currentFallbackArray.size()))
        {
            Log.e(TAG, "No remaining networks to try: giving up");

            showAdOnFail = false;
            FGLReceiver.onInterstitialAdFailed(context);
            return;
        }
        else {
            final String preferredAdNetwork = currentFallbackArray.get(currentAdNetworkIndex);

            Log.d(TAG, "Show ad from network: " + preferredAdNetwork);

            // Names match case-insensitively. Each branch also requires the adapter class to be
            // present, so a network the server names but the build lacks falls through to the
            // "Unsupported" branch, which fails over as a failed network does.
            if (preferredAdNetwork.equalsIgnoreCase("applovin") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AppLovin")) {
                com.sysafen.sdk.showAd.AppLovin.showAd(context);
            } else if (preferredAdNetwork.equalsIgnoreCase("heyzap") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdHeyzap")) {
                com.sysafen.sdk.showAd.AdHeyzap.showAd(context);
            } else if ((preferredAdNetwork.equalsIgnoreCase("adbuddiz") || preferredAdNetwork.equalsIgnoreCase("adbudiz")) && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdBuddizMain")) {
                AdBuddizMain.showAd(context);
            } else if (preferredAdNetwork.equalsIgnoreCase("vungle") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdVungle")) {
                com.sysafen.sdk.showAd.AdVungle.showAd(context);
            } else if (preferredAdNetwork.equalsIgnoreCase("chartboost") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdChartboost")) {
                com.sysafen.sdk.showAd.AdChartboost.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("admob") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAdMob")) {
                com.sysafen.sdk.showAd.AdAdMob.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("inmobi") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdInMobi")) {
                com.sysafen.sdk.showAd.AdInMobi.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("mnectar") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdMNectar")) {
                com.sysafen.sdk.showAd.AdMNectar.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("amazon") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAmazon")) {
                com.sysafen.sdk.showAd.AdAmazon.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("wildtangent") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdWildTangent")) {
                com.sysafen.sdk.showAd.AdWildTangent.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("unity") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdUnity")) {
                com.sysafen.sdk.showAd.AdUnity.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("manage") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdManage")) {
                com.sysafen.sdk.showAd.AdManage.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("mobilecore") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdMobilecore")) {
                com.sysafen.sdk.showAd.AdMobilecore.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("aerserv") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAerserv")) {
                com.sysafen.sdk.showAd.AdAerserv.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("addapptr") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAddapptr")) {
                com.sysafen.sdk.showAd.AdAddapptr.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("nativex") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdNativeX")) {
                com.sysafen.sdk.showAd.AdNativeX.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("opera") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOpera")) {
                com.sysafen.sdk.showAd.AdOpera.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("pokkt") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdPokkt")) {
                com.sysafen.sdk.showAd.AdPokkt.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("airpush") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAirpush")) {
                com.sysafen.sdk.showAd.AdAirpush.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("mediabrix") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdMediabrix")) {
                com.sysafen.sdk.showAd.AdMediabrix.showAd(context);
            }
            else if (preferredAdNetwork.equalsIgnoreCase("fgl_crosspromo") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdFGLCrossPromo")) {
                com.sysafen.sdk.showAd.AdFGLCrossPromo.showAd(context);
            }
            else {
                Log.e(TAG, "Unsupported Network: " + preferredAdNetwork);
                adFailed(context, preferredAdNetwork);
            }
        }
    }

    public static boolean isFirstInterstitialDisplayed() {
        return firstInterstitialDisplayed;
    }

    /**
     * Weighted sampling without replacement, repeated at most three times, so the result holds
     * min(3, list size) distinct names, or none when the master list is null or empty. For
     * example, with weights a=1, b=2, c=3 the total is 6, and a draw of 3 passes a (cumulative 1)
     * and picks b (cumulative 3). The next round then draws from a and c with a total of 4.
     */
    static ArrayList<String> createWeightedAdArray() {
        ArrayList<String> returnArray = new ArrayList<String>();

        if (masterAdNetworkArray != null && masterAdNetworkArray.size() > 0) {
            // Picks are removed from this copy so later rounds cannot repeat them, while the
            // shared master list stays whole.
            ArrayList<AdManagementObject> masterAdNetworkArrayCOPY = cloneList(masterAdNetworkArray);
            int x, i;
            for (x = 0; x < 3; x++) {
                if (masterAdNetworkArrayCOPY.size() > 0) {
                    int totalWeight = 0;
                    for (i = 0; i < masterAdNetworkArrayCOPY.size(); i++) {
                        AdManagementObject ad = masterAdNetworkArrayCOPY.get(i);
                        totalWeight+=ad.getWeight();
                    }

                    int cumulativeWeight = 0;
                    Random r = new Random();

                    // totalWeight must be positive here, because Random.nextInt throws for a bound
                    // of 0. The manifest path gives every entry weight 1, and the server path
                    // drops entries whose weight is not above 0.
                    int randomInt = r.nextInt(totalWeight);
                    // Shifts the draw from 0..total-1 to 1..total, so the first entry whose
                    // cumulative weight reaches it is picked. An entry of weight 0 never gets
                    // picked, since its cumulative value equals that of the entry before it.
                    randomInt++;

                    for (i = 0; i < masterAdNetworkArrayCOPY.size(); i++) {
                        AdManagementObject ad = masterAdNetworkArrayCOPY.get(i);
                        cumulativeWeight+=ad.getWeight();

                        if (cumulativeWeight >= randomInt) {
                            returnArray.add(ad.getAdNetwork());
                            // Removing at i is followed at once by break, so the shift of later
                            // indices never affects this loop.
                            masterAdNetworkArrayCOPY.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        Log.d(TAG, "Fallback complete: " + returnArray);

        return returnArray;
    }

    /**
     * Logs the success with the index of the network that filled and clears the tracker, so each
     * request logs only one outcome. It does not reset currentAdNetworkIndex.
     */
    public static void adShowing(Context context, String network) {
        AdsorbEvent.logEvent(FGLReceiver.mInterstitialTracker,"display_success",
                network, currentAdNetworkIndex);

        FGLReceiver.mInterstitialTracker = null;

        Log.d(TAG, "Ad is showing");
        firstInterstitialDisplayed = true;

        // Stops any retry that adFailed has already queued on the UI thread.
        showAdOnFail = false;

        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.DalritoManager")) {
            com.sysafen.sdk.DalritoManager.onInterstitialAdEvent(network, "impression");
        }
    }

    /**
     * Only forwards the click to DalritoManager, and only when that class is present in the build.
     */
    public static void adClicked(Context context, String network) {
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.DalritoManager")) {
            com.sysafen.sdk.DalritoManager.onInterstitialAdEvent(network, "click");
        }
    }

    /**
     * Advances to the next network before checking. With three networks, a failure at index 0
     * gives 1 < 3 and logs "fallback 2 of 3". A failure at index 2 gives 3, which is not below 3,
     * so the request ends with display_fail and onInterstitialAdFailed. The retry is posted
     * through runOnUiThread, which runs it at once when the caller is already on the UI thread.
     */
    public static void adFailed(final Context context, String network) {
        currentAdNetworkIndex++;
        if (currentFallbackArray != null && currentAdNetworkIndex < currentFallbackArray.size()) {
            Log.d(TAG, "Ad failed, do fallback " + (currentAdNetworkIndex+1) + " of " + currentFallbackArray.size());
            ((Activity)adDisplayContext).runOnUiThread(new Runnable() {
                public void run() {
                    CommandShowAdHandler.handleShowCommand(context, false);
                }
            });
        }
        else {
            // Logged index equals the fallback size, which records how many networks were tried.
            AdsorbEvent.logEvent(FGLReceiver.mInterstitialTracker, "display_fail", "no_fill",
                    currentAdNetworkIndex);

            FGLReceiver.mInterstitialTracker = null;

            Log.e(TAG, "All networks have failed, giving up");
            FGLReceiver.onInterstitialAdFailed(context);
        }

        // Sent for every failed network, including the last one before giving up.
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.DalritoManager")) {
            com.sysafen.sdk.DalritoManager.onInterstitialAdEvent(network, "fail");
        }
    }

    /**
     * Builds a new list with one copy per entry, made by AdManagementObject's copy constructor,
     * sized to the source list.
     */
    public static ArrayList<AdManagementObject> cloneList(ArrayList<AdManagementObject> adList) {
        ArrayList<AdManagementObject> clonedList = new ArrayList<AdManagementObject>(adList.size());
        for (AdManagementObject ad : adList) {
            clonedList.add(new AdManagementObject(ad));
        }
        return clonedList;
    }

    /**
     * Call before a new show sequence; otherwise the next attempt resumes at the previous index.
     */
    public static void resetAdIndex() {
        currentAdNetworkIndex = 0;
    }

    /**
     * Stores the context for later UI-thread posts and initializes two adapters early, before any
     * network list exists. initAdNetwork may initialize the same adapters again later if they
     * appear in the master list.
     */
    public static void preInitialize(Context context)
    {
        adDisplayContext = context;

        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdHeyzap")) {
            com.sysafen.sdk.showAd.AdHeyzap.init(context);
        }

        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdChartboost")) {
            com.sysafen.sdk.showAd.AdChartboost.init(context);
        }
    }

    /**
     * Lifecycle forwarding goes only to adapters present in the build, and each lifecycle method
     * covers its own subset of networks.
     */
    public static void start(Activity activity) {
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdChartboost")) {
            com.sysafen.sdk.showAd.AdChartboost.onStart(activity);
        }
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOpera")) {
            AdOpera.onStart(activity);
        }
    }

    public static void stop(Activity activity) {
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdChartboost")) {
            com.sysafen.sdk.showAd.AdChartboost.onStop(activity);
        }
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOpera")) {
            AdOpera.onStop(activity);
        }
    }

    public static void pause(Activity activity) {
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdChartboost")) {
            com.sysafen.sdk.showAd.AdChartboost.onPause(activity);
        }
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAddapptr")) {
            com.sysafen.sdk.showAd.AdAddapptr.onPause(activity);
        }
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOpera")) {
            AdOpera.onPause(activity);
        }
    }

    public static void resume(Activity activity) {
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdChartboost")) {
            com.sysafen.sdk.showAd.AdChartboost.onResume(activity);
        }
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdUnity")) {
            com.sysafen.sdk.showAd.AdUnity.onResume(activity);
        }
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAddapptr")) {
            com.sysafen.sdk.showAd.AdAddapptr.onResume(activity);
        }
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOpera")) {
            AdOpera.onResume(activity);
        }
    }

    /**
     * Returns the adapter's answer when that adapter class exists, and false otherwise, so the
     * caller only treats the press as handled when the adapter says so.
     */
    public static boolean backPressed(Activity activity) {
        if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdChartboost")) {
            return com.sysafen.sdk.showAd.AdChartboost.onBackPressed(activity);
        }
        return false;
    }

    public static void dispatchTouchEvent(MotionEvent event) {
    }

    /**
     * Entry point for loading the network list. It stores the context, reads the market and
     * network list from manifest meta-data, seeds the master list from the manifest and then the
     * database, and starts the background fetch. It records the orientation as landscape or
     * portrait.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void getPreferredAdNetwork(Context context) {
        // Assigned before the guard, so a repeated call still updates the context that later posts
        // and casts use.
        adDisplayContext = context;

        // At most one fetch runs at a time, and none runs after a successful one.
        if (networkListDownloading || networkListDownloaded)
            return;
        networkListDownloading = true;

        String market = "googleplay";

        String orientation = "portrait";
        int configOrientation = context.getResources().getConfiguration().orientation;

        // Any orientation other than landscape, including square or undefined, is sent as
        // portrait.
        if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "landscape";
        }

        String manifestAdList = "";

        try {
            // GET_META_DATA is what fills ai.metaData. If anything here throws, market stays
            // "googleplay" and manifestAdList stays "".
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            final Bundle bundle = ai.metaData;

            market = bundle.getString("fgl.market");
            manifestAdList = bundle.getString("fgl.supported_ad_networks");
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to load meta-data, exception: " + e.toString());
        }

        // Bundle.getString returns null for an absent key; an empty string keeps the split calls
        // below from failing.
        if (manifestAdList == null) {
            manifestAdList = "";
        }

        // Order matters: the manifest list, with every weight 1, is the baseline. The database
        // result replaces it only when the database has rows. For example, "admob,unity" first
        // gives [admob:1, unity:1].
        initMasterListFromManifest(manifestAdList);
        Log.d(TAG, "Default to manifest: " + masterAdNetworkArray);
        initMasterListFromDB(manifestAdList);
        Log.d(TAG, "Default to DB: " + masterAdNetworkArray);

        // getNetworkWeights reads index 0 as the package name and index 3 as the manifest list.
        String[] params = new String[]{context.getPackageName(), market, orientation, manifestAdList};
        // From Honeycomb on, plain execute() runs tasks one at a time on a serial executor, so the
        // thread pool keeps this fetch from waiting behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new GetNetworkWeightsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            new GetNetworkWeightsTask().execute(params);
        }
    }

    /**
     * Entries are not trimmed, so "admob, unity" gives " unity", which matches no network name. An
     * empty string splits into a single empty name with weight 1.
     */
    static void initMasterListFromManifest(String manifestAdList) {
        String[] adArray = manifestAdList.split(",");
        masterAdNetworkArray = new ArrayList<AdManagementObject>();

        for (int i=0; i < adArray.length; i++) {
            AdManagementObject ad = new AdManagementObject();
            ad.setAdNetwork(adArray[i]);
            ad.setWeight(1);
            masterAdNetworkArray.add(ad);
        }
    }

    /**
     * Replaces the master list with the stored networks only when the cursor exists and has rows.
     * Each stored network is kept only if the manifest names it, compared case-insensitively.
     * Exceptions are logged and swallowed.
     */
    static void initMasterListFromDB(String manifestAdList){
        try {
            String[] adArray = manifestAdList.split(",");
            AdManagementDatabaseHelper dbHelper = new AdManagementDatabaseHelper(adDisplayContext);
            AdManagementDatabaseHelper.AdManagementDatabaseCursor adCursor = dbHelper.queryAdNetworks();

            if (adCursor != null) {
                Log.d(TAG, "Total ads in DB: " + adCursor.getCount());
                if (adCursor.getCount() > 0) {
                    // The list is replaced before filtering, so if no stored network is named in
                    // the manifest, the master list ends up empty instead of keeping the manifest
                    // entries.
                    masterAdNetworkArray = new ArrayList<AdManagementObject>();

                    while (adCursor.moveToNext()) {
                        AdManagementObject ad = adCursor.getAdNetwork();

                        if (ad != null) {
                            boolean bFound = false;
                            for (int j = 0; j < adArray.length; j++) {
                                if (adArray[j].equalsIgnoreCase(ad.getAdNetwork())) {
                                    bFound = true;
                                }
                            }
                            if (bFound) {
                                masterAdNetworkArray.add(ad);
                            }
                        }
                    }

                    adCursor.close();
                }
            }
        }
        catch (Exception e) {
            Log.d(TAG, "exception in initMasterListFromDB: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Runs the fetch off the UI thread and returns nothing; its results reach other code only
     * through the static fields and the UI-thread post at the end of getNetworkWeights.
     */
    static class GetNetworkWeightsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            getNetworkWeights(params);
            return null;
        }
    }

    /**
     * Returns the last known fix, preferring GPS when that provider is enabled and falling back to
     * the network provider. It returns null when neither is enabled, when no fix is cached, or
     * when any call throws, for example a SecurityException without location permission.
     */
    static Location readDeviceLocation(Context context) {
        Location location = null;

        // Get Location Manager and check for GPS & Network location services
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        catch (Exception e) {
            Log.e(TAG, "exception in readDeviceLocation: " + e.toString());
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Runs on the background thread. It sends a GET request, with location when available, and
     * parses interstitialNetworks into a new master list. It also rewrites the database, adds
     * fallback entries and passes config and payload on to other managers. It always ends by
     * updating the download flags and initializing networks on the UI thread.
     */
    static void getNetworkWeights(String[] params) {
        long startingTime = System.currentTimeMillis();

        String manifestList = params[3];
        // The escaped comma splits the same way as the plain "," used when the list was seeded.
        String[] manifestArray = manifestList.split("\\,");

        Log.d(TAG, "showPreferredAdNetwork: manifest - " + manifestList);

        // A JVM system property can override the server base; without it the built-in default is
        // used.
        String requestString = System.getProperty("fgl.server.android-ads.adsorb.com", "https://android-ads.adsorb.com") + AD_NETWORK_URI.replaceAll("%PACKAGE%", params[0]);

        Location location = readDeviceLocation(adDisplayContext);
        if (location != null) {
            try {
                // Coordinates are appended as plain double strings, for example
                // "lon=2.35&lat=48.85".
                String locationParams = "lon=" + location.getLongitude() + "&lat=" + location.getLatitude();

                requestString = requestString + "?" + locationParams;
            }
            catch (Exception e) {
                Log.e(TAG, "error encoding location parameters:" + e.toString());
                e.printStackTrace();
            }
        }
        else {
            Log.d(TAG, "unable to get location");
        }

        Log.d(TAG, "Get networks: " + requestString);

        boolean networkListReceived = false;

        try {
            // Set true up front and reset to false in both catch blocks, so it stays true only
            // when the request and the JSON parse both complete.
            networkListReceived = true;
            URL url = new URL(requestString);

            HttpURLConnection connection = (HttpURLConnection)url.openConnection();

            byte[] cbArray = new byte[1024];

            connection.setRequestMethod("GET");
            // The 10 second read timeout applies to each blocking read; a timeout throws into the
            // outer catch.
            connection.setReadTimeout(10000);
            connection.connect();

            BufferedInputStream inReader = new BufferedInputStream(connection.getInputStream());
            ByteArrayOutputStream responseWriter = new ByteArrayOutputStream();
            int nReadBytes;

            // read returns -1 at end of stream, which ends the loop; each chunk holds at most 1024
            // bytes.
            do {
                nReadBytes = inReader.read(cbArray);

                if (nReadBytes > 0) {
                    responseWriter.write(cbArray, 0, nReadBytes);
                }
            } while (nReadBytes > 0);

            byte [] downloadedData = responseWriter.toByteArray();

            // Only logged: an error status already makes getInputStream throw above, sending
            // control to the outer catch.
            Integer responseCode = connection.getResponseCode();

            responseWriter.close();
            inReader.close();

            // Decoded with the platform default charset.
            String result = new String(downloadedData);

            Log.d(TAG, "HTTP request executed in " + (System.currentTimeMillis() - startingTime) + " ms");
            Log.d(TAG, "Response code: " + responseCode);

            Log.d(TAG, "Result: " + result);

            try {
                JSONObject jsonPayload = new JSONObject(result);
                // A payload without interstitialNetworks throws here, before the master list is
                // replaced, so the manifest or database list stays in use.
                JSONArray showNetworks = jsonPayload.getJSONArray("interstitialNetworks");

                Log.d(TAG, "Show networks received: ");
                Log.d(TAG, showNetworks.toString(4));

                masterAdNetworkArray = new ArrayList<AdManagementObject>();

                AdManagementDatabaseHelper adHelper;

                // The stored networks are wiped before new ones are written. If creating the
                // helper or deleting fails, adHelper is null and the new list lives only in
                // memory.
                try {
                    adHelper = new AdManagementDatabaseHelper(adDisplayContext);
                    adHelper.deleteAdNetworks();
                }
                catch (Exception e) {
                    adHelper = null;
                    Log.d(TAG, "exception wiping database: " + e.toString());
                    e.printStackTrace();
                }

                boolean bChartboostIncluded = false;
                boolean bInMobiIncluded = false;

                // Read from manifest meta-data; a missing key or any exception leaves it false.
                boolean bHeyzapMediationEnabled = false;
                try {
                    ApplicationInfo appInfo = adDisplayContext.getPackageManager().getApplicationInfo(adDisplayContext.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                    bHeyzapMediationEnabled = appInfo.metaData.getBoolean("fgl.heyzap.mediation", false);
                }
                catch (Exception e) {
                }

                for (int i=0; i < showNetworks.length(); i++) {
                    JSONObject adJSON = showNetworks.getJSONObject(i);
                    AdManagementObject ad = new AdManagementObject();

                    // A missing network or weight field throws JSONException, ending the loop.
                    // Entries added before that point stay in the master list.
                    ad.setAdNetwork(adJSON.getString("network"));
                    ad.setWeight(adJSON.getInt("weight"));

                    boolean bFound = false;
                    // A server entry is kept only if the manifest names that network, compared
                    // case-insensitively.
                    for (int j = 0; j < manifestArray.length; j++) {
                        if (manifestArray[j].equalsIgnoreCase(ad.getAdNetwork())) {
                            bFound = true;
                        }
                    }

                    // An exact "fgl_crosspromo" entry is accepted even when the manifest does not
                    // list it.
                    if (!bFound && ad.getAdNetwork().equals("fgl_crosspromo")) {
                        Log.d(TAG, "allow " + ad.getAdNetwork());

                        bFound = true;
                    }

                    if (bFound) {
                        // With the mediation flag on, these four names, matched with exact case,
                        // are dropped even though the manifest lists them.
                        if (bHeyzapMediationEnabled && (ad.getAdNetwork().equals("chartboost") || ad.getAdNetwork().equals("applovin") || ad.getAdNetwork().equals("admob") || ad.getAdNetwork().equals("vungle"))) {
                            bFound = false;
                            Log.d(TAG, "network " + ad.getAdNetwork() + " is managed by Heyzap, exclude from FGL mediation");
                        }
                    }

                    // Entries with weight 0 or below are dropped, which keeps the total weight
                    // used by createWeightedAdArray positive.
                    if (bFound && ad.getWeight() > 0) {
                        masterAdNetworkArray.add(ad);

                        if (adHelper != null) {
                            try {
                                adHelper.insertAdNetwork(ad);
                            } catch (Exception e) {
                                Log.d(TAG, "exception adding to database: " + e.toString());
                                e.printStackTrace();
                            }
                        }

                        if (ad.getAdNetwork().equals("chartboost")) {
                            bChartboostIncluded = true;
                        }

                        if (ad.getAdNetwork().equals("inmobi")) {
                            bInMobiIncluded = true;
                        }

                        if (ad.getAdNetwork().equals("fgl_crosspromo")) {
                        }
                    }
                }

                // When the server sent no "chartboost" entry, it is added with weight 1 if its
                // adapter exists, reports itself needed and the manifest lists it. The mediation
                // flag check above is not applied to this added entry.
                if (!bChartboostIncluded && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdChartboost")) {
                    if (AdChartboost.isNeeded(adDisplayContext)) {
                        AdManagementObject ad = new AdManagementObject();

                        ad.setAdNetwork("chartboost");
                        ad.setWeight(1);

                        boolean bFound = false;
                        for (int j = 0; j < manifestArray.length; j++) {
                            if (manifestArray[j].equalsIgnoreCase(ad.getAdNetwork())) {
                                bFound = true;
                            }
                        }

                        if (bFound) {
                            Log.d(TAG, "include Chartboost");

                            masterAdNetworkArray.add(ad);
                            if (adHelper != null) {
                                try {
                                    adHelper.insertAdNetwork(ad);
                                } catch (Exception e) {
                                    Log.d(TAG, "exception adding to database: " + e.toString());
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // Same rule for "inmobi", added with weight 2. Next to a server entry admob:2,
                // each then has a 2 in 4 chance of being tried first.
                if (!bInMobiIncluded && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdInMobi")) {
                    if (AdInMobi.isNeeded(adDisplayContext)) {
                        AdManagementObject ad = new AdManagementObject();

                        ad.setAdNetwork("inmobi");
                        ad.setWeight(2);

                        boolean bFound = false;
                        for (int j = 0; j < manifestArray.length; j++) {
                            if (manifestArray[j].equalsIgnoreCase(ad.getAdNetwork())) {
                                bFound = true;
                            }
                        }

                        if (bFound) {
                            Log.d(TAG, "include InMobi");

                            masterAdNetworkArray.add(ad);
                            if (adHelper != null) {
                                try {
                                    adHelper.insertAdNetwork(ad);
                                } catch (Exception e) {
                                    Log.d(TAG, "exception adding to database: " + e.toString());
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // The server's configuration name, when present, is recorded as a session event.
                if (jsonPayload.has("configurationName")) {
                    String serverConfigName = jsonPayload.getString("configurationName");

                    if(serverConfigName != null) {
                        AdsorbEvent.logSessionEvent("config", serverConfigName);
                    }
                }

                // Any exception from FGLReceiver.setServerConfig is swallowed, so a bad config
                // block does not undo the network list built above.
                if (jsonPayload.has("config")) {
                    JSONObject config = jsonPayload.getJSONObject("config");
                    if (config != null) {
                        Log.d(TAG, "Config received: ");
                        Log.d(TAG, config.toString(4));

                        try {
                            FGLReceiver.setServerConfig(config, adDisplayContext);
                        }
                        catch (Exception e) {
                        }
                    }
                }

                try {
                    // Passes the whole payload to the reward manager. This needs adDisplayContext
                    // to be an Activity, and any exception is swallowed.
                    RewardNetworkManager.getInstance((Activity)adDisplayContext).setServerData((Activity)adDisplayContext, jsonPayload);
                }
                catch (Exception e) {
                }
            } catch (JSONException e) {
                Log.e(TAG, "Preferred network parsing fail = " + e.getMessage());
                networkListReceived = false;
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "Failed to fetch data from server: " + ex.getMessage());
            networkListReceived = false;
        }

        // Updated only here, after the attempt ends either way. A failed fetch leaves
        // networkListDownloaded false, so the next getPreferredAdNetwork call tries again.
        networkListDownloading = false;
        networkListDownloaded = networkListReceived;

        Log.d(TAG, "MasterList: " + masterAdNetworkArray);

        // With zero or one network in the final list, the first-interstitial flag is set without
        // any ad having shown.
        if (masterAdNetworkArray.size() <= 1) {
            firstInterstitialDisplayed = true;
        }

        ((Activity)adDisplayContext).runOnUiThread(new Runnable() {
            // Runs on the UI thread after both success and failure. It initializes every network
            // in the master list, then reports availability, even when the fetch failed and the
            // manifest or database list is in use.
            public void run() {
                // Reads masterAdNetworkArray when the post runs, not when it was queued.
                for (int i = 0; i < masterAdNetworkArray.size(); i++) {
                    initAdNetwork(adDisplayContext, masterAdNetworkArray.get(i).getAdNetwork());
                }

                if (adDisplayContext != null) {
                    FGLReceiver.onInterstitialAdsAvailable(adDisplayContext);
                }
            }
        });
    }

    /**
     * Uses the same name table as handleShowCommand, but an unknown name or a missing adapter
     * class is skipped silently instead of failing over.
     */
    static void initAdNetwork(Context context, String adNetwork) {
        if (adNetwork.equalsIgnoreCase("applovin") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AppLovin")) {
            com.sysafen.sdk.showAd.AppLovin.init(context);
        } else if (adNetwork.equalsIgnoreCase("heyzap") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdHeyzap")) {
            com.sysafen.sdk.showAd.AdHeyzap.init(context);
        } else if ((adNetwork.equalsIgnoreCase("adbuddiz") || adNetwork.equalsIgnoreCase("adbudiz")) && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdBuddizMain")) {
            com.sysafen.sdk.showAd.AdBuddizMain.init(context);
        } else if (adNetwork.equalsIgnoreCase("vungle") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdVungle")) {
            com.sysafen.sdk.showAd.AdVungle.init(context);
        } else if (adNetwork.equalsIgnoreCase("chartboost") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdChartboost")) {
            com.sysafen.sdk.showAd.AdChartboost.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("admob") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAdMob")) {
            com.sysafen.sdk.showAd.AdAdMob.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("inmobi") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdInMobi")) {
            com.sysafen.sdk.showAd.AdInMobi.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("mnectar") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdMNectar")) {
            com.sysafen.sdk.showAd.AdMNectar.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("amazon") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAmazon")) {
            com.sysafen.sdk.showAd.AdAmazon.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("wildtangent") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdWildTangent")) {
            com.sysafen.sdk.showAd.AdWildTangent.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("unity") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdUnity")) {
            com.sysafen.sdk.showAd.AdUnity.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("manage") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdManage")) {
            com.sysafen.sdk.showAd.AdManage.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("mobilecore") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdMobilecore")) {
            com.sysafen.sdk.showAd.AdMobilecore.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("aerserv") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAerserv")) {
            com.sysafen.sdk.showAd.AdAerserv.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("addapptr") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAddapptr")) {
            com.sysafen.sdk.showAd.AdAddapptr.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("nativex") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdNativeX")) {
            com.sysafen.sdk.showAd.AdNativeX.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("opera") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOpera")) {
            com.sysafen.sdk.showAd.AdOpera.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("pokkt") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdPokkt")) {
            com.sysafen.sdk.showAd.AdPokkt.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("airpush") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdAirpush")) {
            com.sysafen.sdk.showAd.AdAirpush.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("mediabrix") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdMediabrix")) {
            com.sysafen.sdk.showAd.AdMediabrix.init(context);
        }
        else if (adNetwork.equalsIgnoreCase("fgl_crosspromo") && AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdFGLCrossPromo")) {
            com.sysafen.sdk.showAd.AdFGLCrossPromo.init(context);
        }
    }
}
