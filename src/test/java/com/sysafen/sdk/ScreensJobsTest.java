/*
 * Opens the SDK's full-screen and overlay screens under Robolectric, from an FGLInjectionTemplate
 * host started by AdsorbStartExample and driven by command strings sent to it. The receiver
 * registered at start records each event's type in events, which tests check after a screen
 * answers. Helpers draw a view to read which drawables it painted, list the views added over the
 * host's content, tap at view coordinates, and run the main looper until a condition holds or
 * animations end. answerOptIn hands an opt-in screen's result back to the host. FGLReceiver's
 * static flags are reset before every test.
 */
package com.sysafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.sysafen.sdk.crosspromo.CrossPromoAdView;
import com.sysafen.sdk.crosspromo.CrossPromoClient;
import com.sysafen.sdk.crosspromo.CrossPromoWallActivity;
import com.sysafen.stubs.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The Adsorb screens, opened from the Adsorb start as the game's commands and the ads open them. The
 * screens shrink their fonts until their text fits; Robolectric's text lines are 35 px at any size, so
 * the display is made large enough for them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class ScreensJobsTest {
    /**
     * Filled by the receiver with the "type" extra of each event, in arrival order. Tests check
     * only whether a type is present.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Set by start(). send, added, answerOptIn and openWall all read it, so start must run first.
     */
    ActivityController<FGLInjectionTemplate> host;

    @Before
    public void resetSharedState() {
        // FGLReceiver keeps its state in static fields, which outlive one test
        FGLReceiver.mProfile = null;
        // False here means an interstitial is on screen, as the legacy test sets it before
        // reporting one closed.
        FGLReceiver.mInterstitialAdDismissed = true;
        FGLReceiver.mLegacyHelperAdReady = false;
        FGLReceiver.mLegacyMeasureRescueWithoutFill = false;
        FGLReceiver.mActuallyFreeViewAutoDisplayed = false;
        FGLReceiver.mPushSignupNoReopen = false;
        // The intercept switch is held statically too, so it is put back to one value before every
        // test.
        FGLReceiver.disableIntentIntercepts(false);
    }

    /**
     * Meta-data set through FGLReceiverJobsTest.meta is read at start, so tests set it before
     * calling this.
     */
    void start() throws Exception {
        host = AdsorbStartExample.start(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent event) {
                events.add(event.getStringExtra("type"));
            }
        });
    }

    /**
     * The command may carry query parameters, as in showAdOverlay?x1=10&y1=20.
     */
    void send(String command) {
        AdsorbStartExample.send(host.get(), command);
    }

    /** Runs the main looper until the condition holds (work of other threads posts to it). */
    static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 250 rounds of 20 ms, about five seconds. Each round idles the main looper so
        // work posted from other threads is delivered. A condition still false at the end fails
        // the final assert rather than hanging the test.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** What the view draws at the given size: its bitmaps show as "Bitmap for resource:...drawable/<name>". */
    static String drawn(View view, int width, int height) {
        // Both specs are EXACTLY, so the view takes exactly the given size. Layout at the origin
        // must come before draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The shadow canvas keeps a text record of each draw call instead of pixels, so callers
        // search it for drawable names.
        return shadowOf(canvas).getDescription();
    }

    /** The views added over the host's content, of the given class. */
    <T extends View> List<T> added(Class<T> type) {
        // Only direct children of the content frame are found. The push sign-up sits inside a
        // frame of its own, so tests read it from FGLReceiver instead.
        ViewGroup content = host.get().findViewById(android.R.id.content);
        List<T> views = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) views.add(type.cast(content.getChildAt(i)));
        }
        return views;
    }

    static void tap(View view, float x, float y) {
        // A down then an up at the same view-relative point, both with event time 0.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the fade-out animations end and their removals run. */
    static void animate() {
        // Three rounds of two seconds, six seconds of looper time in all. This lets the fade-outs
        // finish and the removals posted after them run.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }
    }

    /** The answer of the opt-in screen that the host started, handed back to the host. */
    ShadowActivity.IntentForResult answerOptIn(ShadowActivity.IntentForResult optIn, RescueFromAdsBigView.RescueFromAdsBigViewResult answer) {
        // created only: shown, its 60 s wait would run out at once under Robolectric's frames
        RescueFromAdsActivity screen = Robolectric.buildActivity(RescueFromAdsActivity.class, optIn.intent).create().get();
        // The screen must have drawn its landscape artwork at 1280 by 720 before it is answered.
        assertTrue(drawn(screen.m_view, 1280, 720).contains("drawable/bigrescue_landscape_1"));
        // onDismissed sets the screen's result code and intent, which receiveResult then delivers
        // to the host as the result for this intent.
        screen.onDismissed(answer);
        shadowOf(host.get()).receiveResult(optIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Lets the host's handling of the result run, so any screen it starts in reply is recorded
        // before being read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the answer starts no further screen, as with a refusal.
        return shadowOf(host.get()).getNextStartedActivityForResult();
    }

    @Test
    public void autorescueOptInOpensOnShowAdItsAnswersTakeTheirPathsAndThanksSuspendsAds() throws Exception {
        FGLReceiverJobsTest.meta("fgl.adsorb_profile", "autorescue");
        start();
        FGLReceiver.mLegacyMeasureRescueWithoutFill = true;  // as the server's measureRescueWithoutFill sets it
        FGLReceiver.mLegacyHelperAdReady = false;  // and no rescue video is ready
        SharedPreferences prefs = host.get().getSharedPreferences(FGLReceiver.FGL_PREFERENCES_FILE, Context.MODE_PRIVATE);
        // With one ad remaining, this showAd opens the opt-in screen, as the next asserts check.
        prefs.edit().putInt("adsorb_legacy_ads_remaining", 1).commit();
        send("showAd");
        ShadowActivity.IntentForResult optIn = shadowOf(host.get()).getNextStartedActivityForResult();
        assertEquals(RescueFromAdsActivity.class.getName(), optIn.intent.getComponent().getClassName());
        // receiveResult later looks this request code up from the same intent, so each answer
        // reaches the host's handler for it.
        assertEquals(20040406, optIn.requestCode);

        // refuse: asked again only after more ads, and the ad is reported failed
        assertNull(answerOptIn(optIn, RescueFromAdsBigView.RescueFromAdsBigViewResult.RESULT_CANCEL));
        // After a refusal the counter starts again from mLegacyNumAdsBeforeAskingAgain.
        assertEquals(FGLReceiver.mLegacyNumAdsBeforeAskingAgain, prefs.getInt("adsorb_legacy_ads_remaining", 0));
        assertTrue(events.contains("onInterstitialAdFailed"));

        // in-app: nothing to buy, so the video path, which without a video thanks the player
        ShadowActivity.IntentForResult thanks = answerOptIn(optIn, RescueFromAdsBigView.RescueFromAdsBigViewResult.RESULT_INAPP);
        assertEquals("Purchase not available, showing video instead..", ShadowToast.getTextOfLatestToast());
        assertEquals(RescueFromAdsThanksActivity.class.getName(), thanks.intent.getComponent().getClassName());

        // watch: the same, and the thanks screen closes on a tap, suspending ads
        thanks = answerOptIn(optIn, RescueFromAdsBigView.RescueFromAdsBigViewResult.RESULT_WATCH_VIDEO);
        // Unlike the opt-in screen, setup() runs this one through create, start and resume, so it
        // is shown and takes touches.
        RescueFromAdsThanksActivity thanksScreen = Robolectric.buildActivity(RescueFromAdsThanksActivity.class, thanks.intent).setup().get();
        assertTrue(drawn(thanksScreen.m_view, 1280, 720).contains("drawable/common_signin_btn_text_dark"));
        // Ads stay on until the thanks screen's result reaches the host.
        assertFalse(FGLReceiver.areAdsSuspended(host.get()));
        // A tap at the centre of the 1280 by 720 view closes the screen.
        tap(thanksScreen.m_view, 640, 360);
        shadowOf(host.get()).receiveResult(thanks.intent, shadowOf(thanksScreen).getResultCode(), shadowOf(thanksScreen).getResultIntent());
        assertTrue(FGLReceiver.areAdsSuspended(host.get()));
    }

    @Test
    public void pushSignUpAndActuallyFreeViewsComeAfterALegacyInterstitialAndGo() throws Exception {
        FGLReceiverJobsTest.meta("fgl.adsorb_profile", "legacy");
        // The tests find both views by class or by FGLReceiver's field, not by position, so these
        // locations only have to be valid.
        FGLReceiverJobsTest.meta("fgl.adsorb.afview_location", "bottom");
        FGLReceiverJobsTest.meta("fgl.adsorb.pushview_location", "top");
        start();
        FGLReceiver.mInterstitialAdDismissed = false;  // an interstitial is on screen
        // Reporting the close while the flag says an interstitial is showing brings up both views
        // once the looper runs.
        FGLReceiver.onInterstitialAdDismissed(host.get());  // and its network reports it closed
        shadowOf(Looper.getMainLooper()).idle();
        // The free-games bar is a direct child of the content, so added finds it.
        ActuallyFreeView actuallyFree = added(ActuallyFreeView.class).get(0);
        assertNotNull(FGLReceiver.mPushSignupView.getParent());
        // Before any answer the sign-up shows its sad face.
        assertTrue(drawn(FGLReceiver.mPushSignupView, 868, 290).contains("drawable/push_sad"));

        // a tap on the bar opens the actually free games and takes the bar away
        actuallyFree.performClick();
        // The bar starts a view intent for the games rather than a screen of the SDK.
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.get()).getNextStartedActivity().getAction());
        animate();
        assertTrue(added(ActuallyFreeView.class).isEmpty());

        // a tap on the sign-up opts in (the happy face), a tap on its X closes it
        PushSignupView push = FGLReceiver.mPushSignupView;
        // Points are view-relative on the 868 by 290 sign-up. A tap at (10, 100), near the left
        // edge, opts in; one at (860, 10), in the top right corner, hits the X.
        tap(push, 10, 100);
        assertTrue(drawn(push, 868, 290).contains("drawable/push_happy"));
        tap(push, 860, 10);
        animate();
        // Closing clears FGLReceiver's reference as well as removing the view.
        assertNull(FGLReceiver.mPushSignupView);
        assertNull(((View) push.getParent()).getParent());  // its frame is off the screen
    }

    @Test
    public void moreGamesOpensTheWallAndATappedGameOpensItsLinkOrTheInstalledGame() throws Exception {
        // Must run before start, so the wall sees the game as installed when it loads.
        installed("com.example.dragonmatch");
        start();
        // The client loads its games on another thread, and the wall needs them ready.
        until(() -> CrossPromoClient.getInstance().isAdReady());

        CrossPromoWallActivity wall = openWall();
        ListView list = wall.findViewById(R.id.fgl_moreGamesWallList);
        // Three games on the wall, two of them used below by position.
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the installed game, so the wall launches it instead of opening a store
        // page.
        list.performItemClick(null, 1, 1);  // Dragon Match, installed: launched
        assertEquals("com.example.dragonmatch", shadowOf(wall).getNextStartedActivity().getComponent().getPackageName());
        // The wall finishes after any choice. The dismissal event is broadcast only once the
        // looper runs.
        assertTrue(wall.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("onShowMoreGamesDismissed"));

        wall = openWall();
        list = wall.findViewById(R.id.fgl_moreGamesWallList);
        list.performItemClick(null, 0, 0);  // Puzzle Quest: its store page, and the server hears of it
        assertEquals(Uri.parse("market://details?id=com.example.puzzlequest"), shadowOf(wall).getNextStartedActivity().getData());
        // The tracking request is sent from another thread, so the stub server's log is polled
        // until it arrives.
        until(() -> StubServer.received.contains("/crosspromo/track?app=com.example.puzzlequest&from=com.sysafen.sdk"));

        // closed without a choice
        wall = openWall();
        ((ImageView) wall.findViewById(R.id.fgl_moreGamesWallClose)).performClick();
        // The close button also finishes the wall.
        assertTrue(wall.isFinishing());
    }

    @Test
    public void adOverlayCommandsShowAdvanceAndHideTheCrossPromotionOverlay() throws Exception {
        start();
        until(() -> CrossPromoClient.getInstance().isAdReady());
        // Corners (10, 20) and (110, 70) become margins 10 and 20 with a box 100 wide and 50 high,
        // as the next assert checks.
        send("showAdOverlay?x1=10&y1=20&x2=110&y2=70&duration=100");
        CrossPromoAdView overlay = added(CrossPromoAdView.class).get(0);
        FrameLayout.LayoutParams box = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 100, 50), Arrays.asList(box.leftMargin, box.topMargin, box.width, box.height));

        // a tap opens the game shown; advanced, the overlay shows and opens another
        overlay.performClick();
        // The link of the game shown first, compared after the advance.
        Uri first = shadowOf(host.get()).getNextStartedActivity().getData();
        // Advancing switches the overlay to another game, so the same tap opens a different link.
        send("advanceAdOverlay");
        overlay.performClick();
        assertNotEquals(first, shadowOf(host.get()).getNextStartedActivity().getData());

        // Hiding fades the overlay out; it leaves the content only after animate lets the fade
        // end.
        send("hideAdOverlay?duration=100");
        animate();
        assertTrue(added(CrossPromoAdView.class).isEmpty());
    }

    static void installed(String packageName) {
        // Two registrations are needed. installPackage makes the package known. The resolve info
        // answers a launcher query limited to that package, naming packageName + ".Main" as the
        // activity to start.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    CrossPromoWallActivity openWall() {
        // For the default market the host starts the wall activity. Robolectric only records
        // started activities, so the wall is built from the recorded intent.
        send("moreGames");
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(CrossPromoWallActivity.class.getName(), intent.getComponent().getClassName());
        CrossPromoWallActivity wall = Robolectric.buildActivity(CrossPromoWallActivity.class, intent).setup().get();
        // The close button must have its image, or the close test below would tap an empty view.
        assertNotNull(((ImageView) wall.findViewById(R.id.fgl_moreGamesWallClose)).getDrawable());
        return wall;
    }

    @Test
    public void wildTangentShowsItsImageForMoreGamesAndInPlaceOfViewIntents() throws Exception {
        FGLReceiverJobsTest.meta("fgl.market", "wildtangent");
        FGLReceiverJobsTest.meta("fgl.wildtangent.ad_unit_id", "unit-1");
        start();
        send("moreGames");
        // With this market set, moreGames adds an image over the content instead of starting the
        // wall.
        FGLImageView image = added(FGLImageView.class).get(0);
        assertTrue(drawn(image, 1280, 720).contains("drawable/common_signin_btn_icon_pressed_dark"));
        // A click on the image fades it out; animate lets it be removed.
        image.performClick();
        animate();
        assertTrue(added(FGLImageView.class).isEmpty());

        // With this market set, a view intent started from the host is redirected to the intercept
        // screen.
        host.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/offer")));
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(FGLURLInterceptActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(host.get()).getNextStartedActivity());  // the link itself is dropped
        FGLURLInterceptActivity intercept = Robolectric.buildActivity(FGLURLInterceptActivity.class, started).setup().get();
        assertTrue(drawn(intercept.m_view, 480, 800).contains("drawable/common_signin_btn_text_disabled_light"));
        // A click on the intercept screen's view finishes it.
        intercept.m_view.performClick();
        assertTrue(intercept.isFinishing());
    }

    @Test
    public void armedLocalNotificationIsPostedWhenTheAlarmFires() throws Exception {
        start();
        // Query values are URL-encoded: %20 decodes to a space, so the title reads "Come back".
        send("enableLocalNotification?title=Come%20back&message=Crops%20are%20ready&delay=60");
        // The alarm is read after the host pauses, and its PendingIntent is fired by hand rather
        // than waiting for its time.
        host.pause();
        shadowOf((AlarmManager) host.get().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is posted with id 0.
        Notification posted = shadowOf((NotificationManager) host.get().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Come back", shadowOf(posted).getContentTitle());
        assertEquals("Crops are ready", shadowOf(posted).getContentText());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        // Tapping the notification reopens the host activity, marked by fgl_ln_is_notification set
        // to 1.
        assertEquals(FGLInjectionTemplate.class.getName(), opens.getComponent().getClassName());
        assertEquals(1, opens.getIntExtra("fgl_ln_is_notification", 0));
    }
}
