/*
 * Connects the achievement manager to Google Play Games Services through a GoogleGameHelper that
 * is built lazily on the UI thread. onCreate reads two manifest meta-data values: an enable flag,
 * and the id of a special achievement that means "show the achievements screen"; without the flag
 * nothing else is set up. A sign-in starts either from the gmsRequestSignIn command or from
 * reporting that special id. The helper's listener callbacks record the login state, report the
 * outcome through FGLReceiver.onCommandResult and open the achievements screen after the first
 * success. Other achievement names are unlocked only while signed in, and every external call is
 * wrapped so failures are only logged.
 */
package com.sysafen.sdk.achievement;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.sysafen.sdk.FGLReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;

import org.json.JSONObject;

public class GoogleAchievementNetwork implements AchievementNetwork,
                                                 GoogleGameHelper.GoogleGameHelperListener
{
    // Debugging
    private static final String TAG = "FGLSDK::GoogleAchievementNetwork";

    /**
     * Stays null until the first sign-in request. It is created only on paths reachable when the
     * feature is enabled, so with the feature off every method that needs it does nothing but log.
     */
    private GoogleGameHelper m_gmsHelper = null;
    Activity m_activity = null;;

    /**
     * Volatile because login and shown state pass between the calling thread and code run on the
     * UI thread.
     */
    private volatile boolean m_gmsAvailable = false;
    private volatile boolean m_gmsLoggedIn = false;
    private volatile boolean m_achievementsShown = false;
    boolean m_enabled = false;
    boolean m_initialized = false;
    /**
     * Achievement name that, when reported, opens the achievements screen instead of unlocking. It
     * is set only when the feature is enabled, so otherwise it stays null and reportAchievement
     * never takes that branch.
     */
    String m_showAchievementId = null;

    @Override
    public String name() {
        return "google";
    }

    @Override
    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
        boolean bEnabled = false;
        String showAchievementsId = null;
        m_activity = activity;
        // The flag is set before the configuration is read, so the meta-data is examined only on
        // the first call, even when the feature turns out to be disabled. Later calls only refresh
        // m_activity.
        if(! m_initialized) {
            m_initialized = true;
            // see if the app has enabled Google achievement support with a meta-data item
            try {
                ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                        PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                // If the app has no meta-data bundle, this throws and the exception is swallowed,
                // leaving bEnabled false. A missing key also yields false, and a missing show id
                // yields null.
                bEnabled = app.metaData.getBoolean("fgl.google.gms.enabled");
                showAchievementsId = app.metaData.getString("fgl.google.gms.showachievementsid");
            } catch (Exception e) {
            }

            if(! bEnabled) {
                Log.d(TAG, "not configured");
                return;
            }

            m_enabled = true;
            m_showAchievementId = showAchievementsId;
            Log.d(TAG, "Google Game Services achievements are enabled");

            // determine if the current device supports Google Play Game Services 
            m_gmsAvailable = false;
            // Only SUCCESS marks the services as available; any other code is logged together with
            // its readable description.
            int nResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_activity);
            if (nResult == ConnectionResult.SUCCESS) {
                Log.v(TAG, "Google Game services are available on the device");
                m_gmsAvailable = true;
            } else {
              Log.v( TAG,
                     "Google Game Services not available on the device, error: " + 
                      nResult + "(" + GooglePlayServicesUtil.getErrorString(nResult) + ")" );
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
        // The activity is refreshed on every start and resume, so later runOnUiThread calls and
        // the achievements screen use the current activity.
        m_activity = activity;
        // Errors as well as Exceptions are caught here and in the other helper calls, so a failure
        // inside the helper or Play services does not propagate into the activity's lifecycle.
        try {
            // Before the first sign-in request the helper does not exist, so start, stop and
            // activity-result events are dropped until then.
            if (m_gmsHelper != null) {
                m_gmsHelper.onStart(m_activity);
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception in onStart: " + ex.toString());
            ex.printStackTrace();
        } catch (Error er) {
            Log.e(TAG, "error in onStart: " + er.toString());
            er.printStackTrace();
        }
    }

    @Override
    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
        try {
            if (m_gmsHelper != null) {
                m_gmsHelper.onStop();
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception in onStop: " + ex.toString());
            ex.printStackTrace();
        } catch (Error er) {
            Log.e(TAG, "error in onStop: " + er.toString());
            er.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
        m_activity = activity;
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            if (m_gmsHelper != null) {
                // All request codes are passed to the helper unfiltered, including 20001 from the
                // achievements screen.
                m_gmsHelper.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception in onActivityResult: " + ex.toString());
            ex.printStackTrace();
        } catch (Error er) {
            Log.e(TAG, "error in onActivityResult: " + er.toString());
            er.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void executeCommand(Activity activity, String strCommand, JSONObject params) {
        // Commands are ignored unless the feature is enabled and all arguments are non-null. Any
        // command other than gmsRequestSignIn falls through without effect, which lets the manager
        // broadcast every command here.
        if(m_enabled && (activity != null) && (strCommand != null) && (params != null)) {
            try {
                Log.d(TAG, "executeCommand: " + strCommand + ", params: " + params);
                if (strCommand.equals("gmsRequestSignIn")) {
                    // When the user is already signed in, no result is sent back through
                    // onCommandResult; the caller has only the result of the earlier sign-in.
                    if (!m_gmsLoggedIn) {
                        Log.d(TAG, "requesting sign-in");
                        // we need to initialize and perform user initiated signin in the UI thread
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The helper is created at most once and then reused, whether
                                    // here or in reportAchievement. Both creations run as
                                    // UI-thread Runnables, which execute one after another, so
                                    // they cannot race.
                                    if (m_gmsHelper == null) {
                                        m_gmsHelper = new GoogleGameHelper(m_activity, 5);
                                        m_gmsHelper.setup(GoogleAchievementNetwork.this);
                                    }
                                    m_gmsHelper.beginUserInitiatedSignIn();
                                } catch (Exception ex) {
                                    Log.e(TAG, "exception requesting sig-in: " + ex.toString());
                                    ex.printStackTrace();
                                } catch (Error er) {
                                    Log.e(TAG, "error requesting sig-in: " + er.toString());
                                    er.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Log.d(TAG, "already logged in, ignore gmsRequestSignIn");
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "exception in executeCommand: " + ex.toString());
                ex.printStackTrace();
            } catch (Error er) {
                Log.e(TAG, "exception in executeCommand: " + er.toString());
                er.printStackTrace();
            }
        }
    }

    @Override
    public void reportAchievement(final String achievementName) {
        try {
            // There are three cases. The configured show id opens the screen when signed in, or
            // starts sign-in when not; any other name is unlocked only when signed in; otherwise
            // the report is only logged and not kept. For example, with the show id "show",
            // reporting "show" before sign-in starts sign-in, and a report of "level1" made before
            // that sign-in completes is dropped.
            if ((m_showAchievementId != null) && m_showAchievementId.equals(achievementName)) {
                if ((m_gmsHelper != null) && m_gmsLoggedIn) {
                    Log.d(TAG, "show achievements table");
                    // we have an API and a logged on user
                    // we need to show the achievements in the UI thread
                    m_activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 20001 is the request code for the achievements screen
                                m_activity.startActivityForResult(
                                        Games.Achievements.getAchievementsIntent(m_gmsHelper.getApiClient()),
                                        20001);
                            } catch (Exception ex) {
                                Log.e(TAG, "exception showing achievements table: " + ex.toString());
                                ex.printStackTrace();
                            } catch (Error er) {
                                Log.e(TAG, "error showing achievements table: " + er.toString());
                                er.printStackTrace();
                            }
                        }
                    });
                } else {
                    Log.d(TAG, "achievements table requested but not logged in; requesting sign-in");
                    // requesting display of the achievements but not logged in;
                    // sign in first, the table is shown when sign-in succeeds
                    m_activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (m_gmsHelper == null) {
                                    m_gmsHelper = new GoogleGameHelper(m_activity, GoogleGameHelper.CLIENT_GAMES);
                                    m_gmsHelper.setup(GoogleAchievementNetwork.this);
                                }
                                // onSignInSucceeded opens the screen only on this instance's first
                                // successful sign-in. So if the table was already shown once, a
                                // sign-in started from here does not open it again.
                                m_gmsHelper.beginUserInitiatedSignIn();
                            } catch (Exception ex) {
                                Log.e(TAG, "exception requesting sig-in: " + ex.toString());
                                ex.printStackTrace();
                            } catch (Error er) {
                                Log.e(TAG, "error requesting sig-in: " + er.toString());
                                er.printStackTrace();
                            }
                        }
                    });
                }
            } else if((m_gmsHelper != null) && m_gmsLoggedIn) {
                // we have an API and a logged on user
                // we need to report the achievement in the UI thread
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.v(TAG, "Unlock Google Play achievement '" + achievementName + "'");
                            // achievementName is captured as a final variable and the helper is
                            // read at run time. The login check was made on the caller's thread
                            // before posting.
                            Games.Achievements.unlock(m_gmsHelper.getApiClient(), achievementName);
                        } catch(Exception ex) {
                            Log.e(TAG, "exception unlocking achievement: " + ex.toString());
                            ex.printStackTrace();
                        } catch (Error er) {
                            Log.e(TAG, "error unlocking achievement: " + er.toString());
                            er.printStackTrace();
                        }
                    }
                });
            } else {
                Log.v(TAG, "not logged in, don't unlock achievement '" + achievementName + "'");
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception in reportAchievement: " + ex.toString());
            ex.printStackTrace();
        } catch (Error er) {
            Log.e(TAG, "error in reportAchievement: " + er.toString());
            er.printStackTrace();
        }
    }

    ////////////////////////////////////////////////
    // GoogleGameHelperListener
    ////////////////////////////////////////////////

    /**
     * Called when sign-in succeeds.
     */
    @Override
    public void onSignInSucceeded() {
        // Set first, so any reportAchievement arriving after this point unlocks instead of being
        // dropped, even if reporting the result below fails.
        m_gmsLoggedIn = true;
        // we received a login response from the Google API
        Log.v(TAG, "Google Play sign-in succeeded");
        try {
            // report the sign-in result
            JSONObject result = new JSONObject();
            result.put("success", true);
            // Every successful sign-in is reported under the gmsRequestSignIn command name,
            // including sign-ins started by reporting the show id, with a JSON object such as
            // {"success":true}.
            FGLReceiver.onCommandResult(m_activity, "gmsRequestSignIn", result);

            if ((m_activity != null) && (m_gmsHelper != null)) {
                // show the achievements on the first login
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked and set on the UI thread, so the screen opens once per
                            // instance even if sign-in succeeds several times.
                            if (!m_achievementsShown) {
                                m_achievementsShown = true;
                                m_activity.startActivityForResult(
                                        Games.Achievements.getAchievementsIntent(m_gmsHelper.getApiClient()),
                                        20001);
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "exception showing achievements table: " + ex.toString());
                            ex.printStackTrace();
                        } catch (Error er) {
                            Log.e(TAG, "error showing achievements table: " + er.toString());
                            er.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Log.e(TAG, "exception in onSignInSucceeded: " + ex.toString());
            ex.printStackTrace();
        } catch (Error er) {
            Log.e(TAG, "error in onSignInSucceeded: " + er.toString());
            er.printStackTrace();
        }
    }

    /**
     * Called when sign-in fails.
     */
    @Override
    public void onSignInFailed() {
        // Clearing the flag means later ordinary reports are dropped, and a show-id report starts
        // a new sign-in.
        m_gmsLoggedIn = false;
        // we received a rejected login from the Google API
        Log.v(TAG, "Google Play sign-in failed");
        try {
            // report the sign-in result
            JSONObject result = new JSONObject();
            result.put("success", false);
            // The failure is reported under the same command name with {"success":false}.
            FGLReceiver.onCommandResult(m_activity, "gmsRequestSignIn", result);
        } catch (Exception ex) {
            Log.e(TAG, "exception in onSignInSucceeded: " + ex.toString());
            ex.printStackTrace();
        } catch (Error er) {
            Log.e(TAG, "error in onSignInSucceeded: " + er.toString());
            er.printStackTrace();
        }
    }
}
