/*
 * Routes rewarded video requests for three channels (success, helper, neutral) across ordered
 * lists of ad network adapters, and acts as the listener for every adapter's callbacks.
 * getInstance builds the single instance once: it registers each adapter class present at runtime,
 * then builds each channel's list from a comma-separated name string taken from defaults, manifest
 * meta-data or saved preferences; setServerData later replaces and saves these strings. A load
 * call splits a channel's list per filter and asks the first network of each filter to load on a
 * worker thread, and ready, unavailable and timeout callbacks then walk each filter down its list
 * until one network is ready or the list runs out. A show call plays the ready network for a
 * filter, and dismiss and reward callbacks count unrewarded dismissals toward a 24-hour suspension
 * kept in preferences. Loads, shows and adapter callbacks hold the FGLReceiver.mSync lock while
 * they read and change this shared state.
 */
package com.sysafen.sdk.showRewarded;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.FGLReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapters report back through the RewardNetworkListener methods below, because
 * registerRewardNetwork hands this instance to each one as its listener.
 */
public class RewardNetworkManager implements RewardNetworkListener {
    private static final String CLASS_TAG = "FGLSDK::RewardNetworkManager";

    /**
     * Single shared instance, created lazily by getInstance. Every static entry point goes through
     * getInstance, so whichever is called first builds the instance with the activity it receives.
     */
    static RewardNetworkManager m_instance = null;
    
    /**
     * Static flag that makes onResume and onPause forward only on a change of state. It starts
     * false, so the first onResume forwards to every adapter, and a second onResume in a row
     * returns at once; onPause likewise acts only once after each resume.
     */
    static boolean mRunning = false;
    
    /**
     * Every registered adapter, keyed by its name(). The channel lists are built by looking names
     * up here, so a name in a list string that no registered adapter reports is skipped. A second
     * adapter reporting the same name replaces the first.
     */
    HashMap<String, RewardNetwork> m_networkMap = new HashMap<String, RewardNetwork>();

    /**
     * The comma-separated name strings last applied to each channel. setServerData compares the
     * server's strings against these to decide whether to rebuild the lists and rewrite
     * preferences.
     */
    String m_successNetworksString = "";
    String m_helperNetworksString = "";
    String m_neutralNetworksString = "";
    
    /**
     * Each channel's networks in priority order, rebuilt in place from the strings above by
     * parseAndInsertNetworks. A load walks them front to back for each filter.
     */
    ArrayList<RewardNetwork> m_successNetworks = new ArrayList<RewardNetwork>();
    ArrayList<RewardNetwork> m_helperNetworks = new ArrayList<RewardNetwork>();
    ArrayList<RewardNetwork> m_neutralNetworks = new ArrayList<RewardNetwork>();

    /**
     * Per-load result of filterNetworks: filter name mapped to the part of the channel list that
     * passes that filter. Replaced on each load; the unavailable callbacks read the list here to
     * find the next network to try.
     */
    HashMap<String, ArrayList<RewardNetwork>> m_filteredSuccessNetworks = new HashMap<String, ArrayList<RewardNetwork>>();
    HashMap<String, ArrayList<RewardNetwork>> m_filteredHelperNetworks = new HashMap<String, ArrayList<RewardNetwork>>();
    HashMap<String, ArrayList<RewardNetwork>> m_filteredNeutralNetworks = new HashMap<String, ArrayList<RewardNetwork>>();

    /**
     * Waterfall state per filter for the success channel: the index into that filter's list and
     * the network now asked to load. Both entries are removed once a network reports ready or the
     * list runs out, so a filter missing from these maps is no longer waiting. The loading flag is
     * keyed by network name, not filter, so a network shared by two filters is asked to load only
     * once.
     */
    HashMap<String, Integer> m_curSuccessNetworkIdx = new HashMap<String, Integer>();
    HashMap<String, Boolean> m_successNetworkLoading = new HashMap<String, Boolean>();
    HashMap<String, RewardNetwork> m_curSuccessNetwork = new HashMap<String, RewardNetwork>();
    
    /**
     * Same per-filter waterfall state as the success maps, for the helper channel, with its
     * loading flag also keyed by network name.
     */
    HashMap<String, Integer> m_curHelperNetworkIdx = new HashMap<String, Integer>();
    HashMap<String, Boolean> m_helperNetworkLoading = new HashMap<String, Boolean>();
    HashMap<String, RewardNetwork> m_curHelperNetwork = new HashMap<String, RewardNetwork>();
    
    /**
     * Same per-filter waterfall state again, for the neutral channel.
     */
    HashMap<String, Integer> m_curNeutralNetworkIdx = new HashMap<String, Integer>();
    HashMap<String, Boolean> m_neutralNetworkLoading = new HashMap<String, Boolean>();
    HashMap<String, RewardNetwork> m_curNeutralNetwork = new HashMap<String, RewardNetwork>();
    
    // the reward network that sent a callback that a video is ready by filter
    HashMap<String, RewardNetwork> m_successVideoProviderNetwork = new HashMap<String, RewardNetwork>();
    /**
     * Helper and neutral counterparts of the per-filter ready network. This class only puts
     * entries and never removes them, so a filter keeps its last ready network until a later ready
     * callback overwrites it.
     */
    HashMap<String, RewardNetwork> m_helperVideoProviderNetwork = new HashMap<String, RewardNetwork>();
    HashMap<String, RewardNetwork> m_neutralVideoProviderNetwork = new HashMap<String, RewardNetwork>();

    /**
     * Pending 30-second load timeouts keyed by network name. Each load call cancels and clears all
     * of its channel's timers first; a ready or unavailable callback for a network cancels that
     * network's own timer.
     */
    HashMap<String, Timer> m_successLoadTimer = new HashMap<String, Timer>();
    HashMap<String, Timer> m_helperLoadTimer = new HashMap<String, Timer>();
    HashMap<String, Timer> m_neutralLoadTimer = new HashMap<String, Timer>();

    // the filter of the ad that is currently shown
    String m_shownSuccessFilter = null;
    /**
     * Filter being shown, per channel. The dismiss, fail and reward callbacks act only when the
     * calling network is the ready network stored for this filter, so a callback from any other
     * network is ignored.
     */
    String m_shownHelperFilter = null;
    String m_shownNeutralFilter = null;
    
    /**
     * Whether the current showing has granted its reward. Each show call clears it, and the
     * dismiss callback reads it to decide whether the dismissal counts toward suspension, then
     * clears it again.
     */
    boolean m_successAdRewardGranted = false;
    boolean m_helperAdRewardGranted = false;
    boolean m_neutralAdRewardGranted = false;

    // GUI params for the reward network that is currently trying to load
    Activity m_rewardedActivity;
    /**
     * Load arguments kept so that later networks in a waterfall, started from the unavailable
     * callbacks, receive the same arguments. m_rewardedActivity is shared by all three channels,
     * so every channel's callbacks report to the activity of whichever load call ran last.
     */
    String m_strAchievement;
    String m_strCaption;
    String m_strSuccessReward;
    String m_strHelperReward;
    boolean m_successVideoUsesGameGUI;
    boolean m_helperVideoUsesGameGUI;
    String m_strEnticeText;
    String m_strButtonLabel;
    String m_strNeutralCaption;
    String m_strNeutralBody;
    boolean m_neutralVideoUsesGameGUI;

    
    // number of ads dismissed in a row without a reward
    int m_dismissedSuccessAds = 0;
    /**
     * Unrewarded dismissals in a row, per channel. A granted reward resets the count to zero;
     * reaching the channel's maximum triggers a suspension and also resets it.
     */
    int m_dismissedHelperAds = 0;
    int m_dismissedNeutralAds = 0;

    // if 0 or negative, suspension of displaying ad is off
    int m_maxDismissedSuccessAds = 0;
    /**
     * Per-channel limits, set only by setServerData. That method resets them to 0 before reading
     * the config, so a missing key or a negative value leaves the limit off.
     */
    int m_maxDismissedHelperAds = 0;
    int m_maxDismissedNeutralAds = 0;

    /**
     * When true, loadNeutralAd shuffles the neutral list before filtering. Read from preferences
     * at startup and replaced by setServerData.
     */
    boolean m_shuffleNeutrals = false;

    /**
     * Enables the popup in showNoAdFeedback. It is set only from the server config and stays false
     * until then.
     */
    boolean m_showNoAdFeedback = false;
    
	/**
	 * Builds and configures the instance on the first call only; later calls return it unchanged
	 * and ignore the activity argument.
	 */
	public static RewardNetworkManager getInstance(Activity activity)
	{
		if (m_instance == null) {
			m_instance = new RewardNetworkManager();
			
            // Each adapter is registered only if its class exists at runtime, so the classes
            // packaged with the app decide which networks can be used. The order of registration
            // does not set priority; the name strings parsed below do.
            if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.MediabrixRewardNetwork"))
            {
                Log.d(CLASS_TAG, "Add Mediabrix");
                m_instance.registerRewardNetwork(new MediabrixRewardNetwork(), activity);
            }

			if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.PollfishRewardNetwork"))
			{
				Log.d(CLASS_TAG, "Add Pollfish");
				m_instance.registerRewardNetwork(new PollfishRewardNetwork(), activity);
			}

			if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.SupersonicRewardNetwork"))
			{
				Log.d(CLASS_TAG, "Add Supersonic");
				m_instance.registerRewardNetwork(new SupersonicRewardNetwork(), activity);
			}

			if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.InMobiRewardNetwork"))
			{
				Log.d(CLASS_TAG, "Add InMobi");
				m_instance.registerRewardNetwork(new InMobiRewardNetwork(), activity);
			}

			if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.VungleRewardNetwork"))
			{
				Log.d(CLASS_TAG, "Add Vungle");
				m_instance.registerRewardNetwork(new VungleRewardNetwork(), activity);
			}

			// This adapter is registered only when its class exists and a certain achievement
			// network class does not. Otherwise its name in any list string finds no adapter and
			// is skipped.
			if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.AdcolonyRewardNetwork"))
			{
                if(!AdsorbUtils.doesClassExist("com.sysafen.sdk.achievement.TalkChainAchievementNetwork"))
                {
                    Log.d(CLASS_TAG, "Add AdColony");
                    m_instance.registerRewardNetwork(new AdcolonyRewardNetwork(), activity);
                }
			}

			if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.AppLovinRewardNetwork"))
			{
				Log.d(CLASS_TAG, "Add AppLovin");
				m_instance.registerRewardNetwork(new AppLovinRewardNetwork(), activity);
			}

			if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.HeyzapRewardNetwork"))
			{
				Log.d(CLASS_TAG, "Add Heyzap");
				m_instance.registerRewardNetwork(new HeyzapRewardNetwork(), activity);
			}

			if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.HyprMXRewardNetwork"))
			{
				Log.d(CLASS_TAG, "Add HyprMX");
				m_instance.registerRewardNetwork(new HyprMXRewardNetwork(), activity);
			}

			if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.SwayRewardNetwork"))
			{
				Log.d(CLASS_TAG, "Add Sway");
				m_instance.registerRewardNetwork(new SwayRewardNetwork(), activity);
			}

			if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.UnityRewardNetwork"))
			{
				Log.d(CLASS_TAG, "Add Unity");
				m_instance.registerRewardNetwork(new UnityRewardNetwork(), activity);
			}

			if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.ChartboostRewardNetwork"))
			{
				Log.d(CLASS_TAG, "Add Chartboost");
				m_instance.registerRewardNetwork(new ChartboostRewardNetwork(), activity);
			}

			if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.AdBuddizRewardNetwork"))
			{
				Log.d(CLASS_TAG, "Add AdBuddiz");
				m_instance.registerRewardNetwork(new AdBuddizRewardNetwork(), activity);
			}
            
            if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.AerservRewardNetwork"))
            {
                Log.d(CLASS_TAG, "Add Aerserv");
                m_instance.registerRewardNetwork(new AerservRewardNetwork(), activity);
            }
            
            if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.NativeXRewardNetwork"))
            {
                Log.d(CLASS_TAG, "Add NativeX");
                m_instance.registerRewardNetwork(new NativeXRewardNetwork(), activity);
            }
            
            if (AdsorbUtils.doesClassExist("com.sysafen.sdk.showRewarded.OperaRewardNetwork"))
            {
                Log.d(CLASS_TAG, "Add Opera");
                m_instance.registerRewardNetwork(new OperaRewardNetwork(), activity);
            }

            // Precedence for each channel list, lowest first: the built-in default string, then
            // the manifest meta-data value, then the string saved in preferences by setServerData.
            // A missing meta-data key leaves its value null, and the default then applies.
            String success_networks = null;
            String helper_networks = null;
            String neutral_networks = null;
            // Any exception, including a null metaData bundle, is swallowed and leaves all three
            // values null, so the defaults take over.
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);

                success_networks = ai.metaData.getString("fgl.adsorb.success_networks");
                helper_networks = ai.metaData.getString("fgl.adsorb.helper_networks");
                neutral_networks = ai.metaData.getString("fgl.adsorb.neutral_networks");
            } catch (Exception e) {}

