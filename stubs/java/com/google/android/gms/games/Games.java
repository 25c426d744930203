/*
 * Stand-in for Google Play Games, which can't be had here: it keeps the achievements unlocked
 * through a connected client built with Games.API, and names the achievements screen's intent.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Games {
    public static final Api API = new Api();

    private Games() {
    }

    public static final class Achievements {
        public static final List<String> unlocked = Collections.synchronizedList(new ArrayList<String>());

        private Achievements() {
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            check(client);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public static void unlock(GoogleApiClient client, String id) {
            check(client);
            // Kept in this list only; the real Games API reports the unlock to Play Games.
            if (!unlocked.contains(id))
                unlocked.add(id);
        }

        static void check(GoogleApiClient client) {
            if (!client.isConnected() || !client.hasApi(API))
                throw new IllegalStateException("GoogleApiClient must be connected with Games.API");
        }
    }
}
