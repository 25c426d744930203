/*
 * Shows a web page as a full-screen interstitial by starting WebViewActivity with a URL from
 * server config. The config section is "webview", or "webview_<placement>" when a placement is
 * given. A timestamp for each placement, kept in the Enhance shared preferences, allows at most
 * one show per configured minimum interval.
 */
package com.sysafen.thirdparty.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.webview.WebViewActivity;

public class InterstitialWebView extends InterstitialAdSdk {


    @Override
    public boolean showInterstitialAd() {
        return this.showInterstitialAd(null);
    }

    @Override
    public boolean showInterstitialAd(String placement) {

        // An empty suffix keeps the section as "webview" and the preference key as
        // "webview_lastshow_"; with placement "menu" they become "webview_menu" and
        // "webview_lastshow__menu".
        String placementSuffix = "";
        if (placement != null) {
            placementSuffix = "_" + placement;
        }
        String url = Enhance.getServerConfigSubString("webview" + placementSuffix, "url", null);
        // The default of 0, or any non-positive value, turns off throttling in the check below.
        long minTimeBetweenViews = Enhance.getServerConfigSubLong("webview" + placementSuffix, "minIntervalMillis", 0);

        if (url != null) {
            try {
                SharedPreferences prefs = Enhance.getEnhancePreferences();
                // Zero means this key has never been written, so the first show for a placement
                // always passes.
                long lastTimestamp = prefs.getLong("webview_lastshow_"+placementSuffix, 0);
                long curTimestamp = System.currentTimeMillis();

                // Example: with an interval of 60000 and a last show 45000 ms ago, 45000 < 60000,
                // so nothing is shown and false is returned.
                if (lastTimestamp == 0 || minTimeBetweenViews <= 0 || (curTimestamp - lastTimestamp) >= minTimeBetweenViews) {

                    // The timestamp is committed synchronously before the activity starts, so it
                    // is stored even if the launch then throws.
                    prefs.edit().putLong("webview_lastshow_"+placementSuffix, curTimestamp).commit();

                    Activity activity = Enhance.getForegroundActivity();

                    Intent webViewIntent = new Intent(activity, WebViewActivity.class);
                    webViewIntent.putExtra("url", url);

                    logDebug("show webview interstitial with url: " + url);
                    activity.startActivity(webViewIntent);

                    return true;
                } else {
                    logDebug("minimum time between webviews is " + minTimeBetweenViews + "ms, only " + (curTimestamp - lastTimestamp) + "ms elapsed, don't show");
                }
            } catch (Exception e) {
                // A failure, such as a null foreground activity making startActivity throw, is
                // logged and the method falls through to return false.
                logError( "exception in showWebviewActivity: " + e.toString(), e);
            }
            catch (Error e) {
                logError( "error in showWebviewActivity: " + e.toString(), e);
            }
        } else {
            logDebug( "url not found in payload");
        }

        return false;
    }

    @Override
    public void forceHide() {

    }

    @Override
    public String getSdkName() {
        return "WebView";
    }

    @Override
    public String getSdkVersion() {
        return "1.0.0";
    }

    @Override
    public String getSdkId() {
        return "webview";
    }
}
