package com.sysafen.enhance.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

// Persistent device identifier, derived from the first available system or hardware id
// and prefixed with a letter telling which source was used.
public class Fudi
{
    private static String _fudiType = "";
    private static String _fudi = "";
    protected static final String PREFS_FILE = "fudi";
    protected static final String PREFS_DEVICE_ID = "fudi";
    protected static final String PREFS_DEVICE_ID_TYPE = "fudi_type";

    /**
     * Calls get first because only get fills _fudiType.
     */
    public static String getType(Context context)
    {
        Fudi.get(context); //This will make sure type is set
        return _fudiType;
    }
    public static String get(Context context)
    {
        // A non-empty _fudi means the id was already computed in this process.
        if (!_fudi.equals(""))
        {
            return _fudiType+_fudi;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        String idtype = prefs.getString(PREFS_DEVICE_ID_TYPE, null);

        // A stored id is reused with its stored type, so the id stays the same across runs.
        if (id != null)
        {
            _fudiType = idtype; _fudi = id;
            return saveFudi(context); // persist and return the id with its type prefix
        }

        try {
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Rejects null, empty and one fixed value, then tries the next source.
            if (android_id != null && android_id.equals("") == false && android_id.equals("9774d56d682e549c") == false)
            {
                _fudiType = "w";
                // nameUUIDFromBytes is deterministic, so the same source string always yields the
                // same UUID.
                _fudi = UUID.nameUUIDFromBytes(android_id.getBytes("utf8")).toString();
                return saveFudi(context);
            }
        }
        catch (Exception e) {}

        try {
            // Each source sits in its own try block, so a failure there moves on to the next
            // source.
            String serialNum = SystemPropertiesProxy.get(context, "ro.serialno");

            if (serialNum != null && serialNum.equals("") == false)
            {
                _fudiType = "v";
                _fudi = UUID.nameUUIDFromBytes(serialNum.getBytes("utf8")).toString();
                return saveFudi(context);
            }
        }
        catch (Exception e) {}

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();

            if (deviceId != null && deviceId.equals("") == false)
            {
                _fudiType = "x";
                _fudi = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString();
                return saveFudi(context);
            }
        }
        catch (Exception e) {}

        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wmi = wm.getConnectionInfo();
            String wmac = wmi.getMacAddress();
            // Accepts 17 characters (six hex pairs with five separators) or 12 (no separators).
            if (wmac != null && (wmac.length() == 17 || wmac.length() == 12))
            {
                _fudiType = "y";
                _fudi = UUID.nameUUIDFromBytes(wmac.getBytes("utf8")).toString();
                return saveFudi(context);
            }
        }
        catch (Exception e) {}

        // if we cannot get any type of id, then make one up at random
        _fudiType = "z";
        // Random, but persisted by saveFudi, so later calls reuse it through the preferences path.
        _fudi = UUID.randomUUID().toString();
        return saveFudi(context);
    }

    private static String saveFudi(Context context)
    {
        // commit writes synchronously, so the id is stored before it is returned.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        prefs.edit()
                .putString(PREFS_DEVICE_ID, _fudi)
                .putString(PREFS_DEVICE_ID_TYPE, _fudiType)
                .commit();

        return _fudiType+_fudi;
    }
}
