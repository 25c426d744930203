/*
 * Bridges an Adobe AIR application to the static FGLConnector API on Android, in both directions.
 * The constructor registers this context as FGLConnector's event listener, and getFunctions gives
 * the runtime a table that maps names visible to ActionScript onto FREFunction objects. Each
 * FREFunction reads its FREObject arguments by position, calls the FGLConnector method of the same
 * name and, for queries, wraps the answer in a new FREObject. Events coming back from FGLConnector
 * arrive at the listener methods, which log them and forward them to ActionScript as asynchronous
 * status events. In those events the code is the event name and the level carries any payload as a
 * string. Every bridge function catches Exception itself and returns null on failure, so an
 * Exception raised inside a bridge call never reaches the runtime.
 */
package com.sysafen.airconnector;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sysafen.connector.FGLConnector;
import com.sysafen.connector.FGLEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance acts both as the function provider for the AIR runtime and as the receiver of
 * FGLConnector callbacks. The inner FREFunction classes are non-static, so each one holds a
 * reference to the context instance whose getFunctions created it.
 */
public class AdsorbAirExtensionContext extends FREContext implements FGLEventListener {
    /**
     * Log tag shared by the context and every inner function. Error lines append the failing
     * function's class name to the message, so that text is what to search for in logcat.
     */
    public static final String CLASS_TAG = "AdsorbAirExtensionContext";

    /**
     * Registration happens at construction, before the runtime has asked for the function table.
     * So this context is already the listener by the time ActionScript can invoke initialize or
     * any other bridge function.
     */
    public AdsorbAirExtensionContext() {
        FGLConnector.setListener(this);
    }

    /**
     * Called by the AIR runtime when the extension context is disposed. This implementation
     * releases nothing and has no side effects.
     */
    @Override
    public void dispose() {

    }

