/*
 * Draws a push-notification opt-in popup sized to the screen and records the user's choice. Layout
 * rectangles are given in a 434-by-145 design space, and getRectForView scales them by the
 * measured width. A tap outside the close corner flips a stored opt-in flag in SharedPreferences,
 * and onDraw reads that flag back to show YES or NO and a happy or sad image. dismiss() runs once:
 * it notifies the listener and, if the flag was toggled, registers or unregisters with ADM or GCM
 * depending on the app market.
 */
package com.sysafen.enhance.pushnotifications;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;

public class PushSignupView extends View {
	private static final String TAG = "enhance.sdk.pushnotifications.PushSignupView";

	/**
	 * Set only in onSizeChanged; until then both are zero, so every rectangle from getRectForView
	 * collapses to zero size.
	 */
	int mWidth;
	int mHeight;

	boolean mCloseButtonIsDown;
	/**
	 * Once true, dismiss() does nothing more and performClick() no longer toggles the setting.
	 */
	boolean mDismissed;
	/**
	 * True only when dismissal came from a tap on the close corner; a direct dismiss() call
	 * reports false to the listener.
	 */
	boolean mDismissedByUser;
	/**
	 * Set on every toggle, even when two toggles restore the original value, so dismiss() then
	 * re-commits the current stored state.
	 */
	boolean mSettingChanged;
	/**
	 * Static, so every instance shares the last value passed to setChannel.
	 */
	static String mChannel = "puzzle";

	Activity mActivity;

	Paint mBackgroundPaint;
	Paint mImagePaint;
	Bitmap mPopupBitmap;
	Bitmap mHappyDragonBitmap;
	Bitmap mSadDragonBitmap;
	Bitmap mCloseButtonBitmap;
	TextPaint mNormalTextPaint;
	TextPaint mToggleTextPaint;
	TextPaint mLargeTextPaint;
	Typeface mNormalFont;
	Typeface mLargeFont;
	
	/**
	 * When set from metadata, replaces the capitalised channel name in the prompt text.
	 */
	String mLabel = null;

	/**
	 * Called once, from dismiss(), before any registration change is committed.
	 */
	public interface Listener {
		public void onViewDismissed(boolean bDismissedByUser);
	}

	/**
	 * A null argument keeps the current channel; "hiddenobject" in any case is stored as "hidden
	 * object".
	 */
	static void setChannel(String channel) { 
		if (channel != null) {
			mChannel = channel; 
			if (mChannel.equalsIgnoreCase("hiddenobject")) {
				mChannel = "hidden object";
			}
		}
	}
	
	Listener mListener = null;
	public void setListener(Listener listener) {
		mListener = listener;
	}

	@SuppressLint("ClickableViewAccessibility")
	public PushSignupView(Activity activity) {
		super(activity);

		mActivity = activity;
		mDismissed = false;
		mDismissedByUser = false;

		String strPackageName = activity.getPackageName();

		// Each drawable is looked up by name in the host package's resources.
		mPopupBitmap = BitmapFactory.decodeResource(getResources(), activity.getResources().getIdentifier("push_popup", "drawable", strPackageName));
		mHappyDragonBitmap = BitmapFactory.decodeResource(getResources(), activity.getResources().getIdentifier("push_happy", "drawable", strPackageName));
		mSadDragonBitmap = BitmapFactory.decodeResource(getResources(), activity.getResources().getIdentifier("push_sad", "drawable", strPackageName));
		mCloseButtonBitmap = BitmapFactory.decodeResource(getResources(), activity.getResources().getIdentifier("fgl_webview_close", "drawable", strPackageName));
	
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
		
		String label = Enhance.getStringMetadata("fgl.enhance.pushview_label");
		if (label != null) {
			mLabel = label;
		}
	}

