/*
 * The SDK's multiplayer manager, called by FGLInjectionTemplate and FGLReceiver: the wall starts a
 * game at once, with a random seed; the game ends when completed or cancelled, answered through
 * FGLReceiver.onMultiplayerGameStarted / Ended.
 */
package com.sysafen.sdk.multiplayer;

import android.app.Activity;

import com.sysafen.sdk.FGLReceiver;

import java.util.Random;

public class MultiplayerManager {
    static final String NETWORK = "multiplayer";
    static final Random random = new Random();
    /**
     * Static, so one game is tracked across all activities.
     */
    static boolean inGame;

    public static void onCreate(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void showMultiplayerWall(Activity activity) {
        // A wall request during a game is ignored, so a game never starts twice.
        if (inGame)
            return;
        inGame = true;
        // The seed may be any int, negatives included.
        FGLReceiver.onMultiplayerGameStarted(activity, random.nextInt(), NETWORK);
    }

    /**
     * Scores are not used.
     */
    public static void onScoreUpdated(Activity activity, int newScore) {
    }

    public static void onGameCompleted(Activity activity, int finalScore) {
        endGame(activity);
    }

    public static void onGameCanceled(Activity activity) {
        endGame(activity);
    }

    static void endGame(Activity activity) {
        // The end is reported once: a cancel after completion sends nothing.
        if (!inGame)
            return;
        inGame = false;
        FGLReceiver.onMultiplayerGameEnded(activity, NETWORK);
    }
}