    /**
     * The runtime asks for this table to learn which names ActionScript may pass to
     * ExtensionContext.call. A name that is not put into this map cannot be invoked, and each key
     * must match the ActionScript string exactly, including case. Every call builds a new HashMap
     * and new function objects, so nothing is shared between two tables.
     */
    @Override
    public Map<String, FREFunction> getFunctions() {

        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        Log.d(CLASS_TAG,"getFunctions");

        // initialize is the only entry whose function passes an Android object, the host Activity,
        // to FGLConnector. The other entries pass only strings, numbers and booleans, or nothing
        // at all.
        functionMap.put("initialize", new adsorbFREInitialize());
        functionMap.put("showInterstitialAd", new adsorbFREShowInterstitialAd());
        // The Vars, Load, Show, Filter, network-query and AutoMode entries come in three parallel
        // families, Success, Helper and Neutral. Each entry routes only to the FGLConnector method
        // of its own family, so adding a family means adding one entry per kind.
        functionMap.put("setSuccessAdsVars", new adsorbFRESetSuccessAdsVars());
        functionMap.put("setHelperAdsVars", new adsorbFRESetHelperAdsVars());
        functionMap.put("setNeutralAdsVars", new adsorbFRESetNeutralAdsVars());
        functionMap.put("loadSuccessAd", new adsorbFRELoadSuccessAd());
        functionMap.put("showSuccessAd", new adsorbFREShowSuccessAd());
        functionMap.put("loadHelperAd", new adsorbFRELoadHelperAd());
        functionMap.put("showHelperAd", new adsorbFREShowHelperAd());
        functionMap.put("loadNeutralAd", new adsorbFRELoadNeutralAd());
        functionMap.put("showNeutralAd", new adsorbFREShowNeutralAd());
        functionMap.put("showMoreGames", new adsorbFREShowMoreGames());
        functionMap.put("showNewsletter", new adsorbFREShowNewsletter());
        functionMap.put("showActuallyFreeGames", new adsorbFREShowActuallyFreeGames());
        functionMap.put("suspendAdsForHours", new adsorbFRESuspendAdsForHours());
        functionMap.put("filterSuccessAds", new adsorbFREFilterSuccessAds());
        functionMap.put("filterHelperAds", new adsorbFREFilterHelperAds());
        functionMap.put("filterNeutralAds", new adsorbFREFilterNeutralAds());
        functionMap.put("getSuccessAdNetworkName", new adsorbFREGetSuccessAdNetworkName());
        functionMap.put("getSuccessAdNetworkType", new adsorbFREGetSuccessAdNetworkType());
        functionMap.put("getSuccessAdNetworkTags", new adsorbFREGetSuccessAdNetworkTags());
        functionMap.put("doesSuccessAdProvideGUI", new adsorbFREDoesSuccessAdProvideGUI());
        functionMap.put("getHelperAdNetworkName", new adsorbFREGetHelperAdNetworkName());
        functionMap.put("getHelperAdNetworkType", new adsorbFREGetHelperAdNetworkType());
        functionMap.put("getHelperAdNetworkTags", new adsorbFREGetHelperAdNetworkTags());
        functionMap.put("doesHelperAdProvideGUI", new adsorbFREDoesHelperAdProvideGUI());
        functionMap.put("getNeutralAdNetworkName", new adsorbFREGetNeutralAdNetworkName());
        functionMap.put("getNeutralAdNetworkType", new adsorbFREGetNeutralAdNetworkType());
        functionMap.put("getNeutralAdNetworkTags", new adsorbFREGetNeutralAdNetworkTags());
        functionMap.put("doesNeutralAdProvideGUI", new adsorbFREDoesNeutralAdProvideGUI());
        // Achievement, incentive-prompt, purchase and attribution reports return null to
        // ActionScript. isIncentiveRewardGranted is the one entry in this group that hands back a
        // value, a Boolean.
        functionMap.put("reportAchievement", new adsorbFREReportAchievement());
        functionMap.put("promptIncentive", new adsorbFREPromptIncentive());
        functionMap.put("isIncentiveRewardGranted", new adsorbFREIsIncentiveRewardGranted());
        functionMap.put("reportPurchase", new adsorbFREReportPurchase());
        functionMap.put("reportAttribution", new adsorbFREReportAttribution());
        // Among the notification entries, only arePushNotificationsAvailable and
        // arePushNotificationsEnabled return a Boolean. The enable, disable and channel entries
        // return null whether or not they succeed.
        functionMap.put("enableLocalNotification", new adsorbFREEnableLocalNotification());
        functionMap.put("enableLocalNotificationWithDelay", new adsorbFREEnableLocalNotificationWithDelay());
        functionMap.put("disableLocalNotification", new adsorbFREDisableLocalNotification());
        functionMap.put("arePushNotificationsAvailable", new adsorbFREArePushNotificationsAvailable());
        functionMap.put("setPushNotificationsChannel", new adsorbFRESetPushNotificationsChannel());
        functionMap.put("enablePushNotifications", new adsorbFREEnablePushNotifications());
        functionMap.put("disablePushNotifications", new adsorbFREDisablePushNotifications());
        functionMap.put("arePushNotificationsEnabled", new adsorbFREArePushNotificationsEnabled());
        // The game-screen and game-event entries only forward strings, a boolean and a number to
        // FGLConnector. None of them returns a value.
        functionMap.put("enterGameScreen", new adsorbFREEnterGameScreen());
        functionMap.put("leaveGameScreen", new adsorbFRELeaveGameScreen());
        functionMap.put("reportGameEvent", new adsorbFREReportGameEvent());
        functionMap.put("reportGameEventWithValue", new adsorbFREReportGameEventWithValue());
        // Multiplayer commands go out through these entries. The start and end of a game come back
        // asynchronously through onMultiplayerGameStarted and onMultiplayerGameEnded below.
        functionMap.put("showMultiplayerWall", new adsorbFREShowMultiplayerWall());
        functionMap.put("updateMultiplayerScore", new adsorbFREUpdateMultiplayerScore());
        functionMap.put("completeMultiplayerGame", new adsorbFRECompleteMultiplayerGame());
        functionMap.put("cancelMultiplayerGame", new adsorbFRECancelMultiplayerGame());
        // The auto-mode setters take the same argument shapes as the matching load functions.
        // Helper takes four strings and a boolean, while Success and Neutral take two strings and
        // a boolean.
        functionMap.put("setSuccessAdsAutoMode", new adsorbFRESetSuccessAdsAutoMode());
        functionMap.put("setHelperAdsAutoMode", new adsorbFRESetHelperAdsAutoMode());
        functionMap.put("setNeutralAdsAutoMode", new adsorbFRESetNeutralAdsAutoMode());
        functionMap.put("rewardedAdSetupComplete", new adsorbFRERewardedAdSetupComplete());
        // isAdOverlayReady is the only overlay entry that returns a value. Show, advance and hide
        // all return null.
        functionMap.put("isAdOverlayReady", new adsorbFREIsAdOverlayReady());
        functionMap.put("showAdOverlay", new adsorbFREShowAdOverlay());
        functionMap.put("advanceAdOverlay", new adsorbFREAdvanceAdOverlay());
        functionMap.put("hideAdOverlay", new adsorbFREHideAdOverlay());
        // logMessage writes straight to the Android log and never touches FGLConnector.
        // ActionScript can use it to put its own lines into logcat under a tag it chooses.
        functionMap.put("logMessage", new adsorbFRELogMessage());
        return functionMap;
    }

    /**
     * Each listener method logs the event at info level and then calls dispatchStatusEventAsync,
     * which queues a StatusEvent for the AIR runtime instead of running ActionScript
     * synchronously. Events with no payload send an empty string as the level.
     */
    public void onInterstitialAdsAvailable(){
        Log.i(CLASS_TAG, "onInterstitialAdsAvailable");
        dispatchStatusEventAsync("onInterstitialAdsAvailable", "");
    }

    /**
     * The event code matches the method name, so the ActionScript side can switch on
     * StatusEvent.code using the same strings.
     */
    public void onInterstitialAdDismissed(){
        Log.i(CLASS_TAG, "onInterstitialAdDismissed");
        dispatchStatusEventAsync("onInterstitialAdDismissed", "");
    }

    /**
     * A failed interstitial carries no reason; the ActionScript side learns only that it failed.
     */
    public void onInterstitialAdFailed(){
        Log.i(CLASS_TAG, "onInterstitialAdFailed");
        dispatchStatusEventAsync("onInterstitialAdFailed", "");
    }

    /**
     * Rewarded-ad events pass the filter name as the event level, so an ActionScript listener
     * reads StatusEvent.level to learn which filter the event concerns. If filterName is null, the
     * log line shows the text null because of string concatenation.
     */
    public void onSuccessRewardedAdReady(String filterName){
        Log.i(CLASS_TAG, "onSuccessRewardedAdReady for filter '" + filterName + "'");
        dispatchStatusEventAsync("onSuccessRewardedAdReady", filterName);
    }

