/*
 * Stand-in for the NativeX SDK, which can't be had here. createSession opens a session for an app
 * id; fetchAd makes an ad ready for the placement it was given; showReadyAd shows it as a dialog
 * with one offer, whose completion is redeemed to the reward listener. Callbacks run on the main
 * thread in the SDK's order: FETCHED (or ERROR), DISPLAYED, then DISMISSED.
 */
package com.nativex.monetization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.business.reward.Reward;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.mraid.AdInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class MonetizationManager {
    public interface SessionListener {
        void createSessionCompleted(boolean success, boolean urlRedemptionEnabled, String userId);
    }

    public interface AdEventListener {
        void onEvent(AdEvent event, AdInfo ad, String message);
    }

    public interface RewardListener {
        void onRedeem(RedeemRewardData rewardData);
    }

    static final int OFFER_COINS = 10;
    static final Handler main = new Handler(Looper.getMainLooper());
    static String sessionUserId;
    static RewardListener rewardListener;
    static final Set<String> readyPlacements = new HashSet<String>();

    private MonetizationManager() {
    }

    public static void setRewardListener(RewardListener listener) {
        rewardListener = listener;
    }

    public static void createSession(Context context, final String appId, final SessionListener listener) {
        main.post(new Runnable() {
            public void run() {
                // Any non-empty app id opens a session with a fresh random user id; the real SDK
                // checks the app id with its servers.
                boolean success = appId != null && appId.length() > 0;
                sessionUserId = success ? UUID.randomUUID().toString() : null;
                listener.createSessionCompleted(success, false, sessionUserId);
            }
        });
    }

    public static void fetchAd(Activity activity, final String placement, final AdEventListener listener) {
        main.post(new Runnable() {
            public void run() {
                if (sessionUserId == null) {
                    listener.onEvent(AdEvent.ERROR, new AdInfo(placement), "no session");
                    return;
                }
                readyPlacements.add(placement);
                listener.onEvent(AdEvent.FETCHED, new AdInfo(placement), "");
            }
        });
    }

    public static void showReadyAd(final Activity activity, final String placement, final AdEventListener listener) {
        main.post(new Runnable() {
            public void run() {
                final AdInfo ad = new AdInfo(placement);
                if (!readyPlacements.remove(placement)) {
                    listener.onEvent(AdEvent.NO_AD, ad, "no ad fetched");
                    return;
                }
                listener.onEvent(AdEvent.DISPLAYED, ad, "");
                new AlertDialog.Builder(activity)
                        .setTitle(placement)
                        .setMessage("Complete an offer to earn " + OFFER_COINS + " coins")
                        .setPositiveButton("Complete offer", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (rewardListener != null)
                                    rewardListener.onRedeem(new RedeemRewardData(Collections.singletonList(
                                            new Reward("coins", "coins", OFFER_COINS))));
                            }
                        })
                        .setNegativeButton("Close", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                listener.onEvent(AdEvent.DISMISSED, ad, "");
                            }
                        })
                        .show();
            }
        });
    }
}