	/**
	 * Recycles every bitmap and nulls it, so a later onDraw fails its guard and draws nothing.
	 */
	@Override
	public void finalize() {
		if (mCloseButtonBitmap != null && !mCloseButtonBitmap.isRecycled()) { mCloseButtonBitmap.recycle();}
		if (mSadDragonBitmap != null && !mSadDragonBitmap.isRecycled()) { mSadDragonBitmap.recycle();}
		if (mHappyDragonBitmap != null && !mHappyDragonBitmap.isRecycled()) { mHappyDragonBitmap.recycle();}
		if (mPopupBitmap != null && !mPopupBitmap.isRecycled()) { mPopupBitmap.recycle();}
		mCloseButtonBitmap = null;
		mSadDragonBitmap = null;
		mHappyDragonBitmap = null;
		mPopupBitmap = null;
		mBackgroundPaint = null;
		mImagePaint = null;
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			DisplayMetrics metrics = new DisplayMetrics();
    		// Defaults to 1.0 and stays there if the metadata lookup throws or has no entry.
    		float pushScale = 1.0f;
    		try {
    			ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
    			if (ai.metaData != null) {
    				pushScale = ai.metaData.getFloat("fgl.adsorb.pushview_scale", 1.0f);
    			}
			}
			catch (Exception e) { 
			}
	        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

	        // The popup takes 80% of the screen width in portrait and 50% in landscape, before the
	        // metadata scale is applied.
	        float screenHorizontalFactor = 0.8f;
	        if (metrics.widthPixels > metrics.heightPixels) {
	        	screenHorizontalFactor = 0.5f;
	        }
	        
	        screenHorizontalFactor = screenHorizontalFactor * pushScale;
	        
			int nViewWidth = (int) (metrics.widthPixels * screenHorizontalFactor);
			// Keeps the 434:145 design ratio; a 1080-pixel portrait screen at scale 1 gives width
			// 864 and height 864*145/434 = 288.
			int nViewHeight = nViewWidth * 145 / 434;
			Log.d(TAG, "onMeasure: measure as w=" + nViewWidth + ", h=" + nViewHeight);
			// UNSPECIFIED has zero mode bits, so each packed spec equals the plain pixel size.
			setMeasuredDimension(MeasureSpec.makeMeasureSpec(nViewWidth, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(nViewHeight, MeasureSpec.UNSPECIFIED));

		}
		catch (Exception e) {
			
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;

		Log.d(TAG, "onSizeChanged: w=" + mWidth + ", h=" + mHeight);
		
		// A vertical translucent dark-grey gradient spanning the view height, mirrored beyond it.
		Shader backgoundGradient = new LinearGradient(0, 0, 0, mHeight, 0xCC222222, 0xCC444444, Shader.TileMode.MIRROR);
		mBackgroundPaint.setShader(backgoundGradient);

		// Shrink each text size until its layout fits the target rectangle
		RectF rcPlease = getRectForView(15, 31, 284, 72);
		String strPlease = "Receive notifications when we release new **GAME_GENRE** games?";
		StaticLayout pleaLayout;
		// Starting at 61 and stepping down by 1, the text size stops at the first value whose
		// wrapped layout is no taller than the rectangle. The size stays set on the paint for
		// onDraw to reuse. The fitting here runs on fixed strings, not on the channel text drawn
		// later.
		float pleaTextSize = 61.f;
		boolean bDone;
		do {
			pleaTextSize -= 1.;
			mNormalTextPaint.setTextSize(pleaTextSize);
			pleaLayout = new StaticLayout(strPlease, mNormalTextPaint, (int) rcPlease.width(), Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, false);
			bDone = (pleaLayout.getHeight() > rcPlease.height());
		} while (bDone);

		RectF rcYesNo = getRectForView(15, 76, 284, 108);
		String strYesNo = "MAYBE!";
		StaticLayout yesNoLayout;
		float yesNoTextSize = 61.f;
		do {
			yesNoTextSize -= 1.;
			mLargeTextPaint.setTextSize(yesNoTextSize);
			yesNoLayout = new StaticLayout(strYesNo, mLargeTextPaint, (int) rcYesNo.width(), Layout.Alignment.ALIGN_CENTER, 1.f, 0.f, false);
			bDone = (yesNoLayout.getHeight() > rcYesNo.height());
		} while (bDone);

		// Same shrink-to-fit loop for the right-aligned hint text in the white paint.
		RectF rcToggle = getRectForView(71, 120, 418, 141);
		String strToggle = "Tap to toggle";
		StaticLayout toggleLayout;
		float toggleTextSize = 61.f;
		do {
			toggleTextSize -= 1.;
			mToggleTextPaint.setTextSize(toggleTextSize);
			toggleLayout = new StaticLayout(strToggle, mToggleTextPaint, (int) rcToggle.width(), Layout.Alignment.ALIGN_OPPOSITE, 1.f, 0.f, false);
			bDone = (toggleLayout.getHeight() > rcToggle.height());
		} while (bDone);
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		boolean bHitClose = false;
		
		// The close hit area spans design x 383 to the right edge and y 0 to 52, slightly larger
		// than the drawn button. If the bitmap is missing, both values stay zero and no touch
		// counts as close.
		int closeWidth = 0;
		int closeHeight = 0;
		if (mCloseButtonBitmap != null && !mCloseButtonBitmap.isRecycled()) {
			RectF rcClose = getRectForView(383, 0, 434, 52);
			closeWidth = (int) (mWidth - rcClose.left);
			closeHeight = (int) rcClose.bottom;
		}
		// With mWidth 868, rcClose.left is 766, so x of 766 or more and y below 105 hit close.
		if (x >= mWidth - closeWidth && y < closeHeight) {
			bHitClose = true;
		}

		// ACTION_DOWN only shows the pressed state; nothing is toggled or dismissed until the
		// finger lifts.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (bHitClose) {
				setCloseButtonState(true);
			}
		}