    /**
     * Same code-plus-filter shape as onSuccessRewardedAdReady, reporting that no ad is available
     * for the filter.
     */
    public void onSuccessRewardedAdUnavailable(String filterName){
        Log.i(CLASS_TAG, "onSuccessRewardedAdUnavailable for filter '" + filterName + "'");
        dispatchStatusEventAsync("onSuccessRewardedAdUnavailable", filterName);
    }

    /**
     * Dismissal is reported separately from onSuccessRewardGranted, so ActionScript receives two
     * distinct codes and can tell whether the reward was actually granted.
     */
    public void onSuccessRewardedAdDismissed(String filterName){
        Log.i(CLASS_TAG, "onSuccessRewardedAdDismissed for filter '" + filterName + "'");
        dispatchStatusEventAsync("onSuccessRewardedAdDismissed", filterName);
    }

    /**
     * Failure carries only the filter name; no error detail is forwarded to ActionScript.
     */
    public void onSuccessRewardedAdFailed(String filterName){
        Log.i(CLASS_TAG, "onSuccessRewardedAdFailed for filter '" + filterName + "'");
        dispatchStatusEventAsync("onSuccessRewardedAdFailed", filterName);
    }

    /**
     * Carries the filter whose reward was granted. ActionScript can also poll
     * isIncentiveRewardGranted, but that function takes its own string argument and is a separate
     * path.
     */
    public void onSuccessRewardGranted(String filterName){
        Log.i(CLASS_TAG, "onSuccessRewardGranted for filter '" + filterName + "'");
        dispatchStatusEventAsync("onSuccessRewardGranted", filterName);
    }

    /**
     * Helper events mirror the Success events one for one. Only the code prefix differs, and the
     * filter name still travels in the level.
     */
    public void onHelperRewardedAdReady(String filterName){
        Log.i(CLASS_TAG, "onHelperRewardedAdReady for filter '" + filterName + "'");
        dispatchStatusEventAsync("onHelperRewardedAdReady", filterName);
    }

    /**
     * Helper counterpart of onSuccessRewardedAdUnavailable; the filter name travels in the level.
     */
    public void onHelperRewardedAdUnavailable(String filterName){
        Log.i(CLASS_TAG, "onHelperRewardedAdUnavailable for filter '" + filterName + "'");
        dispatchStatusEventAsync("onHelperRewardedAdUnavailable", filterName);
    }

    /**
     * Helper counterpart of onSuccessRewardedAdDismissed, dispatched with the filter name as the
     * level.
     */
    public void onHelperRewardedAdDismissed(String filterName){
        Log.i(CLASS_TAG, "onHelperRewardedAdDismissed for filter '" + filterName + "'");
        dispatchStatusEventAsync("onHelperRewardedAdDismissed", filterName);
    }

    /**
     * Helper counterpart of onSuccessRewardedAdFailed; nothing besides the filter name is
     * forwarded.
     */
    public void onHelperRewardedAdFailed(String filterName){
        Log.i(CLASS_TAG, "onHelperRewardedAdFailed for filter '" + filterName + "'");
        dispatchStatusEventAsync("onHelperRewardedAdFailed", filterName);
    }

    /**
     * Helper counterpart of onSuccessRewardGranted, identifying the filter through the event
     * level.
     */
    public void onHelperRewardGranted(String filterName){
        Log.i(CLASS_TAG, "onHelperRewardGranted for filter '" + filterName + "'");
        dispatchStatusEventAsync("onHelperRewardGranted", filterName);
    }

    /**
     * Neutral events follow the same pattern as the Success and Helper families: the code names
     * the event and the level names the filter.
     */
    public void onNeutralRewardedAdReady(String filterName){
        Log.i(CLASS_TAG, "onNeutralRewardedAdReady for filter '" + filterName + "'");
        dispatchStatusEventAsync("onNeutralRewardedAdReady", filterName);
    }

    /**
     * Neutral counterpart of the unavailable event, with the filter name as the level.
     */
    public void onNeutralRewardedAdUnavailable(String filterName){
        Log.i(CLASS_TAG, "onNeutralRewardedAdUnavailable for filter '" + filterName + "'");
        dispatchStatusEventAsync("onNeutralRewardedAdUnavailable", filterName);
    }

    /**
     * Neutral counterpart of the dismissed event, with the filter name as the level.
     */
    public void onNeutralRewardedAdDismissed(String filterName){
        Log.i(CLASS_TAG, "onNeutralRewardedAdDismissed for filter '" + filterName + "'");
        dispatchStatusEventAsync("onNeutralRewardedAdDismissed", filterName);
    }

    /**
     * Neutral counterpart of the failed event, with the filter name as the level.
     */
    public void onNeutralRewardedAdFailed(String filterName){
        Log.i(CLASS_TAG, "onNeutralRewardedAdFailed for filter '" + filterName + "'");
        dispatchStatusEventAsync("onNeutralRewardedAdFailed", filterName);
    }

    /**
     * Neutral counterpart of the reward-granted event, with the filter name as the level.
     */
    public void onNeutralRewardGranted(String filterName){
        Log.i(CLASS_TAG, "onNeutralRewardGranted for filter '" + filterName + "'");
        dispatchStatusEventAsync("onNeutralRewardGranted", filterName);
    }

    /**
     * The amount crosses the bridge as a decimal string, so ActionScript must parse the level back
     * into a number. For example, 250 arrives as "250" and -5 arrives as "-5".
     */
    public void onVirtualCurrencyGranted(int amount){
        Log.i(CLASS_TAG, "onVirtualCurrencyGranted, amount: " + amount);
        dispatchStatusEventAsync("onVirtualCurrencyGranted", Integer.toString(amount));
    }

