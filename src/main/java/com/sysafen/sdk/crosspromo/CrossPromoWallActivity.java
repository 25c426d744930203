/*
 * Shows a full-screen cross-promotion wall. On creation it applies an orientation passed in the
 * launching intent, logs an impression, wires a close button and registers itself as the list's
 * click listener. The close button and app clicks share one dismissed flag, so only the first
 * action is handled; each logs an event against the stored impression tracker and ends the
 * activity. An app click either launches the installed game or opens its install link, rewriting
 * store web links into store-app schemes.
 */
package com.sysafen.sdk.crosspromo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.R;

import org.json.JSONObject;

public class CrossPromoWallActivity extends Activity implements CrossPromoWallListListener
{
    private static final String TAG = "FGLSDK::CrossPromoWallActivity";
    public CrossPromoWallActivity()
    {

    }
    public void onCreate (Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate");
        try
        {
            // If the intent has no extras, the exception is swallowed and the default orientation
            // stays; with extras but no "rotation" key, getInt yields 0.
            int requestedOrientation = this.getIntent().getExtras().getInt("rotation");
            this.setRequestedOrientation(requestedOrientation);
        }
        catch (Exception e)
        {
        }

        super.onCreate(savedInstanceState);
        // The tracker is kept so that the dismiss, app_open and app_install events attach to this
        // impression. It is logged before the layout is set, so the impression counts even if view
        // setup fails.
        m_impressionTracker = AdsorbEvent.logImpression(FGLReceiver.getCurrentPlacement(), "more_games_wall");
        try
        {
            this.setContentView(R.layout.fgl_moregames_wall);

            ImageView v = (ImageView) this.findViewById(R.id.fgl_moreGamesWallClose);
            v.setOnClickListener(
                    new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            // The flag is shared with onAppClicked, so a quick double tap or a
                            // close plus an app click logs only one event.
                            if ( ! m_bDismissed )
                            {
                                Log.d(TAG, "dismiss");
                                m_bDismissed = true;
                                AdsorbEvent.logEvent(m_impressionTracker, "dismiss");

                                finish();
                            }

                        }
                    }
            );
            v.setClickable(true);

            CrossPromoWallList list = (CrossPromoWallList) this.findViewById(R.id.fgl_moreGamesWallList);
            // App taps in the list arrive back here through onAppClicked.
            list.setEventListener(this);
        }
        catch (Exception e)
        {
            Log.d(TAG, "exception in onCreate: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Every exit path runs through this override, so the receiver is notified however the wall
     * closes.
     */
    public void finish()
    {
        Log.d(TAG, "finish");
        try
        {
            if ( m_view != null )
            {
                m_view.finalize();
                m_view = null;
            }

            FGLReceiver.onShowMoreGamesDismissed(this);
        }
        catch (Exception e)
        {
            Log.d(TAG, "exception in finish: " + e.toString());
            e.printStackTrace();
        }

        // This runs after the try block, so the activity still closes when cleanup or notification
        // throws.
        super.finish();
    }

    public void onAppClicked(JSONObject appData)
    {
        if ( !m_bDismissed )
        {
            try
            {
                Log.d(TAG, "onAppClicked");
                m_bDismissed = true;

                String packageName = appData.getString("packagename");
                // Only the presence of "_installed" matters, not its value.
                if ( appData.has("_installed") )
                {
                    Log.d(TAG, "launch game: " + packageName);

                    PackageManager manager = this.getPackageManager();
                    Intent it = manager.getLaunchIntentForPackage(packageName);
                    AdsorbEvent.logEvent(m_impressionTracker, "app_open", packageName);

                    // With no launch intent, nothing starts, but app_open is already logged and
                    // the wall still finishes.
                    if (it != null)
                    {
                        startActivity(it);
                    }
                }
                else
                {
                    Log.d(TAG, "install game: " + packageName);

                    String https_google = "https://play.google.com/store/apps/details?";
                    String http_amazon = "http://www.amazon.com/gp/mas/dl/android?";

                    String market = null;
                    try
                    {
                        // The market comes from this app's own manifest meta-data. If the lookup
                        // fails, market stays null and the non-Amazon links are used.
                        ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                        if ( ai.metaData != null )
                        {
                            market = ai.metaData.getString("fgl.market");
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    String install_link = null;
                    // If neither "install_link_moregames" nor "install_link" gives a link,
                    // getString throws. The outer catch logs it, finish is skipped, and the flag
                    // stays set, so later taps are ignored.
                    if ( market != null && market.equals("amazon") && appData.has("install_link_amazon") )
                    {
                        install_link = appData.getString("install_link_amazon");
                    }
                    else
                    {
                        if (appData.has("install_link_moregames"))
                        {
                            install_link = appData.getString("install_link_moregames");
                        }
                        if (install_link == null || (install_link != null && install_link.length() == 0))
                        {
                            install_link = appData.getString("install_link");
                        }
                    }

                    Log.d(TAG, "install link: " + install_link);
                    // Open store web links directly in the store app
                    if ( install_link.startsWith(https_google) )
                    {
                        String u = "market://details?" + install_link.substring(https_google.length());
                        install_link = u;
                        Log.d(TAG, "rewritten as market link: " + install_link);
                    }
                    else if ( install_link.startsWith(http_amazon) )
                    {
                        String u = "amzn://apps/android?" + install_link.substring(http_amazon.length());
                        install_link = u;
                        Log.d(TAG, "rewritten as amzn link: " + install_link);
                    }
                    AdsorbEvent.logEvent(m_impressionTracker, "app_install", packageName);

                    // The app is recorded before the store opens, whether or not the user
                    // completes the install.
                    CrossPromoClient.getInstance().trackInstalledApp(appData);

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(install_link));
                    startActivity(i);
                }

                finish();
            }
            catch (Exception e)
            {
                Log.d(TAG, "exception in onAppClicked: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    ImpressionTracker m_impressionTracker;
    CrossPromoAdView m_view;
    /**
     * Starts false and is only ever set to true, making the wall handle a single action.
     */
    boolean m_bDismissed;
}
