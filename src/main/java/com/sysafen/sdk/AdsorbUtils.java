/*
 * Gathers static helpers used around ad display: a connectivity check over the device's network
 * list, a class-presence probe that does not run static initializers, and an opt-in dialog that
 * reads two boolean flags from the app manifest's metadata. The dialog method either runs the ad
 * callback at once or builds an AlertDialog on the UI thread, whose buttons route to the show-ad
 * or opt-out callback.
 */
package com.sysafen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class AdsorbUtils
{
    private static final String TAG = "FGLSDK::AdsorbUtils";

    /**
     * Returns true once any Wi-Fi, Ethernet or mobile network reports connected; if the service
     * lookup or the list throws, it logs and answers false.
     */
    public static boolean hasInternetConnectivity(Context context) {
		boolean bHasConnectivity = false;

		try {
			ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] networkInfo = conMgr.getAllNetworkInfo();
			// The loop condition stops scanning as soon as one connected network is found.
			for(int i = 0; !bHasConnectivity && i < networkInfo.length; i++) {
				if ((networkInfo[i].getType() == ConnectivityManager.TYPE_WIFI || networkInfo[i].getType() == ConnectivityManager.TYPE_ETHERNET || networkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) && networkInfo[i].isConnected()) {
					bHasConnectivity = true;
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "exception in hasInternetConnectivity: " + e.toString());
		}

		return bHasConnectivity;
	}

    /**
     * Check to see if specified class exists, without initializing it.
     *
     * @param name
     *            the name of the class to check for
     *
     * @return true if the class exists else false.
     */
    public static boolean doesClassExist(String name) {

    	// class existence can give various errors
    	try {
    		ClassLoader loader = AdsorbUtils.class.getClassLoader();
    		// Passing false for initialize loads the class without running its static
    		// initializers, so probing has no side effects from the probed class.
    		Class.forName(name, false, loader);
    		return true;
    	} catch (Error e) { 
    		return false;
    	} catch (Exception e) {
    	    return false;
	    } 
    }
	
	public static void showRewardedAdDialog(final Activity activity, final String strDialogTitle, final String strDialogBody, final String strOkButtonLabel, final Runnable showAdRunnable, final Runnable optOutRunnable, final boolean useGUI) {

        boolean allowOptOut = false;
        try {
       		ApplicationInfo ai = null;
	        ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
	        
	        // If the manifest has no metadata block, getBoolean on null throws, the catch swallows
	        // it and the flag stays false.
	        allowOptOut = ai.metaData.getBoolean("fgl.adsorb.allow_optout");
        } catch (Exception exception) {
		}
      
        boolean skipOptIn = false;
        try {
       		ApplicationInfo ai = null;
	        ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
	        
	        skipOptIn = ai.metaData.getBoolean("fgl.adsorb.skip_optin");
        } catch (Exception exception) {
		}

        // With skip_optin set, no dialog is built and the ad callback runs straight away on the UI
        // thread.
        if (skipOptIn) {
            activity.runOnUiThread(showAdRunnable);
        } else {
        	
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    //Start of dialog box
                	
                	AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
                	alertbox.setTitle(strDialogTitle);
                	alertbox.setMessage(strDialogBody);
                	
                	// Only the neutral button leads to the ad; both the negative button and
                	// cancelling via back route to optOutRunnable.
                	alertbox.setNeutralButton(strOkButtonLabel, new DialogInterface.OnClickListener() 
                	{
                		@Override
                		public void onClick(DialogInterface dialog, int arg1) 
                		{
                            Log.d(TAG, "user opted in");
                			activity.runOnUiThread(showAdRunnable);
                		}
                	});
                	
                	alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
                            Log.d(TAG, "user opted out");
                        	activity.runOnUiThread(optOutRunnable);
						}
	        		});
                	
                	alertbox.setNegativeButton("Maybe later", new DialogInterface.OnClickListener() 
                	{
                		
                		@Override
                		public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "user opted out");
                        	activity.runOnUiThread(optOutRunnable);
                        }
               		});
        
                	AlertDialog alertDialog = alertbox.create();
                	
                	// Blocks dismissal by tapping outside, so the dialog closes only through a
                	// button or back.
                	alertDialog.setCanceledOnTouchOutside(false);
                	
                	// When useGUI is true the dialog is built but never shown, and the ad callback
                	// runs directly.
                	if (useGUI) {
                		showAdRunnable.run();
                	} else {
                		alertDialog.show();
                	}

                	//End of dialog box

                }
            });
        }
	}
}