    /**
     * The random seed is sent as its decimal string, for example 12345 becomes "12345". The log
     * line does not include the seed, so it appears only in the dispatched event.
     */
    public void onMultiplayerGameStarted(int randomSeed){
        Log.i(CLASS_TAG, "onMultiplayerGameStarted");
        dispatchStatusEventAsync("onMultiplayerGameStarted", Integer.toString(randomSeed));
    }

    /**
     * No payload: the level is the empty string.
     */
    public void onMultiplayerGameEnded(){
        Log.i(CLASS_TAG, "onMultiplayerGameEnded");
        dispatchStatusEventAsync("onMultiplayerGameEnded", "");
    }

    /**
     * Dispatched as a plain code with an empty level.
     */
    public void onShowMoreGamesDismissed(){
        Log.i(CLASS_TAG, "onShowMoreGamesDismissed");
        dispatchStatusEventAsync("onShowMoreGamesDismissed", "");
    }

    /**
     * Takes no arguments and ignores any that are passed. It returns null to ActionScript,
     * including when FGLConnector throws, in which case only an error log line records the
     * failure.
     */
    public class adsorbFREAdvanceAdOverlay implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{


                Log.d(CLASS_TAG,"advanceAdOverlay");
                FGLConnector.advanceAdOverlay();
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREAdvanceAdOverlay:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Returns FGLConnector's availability answer as an ActionScript Boolean. retVal starts as
     * null, so if the query or FREObject.newObject throws, ActionScript receives null rather than
     * false and can tell a failure apart from a negative answer.
     */
    public class adsorbFREArePushNotificationsAvailable implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                boolean arePushNotificationsAvailable = FGLConnector.arePushNotificationsAvailable();
                retVal = FREObject.newObject(arePushNotificationsAvailable);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREArePushNotificationsAvailable:"+e.toString());
                // Query functions also print the full stack trace to standard error. Most command
                // functions log only the exception's toString.
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Same null-on-failure contract as adsorbFREArePushNotificationsAvailable. A Boolean result
     * means FGLConnector answered, and null means the call threw.
     */
    public class adsorbFREArePushNotificationsEnabled implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                boolean arePushNotificationsEnabled = FGLConnector.arePushNotificationsEnabled();
                retVal = FREObject.newObject(arePushNotificationsEnabled);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREArePushNotificationsEnabled:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Argument-free command; any arguments passed are ignored, and the result is null whether or
     * not the cancel succeeds.
     */
    public class adsorbFRECancelMultiplayerGame implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{


                Log.d(CLASS_TAG,"cancelMultiplayerGame");
                FGLConnector.cancelMultiplayerGame();
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFRECancelMultiplayerGame:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Reads the score from the first argument. A missing argument throws
     * ArrayIndexOutOfBoundsException and a null entry throws NullPointerException; both are caught
     * below, so FGLConnector is not called.
     */
    public class adsorbFRECompleteMultiplayerGame implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                int score = passedArgs[0].getAsInt();

                // This debug line comes after the argument is read, so a bad argument leaves only
                // the error line in the log.
                Log.d(CLASS_TAG,"completeMultiplayerGame");
                FGLConnector.completeMultiplayerGame(score);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFRECompleteMultiplayerGame:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Argument-free; it returns null and reports failures only through the error log.
     */
    public class adsorbFREDisableLocalNotification implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{


                Log.d(CLASS_TAG,"disableLocalNotification");
                FGLConnector.disableLocalNotification();
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREDisableLocalNotification:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Argument-free command mirroring adsorbFREEnablePushNotifications; the result is null either
     * way.
     */
    public class adsorbFREDisablePushNotifications implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{


                Log.d(CLASS_TAG,"disablePushNotifications");
                FGLConnector.disablePushNotifications();
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREDisablePushNotifications:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Asks whether the Helper ad for the given filter provides its own GUI. A null first entry
     * becomes a null Java string instead of throwing, so FGLConnector decides what null means. An
     * empty argument array still throws and yields a null result.
     */
    public class adsorbFREDoesHelperAdProvideGUI implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                // getAsString throws FRETypeMismatchException when the value is not a String, for
                // example a Number. That exception is caught and the function returns null.
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                boolean doesHelperAdProvideGUI = FGLConnector.doesHelperAdProvideGUI(param1);
                retVal = FREObject.newObject(doesHelperAdProvideGUI);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREDoesHelperAdProvideGUI:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Neutral-family twin of adsorbFREDoesHelperAdProvideGUI. A null filter is passed through as
     * null, and any exception makes the result null instead of a Boolean.
     */
    public class adsorbFREDoesNeutralAdProvideGUI implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                boolean doesNeutralAdProvideGUI = FGLConnector.doesNeutralAdProvideGUI(param1);
                retVal = FREObject.newObject(doesNeutralAdProvideGUI);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREDoesNeutralAdProvideGUI:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Success-family twin of the GUI query. It converts the optional filter name, asks
     * FGLConnector, and wraps the boolean answer; failure leaves the result null.
     */
    public class adsorbFREDoesSuccessAdProvideGUI implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                boolean doesSuccessAdProvideGUI = FGLConnector.doesSuccessAdProvideGUI(param1);
                retVal = FREObject.newObject(doesSuccessAdProvideGUI);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREDoesSuccessAdProvideGUI:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Unlike the filter and show functions, this argument is not null-checked. A null entry ends
     * in a caught NullPointerException and nothing is enabled.
     */
    public class adsorbFREEnableLocalNotification implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                String param1 = passedArgs[0].getAsString();

