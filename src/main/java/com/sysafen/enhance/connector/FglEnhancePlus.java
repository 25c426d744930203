/*
 * Reads details of the host app's package through the activity that FglEnhance reports as the
 * host: the version name, the version code, a market string from manifest meta-data, and
 * name/value pairs parsed from one manifest meta-data string. Every lookup swallows exceptions and
 * returns a default ("", 0 or null) when there is no host activity or the lookup fails. Config
 * variables are parsed into a static map by the first call that finds a host activity, and later
 * calls read from that map.
 */
package com.sysafen.enhance.connector;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;

public class FglEnhancePlus
{
    static final String TAG = "FglEnhancePlus";
    /**
     * Null until getConfigVariable first runs with a host activity present; this class never
     * resets it, so the manifest is parsed at most once.
     */
    private static HashMap<String, String> mConfigVars = null;
    
    /**
     * Passes straight through to Log.d with the caller's tag.
     */
    public static void logMessage(String tag, String message)
    {
        {
            Log.d(tag, message);
        }
    }

    public static String getAppVersionName()
    {
        // Stays "" when there is no host activity or the package lookup throws.
        String strResult = "";
        
        try
        {
            Activity activity = FglEnhance.getHostActivity();
            
            if (null != activity)
            {
                // Flags of 0 fetch only the basic package info, which already carries the version
                // fields.
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                strResult = packageInfo.versionName;
            }
        }
        catch (Exception ex)
        {
        }
        
        return strResult;
    }
    
    public static int getAppVersionCode()
    {
        // Stays 0 when there is no host activity or the lookup throws.
        int nResult = 0;
        
        try
        {
            Activity activity = FglEnhance.getHostActivity();
            
            if (null != activity)
            {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                nResult = packageInfo.versionCode;
            }
        }
        catch (Exception ex)
        {
        }
        
        return nResult;
    }

    public static String getMarket()
    {
        String strMarket = null;
        try
        {
            Activity hostActivity = FglEnhance.getHostActivity();
            if (null != hostActivity)
            {
                // GET_META_DATA is what fills applicationInfo.metaData; without it the null check
                // below would always skip the read.
                ApplicationInfo applicationInfo = hostActivity.getPackageManager().getApplicationInfo(hostActivity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                if (null != applicationInfo.metaData)
                {
                    // getString returns null when the key is absent, so the method returns null in
                    // that case too.
                    strMarket = applicationInfo.metaData.getString("fgl.enhance.market");
                }
            }
        }
        catch (Exception ex)
        {}
        return strMarket;
    }
    
    public static String getConfigVariable(String sVarName)
    {
        String sResult = null;
        
        try
        {
            Activity hostActivity = FglEnhance.getHostActivity();
            
            // When no host activity exists yet, the map stays null and a later call tries to parse
            // again.
            if (null == mConfigVars && null != hostActivity)
            {
                // The map is assigned before parsing, so if parsing throws, whatever pairs were
                // stored so far remain and the manifest is not read again.
                mConfigVars = new HashMap<String, String>();
                try
                {
                    ApplicationInfo applicationInfo = hostActivity.getPackageManager().getApplicationInfo(hostActivity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                    if (null != applicationInfo.metaData)
                    {
                        //parse the single string embedded in the manifest for a list of custom variables,
                        //then save each of these so that they are available to calling functions
                        String sCustomVariables = applicationInfo.metaData.getString("fgl.enhance.custom_vars");
                        // Example: "a, 1;b,2;" yields a→"1" and b→"2" after trimming, because
                        // split drops the trailing empty segment. A missing key gives null here
                        // and the split throws, so the catch below leaves the map empty.
                        String vars[] = sCustomVariables.split(";");
                        
                        for (int ii = 0; ii < vars.length; ii++)
                        {
                            // A segment with no comma has only one part, so index 1 throws and
                            // stops the loop, keeping the earlier pairs. In "a,1,2" only "1" is
                            // stored, and a repeated name keeps its last value.
                            String varParts[] = vars[ii].split(",");
                            mConfigVars.put(varParts[0].trim(), varParts[1].trim());
                        }
                        
                        Log.d(TAG, "custom vars parsed: " + mConfigVars);
                    }
                }
                catch (Exception ex)
                {
                    Log.e(TAG, "exception while parsing config vars: " + ex.toString());
                    ex.printStackTrace();
                }
            }
            
            // A null name, or a map that was never built, returns null.
            if (null != sVarName && null != mConfigVars)
            {
                if (mConfigVars.containsKey(sVarName))
                {
                    sResult = mConfigVars.get(sVarName);
                }
            }
        }
        catch (Exception ex)
        {
        }
        
        return sResult;
    }
}
