/*
 * Shows a pop-up that asks the user to opt in to push notifications for a game genre, and toggles
 * and then commits that choice. The view sizes itself from the screen metrics in onMeasure.
 * onSizeChanged then shrinks three text paints until sample text fits its box. onDraw reads the
 * stored opt-in flag on every pass to pick "YES!"/"NO!" and the happy or sad image. Taps outside
 * the close area go through performClick, which flips the flag in SharedPreferences and marks it
 * changed; dismiss() then registers or unregisters the device with GCM or ADM, chosen by the
 * "fgl.market" manifest meta-data.
 */
package com.sysafen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sysafen.enhance.pushnotifications.FGLADMMessageHandler;
import com.sysafen.extensions.pushnotifications.FGLPushClientRegister;

public class PushSignupView extends View {

	private static final String TAG = "FGLSDK::PushSignupView";
	
	/**
	 * Layout size from onSizeChanged; getRectForView scales every coordinate by mWidth alone, and
	 * mHeight only feeds the background gradient.
	 */
	int mWidth;
	int mHeight;
    /**
     * Guards dismiss() and performClick(), so after the first dismiss the view no longer changes
     * state or commits again.
     */
    boolean mDismissed;
    boolean mCloseButtonIsDown;
    Bitmap mPopupBitmap, mHappyDragonBitmap, mSadDragonBitmap, mCloseButtonBitmap;
    Paint mBackgroundPaint, mImagePaint;
    TextPaint mNormalTextPaint, mLargeTextPaint, mToggleTextPaint;
    Typeface mNormalFont;
    Typeface mLargeFont;
    Activity mActivity;
    /**
     * Set by each toggle and cleared in dismiss(), so registration happens at most once, and only
     * if the user toggled at least once.
     */
    boolean mSettingChanged;
    /**
     * When non-null, replaces the formatted channel name in the plea text; it comes from the
     * "fgl.adsorb.pushview_label" meta-data.
     */
    String mLabel = null;

    /**
     * Static, so one channel value is shared by every instance and persists across views.
     */
    static String mChannel = "puzzle";
    
	/**
	 * Null leaves the current channel unchanged; "hiddenobject" in any letter case is stored with
	 * a space, so it later displays as "Hidden object".
	 */
	static void setChannel(String c) {
		if(c != null) {
			mChannel = c;
			if(mChannel.equalsIgnoreCase("hiddenobject"))
				mChannel = "hidden object";
		}
	}

