/*
 * Keeps one shared instance that the activity lifecycle calls feed with the current activity.
 * initialize fetches the games list on a background thread and hands it to the main thread, where
 * installed games are marked and FGLReceiver is told whether an overlay is ready. The interstitial
 * and the overlay are CrossPromoAdViews added over the activity's content. Their taps and closes
 * come back through onAdViewClicked and onAdViewClosed, which launch or install the game, report
 * to AdFGLCrossPromo and remove the view. The more-games wall is a separate activity whose list
 * reads the same array through getGames.
 */
package com.sysafen.sdk.crosspromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.sysafen.sdk.FGLReceiver;
import com.sysafen.sdk.showAd.AdFGLCrossPromo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the cross-promotion server. It loads the list of the maker's games to promote, opens the
 * more-games wall on them, shows one as an interstitial ad and as an overlay in the host's view, and
 * tells the server of the games the player goes to install.
 */
public class CrossPromoClient
{
    private static final String TAG = "FGLSDK::CrossPromoClient";

    public enum OverlayMode
    {
        ICON,
        PROMO_IMAGE
    }

    private static CrossPromoClient m_instance = null;

    /**
     * The activity to show on, set by onCreate and onResume and cleared by onDestroy; while it is
     * null, no ad, overlay or wall is shown.
     */
    Activity m_activity;
    Context m_context;
    /**
     * Starts empty so every method can take its length before the first load; a successful load
     * replaces it whole.
     */
    JSONArray m_games = new JSONArray();
    /**
     * m_loading and m_loaded are tested and set under the instance lock, so two initialize calls
     * can't both start a load.
     */
    boolean m_loading;
    boolean m_loaded;
    /**
     * Where nextAdGame starts its search; it can pass the end of the list and is taken modulo the
     * length.
     */
    int m_nextAd;
    /**
     * Only ever increases; the overlay shows the game at this index modulo the list's length.
     */
    int m_overlayIndex;
    CrossPromoAdView m_adView;
    CrossPromoAdView m_overlayView;

    /**
     * Created on first use; the method is synchronized so concurrent first calls share one
     * instance.
     */
    public static synchronized CrossPromoClient getInstance()
    {
        if ( m_instance == null )
            m_instance = new CrossPromoClient();
        return m_instance;
    }

    public static void onCreate(Activity activity)
    {
        getInstance().m_activity = activity;
        getInstance().initialize(activity);
    }

    public static void onResume(Activity activity)
    {
        getInstance().m_activity = activity;
        getInstance().markInstalledGames(activity);
    }

    public static void onDestroy(Activity activity)
    {
        // Only the current activity is cleared, so a destroy arriving after a newer activity's
        // onCreate or onResume leaves the newer one in place.
        if ( getInstance().m_activity == activity )
        {
            getInstance().m_activity = null;
            getInstance().m_adView = null;
            getInstance().m_overlayView = null;
        }
    }