            // override from preferences
            SharedPreferences prefs = activity.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);

            // A saved shuffle flag overrides the field's false default; if the read fails, the
            // flag stays false.
            try {
              m_instance.m_shuffleNeutrals = prefs.getBoolean("adsorb_rewardednetworks_shuffleneutral",m_instance.m_shuffleNeutrals);
            } catch (Exception e){}

            // A null here means the manifest gave no list, so the default string takes its place
            // before preferences may override it.
            if (success_networks == null) {
                success_networks = "mediabrix,pollfish,heyzap,opera,aerserv,nativex,unity,chartboost,sway,hyprmx,inmobi,supersonic,vungle,applovin,adbuddiz";
            }
            try {
                // A saved list wins even when it is empty, since getString falls back to the given
                // value only when the key is absent.
                success_networks = prefs.getString("adsorb_rewardednetworks_successlist", success_networks);
            } catch (Exception e) {}
            m_instance.m_successNetworksString = success_networks;
            // Parsing runs after every registration above, because names resolve against
            // m_networkMap.
            m_instance.parseAndInsertNetworks(m_instance.m_successNetworks, RewardNetwork.ChannelType.Success, m_instance.m_successNetworksString);

            if (helper_networks == null) {
                helper_networks = "mediabrix,pollfish,heyzap,opera,aerserv,nativex,unity,chartboost,sway,hyprmx,inmobi,supersonic,vungle,applovin,adbuddiz";
            }
            try {
                helper_networks = prefs.getString("adsorb_rewardednetworks_helperlist", helper_networks);
            } catch (Exception e) {}
            m_instance.m_helperNetworksString = helper_networks;
            m_instance.parseAndInsertNetworks(m_instance.m_helperNetworks, RewardNetwork.ChannelType.Helper, m_instance.m_helperNetworksString);

            // The neutral default string lists a different set of networks from the success and
            // helper defaults.
            if (neutral_networks == null) {
                neutral_networks = "pollfish,heyzap,opera,aerserv,nativex,unity,chartboost,sway,hyprmx,inmobi,supersonic,vungle,applovin,adcolony,adbuddiz";
            }
            try {
                neutral_networks = prefs.getString("adsorb_rewardednetworks_neutrallist", neutral_networks);
            } catch (Exception e) {}
            m_instance.m_neutralNetworksString = neutral_networks;
            m_instance.parseAndInsertNetworks(m_instance.m_neutralNetworks, RewardNetwork.ChannelType.Neutral, m_instance.m_neutralNetworksString);
            
            
            // Diagnostic only: logs every name, type and tag that a filter word can match.
            m_instance.logFilterWords(); 
		}
		return m_instance;
	}

	/**
	 * Rebuilds a channel list in place from a comma string. Names are not trimmed, so "a, b"
	 * yields "a" and " b", and the second matches only an adapter whose name starts with a space.
	 * Unknown names are dropped, and a repeated name adds the same adapter twice. Because the list
	 * is cleared in place, any other holder of this list object sees the new contents, including
	 * the "default" entry that filterNetworks returns when there are no filters.
	 */
	void parseAndInsertNetworks(ArrayList<RewardNetwork> list, RewardNetwork.ChannelType channelType, String networks) {
        String[] network_strs = networks.split(",");

        list.clear();
        for (int i = 0; i < network_strs.length; ++i) {
            m_instance.insertRewardNetwork(list, network_strs[i]);
        }

        logRewardNetworks(list, null, channelType.toString());
	}
	
	/**
	 * Each adapter gets its onCreate call and this manager as its listener before it joins the
	 * map, all under the shared lock. The map is keyed by name(), so two adapters with one name
	 * leave only the later one.
	 */
	void registerRewardNetwork (RewardNetwork rewardNetwork, Activity activity) {
        synchronized (FGLReceiver.mSync) {

            rewardNetwork.onCreate(activity);
            rewardNetwork.setListener(this);
            m_networkMap.put(rewardNetwork.name(), rewardNetwork);
        }
	}

	/**
	 * Adds the adapter registered under networkName, or nothing if there is none. The lookup is an
	 * exact, case-sensitive key match.
	 */
	void insertRewardNetwork(ArrayList<RewardNetwork> list, String networkName) {
	    synchronized (FGLReceiver.mSync) {
            try {
                if (m_networkMap.containsKey(networkName)) {
                    list.add(m_networkMap.get(networkName));
                }
            } catch (Exception e) {
            }
	    }
	}
	
	/**
	 * Logs a list as comma-separated names; a null filterName selects the wording without a
	 * filter. An empty list logs as [].
	 */
	void logRewardNetworks(ArrayList<RewardNetwork> list, String filterName, String channel) {
	    String str = "";
	    for (int i=0; i<list.size(); ++i) {
	        if (i != 0) {
	            str += ", ";
	        }
	        str += list.get(i).name();
	    }
        if (filterName == null) {
            Log.d(CLASS_TAG, channel + " networks: [" + str + "]");
        } else {
            Log.d(CLASS_TAG, channel + " networks for filter '" + filterName + "': [" + str + "]");
        }
	}
			
    /**
     * Collects each network's name, its type for that channel and each comma-separated tag, across
     * all three channel lists. It then logs them sorted, with duplicates removed. The same network
     * can contribute a different type and tags for each channel. Any exception, for example a
     * tags() result of null, abandons the whole log without a message.
     */
    void logFilterWords() {
        try {
            HashSet<String> wordSet = new HashSet<String>();

            for (int i=0; i<m_successNetworks.size(); ++i) {
                RewardNetwork curNetwork = m_successNetworks.get(i);
                String tag_str = curNetwork.tags(RewardNetwork.ChannelType.Success);
                String[] tag_array = tag_str.split(",");

                wordSet.add(curNetwork.name());
                wordSet.add(curNetwork.type(RewardNetwork.ChannelType.Success));
                for (int tag_idx=0; tag_idx<tag_array.length; ++tag_idx) {
                    wordSet.add(tag_array[tag_idx]);
                }
            }
            for (int i=0; i<m_helperNetworks.size(); ++i) {
                RewardNetwork curNetwork = m_helperNetworks.get(i);
                String tag_str = curNetwork.tags(RewardNetwork.ChannelType.Helper);
                String[] tag_array = tag_str.split(",");

                wordSet.add(curNetwork.name());
                wordSet.add(curNetwork.type(RewardNetwork.ChannelType.Helper));
                for (int tag_idx=0; tag_idx<tag_array.length; ++tag_idx) {
                    wordSet.add(tag_array[tag_idx]);
                }
            }
            for (int i=0; i<m_neutralNetworks.size(); ++i) {
                RewardNetwork curNetwork = m_neutralNetworks.get(i);
                String tag_str = curNetwork.tags(RewardNetwork.ChannelType.Neutral);
                String[] tag_array = tag_str.split(",");

                wordSet.add(curNetwork.name());
                wordSet.add(curNetwork.type(RewardNetwork.ChannelType.Neutral));
                for (int tag_idx=0; tag_idx<tag_array.length; ++tag_idx) {
                    wordSet.add(tag_array[tag_idx]);
                }
            }

            ArrayList<String> wordList = new ArrayList<String>(wordSet); 
            Collections.sort(wordList);
            Log.d(CLASS_TAG, "known words for filters: " + wordList);
        } catch (Exception e) {
        }
    }
	
	public void finalizeRewardsNetworksList(Activity activity) {
	}
	
	/**
	 * Each static lifecycle entry point builds the instance through getInstance if it does not
	 * exist yet, so the first one called performs registration with its activity.
	 */
	public static void onCreateStatic (Activity activity)
	{
	    getInstance(activity).onCreate(activity);
	}
	
	/**
	 * The per-instance create hook does nothing, because each adapter's onCreate already ran in
	 * registerRewardNetwork.
	 */
	void onCreate(Activity activity) {
	}

	public static void onDestroyStatic (Activity activity)
	{
	    getInstance(activity).onDestroy(activity);
	}

	/**
	 * Forwards to every registered adapter, including ones that appear in no channel list. It
	 * leaves the instance and mRunning unchanged.
	 */
	void onDestroy(Activity activity) {
	    Log.d(CLASS_TAG, "onDestroy");

	    synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, RewardNetwork> curNetwork : m_networkMap.entrySet()) {
                curNetwork.getValue().onDestroy(activity);
            }
        }
	}

	public static void onPauseStatic (Activity activity)
	{
	    getInstance(activity).onPause(activity);
	}

	/**
	 * Forwards only while mRunning is true, and clears it, so repeated pauses reach the adapters
	 * once. Adapters are visited in HashMap order, which is unspecified.
	 */
	private void onPause(Activity activity) {
	    Log.d(CLASS_TAG, "onPause");

	    synchronized (FGLReceiver.mSync) {
            if (!mRunning)
              return;

            mRunning = false;

            for (Map.Entry<String, RewardNetwork> curNetwork : m_networkMap.entrySet()) {
                curNetwork.getValue().onPause(activity);
            }
            }
	}

	public static void onResumeStatic (Activity activity)
	{
	    getInstance(activity).onResume(activity);
	}

	/**
	 * Mirror of onPause: it forwards only on a change from paused to running. Because mRunning
	 * starts false, the first resume after launch always forwards.
	 */
	void onResume(Activity activity) {
	    Log.d(CLASS_TAG, "onResume");
	    
	    synchronized (FGLReceiver.mSync) {
            if (mRunning)
                return;

            mRunning = true;

            for (Map.Entry<String, RewardNetwork> curNetwork : m_networkMap.entrySet()) {
                curNetwork.getValue().onResume(activity);
            }
        }
	}

	public static boolean onBackPressedStatic (Activity activity)
	{
	    return getInstance(activity).onBackPressed(activity);
	}

	/**
	 * Offers the back press to adapters in HashMap order and stops at the first that returns true,
	 * so at most one adapter handles it. A result of false means no adapter took it.
	 */
	boolean onBackPressed (Activity activity) {
	    Log.d(CLASS_TAG, "onBackPressed");
	    
	    synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, RewardNetwork> curNetwork : m_networkMap.entrySet()) {
                if (curNetwork.getValue().onBackPressed(activity)) {
                    return true;
                }
            }

            return false;
        }
	}

	public static void onActivityResultStatic (Activity activity, int requestCode, int resultCode, Intent data)
	{
	    getInstance(activity).onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * Every adapter receives every activity result, whatever its request code.
	 */
	void onActivityResult (Activity activity, int requestCode, int resultCode, Intent data) {
	    Log.d(CLASS_TAG, "onActivityResult");
	    
	    synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, RewardNetwork> curNetwork : m_networkMap.entrySet()) {
                curNetwork.getValue().onActivityResult(activity, requestCode, resultCode, data);
            }
        }
	}    
	
    public static void onConfigurationChangedStatic (Activity activity, Configuration newConfig)
    {
        getInstance(activity).onConfigurationChanged(activity, newConfig);
    }

    /**
     * Forwarded to all registered adapters without any condition.
     */
    void onConfigurationChanged (Activity activity, Configuration newConfig) {
        Log.d(CLASS_TAG, "onConfigurationChanged");
        
        synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, RewardNetwork> curNetwork : m_networkMap.entrySet()) {
                curNetwork.getValue().onConfigurationChanged(activity, newConfig);
            }
        }
    }      
    
	/**
	 * Applies server mediation data in three steps. It builds each channel's name string from its
	 * JSON array and reads the dismissal limits and flags from config. If any list string or the
	 * shuffle flag differs from the current value, it saves all four to preferences, rebuilds the
	 * lists and notifies FGLReceiver.
	 */
	public void setServerData(Activity activity, JSONObject serverData) {
        Log.d(CLASS_TAG, "setServerData");

        try {
            
            // Each string starts empty and stays empty when its array is missing. So a server
            // answer without a channel array counts as a change whenever the current string for
            // that channel is not empty.
            String success_networks = "";
            String helper_networks = "";
            String neutral_networks = "";

            if (serverData.has("rewardedNetworks")) {

                JSONObject jsonCoppa = serverData.getJSONObject("rewardedNetworks");

                if (jsonCoppa.has("success")) {

                    JSONArray array = jsonCoppa.getJSONArray("success");               
                    // Joins the array with commas and no spaces, in server order. Example:
                    // ["x","y","z"] has length 3, so a comma follows indexes 0 and 1 (where index
                    // plus one is below 3), giving "x,y,z".
                    for (int i=0; i<array.length(); ++i) {
                        success_networks += array.getString(i);
                        if (i + 1 < array.length()) {
                            success_networks += ",";
                        }
                    }
                }
                if (jsonCoppa.has("helper")) {

                    JSONArray array = jsonCoppa.getJSONArray("helper");               
                    for (int i=0; i<array.length(); ++i) {
                        helper_networks += array.getString(i);
                        if (i + 1 < array.length()) {
                            helper_networks += ",";
                        }
                    }
                }
                if (jsonCoppa.has("neutral")) {

                    JSONArray array = jsonCoppa.getJSONArray("neutral");               
                    for (int i=0; i<array.length(); ++i) {
                        neutral_networks += array.getString(i);
                        if (i + 1 < array.length()) {
                            neutral_networks += ",";
                        }
                    }
                }
            }
            
            
            // Limits return to 0 (off) on every call, so a limit switches off unless this response
            // supplies it again.
            m_maxDismissedSuccessAds = 0;
            m_maxDismissedHelperAds = 0;
            m_maxDismissedNeutralAds = 0;
            
            // The flag defaults to false when the config omits it, so an omitted flag can turn
            // shuffling off and count as a change.
            boolean shuffleNeutrals = false;
            
            if (serverData.has("config")) {
                JSONObject jsonConfig = serverData.getJSONObject("config");
                if (jsonConfig != null) {
                    
                    if (jsonConfig.has("maxDismissedSuccessAds")) {
                        try {
                            // A value of the wrong type throws and is ignored, leaving 0. A
                            // negative value fails the check and also leaves 0. Zero itself is
                            // accepted and means off.
                            int intValue = jsonConfig.getInt("maxDismissedSuccessAds");                     
                            if (intValue >= 0) {
                                m_maxDismissedSuccessAds = intValue;
                                Log.d(CLASS_TAG, "configured max success ads dismissals to " + intValue);
                            }
                        } catch(Exception e) {}
                    }
                    if (jsonConfig.has("maxDismissedHelperAds")) {
                        try {
                            int intValue = jsonConfig.getInt("maxDismissedHelperAds");                     
                            if (intValue >= 0) {
                                m_maxDismissedHelperAds = intValue;
                                Log.d(CLASS_TAG, "configured max helper ads dismissals to " + intValue);
                            }
                        } catch(Exception e) {}
                    }
                    if (jsonConfig.has("maxDismissedNeutralAds")) {
                        try {
                            int intValue = jsonConfig.getInt("maxDismissedNeutralAds");                     
                            if (intValue >= 0) {
                                m_maxDismissedNeutralAds = intValue;
                                Log.d(CLASS_TAG, "configured max neutral ads dismissals to " + intValue);
                            }
                        } catch(Exception e) {}
                    }
                    if (jsonConfig.has("shuffleNeutrals")) {
                        try {
                            shuffleNeutrals = jsonConfig.getBoolean("shuffleNeutrals");               
                            Log.d(CLASS_TAG, "configured to shuffle neutral ads: " + shuffleNeutrals + " (was: " + m_shuffleNeutrals + ")");
                        } catch(Exception e) {}
                    }
                    if (jsonConfig.has("showNoAdFeedback")) {
                        try {
                            // Unlike the other settings, this flag is not reset first, so it keeps
                            // its previous value when the key is absent.
                            m_showNoAdFeedback = jsonConfig.getBoolean("showNoAdFeedback");                    
                            Log.d(CLASS_TAG, "configured to show a popup if no ads are ready to show: " + m_showNoAdFeedback);
                        } catch(Exception e) {}
                    }
                }
            }
            
            
            Log.d(CLASS_TAG, "the mediation server supplied networks, success: \"" + success_networks + "\"; helper: \"" + helper_networks + "\"; neutral: \"" + neutral_networks + "\"");

            // The comparison is exact text, so the same names in a different order or with
            // different spacing count as a change. Any single difference rewrites all four values
            // at once. When everything is equal, the save, the rebuild and FGLReceiver's
            // notification are all skipped.
            if (!m_successNetworksString.equals(success_networks) ||
                !m_helperNetworksString.equals(helper_networks) ||
                !m_neutralNetworksString.equals(neutral_networks) ||
                m_shuffleNeutrals != shuffleNeutrals) {

                SharedPreferences prefs = activity.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
              
                Log.d(CLASS_TAG, "network list updated by the mediation server");
                Log.d(CLASS_TAG, "  success networks updated: " + !m_successNetworksString.equals(success_networks));
                Log.d(CLASS_TAG, "  helper networks updated: " + !m_helperNetworksString.equals(helper_networks));
                Log.d(CLASS_TAG, "  neutral networks updated: " + !m_neutralNetworksString.equals(neutral_networks));
                Log.d(CLASS_TAG, "  shuffle neutrals updated: " + (m_shuffleNeutrals != shuffleNeutrals));
                    
                m_successNetworksString = success_networks;
                m_helperNetworksString = helper_networks;
                m_neutralNetworksString = neutral_networks;
                m_shuffleNeutrals = shuffleNeutrals;
                
                // commit writes synchronously. On the next startup, getInstance reads these saved
                // values over the manifest and default strings.
                prefs.edit().putString("adsorb_rewardednetworks_successlist", m_successNetworksString)
                            .putString("adsorb_rewardednetworks_helperlist", m_helperNetworksString)
                            .putString("adsorb_rewardednetworks_neutrallist", m_neutralNetworksString)
                            .putBoolean("adsorb_rewardednetworks_shuffleneutral", m_shuffleNeutrals)
                            .commit();
                
                // Only the stored channel lists change here. A load already under way keeps the
                // per-filter lists that filterNetworks built for it, except the "default" entry
                // for no filters, which is this same list object.
                m_instance.parseAndInsertNetworks(m_instance.m_successNetworks, RewardNetwork.ChannelType.Success, m_instance.m_successNetworksString);
                m_instance.parseAndInsertNetworks(m_instance.m_helperNetworks, RewardNetwork.ChannelType.Helper, m_instance.m_helperNetworksString);
                m_instance.parseAndInsertNetworks(m_instance.m_neutralNetworks, RewardNetwork.ChannelType.Neutral, m_instance.m_neutralNetworksString);
                
                FGLReceiver.onRewardedAdNetworksUpdated(activity);
            }
            else {
                Log.d(CLASS_TAG, "no change to the rewarded ad networks list");
            }

        } catch (Exception e) {
            // A JSON error stops processing where it happens. Fields already assigned before the
            // failure, such as the reset dismissal limits, keep their new values.
            Log.d(CLASS_TAG, "exception in setServerData: " + e.toString());
            e.printStackTrace();
        }

	}

	/**
	 * Returns the reward text from the last success load that found networks, or null before any
	 * such load. A load that finds no networks returns before it assigns this.
	 */
	public String getSuccessReward() {
	    return m_strSuccessReward;
	}

	public String getHelperReward() {
	    return m_strHelperReward;
	}

	/**
	 * Starts a fresh success waterfall. It cancels pending timeouts, filters the channel list
	 * again with FGLReceiver's current filters, stores the load arguments and points each
	 * non-empty filter at its first network. It then asks each distinct current network, on a
	 * worker thread, to load with a 30-second timeout. Results arrive through successVideoReady
	 * and successVideoUnavailable. When every filter comes out empty, the activity is told at once
	 * if it is not null, and the method returns before it stores any argument.
	 */
	public void loadSuccessAd(Activity activity, String strAchievement, String strReward, boolean videoUsesGameGUI) {
        Log.d(CLASS_TAG, "loadSuccessAd");
        
        synchronized (FGLReceiver.mSync) {
            // Timers from an earlier load are cancelled so that an old timeout does not fire
            // against this load's state; cancel stops a timer that has not fired yet.
            for (Map.Entry<String, Timer> loadTimerEntry : m_successLoadTimer.entrySet()) {
                Timer loadTimer = loadTimerEntry.getValue();
                loadTimer.cancel();
            }
            m_successLoadTimer.clear();
            
            // Unless every filter's list is empty, a filter whose list is empty gets no current
            // network. That filter therefore never receives a ready or an unavailable callback.
            m_filteredSuccessNetworks = filterNetworks(m_successNetworks, RewardNetwork.ChannelType.Success, FGLReceiver.getSuccessNetworkFilters());
            
            if (hasNoNetworks(m_filteredSuccessNetworks)) {
                if (activity != null) {
                    FGLReceiver.onSuccessRewardedAdUnavailableForAllFilters(activity);
                }
                return;
            }

            m_rewardedActivity = activity;
            
            m_strAchievement = strAchievement;
            m_strSuccessReward = strReward;
            m_successVideoUsesGameGUI = videoUsesGameGUI;
            
            // Clearing the loading flags lets networks that were still loading for an earlier call
            // be asked again.
            m_curSuccessNetworkIdx.clear();
            m_curSuccessNetwork.clear();
            m_successNetworkLoading.clear();
    
            for (Map.Entry<String, ArrayList<RewardNetwork>> filteredNetworkEntry : m_filteredSuccessNetworks.entrySet()) {
                
                String filterName = filteredNetworkEntry.getKey();
                ArrayList<RewardNetwork> rewardNetworks = filteredNetworkEntry.getValue();
                
                // Only filters with candidates get a current network. Index 0 is the
                // highest-priority entry in the filtered list.
                if (rewardNetworks != null && rewardNetworks.size() > 0) {
                    m_curSuccessNetworkIdx.put(filterName, 0);
                    m_curSuccessNetwork.put(filterName, rewardNetworks.get(0));
                }
            }
            
            // The thread starts while this method still holds mSync, so its body runs only after
            // this method returns and releases the lock. It iterates a copy because an adapter may
            // call back at once, on the same thread, into successVideoReady or
            // successVideoUnavailable, which change m_curSuccessNetwork. Java monitors are
            // reentrant, so such a callback can take the lock this thread already holds.
            Thread fetchThread = new Thread() {
                public void run() {
                    synchronized (FGLReceiver.mSync) {
                        HashMap<String, RewardNetwork> curSuccessNetworkCopy = new HashMap<String, RewardNetwork>();
                        curSuccessNetworkCopy.putAll(m_curSuccessNetwork);
                        
                        for (Map.Entry<String, RewardNetwork> curNetworkEntry : curSuccessNetworkCopy.entrySet()) {
                            
                            RewardNetwork currentNetwork = curNetworkEntry.getValue();
                            Boolean isLoading = m_successNetworkLoading.get(currentNetwork.name());
                            Log.d(CLASS_TAG, "load success ad from " + currentNetwork.name() + " for filter " + curNetworkEntry.getKey());
                            
                            // Two filters that start with the same network share one load. The
                            // first sets the flag under the network's name; the second finds it
                            // true and skips. Example: filters A and B both start with network N,
                            // so N gets one load call and one timer, and N's ready callback then
                            // completes both filters.
                            if (isLoading == null || !isLoading) {
                                m_successNetworkLoading.put(currentNetwork.name(), true);
                                
                                Timer loadTimer = new Timer();
                                // If neither callback arrives within 30000 ms (30 s),
                                // SuccessTimeoutTask reports the network as unavailable, which
                                // moves the waterfall on. The timer is stored before the load call
                                // so that a callback made during that call can find and cancel it.
                                loadTimer.schedule(new SuccessTimeoutTask(currentNetwork), 30000);
                                m_successLoadTimer.put(currentNetwork.name(), loadTimer);
                                
                                // The arguments come from the fields rather than the method
                                // parameters, so they reflect the latest load that found networks.
                                currentNetwork.loadSuccessAd(m_rewardedActivity, m_strAchievement, m_strSuccessReward, m_successVideoUsesGameGUI);
                            } 
                        }
                    }
                }
            };
            
            fetchThread.start();  
        }
        
	}

	/**
	 * Plays the success ad that became ready for filterName. If the filter has no ready network,
	 * or success ads are suspended, it reports a failure for the filter, clears the shown filter
	 * and may show the no-ad popup, but only when activity is not null. The ready network is not
	 * removed, so showing the same filter again asks the same network again.
	 */
	public void showSuccessAd(Activity activity, String strCaption, String filterName) {
        Log.d(CLASS_TAG, "showSuccessAd");
        
        synchronized (FGLReceiver.mSync) {
            // Set before the show so that the dismiss, fail and reward callbacks can match the
            // network against this filter, whether they arrive during the show call or after it.
            m_shownSuccessFilter = filterName;
            m_successAdRewardGranted = false;
            
            // A filter has an entry here only after some network reported ready for it.
            if (m_successVideoProviderNetwork != null && m_successVideoProviderNetwork.containsKey(filterName)) {
                try {
                    // Suspension is checked here and not at load time, so ads keep loading during
                    // a suspension and only showing is refused.
                    if (!areRewardedAdsSuspended(activity, "success")) {
                        // Intent intercepts stay off from here until the dismiss or fail callback
                        // turns them back on.
                        FGLReceiver.disableIntentIntercepts(true);
                        m_successVideoProviderNetwork.get(filterName).showSuccessAd(activity, strCaption);
                    } else {
                        Log.d(CLASS_TAG, "success ads are currently suspended");
                        if (activity != null) {
                            FGLReceiver.onSuccessRewardedAdFailed(activity, m_shownSuccessFilter);
                            m_shownSuccessFilter = null;
                            showNoAdFeedback(activity);
                        }
                    }
                } catch(Exception e) {
                    Log.d(CLASS_TAG, "exception in showSuccessAd: " + e.toString());
                    FGLReceiver.onSuccessRewardedAdFailed(activity, m_shownSuccessFilter);
                    m_shownSuccessFilter = null;
                    showNoAdFeedback(activity);
                }
            } else {
                if (activity != null) {
                    FGLReceiver.onSuccessRewardedAdFailed(activity, m_shownSuccessFilter);
                    m_shownSuccessFilter = null;
                    showNoAdFeedback(activity);
                }
            }
        } 
	}
	
	/**
	 * Helper counterpart of loadSuccessAd, with the same timeout, sharing of loads and early
	 * return. Its caption, entice text, reward, button label and GUI flag are stored for any later
	 * network in the helper waterfall.
	 */
	public void loadHelperAd(Activity activity, String strCaption, String strEnticeText, String strReward, String strButtonLabel, boolean videoUsesGameGUI) {
        Log.d(CLASS_TAG, "loadHelperAd");
        
        synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, Timer> loadTimerEntry : m_helperLoadTimer.entrySet()) {
                Timer loadTimer = loadTimerEntry.getValue();
                loadTimer.cancel();
            }
            m_helperLoadTimer.clear();
            
            m_filteredHelperNetworks = filterNetworks(m_helperNetworks, RewardNetwork.ChannelType.Helper, FGLReceiver.getHelperNetworkFilters());
            
            if (hasNoNetworks(m_filteredHelperNetworks)) {
                if (activity != null) {
                    FGLReceiver.onHelperRewardedAdUnavailableForAllFilters(activity);
                }
                return;
            }

            // m_rewardedActivity is overwritten here as well, so success and neutral callbacks
            // after this point also report to this activity.
            m_rewardedActivity = activity;
            m_strCaption = strCaption;
            m_strHelperReward = strReward;
            m_helperVideoUsesGameGUI = videoUsesGameGUI;
            m_strEnticeText = strEnticeText;
            m_strButtonLabel = strButtonLabel;
            
            m_curHelperNetworkIdx.clear();
            m_curHelperNetwork.clear();
            m_helperNetworkLoading.clear();
    
            for (Map.Entry<String, ArrayList<RewardNetwork>> filteredNetworkEntry : m_filteredHelperNetworks.entrySet()) {
                
                String filterName = filteredNetworkEntry.getKey();
                ArrayList<RewardNetwork> rewardNetworks = filteredNetworkEntry.getValue();
                
                if (rewardNetworks != null && rewardNetworks.size() > 0) {
                    m_curHelperNetworkIdx.put(filterName, 0);
                    m_curHelperNetwork.put(filterName, rewardNetworks.get(0));
                }
            }
            
            Thread fetchThread = new Thread() {
                public void run() {
                    synchronized (FGLReceiver.mSync) {
                        HashMap<String, RewardNetwork> curHelperNetworkCopy = new HashMap<String, RewardNetwork>();
                        curHelperNetworkCopy.putAll(m_curHelperNetwork);
                        
                        for (Map.Entry<String, RewardNetwork> curNetworkEntry : curHelperNetworkCopy.entrySet()) {   
                            
                            RewardNetwork currentNetwork = curNetworkEntry.getValue();
                            Boolean isLoading = m_helperNetworkLoading.get(currentNetwork.name());
                            Log.d(CLASS_TAG, "load helper ad from " + currentNetwork.name() + " for filter " + curNetworkEntry.getKey());
                            
                            if (isLoading == null || !isLoading) {
                                m_helperNetworkLoading.put(currentNetwork.name(), true);                        
                                
                                Timer loadTimer = new Timer();
                                loadTimer.schedule(new HelperTimeoutTask(currentNetwork), 30000);
                                m_helperLoadTimer.put(currentNetwork.name(), loadTimer);
                                
                                currentNetwork.loadHelperAd(m_rewardedActivity, m_strCaption, m_strEnticeText, m_strHelperReward, m_strButtonLabel, m_helperVideoUsesGameGUI);
                            }
                        }
                    }
                }
            };
            
            fetchThread.start();
        }
	}
	
	/**
	 * Helper counterpart of showSuccessAd. The suspension check reads the helper key, so a success
	 * suspension does not block helper ads.
	 */
	public void showHelperAd(Activity activity, String strCaption, String filterName) {
        Log.d(CLASS_TAG, "showHelperAd");
        
        synchronized (FGLReceiver.mSync) {
            m_shownHelperFilter = filterName;
            m_helperAdRewardGranted = false;
            
            if (m_helperVideoProviderNetwork != null && m_helperVideoProviderNetwork.containsKey(filterName)) {
                try {
                    if (!areRewardedAdsSuspended(activity, "helper")) {
                        FGLReceiver.disableIntentIntercepts(true);
                        m_helperVideoProviderNetwork.get(filterName).showHelperAd(activity, strCaption);
                    } else {
                        Log.d(CLASS_TAG, "helper ads are currently suspended");
                        if (activity != null) {
                            FGLReceiver.onHelperRewardedAdFailed(activity, m_shownHelperFilter);
                            m_shownHelperFilter = null;
                            showNoAdFeedback(activity);
                        }
                    }
                } catch(Exception e) {
                    Log.d(CLASS_TAG, "exception in showHelperAd: " + e.toString());
                    FGLReceiver.onHelperRewardedAdFailed(activity, m_shownHelperFilter);
                    m_shownHelperFilter = null;
                    showNoAdFeedback(activity);
                }
            } else {
                if (activity != null) {
                    FGLReceiver.onHelperRewardedAdFailed(activity, m_shownHelperFilter);
                    m_shownHelperFilter = null;
                    showNoAdFeedback(activity);
                }
            }
        }
	}

	/**
	 * Neutral counterpart of loadSuccessAd. The one difference is an optional shuffle of the
	 * channel list before filtering.
	 */
	public void loadNeutralAd(Activity activity, String strCaption, String strBody, boolean videoUsesGameGUI) {
        Log.d(CLASS_TAG, "loadNeutralAd");
        
        synchronized (FGLReceiver.mSync) {
            for (Map.Entry<String, Timer> loadTimerEntry : m_neutralLoadTimer.entrySet()) {
                Timer loadTimer = loadTimerEntry.getValue();
                loadTimer.cancel();
            }
            m_neutralLoadTimer.clear();
            
            ArrayList<RewardNetwork> neutralNetworks;
            // shuffleNetworks reorders m_neutralNetworks itself and returns that same list. Each
            // shuffle therefore starts from the previous shuffled order, and the configured order
            // returns only when the list is rebuilt from its string.
            if (m_shuffleNeutrals) {
                neutralNetworks = shuffleNetworks(m_neutralNetworks);
            } else {
                neutralNetworks = m_neutralNetworks;
            }
            
            m_filteredNeutralNetworks = filterNetworks(neutralNetworks, RewardNetwork.ChannelType.Neutral, FGLReceiver.getNeutralNetworkFilters());
            
            if (hasNoNetworks(m_filteredNeutralNetworks)) {
                if (activity != null) {
                    FGLReceiver.onNeutralRewardedAdUnavailableForAllFilters(activity);
                }
                return;
            }

            m_rewardedActivity = activity;
            m_strNeutralCaption = strCaption;
            m_strNeutralBody = strBody;
            m_neutralVideoUsesGameGUI = videoUsesGameGUI;
            
            m_curNeutralNetworkIdx.clear();
            m_curNeutralNetwork.clear();
            m_neutralNetworkLoading.clear();
    
            for (Map.Entry<String, ArrayList<RewardNetwork>> filteredNetworkEntry : m_filteredNeutralNetworks.entrySet()) {
                
                String filterName = filteredNetworkEntry.getKey();
                ArrayList<RewardNetwork> rewardNetworks = filteredNetworkEntry.getValue();
                
                if (rewardNetworks != null && rewardNetworks.size() > 0) {
                    m_curNeutralNetworkIdx.put(filterName, 0);
                    m_curNeutralNetwork.put(filterName, rewardNetworks.get(0));
                }
            }
            
            Thread fetchThread = new Thread() {
                public void run() {
                    synchronized (FGLReceiver.mSync) {
                        HashMap<String, RewardNetwork> curNeutralNetworkCopy = new HashMap<String, RewardNetwork>();
                        curNeutralNetworkCopy.putAll(m_curNeutralNetwork);
                        
                        for (Map.Entry<String, RewardNetwork> curNetworkEntry : curNeutralNetworkCopy.entrySet()) {
                            
                            RewardNetwork currentNetwork = curNetworkEntry.getValue();
                            Boolean isLoading = m_neutralNetworkLoading.get(currentNetwork.name());
                            Log.d(CLASS_TAG, "load neutral ad from " + currentNetwork.name() + " for filter " + curNetworkEntry.getKey());
                            
                            if (isLoading == null || !isLoading) {
                                m_neutralNetworkLoading.put(currentNetwork.name(), true);
                                
                                Timer loadTimer = new Timer();
                                loadTimer.schedule(new NeutralTimeoutTask(currentNetwork), 30000);
                                m_neutralLoadTimer.put(currentNetwork.name(), loadTimer);
                                
                                currentNetwork.loadNeutralAd(m_rewardedActivity, m_strNeutralCaption, m_strNeutralBody, m_neutralVideoUsesGameGUI);
                            }
                        }
                    }
                }
            };
            
            fetchThread.start();
        }
	}
	
	/**
	 * Neutral counterpart of showSuccessAd, checking only the neutral suspension key.
	 */
	public void showNeutralAd(Activity activity, String strCaption, String filterName) {
        Log.d(CLASS_TAG, "showNeutralAd");
        
        synchronized (FGLReceiver.mSync) {
            m_shownNeutralFilter = filterName;
            m_neutralAdRewardGranted = false;
            
            if (m_neutralVideoProviderNetwork != null && m_neutralVideoProviderNetwork.containsKey(filterName)) {
                try {
                    if (!areRewardedAdsSuspended(activity, "neutral")) {
                        FGLReceiver.disableIntentIntercepts(true);
                        m_neutralVideoProviderNetwork.get(filterName).showNeutralAd(activity, strCaption);
                    } else {
                        Log.d(CLASS_TAG, "neutral ads are currently suspended");
                        if (activity != null) {
                            FGLReceiver.onNeutralRewardedAdFailed(activity, m_shownNeutralFilter);
                            m_shownNeutralFilter = null;
                            showNoAdFeedback(activity);
                        }
                    }
                } catch(Exception e) {
                    Log.d(CLASS_TAG, "exception in showNeutralAd: " + e.toString());
                    FGLReceiver.onNeutralRewardedAdFailed(activity, m_shownNeutralFilter);
                    m_shownNeutralFilter = null;
                    showNoAdFeedback(activity);
                }
            } else {
                if (activity != null) {
                    FGLReceiver.onNeutralRewardedAdFailed(activity, m_shownNeutralFilter);
                    m_shownNeutralFilter = null;
                    showNoAdFeedback(activity);
                }
            }
        }
	}
	
	// SUCCESS

	public void successVideoReady(RewardNetwork rewardNetwork) {
        // For every filter whose current network is this very object, ends that filter's
        // waterfall, clears the network's loading flag and timer, records it as the filter's ready
        // network and tells the activity. A callback from a network that is current for no filter
        // changes nothing, for example one that arrives after a new load has moved on.
        Log.d(CLASS_TAG, "successVideoReady for network " + rewardNetwork.name());

        synchronized (FGLReceiver.mSync) {
            // A copy is iterated because entries are removed from m_curSuccessNetwork inside the
            // loop.
            HashMap<String, RewardNetwork> curSuccessNetworkCopy = new HashMap<String, RewardNetwork>();
            curSuccessNetworkCopy.putAll(m_curSuccessNetwork);
            
            for (Map.Entry<String, RewardNetwork> curNetworkEntry : curSuccessNetworkCopy.entrySet()) {
                
                String filterName = curNetworkEntry.getKey();
                Integer curIndex = m_curSuccessNetworkIdx.get(filterName);
                ArrayList<RewardNetwork> filteredNetworks = m_filteredSuccessNetworks.get(filterName);

                if (curNetworkEntry.getValue() == rewardNetwork && curIndex != null && filteredNetworks != null) {
                    
                    m_curSuccessNetwork.remove(filterName);
                    m_curSuccessNetworkIdx.remove(filterName);
    
                    // The flag and timer belong to the network, not the filter. When several
                    // filters share the network, this step runs for each of them, and the later
                    // passes find no timer.
                    m_successNetworkLoading.put(rewardNetwork.name(), false);
                    if (m_successLoadTimer.containsKey(rewardNetwork.name())) {
                        Timer loadTimer = m_successLoadTimer.get(rewardNetwork.name());
                        if (loadTimer != null) {
                            loadTimer.cancel();
                        }
                        m_successLoadTimer.remove(rewardNetwork.name());
                    }
                    
                    m_successVideoProviderNetwork.put(filterName, rewardNetwork);
                    
                    Log.d(CLASS_TAG, "filter '" + filterName + "': the success ad is ready");     
                    
                    // With no activity stored, the ready network is still recorded, so a later
                    // show can use it.
                    if (m_rewardedActivity != null) {
                        FGLReceiver.onSuccessRewardedAdReady(m_rewardedActivity, rewardNetwork, filterName);
                    }
                }
            }
        }
	}
	
	/**
	 * Moves every filter whose current network is this one to the next network in its filtered
	 * list. Past the end, it ends that filter's waterfall and reports the filter unavailable.
	 * Timeouts arrive here too, through SuccessTimeoutTask.
	 */
	public void successVideoUnavailable(RewardNetwork rewardNetwork) {
        Log.d(CLASS_TAG, "successVideoUnavailable for network " + rewardNetwork.name());

        synchronized (FGLReceiver.mSync) {
            HashMap<String, RewardNetwork> curSuccessNetworkCopy = new HashMap<String, RewardNetwork>();
            curSuccessNetworkCopy.putAll(m_curSuccessNetwork);
            
            for (Map.Entry<String, RewardNetwork> curNetworkEntry : curSuccessNetworkCopy.entrySet()) {
                
                String filterName = curNetworkEntry.getKey();
                Integer curIndex = m_curSuccessNetworkIdx.get(filterName);
                ArrayList<RewardNetwork> filteredNetworks = m_filteredSuccessNetworks.get(filterName);

                if (curNetworkEntry.getValue() == rewardNetwork && curIndex != null && filteredNetworks != null) {
                    
                    m_successNetworkLoading.put(rewardNetwork.name(), false);
                    if (m_successLoadTimer.containsKey(rewardNetwork.name())) {
                        Timer loadTimer = m_successLoadTimer.get(rewardNetwork.name());
                        if (loadTimer != null) {
                            loadTimer.cancel();
                        }
                        m_successLoadTimer.remove(rewardNetwork.name());
                    }
                    
                    // Worked example with a filtered list of 3: a failure at index 0 moves to 1
                    // and at 1 moves to 2. At 2 the index becomes 3, which is not below 3, so the
                    // filter gives up.
                    if (curIndex < filteredNetworks.size()) {
                        
                        ++curIndex;
                        
                        if (curIndex < filteredNetworks.size()) {
                            final RewardNetwork nextNetwork = filteredNetworks.get(curIndex);
    
                            Log.d(CLASS_TAG, "filter '" + filterName + "': try next network for success ad");
                            
                            m_curSuccessNetworkIdx.put(filterName, curIndex);
                            m_curSuccessNetwork.put(filterName, nextNetwork);
                            
                            // The next load runs on its own thread under mSync, so it starts only
                            // after this callback releases the lock. It uses the load arguments
                            // stored by the last loadSuccessAd.
                            Thread fetchThread = new Thread() {
                                public void run() {
                                    synchronized (FGLReceiver.mSync) {
                                        nextNetwork.loadSuccessAd(m_rewardedActivity, m_strAchievement, m_strSuccessReward, m_successVideoUsesGameGUI);
                                    }  
                                }
                            };
                            
                            fetchThread.start();
                        } else {
                            
                            Log.d(CLASS_TAG, "give up on loading a success ad for filter '" + filterName + "'");
                            
                            // Removing the entries marks the filter as finished, so later
                            // callbacks from any network ignore it.
                            m_curSuccessNetwork.remove(filterName);
                            m_curSuccessNetworkIdx.remove(filterName);
    
                            if (m_rewardedActivity != null) {
                                FGLReceiver.onSuccessRewardedAdUnavailable(m_rewardedActivity, filterName);
                            }
                        }
                    }
                }   
            }
        }
	}
	
	/**
	 * Turns intent intercepts back on first, whether or not the callback matches. Then, if the
	 * network is the one shown for the current filter, it reports the dismissal and counts it when
	 * no reward was granted. Example with a limit of 3: unrewarded dismissals take the count to 1,
	 * 2, then 3; at 3 the count returns to 0 and success ads are suspended for 24 hours.
	 */
	public void successVideoDismissed(RewardNetwork rewardNetwork) {
        Log.d(CLASS_TAG, "successVideoDismissed for network " + rewardNetwork.name());

        FGLReceiver.disableIntentIntercepts(false);

        synchronized (FGLReceiver.mSync) {

            // An identity comparison against the ready network stored for the shown filter.
            if (m_shownSuccessFilter != null && rewardNetwork == m_successVideoProviderNetwork.get(m_shownSuccessFilter)) {
                Log.d(CLASS_TAG, "the success ad is dismissed");
                
                if (m_rewardedActivity != null) {
                    FGLReceiver.onSuccessRewardedAdDismissed(m_rewardedActivity, m_shownSuccessFilter);
                }
                if (!m_successAdRewardGranted) {
                    ++m_dismissedSuccessAds;
                    Log.d(CLASS_TAG, "success ads dismissed in a row: " + m_dismissedSuccessAds);
                    if (m_maxDismissedSuccessAds > 0 && m_dismissedSuccessAds >= m_maxDismissedSuccessAds) {
                        m_dismissedSuccessAds = 0;
                        Log.d(CLASS_TAG, "total success ads dismissed reached maximum of " + m_maxDismissedSuccessAds + ", suspend");
                        // m_rewardedActivity serves as the Context for preferences; it is the
                        // activity from the latest load on any channel.
                        suspendRewardedAdsForHours(m_rewardedActivity, "success", 24);
                    }
                }
                m_successAdRewardGranted = false;
            }
        }
	}
	
	/**
	 * Reports a failed success playback for the shown filter. A failure does not count toward
	 * suspension and does not clear m_shownSuccessFilter.
	 */
	public void successVideoFailed(RewardNetwork rewardNetwork) {
        Log.d(CLASS_TAG, "successVideoFailed for network " + rewardNetwork.name());

        FGLReceiver.disableIntentIntercepts(false);

        synchronized (FGLReceiver.mSync) {

            if (m_shownSuccessFilter != null && rewardNetwork == m_successVideoProviderNetwork.get(m_shownSuccessFilter)) {
                Log.d(CLASS_TAG, "the success ad failed");
                m_successAdRewardGranted = false;
                if (m_rewardedActivity != null) {
                    FGLReceiver.onSuccessRewardedAdFailed(m_rewardedActivity, m_shownSuccessFilter);
                }
            }
        }
	}
	
	/**
	 * Marks the current showing as rewarded, so the dismissal that follows does not count, and
	 * resets the run of unrewarded dismissals to 0 before it notifies FGLReceiver.
	 */
	public void successVideoRewardGranted(RewardNetwork rewardNetwork) {
	    Log.d(CLASS_TAG, "successRewardGranted for network " + rewardNetwork.name());
	    
        synchronized (FGLReceiver.mSync) {
            
            if (m_shownSuccessFilter != null && rewardNetwork == m_successVideoProviderNetwork.get(m_shownSuccessFilter)) {
                Log.d(CLASS_TAG, "the reward for the success video is granted");
                m_successAdRewardGranted = true;
                m_dismissedSuccessAds = 0;
                if (m_rewardedActivity != null) {
                    FGLReceiver.onSuccessRewardGranted(m_rewardedActivity, m_shownSuccessFilter);
                }
            }
        }
	}
	
	// HELPER
	
	public void helperVideoReady(RewardNetwork rewardNetwork) {
        // Helper counterpart of successVideoReady, with the same identity matching and the same
        // per-network flag and timer handling.
        Log.d(CLASS_TAG, "helperVideoReady for network " + rewardNetwork.name());

        synchronized (FGLReceiver.mSync) {
            HashMap<String, RewardNetwork> curHelperNetworkCopy = new HashMap<String, RewardNetwork>();
            curHelperNetworkCopy.putAll(m_curHelperNetwork);
            
            for (Map.Entry<String, RewardNetwork> curNetworkEntry : curHelperNetworkCopy.entrySet()) {
                
                String filterName = curNetworkEntry.getKey();
                Integer curIndex = m_curHelperNetworkIdx.get(filterName);
                ArrayList<RewardNetwork> filteredNetworks = m_filteredHelperNetworks.get(filterName);

                if (curNetworkEntry.getValue() == rewardNetwork && curIndex != null && filteredNetworks != null) {
                    
                    m_curHelperNetwork.remove(filterName);
                    m_curHelperNetworkIdx.remove(filterName);
    
                    m_helperNetworkLoading.put(rewardNetwork.name(), false);
                    if (m_helperLoadTimer.containsKey(rewardNetwork.name())) {
                        Timer loadTimer = m_helperLoadTimer.get(rewardNetwork.name());
                        if (loadTimer != null) {
                            loadTimer.cancel();
                        }
                        m_helperLoadTimer.remove(rewardNetwork.name());
                    }
                    
                    m_helperVideoProviderNetwork.put(filterName, rewardNetwork);
                    
                    Log.d(CLASS_TAG, "filter '" + filterName + "': the helper ad is ready");     
                    
                    if (m_rewardedActivity != null) {
                        FGLReceiver.onHelperRewardedAdReady(m_rewardedActivity, rewardNetwork, filterName);
                    }
                }
            }
        }
	}

	/**
	 * Helper counterpart of successVideoUnavailable. The next helper network loads with the texts
	 * stored by the last loadHelperAd.
	 */
	public void helperVideoUnavailable(RewardNetwork rewardNetwork) {
        Log.d(CLASS_TAG, "helperVideoUnavailable for network " + rewardNetwork.name());

        synchronized (FGLReceiver.mSync) {
            HashMap<String, RewardNetwork> curHelperNetworkCopy = new HashMap<String, RewardNetwork>();
            curHelperNetworkCopy.putAll(m_curHelperNetwork);
            
            for (Map.Entry<String, RewardNetwork> curNetworkEntry : curHelperNetworkCopy.entrySet()) {
                
                String filterName = curNetworkEntry.getKey();
                Integer curIndex = m_curHelperNetworkIdx.get(filterName);
                ArrayList<RewardNetwork> filteredNetworks = m_filteredHelperNetworks.get(filterName);

                if (curNetworkEntry.getValue() == rewardNetwork && curIndex != null && filteredNetworks != null) {
                    
                    m_helperNetworkLoading.put(rewardNetwork.name(), false);
                    if (m_helperLoadTimer.containsKey(rewardNetwork.name())) {
                        Timer loadTimer = m_helperLoadTimer.get(rewardNetwork.name());
                        if (loadTimer != null) {
                            loadTimer.cancel();
                        }
                        m_helperLoadTimer.remove(rewardNetwork.name());
                    }
                    
                    if (curIndex < filteredNetworks.size()) {
                        
                        ++curIndex;
                        
                        if (curIndex < filteredNetworks.size()) {
                            final RewardNetwork nextNetwork = filteredNetworks.get(curIndex);
    
                            Log.d(CLASS_TAG, "filter '" + filterName + "': try next network for helper ad");
                            
                            m_curHelperNetworkIdx.put(filterName, curIndex);
                            m_curHelperNetwork.put(filterName, nextNetwork);
                            
                            Thread fetchThread = new Thread() {
                                public void run() {
                                    synchronized (FGLReceiver.mSync) {
                                        nextNetwork.loadHelperAd(m_rewardedActivity, m_strCaption, m_strEnticeText, m_strHelperReward, m_strButtonLabel, m_helperVideoUsesGameGUI);
                                    }  
                                }
                            };
                            
                            fetchThread.start();
                        } else {
                            
                            Log.d(CLASS_TAG, "give up on loading a helper ad for filter '" + filterName + "'");
                            
                            m_curHelperNetwork.remove(filterName);
                            m_curHelperNetworkIdx.remove(filterName);
    
                            if (m_rewardedActivity != null) {
                                FGLReceiver.onHelperRewardedAdUnavailable(m_rewardedActivity, filterName);
                            }
                        }
                    }
                }   
            }
        }
	}

	/**
	 * The helper dismissal count and limit are separate from the success ones, and reaching the
	 * limit suspends only the helper channel.
	 */
	public void helperVideoDismissed(RewardNetwork rewardNetwork) {
        Log.d(CLASS_TAG, "helperVideoDismissed for network " + rewardNetwork.name());

        FGLReceiver.disableIntentIntercepts(false);

        synchronized (FGLReceiver.mSync) {

            if (m_shownHelperFilter != null && rewardNetwork == m_helperVideoProviderNetwork.get(m_shownHelperFilter)) {
                Log.d(CLASS_TAG, "the helper video is dismissed");
                
                if (m_rewardedActivity != null) {
                    FGLReceiver.onHelperRewardedAdDismissed(m_rewardedActivity, m_shownHelperFilter);
                }
                if (!m_helperAdRewardGranted) {
                    ++m_dismissedHelperAds;
                    Log.d(CLASS_TAG, "helper ads dismissed in a row: " + m_dismissedHelperAds);
                    if (m_maxDismissedHelperAds > 0 && m_dismissedHelperAds >= m_maxDismissedHelperAds) {
                        m_dismissedHelperAds = 0;
                        Log.d(CLASS_TAG, "total helper ads dismissed reached maximum of " + m_maxDismissedHelperAds + ", suspend");
                        suspendRewardedAdsForHours(m_rewardedActivity, "helper", 24);
                    }
                }
                m_helperAdRewardGranted = false;
            }
        }
	}
	
	/**
	 * Reports a failed helper playback. It leaves the dismissal count and m_shownHelperFilter
	 * unchanged.
	 */
	public void helperVideoFailed(RewardNetwork rewardNetwork) {
        Log.d(CLASS_TAG, "helperVideoFailed for network " + rewardNetwork.name());

        FGLReceiver.disableIntentIntercepts(false);

        synchronized (FGLReceiver.mSync) {

            if (m_shownHelperFilter != null && rewardNetwork == m_helperVideoProviderNetwork.get(m_shownHelperFilter)) {
                Log.d(CLASS_TAG, "the helper video is dismissed");
                m_helperAdRewardGranted = false;
                if (m_rewardedActivity != null) {
                    FGLReceiver.onHelperRewardedAdFailed(m_rewardedActivity, m_shownHelperFilter);
                }
            }
        }
	}

	/**
	 * Helper counterpart of successVideoRewardGranted. It protects only the next helper dismissal
	 * from counting.
	 */
	public void helperVideoRewardGranted(RewardNetwork rewardNetwork) {
	    Log.d(CLASS_TAG, "helperRewardGranted for network " + rewardNetwork.name());
	    
        synchronized (FGLReceiver.mSync) {
            if (m_shownHelperFilter != null && rewardNetwork == m_helperVideoProviderNetwork.get(m_shownHelperFilter)) {
                Log.d(CLASS_TAG, "the reward for the helper video is granted");
                m_helperAdRewardGranted = true;
                m_dismissedHelperAds = 0;
                if (m_rewardedActivity != null) {
                    FGLReceiver.onHelperRewardGranted(m_rewardedActivity, m_shownHelperFilter);
                }
            }
        }
	}
	
	// NEUTRAL
	   
	public void neutralVideoReady(RewardNetwork rewardNetwork) {
        // Neutral counterpart of successVideoReady. It clears the loading flag before removing the
        // filter entries; the order makes no difference because every step runs under the lock.
        Log.d(CLASS_TAG, "neutralVideoReady for network " + rewardNetwork.name());

        synchronized (FGLReceiver.mSync) {
            HashMap<String, RewardNetwork> curNeutralNetworkCopy = new HashMap<String, RewardNetwork>();
            curNeutralNetworkCopy.putAll(m_curNeutralNetwork);
            
            for (Map.Entry<String, RewardNetwork> curNetworkEntry : curNeutralNetworkCopy.entrySet()) {
                
                String filterName = curNetworkEntry.getKey();
                Integer curIndex = m_curNeutralNetworkIdx.get(filterName);
                ArrayList<RewardNetwork> filteredNetworks = m_filteredNeutralNetworks.get(filterName);

                if (curNetworkEntry.getValue() == rewardNetwork && curIndex != null && filteredNetworks != null) {
                    
                    m_neutralNetworkLoading.put(rewardNetwork.name(), false);
                    
                    m_curNeutralNetwork.remove(filterName);
                    m_curNeutralNetworkIdx.remove(filterName);
                    if (m_neutralLoadTimer.containsKey(rewardNetwork.name())) {
                        Timer loadTimer = m_neutralLoadTimer.get(rewardNetwork.name());
                        if (loadTimer != null) {
                            loadTimer.cancel();
                        }
                        m_neutralLoadTimer.remove(rewardNetwork.name());
                    }
                    
                    m_neutralVideoProviderNetwork.put(filterName, rewardNetwork);
                    
                    Log.d(CLASS_TAG, "filter '" + filterName + "': the neutral ad is ready");          
                    
                    if (m_rewardedActivity != null) {
                        FGLReceiver.onNeutralRewardedAdReady(m_rewardedActivity, rewardNetwork, filterName);
                    }
                }
            }
        }
	}

	/**
	 * Neutral counterpart of successVideoUnavailable, which walks the neutral filtered lists. When
	 * shuffling is on, those lists follow the shuffled order.
	 */
	public void neutralVideoUnavailable(RewardNetwork rewardNetwork) {
        Log.d(CLASS_TAG, "neutralVideoUnavailable for network " + rewardNetwork.name());

        synchronized (FGLReceiver.mSync) {
            HashMap<String, RewardNetwork> curNeutralNetworkCopy = new HashMap<String, RewardNetwork>();
            curNeutralNetworkCopy.putAll(m_curNeutralNetwork);
            
            for (Map.Entry<String, RewardNetwork> curNetworkEntry : curNeutralNetworkCopy.entrySet()) {
                
                String filterName = curNetworkEntry.getKey();
                Integer curIndex = m_curNeutralNetworkIdx.get(filterName);
                ArrayList<RewardNetwork> filteredNetworks = m_filteredNeutralNetworks.get(filterName);

                if (curNetworkEntry.getValue() == rewardNetwork && curIndex != null && filteredNetworks != null) {
                    
                    m_neutralNetworkLoading.put(rewardNetwork.name(), false);
                    if (m_neutralLoadTimer.containsKey(rewardNetwork.name())) {
                        Timer loadTimer = m_neutralLoadTimer.get(rewardNetwork.name());
                        if (loadTimer != null) {
                            loadTimer.cancel();
                        }
                        m_neutralLoadTimer.remove(rewardNetwork.name());
                    }
                    
                    if (curIndex < filteredNetworks.size()) {
                        
                        ++curIndex;
                        
                        if (curIndex < filteredNetworks.size()) {
                            final RewardNetwork nextNetwork = filteredNetworks.get(curIndex);
    
                            Log.d(CLASS_TAG, "filter '" + filterName + "': try next network for neutral ad");
                            
                            m_curNeutralNetworkIdx.put(filterName, curIndex);
                            m_curNeutralNetwork.put(filterName, nextNetwork);
                            
                            Thread fetchThread = new Thread() {
                                public void run() {
                                    synchronized (FGLReceiver.mSync) {
                                        nextNetwork.loadNeutralAd(m_rewardedActivity, m_strNeutralCaption, m_strNeutralBody, m_neutralVideoUsesGameGUI);
                                    }  
                                }
                            };
                            
                            fetchThread.start();
                        } else {
                            
                            Log.d(CLASS_TAG, "give up on loading a neutral ad for filter '" + filterName + "'");
                            
                            m_curNeutralNetwork.remove(filterName);
                            m_curNeutralNetworkIdx.remove(filterName);
    
                            if (m_rewardedActivity != null) {
                                FGLReceiver.onNeutralRewardedAdUnavailable(m_rewardedActivity, filterName);
                            }
                        }
                    }
                }   
            }
        }
	}

	/**
	 * Neutral counterpart of successVideoDismissed, with its own count and limit and its own
	 * suspension key.
	 */
	public void neutralVideoDismissed(RewardNetwork rewardNetwork) {
        Log.d(CLASS_TAG, "neutralVideoDismissed for network " + rewardNetwork.name());

        FGLReceiver.disableIntentIntercepts(false);

        synchronized (FGLReceiver.mSync) {

            if (m_shownNeutralFilter != null && rewardNetwork == m_neutralVideoProviderNetwork.get(m_shownNeutralFilter)) {
                Log.d(CLASS_TAG, "the neutral video is dismissed");
                
                if (m_rewardedActivity != null) {
                    FGLReceiver.onNeutralRewardedAdDismissed(m_rewardedActivity, m_shownNeutralFilter);
                }
                if (!m_neutralAdRewardGranted) {
                    ++m_dismissedNeutralAds;
                    Log.d(CLASS_TAG, "neutral ads dismissed in a row: " + m_dismissedNeutralAds);
                    if (m_maxDismissedNeutralAds > 0 && m_dismissedNeutralAds >= m_maxDismissedNeutralAds) {
                        m_dismissedNeutralAds = 0;
                        Log.d(CLASS_TAG, "total neutral ads dismissed reached maximum of " + m_maxDismissedNeutralAds + ", suspend");
                        suspendRewardedAdsForHours(m_rewardedActivity, "neutral", 24);
                    }
                }
                m_neutralAdRewardGranted = false;
            }
        }
	}
	
	/**
	 * Reports a failed neutral playback without counting it toward suspension.
	 */
	public void neutralVideoFailed(RewardNetwork rewardNetwork) {
        Log.d(CLASS_TAG, "neutralVideoFailed for network " + rewardNetwork.name());

        FGLReceiver.disableIntentIntercepts(false);

        synchronized (FGLReceiver.mSync) {

            if (m_shownNeutralFilter != null && rewardNetwork == m_neutralVideoProviderNetwork.get(m_shownNeutralFilter)) {
                Log.d(CLASS_TAG, "the neutral video is dismissed");
                m_neutralAdRewardGranted = false;
                if (m_rewardedActivity != null) {
                    FGLReceiver.onNeutralRewardedAdFailed(m_rewardedActivity, m_shownNeutralFilter);
                }
            }
        }
	}

	/**
	 * Neutral counterpart of successVideoRewardGranted: it marks the showing rewarded and resets
	 * the neutral dismissal count.
	 */
	public void neutralVideoRewardGranted(RewardNetwork rewardNetwork) {
        Log.d(CLASS_TAG, "neutralRewardGranted for network " + rewardNetwork.name());
        
        synchronized (FGLReceiver.mSync) {
            if (m_shownNeutralFilter != null && rewardNetwork == m_neutralVideoProviderNetwork.get(m_shownNeutralFilter)) {
                Log.d(CLASS_TAG, "the reward for the neutral video is granted");
                m_neutralAdRewardGranted = true;
                m_dismissedNeutralAds = 0;
                if (m_rewardedActivity != null) {
                    FGLReceiver.onNeutralRewardGranted(m_rewardedActivity, m_shownNeutralFilter);
                }
            }
        }
	}
	
	/**
	 * Timer task that treats a load with no answer within the timeout as unavailable. It runs on
	 * the Timer's own thread and takes the lock inside successVideoUnavailable. If the network
	 * already answered, its timer was cancelled; if the waterfall has moved on, the identity check
	 * there ignores the call unless the network is current again.
	 */
	class SuccessTimeoutTask extends TimerTask {
	    
	    RewardNetwork m_network;
	    
	    SuccessTimeoutTask(RewardNetwork network) {
	        m_network = network;
	    }

        @Override
        public void run() {
            Log.d(CLASS_TAG, "timed out loading success video for network: " + m_network.name());
            successVideoUnavailable(m_network);
        }	    
	}
	
    /**
     * Helper timeout task; it behaves like SuccessTimeoutTask but feeds helperVideoUnavailable.
     */
    class HelperTimeoutTask extends TimerTask {
        
        RewardNetwork m_network;
        
        HelperTimeoutTask(RewardNetwork network) {
            m_network = network;
        }

        @Override
        public void run() {
            Log.d(CLASS_TAG, "timed out loading helper video for network: " + m_network.name());
            helperVideoUnavailable(m_network);

        }       
    }
    
    /**
     * Neutral timeout task; it behaves like SuccessTimeoutTask but feeds neutralVideoUnavailable.
     */
    class NeutralTimeoutTask extends TimerTask {
        
        RewardNetwork m_network;
        
        NeutralTimeoutTask(RewardNetwork network) {
            m_network = network;
        }

        @Override
        public void run() {
            Log.d(CLASS_TAG, "timed out loading neutral video for network: " + m_network.name());
            neutralVideoUnavailable(m_network);
        } 
    }

    /**
     * Fisher–Yates shuffle in place: from the last position down to 1, it swaps position i with a
     * random position from 0 to i, so every order is equally likely. Example with 3 entries: at
     * i=2 it swaps with index 0, 1 or 2, then at i=1 with 0 or 1. Lists of 0 or 1 entries stay
     * unchanged. It returns the same list object it was given.
     */
    ArrayList<RewardNetwork> shuffleNetworks(ArrayList<RewardNetwork> networkList) {
        Random rnd = new Random();
        
        for (int i = networkList.size() - 1; i > 0; --i) {
            int index = rnd.nextInt(i + 1);

          RewardNetwork tmpNetwork = networkList.get(index);          
          networkList.set(index, networkList.get(i));
          networkList.set(i, tmpNetwork);
        }
        
        String str = "";
        for (int i=0; i<networkList.size(); ++i) {
            if (i != 0) {
                str += ", ";
            }
            str += networkList.get(i).name();
        }
        Log.d(CLASS_TAG, "shuffled networks list: [" + str + "]");
        
        return networkList;
    }

    /**
     * Splits a channel list into one list per named filter. With no filters, the map has a single
     * "default" key that holds the input list object itself. Otherwise each filter's value is
     * split on single spaces into words that must all hold. A plain word requires the network's
     * channel type, its name or one of its tags to equal it; a word starting with '!' requires
     * that none of them does. Output lists keep the input order.
     */
    HashMap<String, ArrayList<RewardNetwork>> filterNetworks(ArrayList<RewardNetwork> networkList, 
                                                             RewardNetwork.ChannelType channelType, 
                                                             HashMap<String, String> filters) {
        
        HashMap<String, ArrayList<RewardNetwork>> filteredNetworksMap = new HashMap<String, ArrayList<RewardNetwork>>();
        
        if (filters == null || filters.isEmpty()) {
            Log.d(CLASS_TAG, "no filter for " + channelType);
            filteredNetworksMap.put("default", networkList);
            switch (channelType) {
                case Success:
                    logRewardNetworks(networkList, null, "success");
                    break;
                case Helper:
                    logRewardNetworks(networkList, null, "helper");
                    break;
                case Neutral:
                    logRewardNetworks(networkList, null, "neutral");
                    break;
            }
        } else {
            
            Iterator<Entry<String, String>> filterIter = filters.entrySet().iterator();
            Entry<String, String> curFilterEntry;
            while(filterIter.hasNext()) {
                
                curFilterEntry = filterIter.next();
                
                String filterName = curFilterEntry.getKey();
                String filterData = curFilterEntry.getValue(); 
                
                ArrayList<RewardNetwork> filteredNetworks = new ArrayList<RewardNetwork>();
                // A null filter value leaves filterWords null, so every network passes that
                // filter.
                String[] filterWords = null;
                
                if (filterData != null) {
                    filterWords = filterData.split(" ");
                    Log.d(CLASS_TAG, "apply filter '" + filterName + "' for " + channelType + " as: '" + filterData + "'");
                }
            
                for (RewardNetwork curNetwork : networkList) {
                    boolean bAllow = true;
                    if (filterWords != null) {
                        for (int i=0; bAllow && i < filterWords.length; ++i) {
                            // Consecutive spaces produce empty words, which are skipped rather
                            // than treated as words that match nothing.
                            if (filterWords[i].length() == 0) {
                                continue;
                            }
                            String curFilter = filterWords[i];
                            boolean bMatches = false;
        
                            // a leading '!' excludes the networks that match the word
                            boolean bMustExclude = false;
                            if (curFilter.startsWith("!")) {
                                curFilter = curFilter.substring(1);
                                bMustExclude = true;
                            }
        
                            // Matching is exact, case-sensitive equality, checked against the
                            // type, then the name, then each comma-separated tag. Tags are not
                            // trimmed, so a tag written after ", " keeps its leading space.
                            if (curNetwork.type(channelType).equals(curFilter)) {
                                bMatches = true;
                            } else if (curNetwork.name().equals(curFilter)) {
                                bMatches = true;
                            } else {
                                String tag_str = curNetwork.tags(channelType);
                                String[] tag_array = tag_str.split(",");            
                                
                                for (int tag_idx=0; !bMatches && tag_idx < tag_array.length; ++tag_idx) {
                                    if (tag_array[tag_idx].equals(curFilter)) {
                                        bMatches = true;
                                    }
                                }
                            }                
        
                            // Worked example: filter "video !x" and a network of type video with
                            // tags "x,y". The word video matches the type, so the network stays
                            // allowed. Then !x matches the tag x and excludes, so bAllow becomes
                            // false and the loop stops. The same network with only the tag "y"
                            // passes both words.
                            if ((bMustExclude && bMatches) || (!bMustExclude && !bMatches)) {
                                bAllow = false;
                            }
                            
                        }
                    }
                    if (bAllow) {
                        filteredNetworks.add(curNetwork);
                    }
                }
                
                switch (channelType) {
                    case Success:
                        logRewardNetworks(filteredNetworks, filterName, "success");
                        break;
                    case Helper:
                        logRewardNetworks(filteredNetworks, filterName, "helper");
                        break;
                    case Neutral:
                        logRewardNetworks(filteredNetworks, filterName, "neutral");
                        break;
                }

                // A filter that keeps nothing still gets an empty list in the map; loads give that
                // filter no current network.
                filteredNetworksMap.put(filterName, filteredNetworks);
            }
        }   
        return filteredNetworksMap;     
    }
    
    /**
     * True for a null map, an empty map, or a map whose lists are all null or empty. A single
     * non-empty list is enough for false.
     */
    private static boolean hasNoNetworks(HashMap<String, ArrayList<RewardNetwork>> filtered) {
        if (filtered == null) {
            return true;
        }
        for (ArrayList<RewardNetwork> list : filtered.values()) {
            if (list != null && list.size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads one channel type's suspension end time, stored in epoch seconds under a key built from
     * the type. 0 means not suspended and -1 means suspended with no end. Any other value suspends
     * until the current time reaches it; at that point the key is reset to 0 and a resume event is
     * logged. Example: stored 87400 and now 87399 gives suspended with 1 second left, and at 87400
     * it resumes. Any exception returns false.
     */
    boolean areRewardedAdsSuspended(Context context, String rewardedAdType) {
        boolean bSuspended = false;
        try {   
            SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);

            long adResumeTime = prefs.getLong("adsorb_suspendrewardads_" + rewardedAdType + "_until", 0);
            if (adResumeTime != 0) {
                
                // Seconds, to match the value written by suspendRewardedAdsForHours.
                long currentTime = System.currentTimeMillis() / 1000;                 

                if (currentTime >= adResumeTime && adResumeTime != -1) {
                    prefs.edit().putLong("adsorb_suspendrewardads_" + rewardedAdType + "_until", 0).commit();
                    AdsorbEvent.logImpression(FGLReceiver.getCurrentPlacement(), "resume_ads");
                    
                    Log.d(CLASS_TAG, "resumed " + rewardedAdType + " rewarded ads");
                } else {
                    Log.d(CLASS_TAG, rewardedAdType + " ads suspended for " + (adResumeTime - currentTime) + " seconds");
                    bSuspended = true;
                }
            }
        } catch (Exception e) {
            Log.d(CLASS_TAG, "exception in areRewardedAdsSuspended: " + e.toString());
            e.printStackTrace();
        }
        
        return bSuspended;
    }
    
    /**
     * For a positive number of hours, stores the current time plus hours times 3600 seconds as the
     * channel's end time and logs a suspension event. Example: 24 hours starting at 1000 s stores
     * 1000 + 86400 = 87400, which areRewardedAdsSuspended then compares against.
     */
    void suspendRewardedAdsForHours(Context context, String rewardedAdType, int hoursToPause) {
        
        if (hoursToPause > 0) {
            Date currentTimeDate = new Date();
            long currentTime = currentTimeDate.getTime() / 1000;

            // hoursToPause is cast to long before the multiplication, so the arithmetic runs in
            // long and large hour counts do not overflow int.
            long adResumeTime = currentTime + ((long)hoursToPause * 60 * 60);
            
            try {
                SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
                prefs.edit().putLong("adsorb_suspendrewardads_" + rewardedAdType + "_until", adResumeTime).commit();
                AdsorbEvent.logImpression(FGLReceiver.getCurrentPlacement(), "suspend_rewarded_ads", rewardedAdType);

                Log.d(CLASS_TAG, "suspended " + rewardedAdType + " ads for " + hoursToPause + " hours");
            } catch (Exception e) {
                Log.d(CLASS_TAG, "exception in suspendRewardedAdsForHours while suspending: " + e.toString());
                e.printStackTrace();
            }
        } else {
            try {
                
                SharedPreferences prefs = context.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);

                long adResumeTime = prefs.getLong("adsorb_suspendads_until", 0);
                if (adResumeTime != 0) {                   
                        prefs.edit().putLong("adsorb_suspendrewardads_" + rewardedAdType + "_until", 0).commit();
                        AdsorbEvent.logImpression(FGLReceiver.getCurrentPlacement(), "resume_ads", rewardedAdType);
                        
                        Log.d(CLASS_TAG, "resume " + rewardedAdType + " ads");
                }
            } catch (Exception e) {
                Log.d(CLASS_TAG, "exception in suspendRewardedAdsForHours while resuming: " + e.toString());
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Does nothing unless the server config enabled the popup. Otherwise it posts to the UI
     * thread, where Android dialogs must be created, a message with one button; touching outside
     * it does not close it. activity must not be null while the flag is on.
     */
    void showNoAdFeedback(final Activity activity) {
        if (m_showNoAdFeedback) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //show dialog here
    
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
                    alertbox.setMessage("Sorry, no videos are available right now.  Please try again later.");
                    // The listener is empty because an AlertDialog button closes its dialog by
                    // itself.
                    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                        }
                    });
                    AlertDialog alertDialog = alertbox.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            });
        } 
    }

}
