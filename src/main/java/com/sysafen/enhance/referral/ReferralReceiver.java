package com.sysafen.enhance.referral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sysafen.enhance.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives a referral from Google Play and decodes its URL parameters into stored referral data.
 *
 */
public class ReferralReceiver extends BroadcastReceiver {
    /**
     * Receives the Play install referrer and stores its decoded key-value pairs in private
     * preferences.
     */
    private static final String TAG = "enhance.sdk.ReferralReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // verbose logging triggered
        Log.d(TAG, "onReceive: triggered");
        try {
            // intent can contain key-value pairs in extras
            Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                // touching the extras unparcels them; unreadable extras throw here
                intentExtras.containsKey(null);
            }
        } catch (Exception e) {
            // Any failure while unparcelling the extras drops the broadcast silently, before the
            // action is even logged.
            return;
        }
        // Get the intent's action to figure out what's going on.
        Log.d(TAG, "Action is " + intent.getAction());

        // If we're getting a referral from Google Play, let's store it.
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {

            String referrer = intent.getStringExtra("referrer");
            Log.d(TAG, "Referrer is " + referrer);
            // A null or empty referrer stores nothing, so earlier stored values stay as they are.
            if (referrer == null || referrer.length() == 0) {
                return;
            }

            try {
                // Decoding runs once, before splitting, so "%26" and "%3D" act as separators.
                // Example: "utm_source%3Dgoogle%26debug" becomes "utm_source=google&debug".
                referrer = URLDecoder.decode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this return is not
                // expected to run.
                return;
            }
            Log.d(TAG, "URL Decoded: " + referrer);

            Map<String, String> referralVars = new HashMap<String, String>();
            // A referrer with no "=" anywhere is stored whole as the tag.
            if (referrer.contains("=")) {
                String[] parts = referrer.split("&");
                for (String part : parts) {
                    // The limit of 2 keeps later "=" in the value: "a=b=c" gives key "a" and value
                    // "b=c". A part with no "=", such as "debug", is stored as "true".
                    String[] keyValue = part.split("=", 2);
                    if (keyValue.length == 1) {
                        referralVars.put(keyValue[0], "true");
                    } else {
                        // utm_source is also copied to "tag". "utm_source=google&debug" yields
                        // tag=google, utm_source=google, debug=true and raw_referrer.
                        if (keyValue[0].equals("utm_source")) {
                            referralVars.put("tag", keyValue[1]);
                        }
                        // When a key repeats, the last occurrence wins.
                        referralVars.put(keyValue[0], keyValue[1]);
                    }
                }
            } else {
                referralVars.put("tag", referrer);
            }
            // always keep the full original string
            referralVars.put("raw_referrer", referrer);

            storeReferral(context, referralVars);

            // referral is now stored
            Log.d(TAG, "referral stored");
        }
    }

    /**
     * Merges into the existing file. Keys absent from the map keep their old values, and null
     * values are skipped.
     */
    public static void storeReferral(Context context, Map<String, String> referrals) {
        SharedPreferences file = context.getSharedPreferences("com.sysafen.enhance.referral", Context.MODE_PRIVATE);
        SharedPreferences.Editor fileEdit = file.edit();

        for (String key : referrals.keySet()) {
            String val = referrals.get(key);
            if (val != null) {
                fileEdit.putString(key, val);
            }
        }

        // file is created and then stored
        Log.d(TAG, "Storing referral in file");
        // commit writes synchronously on the calling thread, and its result is ignored.
        fileEdit.commit();
    }

    /**
     * Retrieves stored referral data from Google Play.
     */
    public static Map<String, String> retrieveReferral(Context context) {

        // This file name must match the one used by storeReferral.
        SharedPreferences file = context.getSharedPreferences("com.sysafen.enhance.referral", Context.MODE_PRIVATE);
        Log.d(TAG, "retrieveReferral: loading referral from file");

        Map<String, ?> allFileVars = file.getAll();
        Map<String, String> allVars = new HashMap<>();

        // every key is just a string, so let's load the stored referral into the Map
        for (String key : allFileVars.keySet()) {
            // storeReferral writes only strings. A value of any other type in this file would
            // throw ClassCastException here.
            String val = (String)allFileVars.get(key);
            if (val != null) {
                Log.d(TAG, " " + key + "=" + val);
                allVars.put(key, val);
            }
        }
        Log.d(TAG, "retrieveReferral: done");
        return allVars;
    }
}