                Log.d(CLASS_TAG,"enableLocalNotification");
                FGLConnector.enableLocalNotification(param1);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREEnableLocalNotification:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Takes three positional arguments: two strings, then an int delay. Nothing checks names or
     * types beyond the FREObject getters, so the ActionScript call must supply them in exactly
     * this order.
     */
    public class adsorbFREEnableLocalNotificationWithDelay implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                String param1 = passedArgs[0].getAsString();
                String param2 = passedArgs[1].getAsString();
                // getAsInt returns a 32-bit int, so the delay FGLConnector receives lies within
                // the int range.
                int param3 = passedArgs[2].getAsInt();

                Log.d(CLASS_TAG,"enableLocalNotificationWithDelay");
                FGLConnector.enableLocalNotificationWithDelay(param1, param2, param3);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREEnableLocalNotificationWithDelay:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Argument-free; the result is null, and a failure is visible only in the error log.
     */
    public class adsorbFREEnablePushNotifications implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{


                Log.d(CLASS_TAG,"enablePushNotifications");
                FGLConnector.enablePushNotifications();
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREEnablePushNotifications:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Takes a string and then a boolean. If either is missing or of the wrong type, the call is
     * abandoned before FGLConnector sees it.
     */
    public class adsorbFREEnterGameScreen implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                String param1 = passedArgs[0].getAsString();
                // getAsBool throws FRETypeMismatchException when the value is not a Boolean, so
                // passing 1 instead of true aborts the call.
                boolean param2 = passedArgs[1].getAsBool();

                Log.d(CLASS_TAG,"enterGameScreen");
                FGLConnector.enterGameScreen(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREEnterGameScreen:" + e.toString());
            }

            return null;
        }

    }

    /**
     * The debug line is written first, so it appears even when reading the arguments fails. Both
     * strings are optional: null entries are passed on as null Java strings.
     */
    public class adsorbFREFilterHelperAds implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"filterHelperAds");

                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                // Each argument is checked on its own. For example, ("a", null) from ActionScript
                // reaches FGLConnector as ("a", null), and a missing second entry throws instead.
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                // Handle nulls properly
                FREObject param2FREObject = passedArgs[1];
                String param2 = param2FREObject != null ? param2FREObject.getAsString() : null;

                FGLConnector.filterHelperAds(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREFilterHelperAds:"+e.toString());
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Same two-optional-string shape as adsorbFREFilterHelperAds, routed to the Neutral family.
     */
    public class adsorbFREFilterNeutralAds implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"filterNeutralAds");

                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                // Handle nulls properly
                FREObject param2FREObject = passedArgs[1];
                // Null-checked like the first argument; only a missing entry or a non-String value
                // causes an exception.
                String param2 = param2FREObject != null ? param2FREObject.getAsString() : null;

                FGLConnector.filterNeutralAds(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREFilterNeutralAds:"+e.toString());
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Success-family version of the filter call. It logs first, converts two nullable strings, and
     * returns null in all cases.
     */
    public class adsorbFREFilterSuccessAds implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"filterSuccessAds");

                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                // Handle nulls properly
                FREObject param2FREObject = passedArgs[1];
                String param2 = param2FREObject != null ? param2FREObject.getAsString() : null;

                FGLConnector.filterSuccessAds(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREFilterSuccessAds:"+e.toString());
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Returns the Helper ad network name for the optional filter as an ActionScript String. retVal
     * stays null when any step throws, so ActionScript cannot tell a failure from a null result by
     * the return value alone.
     */
    public class adsorbFREGetHelperAdNetworkName implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                String getHelperAdNetworkName = FGLConnector.getHelperAdNetworkName(param1);
                retVal = FREObject.newObject(getHelperAdNetworkName);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREGetHelperAdNetworkName:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Same conversion path as the name query, but it asks FGLConnector for the network's tags as
     * one string.
     */
    public class adsorbFREGetHelperAdNetworkTags implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                String getHelperAdNetworkTags = FGLConnector.getHelperAdNetworkTags(param1);
                retVal = FREObject.newObject(getHelperAdNetworkTags);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREGetHelperAdNetworkTags:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Returns the network type string for the optional Helper filter. On any exception the result
     * is null.
     */
    public class adsorbFREGetHelperAdNetworkType implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                String getHelperAdNetworkType = FGLConnector.getHelperAdNetworkType(param1);
                retVal = FREObject.newObject(getHelperAdNetworkType);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREGetHelperAdNetworkType:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Neutral-family name query; the filter may be null and a failure yields null.
     */
    public class adsorbFREGetNeutralAdNetworkName implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                String getNeutralAdNetworkName = FGLConnector.getNeutralAdNetworkName(param1);
                retVal = FREObject.newObject(getNeutralAdNetworkName);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREGetNeutralAdNetworkName:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Neutral-family tags query, returned as a single ActionScript String.
     */
    public class adsorbFREGetNeutralAdNetworkTags implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                String getNeutralAdNetworkTags = FGLConnector.getNeutralAdNetworkTags(param1);
                retVal = FREObject.newObject(getNeutralAdNetworkTags);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREGetNeutralAdNetworkTags:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Neutral-family type query. The filter is null-checked, and the result falls back to null if
     * anything throws.
     */
    public class adsorbFREGetNeutralAdNetworkType implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                String getNeutralAdNetworkType = FGLConnector.getNeutralAdNetworkType(param1);
                retVal = FREObject.newObject(getNeutralAdNetworkType);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREGetNeutralAdNetworkType:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Success-family name query. A null filter entry is forwarded as null instead of causing an
     * exception.
     */
    public class adsorbFREGetSuccessAdNetworkName implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                String getSuccessAdNetworkName = FGLConnector.getSuccessAdNetworkName(param1);
                retVal = FREObject.newObject(getSuccessAdNetworkName);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREGetSuccessAdNetworkName:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Success-family tags query; the single string from FGLConnector is wrapped as-is.
     */
    public class adsorbFREGetSuccessAdNetworkTags implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                String getSuccessAdNetworkTags = FGLConnector.getSuccessAdNetworkTags(param1);
                retVal = FREObject.newObject(getSuccessAdNetworkTags);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREGetSuccessAdNetworkTags:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Success-family type query, with the same optional filter and null-on-failure result as the
     * other network queries.
     */
    public class adsorbFREGetSuccessAdNetworkType implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                String getSuccessAdNetworkType = FGLConnector.getSuccessAdNetworkType(param1);
                retVal = FREObject.newObject(getSuccessAdNetworkType);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREGetSuccessAdNetworkType:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * The log line comes before the read, so it appears even when the int argument is missing or
     * not an int. In that case the overlay is not hidden.
     */
    public class adsorbFREHideAdOverlay implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"hideAdOverlay");

