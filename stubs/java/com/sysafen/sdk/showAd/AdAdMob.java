/*
 * Stand-in for the AdMob adapter (com.sysafen.sdk.showAd.AdAdMob) and the Google Mobile Ads SDK behind
 * it, neither of which is in the tree: a plain network. As an interstitial network, init loads an ad
 * (reported ready on the main thread) and a show of a loaded ad reports showing, then closed, and
 * loads the next one; a show without one fails. As the banner network of showAdBanner/hideAdBanner,
 * showBanner puts a plain banner at the top ("top") or bottom (any other position) of the activity and
 * reports it ready; hideBanner removes it.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysafen.sdk.FGLReceiver;

public class AdAdMob extends AdShowBase {
    private static final String NETWORK = "admob";
    private static final Handler main = new Handler(Looper.getMainLooper());

    static boolean loaded;
    static View banner;

    public static void init(Context context) {
        adActivity = (Activity) context;
        if (!loaded) {
            load();
        }
    }

    public static void showAd(Context context) {
        adActivity = (Activity) context;
        if (!loaded) {
            adFailed(adActivity, NETWORK);
            return;
        }
        loaded = false;
        main.post(() -> adShowing(adActivity, NETWORK));
        main.post(() -> adSucceeded(adActivity, NETWORK));
        load();
    }

    private static void load() {
        main.post(() -> {
            loaded = true;
            adReceived(adActivity, NETWORK);
        });
    }

    public static void showBanner(Activity activity, String position) {
        hideBanner(activity);
        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        int height = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        int gravity = "top".equalsIgnoreCase(position) ? Gravity.TOP : Gravity.BOTTOM;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
        banner = view;
        FGLReceiver.onAdBannerReady(activity, NETWORK);
    }

    public static void hideBanner(Activity activity) {
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }
}