	/**
	 * Decodes all four bitmaps and builds the paints up front; text sizes are set later, in
	 * onSizeChanged, once the width is known.
	 */
	public PushSignupView(final Activity activity) {
		super(activity);

		mActivity = activity;

		mPopupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.push_popup);
		mHappyDragonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.push_happy);
		mSadDragonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.push_sad);
		mCloseButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mmadsdk_vast_skip);

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setAntiAlias(true);

		mImagePaint = new Paint();
		mImagePaint.setColor(Color.WHITE);
		mImagePaint.setAntiAlias(true);
		mImagePaint.setFilterBitmap(true);

		mNormalFont = Typeface.defaultFromStyle(Typeface.BOLD);
		mLargeFont = Typeface.defaultFromStyle(Typeface.BOLD);

		mNormalTextPaint = new TextPaint();
		mNormalTextPaint.setColor(Color.BLACK);
		mNormalTextPaint.setAntiAlias(true);
		mNormalTextPaint.setTypeface(mNormalFont);

		mLargeTextPaint = new TextPaint();
		mLargeTextPaint.setColor(Color.BLACK);
		mLargeTextPaint.setAntiAlias(true);
		mLargeTextPaint.setTypeface(mLargeFont);

		mToggleTextPaint = new TextPaint();
		mToggleTextPaint.setColor(Color.WHITE);
		mToggleTextPaint.setAntiAlias(true);
		mToggleTextPaint.setTypeface(mNormalFont);

		// check for label override in AndroidManifest
		String theLabel = null;
		// A failed package lookup is swallowed, leaving mLabel null so the genre name is used.
		try {
			final ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(
					mActivity.getPackageName(),
					PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);

			final Bundle metaData = ai.metaData;
			if(metaData != null) {
				theLabel = metaData.getString("fgl.adsorb.pushview_label");
			}
		} catch (Exception e) {
		}
		if(theLabel != null)
			mLabel = theLabel;
	}
	
	/**
	 * Recycles the bitmaps and nulls them with the paints; after this, onDraw's guard returns
	 * early and draws nothing.
	 */
	@Override
	public void finalize() {
		// free the bitmaps
		if (mCloseButtonBitmap != null && !mCloseButtonBitmap.isRecycled()) {
			mCloseButtonBitmap.recycle();
		}
		if (mSadDragonBitmap != null && !mSadDragonBitmap.isRecycled()) {
			mSadDragonBitmap.recycle();
		}
		if (mHappyDragonBitmap != null && !mHappyDragonBitmap.isRecycled()) {
			mHappyDragonBitmap.recycle();
		}
		if (mPopupBitmap != null && !mPopupBitmap.isRecycled()) {
			mPopupBitmap.recycle();
		}
		mCloseButtonBitmap = null;
		mSadDragonBitmap = null;
		mHappyDragonBitmap = null;
		mPopupBitmap = null;
		mBackgroundPaint = null;
		mImagePaint = null;
	}
	
	/**
	 * The width is 80% of the screen width in portrait or 50% in landscape, times the optional
	 * "fgl.adsorb.pushview_scale" meta-data. The height keeps the 434:145 layout ratio, e.g.
	 * 1080x1920 gives 864 wide and 864*145/434 = 288 high, while 1920x1080 gives 960 and 320.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		try {
			final DisplayMetrics dm = new DisplayMetrics();
			float viewScale = 1.0f;

			try {
				final ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(
						mActivity.getPackageName(),
						PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
				
				final Bundle metaData = ai.metaData;
				if(metaData != null) {
					viewScale = metaData.getFloat("fgl.adsorb.pushview_scale", 1.0f);
				}
			} catch (Exception e) {
			}

			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);		
			float percentOfScreen = 0.8f;
			if(dm.widthPixels > dm.heightPixels)
				percentOfScreen = 0.5f;
			percentOfScreen *= viewScale;
			final int nViewWidth = (int) (dm.widthPixels * percentOfScreen);
			// This ratio is what lets getRectForView scale y coordinates by width as well.
			final int nViewHeight = (nViewWidth  * 145 / 434);  // make height proportional to width
			Log.d(TAG, "onMeasure: measure as w=" + nViewWidth + ", h=" + nViewHeight);
			setMeasuredDimension(
					MeasureSpec.makeMeasureSpec(nViewWidth, MeasureSpec.UNSPECIFIED), 
					MeasureSpec.makeMeasureSpec(nViewHeight, MeasureSpec.UNSPECIFIED));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rebuilds the gradient for the new height and re-fits the fonts, because both depend on the
	 * view size.
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		mWidth = w;
		mHeight = h;
		Log.d(TAG, "onSizeChanged: w=" + mWidth + ", h=" + mHeight);

		final int topColor = 0xcc222222;
		final int bottomColor = 0xcc444444;
		mBackgroundPaint.setShader(new LinearGradient(0, 0, 0, mHeight,
				topColor, bottomColor, TileMode.MIRROR));

		// autoscale font: shrink until the text fits its rectangle
		{
			// Each block starts at size 60 (61 minus the first decrement) and steps down by 1
			// until the wrapped text is no taller than its box. The plea size is measured against
			// the placeholder genre text, not the real genre string, and is computed only on size
			// changes, not per draw.
			RectF maxTextRect = getRectForView(15, 31, 284, 72);
			String measureText = "Receive notifications when we release new **GAME_GENRE** games?";
			float textSize = 61;
			boolean heightOverflow;
			do {
				textSize -= 1;
				mNormalTextPaint.setTextSize(textSize);
				StaticLayout layout = new StaticLayout(measureText, mNormalTextPaint, (int) maxTextRect.width(), Alignment.ALIGN_NORMAL, 1, 0, false);
				heightOverflow = layout.getHeight() > maxTextRect.height();
			} while (heightOverflow);
		}
		{
			RectF maxTextRect = getRectForView(15, 76, 284, 108);
			String measureText = "MAYBE!";
			float textSize = 61;
			boolean heightOverflow;
			do {
				textSize -= 1;
				mLargeTextPaint.setTextSize(textSize);
				StaticLayout layout = new StaticLayout(measureText, mLargeTextPaint, (int) maxTextRect.width(), Alignment.ALIGN_CENTER, 1, 0, false);
				heightOverflow = layout.getHeight() > maxTextRect.height();
			} while (heightOverflow);
		}
		{
			// The toggle hint box extends under the image area and is right-aligned
			// (ALIGN_OPPOSITE), so the hint sits at the bottom right.
			RectF maxTextRect = getRectForView(71, 120, 418, 141);
			String measureText = "Tap to toggle";
			float textSize = 61;
			boolean heightOverflow;
			do {
				textSize -= 1;
				mToggleTextPaint.setTextSize(textSize);
				StaticLayout layout = new StaticLayout(measureText, mToggleTextPaint, (int) maxTextRect.width(), Alignment.ALIGN_OPPOSITE, 1, 0, false);
				heightOverflow = layout.getHeight() > maxTextRect.height();
			} while (heightOverflow);
		}
	}

	/**
	 * Returning true for every event keeps ACTION_UP coming to this view after ACTION_DOWN.
	 */
	@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		int nCloseButtonDownSize = 0;
		int nCloseButtonDownBottom = 0;
		if (mCloseButtonBitmap != null
				&& !mCloseButtonBitmap.isRecycled()) {
			// The touch target, from x 383 and y 0 to 52, is larger than the drawn button
			// (393..434, 0..42). Without a usable close bitmap, the size stays 0 and the test
			// reduces to x >= mWidth.
			final RectF closeRect = getRectForView(383, 0, 434, 52);
			nCloseButtonDownSize = (int) (mWidth - closeRect.left);
			nCloseButtonDownBottom = (int) closeRect.bottom;
		}
		final boolean bHitClose = x >= mWidth - nCloseButtonDownSize && y < nCloseButtonDownBottom;
		
		if(event.getAction() == MotionEvent.ACTION_DOWN && bHitClose) {
			setCloseButtonState(true);
		}
		// Any release outside the close area toggles the opt-in, even when the press started on
		// the close button.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			setCloseButtonState(false);
			if(bHitClose) {
				FGLReceiver.userDismissedPushSignupView(true);
				dismiss();
			} else {
				performClick();
			}
		}
		
        return true;
    }

	/**
	 * Invalidates only on an actual change, so repeated DOWN or UP events do not force redraws.
	 */
	private void setCloseButtonState(final boolean bDown) {
		if (mCloseButtonIsDown != bDown) {
			mCloseButtonIsDown = bDown;
			invalidate();
		}
	}

	/**
	 * Removes the view through FGLReceiver before committing, and then acts only on the value
	 * already stored by performClick.
	 */
	public void dismiss() {
		if (!mDismissed) {
			Log.d(TAG, "closed by user");
			mDismissed = true;
			FGLReceiver.removePushSignupView(mActivity);
			
			if(mSettingChanged) {
				// commit opt-in setting
				Log.d(TAG, "setting changed, commit new opt-in status");
				mSettingChanged = false;
				boolean bHasUserOptedIn = false;
				try {
					final SharedPreferences prefs = mActivity.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
					bHasUserOptedIn = prefs.getBoolean("adsorb_optin_pushnotif", false);
				} catch (Exception e) {
				}

				String theMarket = null;
				try {
					final ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(
							mActivity.getPackageName(),
							PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);

					final Bundle metaData = ai.metaData;
					if(metaData != null) {
						theMarket = metaData.getString("fgl.market");
					}
				} catch (Exception e) {
				}
				// A missing "fgl.market" value is treated as "googleplay". "amazon" goes to the
				// ADM handler, and any other market only logs, leaving the stored flag uncommitted
				// to any push service.
				if(theMarket == null || theMarket.equalsIgnoreCase("googleplay")) {
					if(bHasUserOptedIn) {
						Log.d(TAG, "commit setting -- opt user in of GCM notifications");
						FGLPushClientRegister.register(mActivity, FGLReceiver.GCM_PUSH_PROJECT_ID);
					} else {
						Log.d(TAG, "commit setting -- opt user out of GCM notifications");
						FGLPushClientRegister.unregister(mActivity, FGLReceiver.GCM_PUSH_PROJECT_ID);
					}
				} else if(theMarket != null && theMarket.equalsIgnoreCase("amazon")) {
					// Checks that the ADM handler, Enhance's FGLADMMessageHandler (built with the
					// SDK), is present before calling into it.
					if(AdsorbUtils.doesClassExist("com.sysafen.enhance.pushnotifications.FGLADMMessageHandler")) {
						if(bHasUserOptedIn) {
							Log.d(TAG, "commit setting -- opt user in of ADM notifications");
							FGLADMMessageHandler.register(mActivity);
						} else {
							Log.d(TAG, "commit setting -- opt user out of ADM notifications");
							FGLADMMessageHandler.unregister(mActivity);
						}
					} else {
						Log.d(TAG, "Amazon push notifications not available");
					}
				} else {
					Log.d(TAG, "ignoring setting change due to market: " + theMarket);
				}
			}
		}
	}

    /**
     * Flips "adsorb_optin_pushnotif" (missing counts as false, so the first tap opts in) and
     * records "adsorb_optin_checked"; the invalidate redraws the YES/NO text and the image.
     */
    @Override
    public boolean performClick() {
	    if (!mDismissed) {
			Log.d(TAG, "toggle opt-in");
	    	try {
				final SharedPreferences prefs = mActivity.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
				boolean bHasUserOptedIn = false;
				try {
					bHasUserOptedIn = prefs.getBoolean("adsorb_optin_pushnotif", false);
				} catch (Exception e) {
				}
				mSettingChanged = true;
				bHasUserOptedIn = !bHasUserOptedIn;
				prefs.edit().putBoolean("adsorb_optin_pushnotif", bHasUserOptedIn).commit();
				prefs.edit().putBoolean("adsorb_optin_checked", true).commit();  // mark the opt-in as checked
				invalidate();
			} catch (Exception e) {
				Log.d(TAG, "exception storing opt-in state: " + e.toString());
				e.printStackTrace();
			}
		}
        return super.performClick();
    }
	
	/**
	 * Helper method to retrieve a rectangle for the given view bounds rect,
	 * based on the size dimensions specified relative to a 434 pixel wide
	 * layout, scaled to the actual view width.
	 */
	private RectF getRectForView(final float l, final float t, final float r, final float b) {
		// Maps 434-wide layout coordinates to pixels, flooring each edge; right and bottom take
		// the far edge of the pixel and then subtract 1. For mWidth 868, (15, 31, 284, 72) gives
		// left 30, top 62, right 569 and bottom 145.
		final float left = (float) Math.floor(mWidth * l / 434.0f);
		final float top = (float) Math.floor(mWidth * t / 434.0f);
		final float right = (float) Math.floor(mWidth * (r + 1) / 434.0f - 1);
		final float bottom = (float) Math.floor(mWidth * (b + 1) / 434.0f - 1);
		return new RectF(left, top, right, bottom);
	}

	/**
	 * Draws nothing if the activity, any bitmap or any paint is missing or recycled, e.g. after
	 * finalize().
	 */
	@SuppressLint({ "DrawAllocation", "DefaultLocale" })
	@Override
	protected void onDraw(final Canvas canvas) {
		if (mActivity == null
				|| mPopupBitmap == null || mPopupBitmap.isRecycled()
				|| mHappyDragonBitmap == null || mHappyDragonBitmap.isRecycled()
				|| mSadDragonBitmap == null || mSadDragonBitmap.isRecycled()
				|| mCloseButtonBitmap == null || mCloseButtonBitmap.isRecycled()
				|| mBackgroundPaint == null || mImagePaint == null) {
			return;
		}

		boolean bHasUserOptedIn = false;
		String theGenreString = mChannel;
		try {
			final SharedPreferences prefs = mActivity.getSharedPreferences("FGL_adsorb_preferences", Context.MODE_PRIVATE);
			bHasUserOptedIn = prefs.getBoolean("adsorb_optin_pushnotif", false);
		} catch (Exception e) {
		}

		// clear full view
		canvas.drawPaint(mBackgroundPaint);

		// draw background
		canvas.drawBitmap(mPopupBitmap, null, getRectForView(0, 9, 308, 145), mImagePaint);

		// fill in genre:
		theGenreString = theGenreString.toLowerCase();
		// Lowercases the channel and then capitalizes only its first letter, so "puzzle" becomes
		// "Puzzle".
		theGenreString = Character.toUpperCase(theGenreString.charAt(0)) + theGenreString.substring(1);
		if(mLabel != null) {
			theGenreString = mLabel;
		}

		// draw plea text, "YES!"/"NO!" text and toggle hint
		final RectF pleaTextRect = getRectForView(15, 31, 284, 72);
		final String pleaText = "Receive notifications when we release new " + theGenreString + " games?";
		final StaticLayout pleaLayout = new StaticLayout(pleaText, mNormalTextPaint, (int) pleaTextRect.width(), Alignment.ALIGN_NORMAL, 1, 0, false);
		canvas.save();
		canvas.translate(pleaTextRect.left, pleaTextRect.top);
		pleaLayout.draw(canvas);
		canvas.restore();
		final RectF yesNoTextRect = getRectForView(15, 76, 284, 108);
		// The stored flag is re-read on every draw, so the label and the image always show the
		// committed preference.
		final String yesNoText = bHasUserOptedIn ? "YES!" : "NO!";
		final StaticLayout yesNoLayout = new StaticLayout(yesNoText, mLargeTextPaint, (int) yesNoTextRect.width(), Alignment.ALIGN_CENTER, 1, 0, false);
		canvas.save();
		canvas.translate(yesNoTextRect.left, yesNoTextRect.top);
		yesNoLayout.draw(canvas);
		canvas.restore();
		final RectF toggleTextRect = getRectForView(71, 120, 418, 141);
		final String toggleText = "Tap to toggle";
		final StaticLayout toggleLayout = new StaticLayout(toggleText, mToggleTextPaint, (int) toggleTextRect.width(), Alignment.ALIGN_OPPOSITE, 1, 0, false);
		canvas.save();
		canvas.translate(toggleTextRect.left, toggleTextRect.top);
		toggleLayout.draw(canvas);
		canvas.restore();

		// draw dragon
		if(bHasUserOptedIn)
			canvas.drawBitmap(mHappyDragonBitmap, null, getRectForView(320, 4, 405, 121), mImagePaint);
		else
			canvas.drawBitmap(mSadDragonBitmap, null, getRectForView(320, 4, 405, 121), mImagePaint);

		// draw x button
		canvas.drawBitmap(mCloseButtonBitmap, null, getRectForView(393, 0, 434, 42), mImagePaint);
	}
}