                // Get parms
                int param1 = passedArgs[0].getAsInt();

                FGLConnector.hideAdOverlay(param1);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREHideAdOverlay:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Uses the FREContext that the runtime passes to call, not the outer instance, to fetch the
     * host Activity. That Activity is the only Android object this bridge hands to FGLConnector.
     */
    public class adsorbFREInitialize implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{


                Log.d(CLASS_TAG,"initialize");
                FGLConnector.initialize(context.getActivity());
            }
            catch(Exception e)
            {
                // The message says "context" instead of the function name, so search for that text
                // when tracing initialize failures.
                Log.e(CLASS_TAG, "exception in context:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Argument-free Boolean query. null means the readiness check or the wrapping threw.
     */
    public class adsorbFREIsAdOverlayReady implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                boolean isAdOverlayReady = FGLConnector.isAdOverlayReady();
                retVal = FREObject.newObject(isAdOverlayReady);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREIsAdOverlayReady:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * The first argument is read without a null check. A null entry, a missing entry or a
     * non-String makes the function return null instead of a Boolean.
     */
    public class adsorbFREIsIncentiveRewardGranted implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            FREObject retVal = null;
            try{
                String param1 = passedArgs[0].getAsString();
                boolean isIncentiveRewardGranted = FGLConnector.isIncentiveRewardGranted(param1);
                retVal = FREObject.newObject(isIncentiveRewardGranted);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREIsIncentiveRewardGranted:"+e.toString());
                e.printStackTrace();
            }

            return retVal;
        }

    }

    /**
     * Argument-free counterpart of adsorbFREEnterGameScreen; the result is null whether or not the
     * call succeeds.
     */
    public class adsorbFRELeaveGameScreen implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{


                Log.d(CLASS_TAG,"leaveGameScreen");
                FGLConnector.leaveGameScreen();
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFRELeaveGameScreen:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Reads five positional arguments: four strings (caption, enticement text, reward and button
     * label), then a boolean for using the game's GUI. None is null-checked, so any null entry
     * aborts the load before FGLConnector is called.
     */
    public class adsorbFRELoadHelperAd implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                String strCaption = passedArgs[0].getAsString();
                String strEnticementText = passedArgs[1].getAsString();
                String strReward = passedArgs[2].getAsString();
                String strButtonLabel = passedArgs[3].getAsString();
                boolean bUseGameGUI = passedArgs[4].getAsBool();

                Log.d(CLASS_TAG, "loadHelperAd");
                FGLConnector.loadHelperAd(strCaption, strEnticementText, strReward, strButtonLabel, bUseGameGUI);
            } catch (Exception e) {
                Log.e(CLASS_TAG, "Exception in adsorbFRELoadHelperAd:" + e.toString());
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Reads three positional arguments: caption, body and the GUI flag. As with the other load
     * functions, a null or missing entry stops the call and only the error log records it.
     */
    public class adsorbFRELoadNeutralAd implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                String strCaption = passedArgs[0].getAsString();
                String strBody = passedArgs[1].getAsString();
                boolean bUseGameGUI = passedArgs[2].getAsBool();

                Log.d(CLASS_TAG, "loadNeutralAd");
                FGLConnector.loadNeutralAd(strCaption, strBody, bUseGameGUI);
            } catch (Exception e) {
                Log.e(CLASS_TAG, "Exception in adsorbFRELoadNeutralAd:" + e.toString());
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Reads the achievement text, the reward text and the GUI flag in that order. An ActionScript
     * call that swaps the two strings would pass them on swapped, since only position matters.
     */
    public class adsorbFRELoadSuccessAd implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                String strAchievement = passedArgs[0].getAsString();
                String strReward = passedArgs[1].getAsString();
                boolean bUseGameGUI = passedArgs[2].getAsBool();

                Log.d(CLASS_TAG, "loadSuccessAd");
                FGLConnector.loadSuccessAd(strAchievement, strReward, bUseGameGUI);
            } catch (Exception e) {
                Log.e(CLASS_TAG, "Exception in adsorbFRELoadSuccessAd:" + e.toString());
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * The first argument becomes the Android log tag and the second the message, written at
     * verbose level. The extension's own CLASS_TAG is used only if the call fails.
     */
    public class adsorbFRELogMessage implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                String param1 = passedArgs[0].getAsString();
                String param2 = passedArgs[1].getAsString();

                Log.v(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFRELogMessage:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Two required strings are forwarded in order. A null entry throws before FGLConnector is
     * called, and the result is null either way.
     */
    public class adsorbFREPromptIncentive implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                String param1 = passedArgs[0].getAsString();
                String param2 = passedArgs[1].getAsString();

                Log.d(CLASS_TAG,"promptIncentive");
                FGLConnector.promptIncentive(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREPromptIncentive:" + e.toString());
            }

            return null;
        }

    }