    /** Loads the games list once; a failed load is tried again on the next call. */
    public void initialize(Context context)
    {
        synchronized (this)
        {
            if ( m_loading || m_loaded )
                return;
            m_loading = true;
        }
        // The application context is kept rather than the activity; trackInstalledApp later reads
        // its package name.
        final Context appContext = context.getApplicationContext();
        m_context = appContext;

        String market = null;
        try
        {
            // Reads "fgl.market" from the app's manifest meta-data; any failure, or the value's
            // absence, falls back to "googleplay".
            ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            if ( ai.metaData != null )
                market = ai.metaData.getString("fgl.market");
        }
        catch (Exception e)
        {
        }
        if ( market == null )
            market = "googleplay";

        // A system property can override the base address; the path ends with the market and this
        // app's package name.
        final String url = System.getProperty("fgl.server.catalog.example", "https://catalog.example") + "/crosspromo/games/" + market + "/" + appContext.getPackageName();
        new Thread()
        {
            public void run()
            {
                JSONArray games = null;
                try
                {
                    // Any failure, network or parse, leaves games null, which onGamesLoaded treats
                    // as a failed load.
                    games = new JSONArray(get(url));
                }
                catch (Exception e)
                {
                    Log.d(TAG, "exception loading games: " + e.toString());
                }
                final JSONArray loaded = games;
                // The result is posted to the main looper, so onGamesLoaded and the notifications
                // it sends run on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    public void run()
                    {
                        onGamesLoaded(appContext, loaded);
                    }
                });
            }
        }.start();
    }

    private void onGamesLoaded(Context context, JSONArray games)
    {
        synchronized (this)
        {
            m_loading = false;
            // A failed load leaves m_loaded false, so the next initialize call tries again, and it
            // keeps whatever list was already there.
            m_loaded = games != null;
            if ( games != null )
                m_games = games;
        }
        Log.d(TAG, "games loaded: " + m_games.length());
        markInstalledGames(context);

        // Readiness is judged on the whole list, installed games included.
        if ( m_games.length() > 0 )
            FGLReceiver.onAdOverlayReady(context, "fgl_crosspromo");
        else
            FGLReceiver.onAdOverlayUnavailable(context, "fgl_crosspromo");
    }

    /** Marks with "_installed" the games the device has, which are launched instead of installed. */
    private void markInstalledGames(Context context)
    {
        for ( int i = 0; i < m_games.length(); i++ )
        {
            JSONObject game = m_games.optJSONObject(i);
            try
            {
                // getPackageInfo throws when the package is absent, and so does a game without
                // "packagename"; either way the mark is removed, so each onResume brings the marks
                // up to date with installs and uninstalls.
                context.getPackageManager().getPackageInfo(game.getString("packagename"), 0);
                game.put("_installed", true);
            }
            catch (Exception e)
            {
                game.remove("_installed");
            }
        }
    }

    /** The loaded games, for the wall's list. */
    JSONArray getGames()
    {
        return m_games;
    }

    /** The next game not on the device, taken in turn; null if there is none. */
    private JSONObject nextAdGame()
    {
        for ( int i = 0; i < m_games.length(); i++ )
        {
            // Example: with three games, m_nextAd 2, game 2 installed and game 0 not, i 0 looks at
            // index 2 and i 1 at index 0, which is returned, and m_nextAd becomes 1.
            int index = (m_nextAd + i) % m_games.length();
            JSONObject game = m_games.optJSONObject(index);
            if ( !game.has("_installed") )
            {
                m_nextAd = index + 1;
                return game;
            }
        }
        return null;
    }

    public boolean isAdReady()
    {
        // Needs a current activity and a game not on the device, the same test that nextAdGame
        // applies.
        if ( m_activity == null )
            return false;
        for ( int i = 0; i < m_games.length(); i++ )
        {
            if ( !m_games.optJSONObject(i).has("_installed") )
                return true;
        }
        return false;
    }

    /** Shows the next game full screen over the current activity. */
    public void showAdWithActivity()
    {
        final Activity activity = m_activity;
        // Taken before the checks, so the rotation moves on even when the ad is then not shown.
        final JSONObject game = nextAdGame();
        if ( activity == null || game == null )
        {
            AdFGLCrossPromo.onAdFailed(activity);
            return;
        }
        // The view is built and added on the UI thread, and a failure there is reported as a
        // failed ad.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    m_adView = new CrossPromoAdView(activity, game, null, false);
                    // addContentView lays the view over the activity's existing content and fills
                    // it.
                    activity.addContentView(m_adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    AdFGLCrossPromo.onAdOpened(activity);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "exception showing ad: " + e.toString());
                    m_adView = null;
                    AdFGLCrossPromo.onAdFailed(activity);
                }
            }
        });
    }

    /** Opens the more-games wall; false if there is nothing to show it on, and the caller shows its own. */
    public boolean showMoreGames()
    {
        Activity activity = m_activity;
        if ( activity == null || m_games.length() == 0 )
            return false;

        Intent wall = new Intent(activity, CrossPromoWallActivity.class);
        // The activity's requested orientation goes to the wall as the "rotation" extra.
        wall.putExtra("rotation", activity.getRequestedOrientation());
        activity.startActivity(wall);
        return true;
    }

    /** Shows a game in the box from (x1, y1) to (x2, y2), in pixels of the activity's content, fading in for duration ms. */
    public void showAdOverlay(final float x1, final float y1, final float x2, final float y2, final int duration, final boolean debug, final OverlayMode mode)
    {
        final Activity activity = m_activity;
        if ( activity == null || m_games.length() == 0 )
        {
            Log.d(TAG, "no overlay to show");
            return;
        }
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Any earlier overlay is removed first, so at most one is on screen.
                removeView(m_overlayView);
                // The size and margins are truncated to whole pixels; e.g. (100.6, 50) to (300.2,
                // 150) gives 199 by 100 at left 100, top 50.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (x2 - x1), (int) (y2 - y1), Gravity.TOP | Gravity.LEFT);
                params.leftMargin = (int) x1;
                params.topMargin = (int) y1;
                m_overlayView = new CrossPromoAdView(activity, m_games.optJSONObject(m_overlayIndex % m_games.length()), mode, debug);
                activity.addContentView(m_overlayView, params);
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(duration);
                m_overlayView.startAnimation(fadeIn);
            }
        });
    }

    /** Shows the next game in the overlay. */
    public void advanceAdOverlay()
    {
        final CrossPromoAdView view = m_overlayView;
        if ( view == null )
            return;
        // The index change and the redraw are posted to run on the view's UI thread.
        view.post(new Runnable()
        {
            public void run()
            {
                m_overlayIndex++;
                view.setGame(m_games.optJSONObject(m_overlayIndex % m_games.length()));
            }
        });
    }

    /** Fades the overlay out over duration ms and takes it away. */
    public void hideAdOverlay(int duration)
    {
        final CrossPromoAdView view = m_overlayView;
        // Cleared at once, so a later advance or hide during the fade does nothing to this view.
        m_overlayView = null;
        if ( view == null )
            return;
        final AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(duration);
        // Fill-after keeps the view at zero alpha from the end of the fade until it is removed.
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation)
            {
                // The removal is posted rather than done inside the animation callback.
                view.post(new Runnable()
                {
                    public void run()
                    {
                        removeView(view);
                    }
                });
            }
        });
        view.post(new Runnable()
        {
            public void run()
            {
                view.startAnimation(fadeOut);
            }
        });
    }

    /** Tells the server of the game the player went to install. */
    public void trackInstalledApp(JSONObject appData)
    {
        try
        {
            String from = m_context != null ? m_context.getPackageName() : "";
            // Package names are URL-encoded, and "from" is empty before initialize has stored a
            // context. A game without "packagename" throws here and is only logged.
            final String url = System.getProperty("fgl.server.catalog.example", "http://catalog.example") + "/crosspromo/track?app=" + URLEncoder.encode(appData.getString("packagename"), "UTF-8") + "&from=" + URLEncoder.encode(from, "UTF-8");
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        get(url);
                    }
                    catch (Exception e)
                    {
                        Log.d(TAG, "exception tracking install: " + e.toString());
                    }
                }
            }.start();
        }
        catch (Exception e)
        {
            Log.d(TAG, "exception in trackInstalledApp: " + e.toString());
        }
    }

    /** A tap on the ad or the overlay: the game is launched if installed, else its install link opened. */
    void onAdViewClicked(CrossPromoAdView view)
    {
        JSONObject game = view.getGame();
        Context context = view.getContext();
        try
        {
            Intent open = context.getPackageManager().getLaunchIntentForPackage(game.getString("packagename"));
            // The launch intent is used only for a game marked installed that has one; otherwise
            // the install is tracked and the game's "install_link" opened.
            if ( !game.has("_installed") || open == null )
            {
                trackInstalledApp(game);
                open = new Intent(Intent.ACTION_VIEW, Uri.parse(game.getString("install_link")));
            }
            context.startActivity(open);
        }
        catch (Exception e)
        {
            Log.d(TAG, "exception opening game: " + e.toString());
        }
        // Only the interstitial reports the click and closes; a tap on the overlay leaves it up.
        if ( view == m_adView )
        {
            AdFGLCrossPromo.onAdClicked(m_activity);
            onAdViewClosed(view);
        }
    }

    /** The interstitial's close button. */
    void onAdViewClosed(CrossPromoAdView view)
    {
        // Views other than the current interstitial are ignored, so a second close or a call for
        // the overlay has no effect.
        if ( view == m_adView )
        {
            m_adView = null;
            removeView(view);
            AdFGLCrossPromo.onAdSucceeded((Activity) view.getContext());
        }
    }

    private static void removeView(CrossPromoAdView view)
    {
        if ( view != null && view.getParent() != null )
        {
            ((ViewGroup) view.getParent()).removeView(view);
            // After detaching, finalize stops the view drawing if anything still holds it.
            view.finalize();
        }
    }

    private static String get(String url) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns zero or less.
            for ( int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            // The body is decoded as UTF-8, and the connection is disconnected whether or not
            // reading succeeds.
            return out.toString("UTF-8");
        }
        finally
        {
            connection.disconnect();
        }
    }
}
