package com.sysafen.sdk.achievement;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play Games for GoogleAchievementNetwork and holds the API client.
 * Sign-in starts when the player asks for it; from then on the client is connected on each start
 * and disconnected on each stop.
 */
public class GoogleGameHelper implements GoogleApiClient.ConnectionCallbacks,
                                         GoogleApiClient.OnConnectionFailedListener
{
    // Debugging
    private static final String TAG = "FGLSDK::GoogleGameHelper";

    /**
     * Bit of the requested clients for the Games API.
     */
    public static final int CLIENT_GAMES = 1;

    // Request code of the sign-in resolution screen
    private static final int RC_RESOLVE = 9001;

    /**
     * Told the outcome of each sign-in.
     */
    public interface GoogleGameHelperListener
    {
        void onSignInSucceeded();
        void onSignInFailed();
    }

    Activity m_activity;
    int m_requestedClients;
    GoogleApiClient m_apiClient = null;
    GoogleGameHelperListener m_listener = null;
    boolean m_connectOnStart = false;
    boolean m_resolving = false;

    public GoogleGameHelper(Activity activity, int requestedClients) {
        m_activity = activity;
        m_requestedClients = requestedClients;
    }

    public void setup(GoogleGameHelperListener listener) {
        m_listener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(m_activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
        if ((m_requestedClients & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API);
        }
        m_apiClient = builder.build();
    }

    public GoogleApiClient getApiClient() {
        return m_apiClient;
    }

    public void beginUserInitiatedSignIn() {
        Log.d(TAG, "beginUserInitiatedSignIn");
        m_connectOnStart = true;
        if (m_apiClient.isConnected()) {
            m_listener.onSignInSucceeded();
        } else {
            m_apiClient.connect();
        }
    }

    public void onStart(Activity activity) {
        m_activity = activity;
        if (m_connectOnStart && !m_resolving && !m_apiClient.isConnected()) {
            Log.d(TAG, "onStart: connecting");
            m_apiClient.connect();
        }
    }

    public void onStop() {
        if (m_apiClient.isConnected()) {
            Log.d(TAG, "onStop: disconnecting");
            m_apiClient.disconnect();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the sign-in resolution screen's result belongs to sign-in.
        Log.d(TAG, "onActivityResult: " + requestCode + ", result: " + resultCode);
        if (requestCode != RC_RESOLVE) {
            return;
        }
        m_resolving = false;
        if (resultCode == Activity.RESULT_OK) {
            m_apiClient.connect();
        } else {
            m_connectOnStart = false;
            m_listener.onSignInFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected");
        m_listener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed: " + result);
        if (result.hasResolution()) {
            try {
                m_resolving = true;
                result.startResolutionForResult(m_activity, RC_RESOLVE);
                return;
            } catch (IntentSender.SendIntentException e) {
                m_resolving = false;
                m_apiClient.connect();
                return;
            }
        }
        // the player has to ask again
        m_connectOnStart = false;
        m_listener.onSignInFailed();
    }
}