    /**
     * One required string. It is read before the debug line, so a bad argument leaves only the
     * error line in the log.
     */
    public class adsorbFREReportAchievement implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                String param1 = passedArgs[0].getAsString();

                Log.d(CLASS_TAG,"reportAchievement");
                FGLConnector.reportAchievement(param1);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREReportAchievement:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Two required, non-null strings, forwarded in the order received.
     */
    public class adsorbFREReportAttribution implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                String param1 = passedArgs[0].getAsString();
                String param2 = passedArgs[1].getAsString();

                Log.d(CLASS_TAG,"reportAttribution");
                FGLConnector.reportAttribution(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREReportAttribution:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Single required string; failures end in the catch block, and ActionScript receives null
     * whether the report succeeded or not.
     */
    public class adsorbFREReportGameEvent implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                String param1 = passedArgs[0].getAsString();

                Log.d(CLASS_TAG,"reportGameEvent");
                FGLConnector.reportGameEvent(param1);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREReportGameEvent:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Takes two strings and a numeric value. The value is read as int but passed to FGLConnector
     * as long.
     */
    public class adsorbFREReportGameEventWithValue implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                String param1 = passedArgs[0].getAsString();
                String param2 = passedArgs[1].getAsString();
                // getAsInt yields a 32-bit int that is then widened to long, so only values in the
                // int range can be sent. For example, 5000000000 cannot be passed through this
                // function.
                long param3 = passedArgs[2].getAsInt();

                Log.d(CLASS_TAG,"reportGameEventWithValue");
                FGLConnector.reportGameEventWithValue(param1, param2, param3);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREReportGameEventWithValue:" + e.toString());
            }

            return null;
        }

    }

    /**
     * The amount is read with getAsDouble. An ActionScript Number such as 4.99 is already a
     * double, so it reaches FGLConnector without conversion.
     */
    public class adsorbFREReportPurchase implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                String param1 = passedArgs[0].getAsString();
                double param2 = passedArgs[1].getAsDouble();

                Log.d(CLASS_TAG,"reportPurchase");
                FGLConnector.reportPurchase(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREReportPurchase:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Argument-free notification to FGLConnector; it returns null and logs any exception.
     */
    public class adsorbFRERewardedAdSetupComplete implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{


                Log.d(CLASS_TAG,"rewardedAdSetupComplete");
                FGLConnector.rewardedAdSetupComplete();
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFRERewardedAdSetupComplete:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Logs first, then reads four strings and a boolean in the same order as
     * adsorbFRELoadHelperAd. None is null-checked, so a null entry stops the call.
     */
    public class adsorbFRESetHelperAdsAutoMode implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"setHelperAdsAutoMode");

                // Get parms
                String param1 = passedArgs[0].getAsString();
                String param2 = passedArgs[1].getAsString();
                String param3 = passedArgs[2].getAsString();
                String param4 = passedArgs[3].getAsString();
                boolean param5 = passedArgs[4].getAsBool();

                FGLConnector.setHelperAdsAutoMode(param1, param2, param3, param4, param5);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFRESetHelperAdsAutoMode:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Two required strings. Unlike the filter functions, null entries are not converted, so a null
     * value from ActionScript ends in a caught NullPointerException.
     */
    public class adsorbFRESetHelperAdsVars implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"setHelperAdsVars");

                String param1 = passedArgs[0].getAsString();
                String param2 = passedArgs[1].getAsString();
                FGLConnector.setHelperAdsVars(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFRESetHelperAdsVars:"+e.toString());
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Reads two strings and a boolean, the same shape as adsorbFRELoadNeutralAd, and forwards them
     * in order.
     */
    public class adsorbFRESetNeutralAdsAutoMode implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"setNeutralAdsAutoMode");

                // Get parms
                String param1 = passedArgs[0].getAsString();
                String param2 = passedArgs[1].getAsString();
                boolean param3 = passedArgs[2].getAsBool();