		// The decision is made on the up position alone, so lifting inside the close corner
		// dismisses even if the press began elsewhere.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setCloseButtonState(false);

			if (!bHitClose) {
				performClick();
			}
			else {
				// dismiss button!
				mDismissedByUser = true;
				dismiss();
			}
		}
		// Consuming every event keeps the gesture's later events, including ACTION_UP, coming to
		// this view.
		return true;
	}

	private void setCloseButtonState(boolean bCloseIsDown) {
		// Redraws only when the pressed state actually changes.
		if (mCloseButtonIsDown != bCloseIsDown) {
			mCloseButtonIsDown = bCloseIsDown;
			invalidate();
		}
	}

	public void dismiss() {
		// Guards against running the listener and registration twice.
		if (!mDismissed) {
			Log.d(TAG,  "dismiss");
			mDismissed = true;

			if (mListener != null) {
				mListener.onViewDismissed(mDismissedByUser);
			}
			if (mSettingChanged) {
				Log.d(TAG, "setting changed, commit new opt-in status");
				mSettingChanged = false;
				boolean bOptedIn = false;
				
				try {
					SharedPreferences sharedPrefs = mActivity.getSharedPreferences("com.sysafen.enhance.settings", Activity.MODE_PRIVATE);
					bOptedIn = sharedPrefs.getBoolean("adsorb_optin_pushnotif", false);
				}
				catch(Exception e) { }
				
				String market = Enhance.getAppMarket();
				// A null or "googleplay" market takes the GCM branch, "amazon" takes ADM, and any
				// other market leaves registration unchanged. The committed value is whatever is
				// stored at dismissal, read back from preferences.
				if (market != null && !market.equalsIgnoreCase("googleplay")) {
					if (market != null && market.equalsIgnoreCase("amazon")) { 
						// ADM
						if (bOptedIn) {
							Log.d(TAG, "commit setting -- opt user in of ADM notifications");
							FGLADMMessageHandler.register(mActivity);
						}
						else {
							Log.d(TAG, "commit setting -- opt user out of ADM notifications");
							FGLADMMessageHandler.unregister(mActivity);
						}
					}
					else {
						// NOOP
						Log.d(TAG, "ignoring setting change due to market: " + market);
					}
				}
				else {
					if (bOptedIn) {
						Log.d(TAG, "commit setting -- opt user in of GCM notifications");
						FGLPushClientRegister.register(mActivity, FGLPushManager.GCM_PUSH_PROJECT_ID);
					}
					else {
						Log.d(TAG, "commit setting -- opt user out of GCM notifications");
						FGLPushClientRegister.unregister(mActivity, FGLPushManager.GCM_PUSH_PROJECT_ID);
					}
				}
			}
		}
	}

	@Override
	public boolean performClick() {
		if (!mDismissed) {
			Log.d(TAG, "toggle opt-in");
			try {
				boolean bOptedIn = false;

				SharedPreferences sharedPrefs = mActivity.getSharedPreferences("com.sysafen.enhance.settings", Activity.MODE_PRIVATE);
				try {
					bOptedIn = sharedPrefs.getBoolean("adsorb_optin_pushnotif", false);
				}
				catch(Exception e) { }

				// Marks the choice for commit on dismiss; the stored flag itself is written
				// immediately.
				mSettingChanged = true;
				bOptedIn = !bOptedIn;
				sharedPrefs.edit().putBoolean("adsorb_optin_pushnotif", bOptedIn).commit();
				
				// Records that the user has answered at least once, regardless of the value
				// chosen.
				sharedPrefs.edit().putBoolean("adsorb_optin_checked", true).commit();
				// Redraws so the YES/NO text and the image follow the new value.
				invalidate();
			}
			catch (Exception e) {
				Log.d(TAG, "exception storing opt-in state: " + e.toString());
				e.printStackTrace();
			}
		}

		// The superclass call runs even after dismissal, when no toggle happens.
		return super.performClick();
	}

	// Maps coordinates in the 434-unit wide design space to view pixels
	private RectF getRectForView(float l, float t, float r, float b) {
		// Both axes scale by mWidth/434, so the 145-unit height follows from onMeasure's ratio.
		// Right and bottom are treated as inclusive: with mWidth 868, left 15 maps to 30 and right
		// 284 maps to floor(285*2-1) = 569.
		float newL = (float) Math.floor((mWidth * l) / 434.f);
		float newT = (float) Math.floor((mWidth * t) / 434.f);
		float newR = (float) Math.floor(((r + 1) * mWidth) / 434.f - 1);
		float newB = (float) Math.floor(((b + 1) * mWidth) / 434.f - 1);
		return new RectF(newL, newT, newR, newB);
	}

	@SuppressLint({ "DrawAllocation", "DefaultLocale" })
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn if the activity, any bitmap or either paint is missing, or if a bitmap
		// has been recycled.
		if (	mActivity != null &&
				mPopupBitmap != null && !mPopupBitmap.isRecycled() && 
				mHappyDragonBitmap != null && !mHappyDragonBitmap.isRecycled() && 
				mSadDragonBitmap != null && !mSadDragonBitmap.isRecycled() && 
				mCloseButtonBitmap != null && !mCloseButtonBitmap.isRecycled() &&
				mBackgroundPaint != null && 
				mImagePaint != null) {

			boolean bOptedIn = false;
			String channel = mChannel;
			try {
				SharedPreferences sharedPrefs = mActivity.getSharedPreferences("com.sysafen.enhance.settings", Activity.MODE_PRIVATE);
				bOptedIn = sharedPrefs.getBoolean("adsorb_optin_pushnotif", false);
			}
			catch (Exception e) { }

			canvas.drawPaint(mBackgroundPaint);
			RectF rcPopup = getRectForView(0, 9, 308, 145);
			canvas.drawBitmap(mPopupBitmap, null, rcPopup, mImagePaint);

			// Lowercases the channel and then capitalises its first character, so "PUZZLE" becomes
			// "Puzzle" and "hidden object" becomes "Hidden object".
			channel = channel.toLowerCase();
			channel = Character.toUpperCase(channel.charAt(0)) + channel.substring(1);
			// The metadata label is used as given, without the case change above.
			if (mLabel != null) { channel = mLabel; }
			
			RectF rcPlease = getRectForView(15, 31, 284, 72);
			String strPlease = "Receive notifications when we release new " + channel + " games?";
			StaticLayout pleaLayout = new StaticLayout(strPlease, mNormalTextPaint, (int) rcPlease.width(), Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, false);
			canvas.save();
			canvas.translate(rcPlease.left, rcPlease.top);
			pleaLayout.draw(canvas);	
			canvas.restore();

			RectF rcYesNo = getRectForView(15, 76, 284, 108);
			String strYesNo = bOptedIn ? "YES!" : "NO!";
			StaticLayout yesNoLayout = new StaticLayout(strYesNo, mLargeTextPaint, (int) rcYesNo.width(), Layout.Alignment.ALIGN_CENTER, 1.f, 0.f, false);
			canvas.save();
			canvas.translate(rcYesNo.left, rcYesNo.top);
			yesNoLayout.draw(canvas);	
			canvas.restore();
			
			RectF rcToggle = getRectForView(71, 120, 418, 141);
			String strToggle = "Tap to toggle";
			StaticLayout toggleLayout = new StaticLayout(strToggle, mToggleTextPaint, (int) rcToggle.width(), Layout.Alignment.ALIGN_OPPOSITE, 1.f, 0.f, false);
			canvas.save();
			canvas.translate(rcToggle.left, rcToggle.top);
			toggleLayout.draw(canvas);	
			canvas.restore();

			// Happy and sad images share one rectangle, so exactly one appears, chosen by the
			// stored flag.
			if (bOptedIn) {
				RectF rcYes = getRectForView(320, 4, 405, 121);
				canvas.drawBitmap(mHappyDragonBitmap, null, rcYes, mImagePaint);
			}
			else {
				RectF rcNo = getRectForView(320, 4, 405, 121);
				canvas.drawBitmap(mSadDragonBitmap, null, rcNo, mImagePaint);
			}

			// Drawn last so it sits above the popup and the image in the top-right corner.
			RectF rcClose = getRectForView(393, 0, 434, 42);
			canvas.drawBitmap(mCloseButtonBitmap, null, rcClose, mImagePaint);
		}
	}
}