                FGLConnector.setNeutralAdsAutoMode(param1, param2, param3);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFRESetNeutralAdsAutoMode:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Neutral-family version of the Vars setter. Both strings are required, and the result is
     * null.
     */
    public class adsorbFRESetNeutralAdsVars implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"setNeutralAdsVars");

                String param1 = passedArgs[0].getAsString();
                String param2 = passedArgs[1].getAsString();
                FGLConnector.setNeutralAdsVars(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFRESetNeutralAdsVars:"+e.toString());
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * One required string; the channel is not set if the entry is null or not a String.
     */
    public class adsorbFRESetPushNotificationsChannel implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                String param1 = passedArgs[0].getAsString();

                Log.d(CLASS_TAG,"setPushNotificationsChannel");
                FGLConnector.setPushNotificationsChannel(param1);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFRESetPushNotificationsChannel:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Reads two strings and a boolean, matching the argument shape of adsorbFRELoadSuccessAd.
     */
    public class adsorbFRESetSuccessAdsAutoMode implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"setSuccessAdsAutoMode");

                // Get parms
                String param1 = passedArgs[0].getAsString();
                String param2 = passedArgs[1].getAsString();
                boolean param3 = passedArgs[2].getAsBool();

                FGLConnector.setSuccessAdsAutoMode(param1, param2, param3);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFRESetSuccessAdsAutoMode:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Success-family Vars setter with two required strings. Failures also print a stack trace.
     */
    public class adsorbFRESetSuccessAdsVars implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"setSuccessAdsVars");

                String param1 = passedArgs[0].getAsString();
                String param2 = passedArgs[1].getAsString();
                FGLConnector.setSuccessAdsVars(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFRESetSuccessAdsVars:"+e.toString());
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Argument-free command; the result is null.
     */
    public class adsorbFREShowActuallyFreeGames implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{


                Log.d(CLASS_TAG,"showActuallyFreeGames");
                FGLConnector.showActuallyFreeGames();
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREShowActuallyFreeGames:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Reads six positional arguments: four Numbers narrowed to float, then an int and a boolean. A
     * missing or mistyped entry at any position cancels the whole call.
     */
    public class adsorbFREShowAdOverlay implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"showAdOverlay");

                // Get parms
                float param1 = (float)passedArgs[0].getAsDouble();
                float param2 = (float)passedArgs[1].getAsDouble();
                float param3 = (float)passedArgs[2].getAsDouble();
                float param4 = (float)passedArgs[3].getAsDouble();
                int param5 = passedArgs[4].getAsInt();
                boolean param6 = passedArgs[5].getAsBool();

                FGLConnector.showAdOverlay(param1, param2, param3, param4, param5, param6);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREShowAdOverlay:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Logs first, then converts two optional strings, passing null entries on as null. The same
     * pattern is used by adsorbFREShowSuccessAd and adsorbFREShowNeutralAd.
     */
    public class adsorbFREShowHelperAd implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"showHelperAd");

                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                // Handle nulls properly
                FREObject param2FREObject = passedArgs[1];
                String param2 = param2FREObject != null ? param2FREObject.getAsString() : null;

                FGLConnector.showHelperAd(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREShowHelperAd:"+e.toString());
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Argument-free. Any later outcome is reported asynchronously through
     * onInterstitialAdDismissed or onInterstitialAdFailed, not through this return value.
     */
    public class adsorbFREShowInterstitialAd implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{


                Log.d(CLASS_TAG,"showInterstitialAd");
                FGLConnector.showInterstitialAd();
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREShowInterstitialAd:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Argument-free. Closing the screen is reported later through onShowMoreGamesDismissed.
     */
    public class adsorbFREShowMoreGames implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{


                Log.d(CLASS_TAG,"showMoreGames");
                FGLConnector.showMoreGames();
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREShowMoreGames:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Argument-free; a game that starts is reported later through onMultiplayerGameStarted with
     * its seed.
     */
    public class adsorbFREShowMultiplayerWall implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{


                Log.d(CLASS_TAG,"showMultiplayerWall");
                FGLConnector.showMultiplayerWall();
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREShowMultiplayerWall:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Neutral-family show call with two optional strings. Readiness and outcome arrive through the
     * onNeutralRewarded listener methods.
     */
    public class adsorbFREShowNeutralAd implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"showNeutralAd");

                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                // Handle nulls properly
                FREObject param2FREObject = passedArgs[1];
                String param2 = param2FREObject != null ? param2FREObject.getAsString() : null;

                FGLConnector.showNeutralAd(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREShowNeutralAd:"+e.toString());
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Argument-free command; the result is null.
     */
    public class adsorbFREShowNewsletter implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{


                Log.d(CLASS_TAG,"showNewsletter");
                FGLConnector.showNewsletter();
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREShowNewsletter:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Success-family show call. Null entries are tolerated, and results come back through the
     * onSuccessRewarded and onSuccessRewardGranted events.
     */
    public class adsorbFREShowSuccessAd implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                Log.d(CLASS_TAG,"showSuccessAd");

                // Handle nulls properly
                FREObject param1FREObject = passedArgs[0];
                String param1 = param1FREObject != null ? param1FREObject.getAsString() : null;

                // Handle nulls properly
                FREObject param2FREObject = passedArgs[1];
                String param2 = param2FREObject != null ? param2FREObject.getAsString() : null;

                FGLConnector.showSuccessAd(param1, param2);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "Exception in adsorbFREShowSuccessAd:"+e.toString());
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Reads one required int. If it is missing or not an int, ads are not suspended and only the
     * error log records it.
     */
    public class adsorbFRESuspendAdsForHours implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                int param1 = passedArgs[0].getAsInt();

                Log.d(CLASS_TAG,"suspendAdsForHours");
                FGLConnector.suspendAdsForHours(param1);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFRESuspendAdsForHours:" + e.toString());
            }

            return null;
        }

    }

    /**
     * Reads one required int, the score, in the same way as adsorbFRECompleteMultiplayerGame, but
     * does not end the game.
     */
    public class adsorbFREUpdateMultiplayerScore implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try{
                // Get parms
                int param1 = passedArgs[0].getAsInt();

                Log.d(CLASS_TAG,"updateMultiplayerScore");
                FGLConnector.updateMultiplayerScore(param1);
            }
            catch(Exception e)
            {
                Log.e(CLASS_TAG, "exception in adsorbFREUpdateMultiplayerScore:" + e.toString());
            }

            return null;
        }

    }


}
