/*
 * Shows a full-screen animated offer panel: a loading picture with a spinner, then two boxes
 * lowered on ropes, then two fading-in option buttons, and reports whether the user chose the
 * in-app purchase, the video, or cancel. A single 60-second ValueAnimator started in the
 * constructor is the only clock, and both onDraw and onTouchEvent read its play time to decide
 * which stage to show or accept. onSizeChanged must run before anything appears: it loads the
 * orientation-specific bitmaps and computes the content rectangle and text sizes that the other
 * methods read. Every position is given in units of a 1312×749 landscape or 749×1312 portrait
 * reference and scaled to that rectangle. dismiss passes the result to the listener once, either
 * on a button release or when the animator ends, which counts as cancel.
 */
package com.sysafen.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Custom-drawn view whose state is split between fields set in onSizeChanged (layout, bitmaps,
 * text sizes) and fields changed by touches (pressed flags, result).
 */
public class RescueFromAdsBigView extends View {
	private static final String TAG = "FGLSDK::RescueFromAdsBigView";
	
    /**
     * RESULT_NONE means no choice has been made yet; dismiss only accepts a result while m_result
     * still holds it.
     */
    public static enum RescueFromAdsBigViewResult
    {
    	RESULT_NONE,
    	RESULT_INAPP,
    	RESULT_WATCH_VIDEO,
    	RESULT_CANCEL,
    }
    
	/**
	 * Called from dismiss, and only for the first result that dismiss accepts.
	 */
	public interface RescueFromAdsBigViewListener
	{
		public void onDismissed(RescueFromAdsBigViewResult result);
	}
	
	/**
	 * Stage lengths, summed into boundaries: loading ends at 2000 ms, wait box in by 2500, paused
	 * until 3500, expanded by 4000, go-ad-free box in by 4500, paused until 5500, expanded by
	 * 6000, buttons fully opaque at 6250.
	 */
	private static final long LOADING_MILLIS = 2000L;
	private static final long GOADFREE_BUTTONS_APPEAR_MILLIS = 250L;
	private static final long GOADFREE_APPEAR_MILLIS = 500L;
	private static final long GOADFREE_PAUSE_MILLIS = 1000L;
	private static final long GOADFREE_EXPAND_MILLIS = 500L;
	private static final long WAIT_APPEAR_MILLIS = 500L;
	private static final long WAIT_PAUSE_MILLIS = 1000L;
	private static final long WAIT_EXPAND_MILLIS = 500L;
	private static final long WAIT_POSTPAUSE_MILLIS = 0L;

	/**
	 * Drawn on the purchase button; its text size is fitted to the sample "$99", so a cost no
	 * taller than that stays inside the fitted height.
	 */
	private static final String INAPP_COST = "$5";

	private RescueFromAdsBigViewListener m_listener;
	/**
	 * Drawn into the second button's label as "<n> HOURS" above "AD-FREE".
	 */
	private int m_nSuspensionHours;
	
	private Paint m_paint;
	private Paint m_buttonNormalPaint;
	private Paint m_buttonClickPaint;
	/**
	 * Shared by the background, the translucent overlay and the ropes, and its color and alpha are
	 * changed during each onDraw, so every use sets its own color first.
	 */
	private Paint m_blanketPaint;
	/**
	 * The loading, wait and go-ad-free bitmaps depend on orientation and are reloaded in
	 * onSizeChanged, while the spinner and button bitmaps are loaded once in the constructor;
	 * onDraw draws nothing while any of the five is null or recycled.
	 */
	private Bitmap m_bmLoadingVideo;
	private Bitmap m_bmSpinner;
	private Bitmap m_bmWaitBox;
	private Bitmap m_bmGoAdFreeBox;
	private Bitmap m_bmAcceptButton;
	
	private int m_viewWidth;
	private int m_viewHeight;
	/**
	 * True when the view is wider than tall; it selects both the bitmap set and the reference
	 * units used by every coordinate.
	 */
	private boolean m_isLandscape;
	/**
	 * Centered content rectangle with a 1310:747 (landscape) or 747:1310 (portrait) aspect; all
	 * positions are scaled against it.
	 */
	private int m_contentX;
	private int m_contentY;
	private int m_contentWidth;
	private int m_contentHeight;
	private int m_cornerRadius;
	
	private Typeface m_boldFont;
	private TextPaint m_inAppCostTextPaint;
	private TextPaint m_watchVideoCostTextPaint;
	private TextPaint m_smallBenefitTextPaint;
	
	/**
	 * Its animated float values are never read; only its play time is used, as the timeline clock.
	 */
	private ValueAnimator m_viewAnimator;
	/**
	 * Set on ACTION_DOWN inside a button's hit area and cleared on every ACTION_UP; onDraw uses
	 * them to pick the highlighted paint.
	 */
	private boolean m_inAppButtonDown;
	private boolean m_watchVideoButtonDown;
	private boolean m_noThanksButtonDown;
	
	private RescueFromAdsBigViewResult m_result = RescueFromAdsBigViewResult.RESULT_NONE;
	
	@SuppressLint("NewApi")
    public RescueFromAdsBigView(Context context, int nSuspensionHours, final RescueFromAdsBigViewListener listener)
    {
        super(context);
        
        m_nSuspensionHours = nSuspensionHours;
        m_listener = listener;
        
        m_blanketPaint = new Paint();
        m_blanketPaint.setColor(0xFF151515);
        m_blanketPaint.setAntiAlias(true);
        m_blanketPaint.setFilterBitmap(true);
        
        m_paint = new Paint();
        m_paint.setColor(0xFFFFFFFF);
        m_paint.setAntiAlias(true);
        m_paint.setFilterBitmap(true);

        m_buttonNormalPaint = new Paint();
        // 0xFFFFFF has zero alpha, so setAlpha(255) is what makes this paint opaque; onDraw later
        // overwrites the alpha while the buttons fade in.
        m_buttonNormalPaint.setColor(0xFFFFFF);
        m_buttonNormalPaint.setAlpha(255);
        m_buttonNormalPaint.setAntiAlias(true);
        m_buttonNormalPaint.setFilterBitmap(true);

        m_buttonClickPaint = new Paint();
        m_buttonClickPaint.setColor(0xFFFFFFFF);
        // The filter multiplies by white (no change) and then adds 0x88 to each channel, so a
        // pressed button is drawn lighter than a normal one.
        m_buttonClickPaint.setColorFilter(new LightingColorFilter(0xffffffff, 0xff888888));
        m_buttonClickPaint.setAntiAlias(true);
        m_buttonClickPaint.setFilterBitmap(true);
        
    	// One bold default typeface is shared by all three text paints; their sizes are set later
    	// in onSizeChanged.
    	m_boldFont = Typeface.defaultFromStyle(Typeface.BOLD);
        m_inAppCostTextPaint = new TextPaint();
        m_inAppCostTextPaint.setColor(0xff000000);
        m_inAppCostTextPaint.setAntiAlias(true);
        m_inAppCostTextPaint.setTypeface(m_boldFont);
        m_watchVideoCostTextPaint = new TextPaint();
        m_watchVideoCostTextPaint.setColor(0xff000000);
        m_watchVideoCostTextPaint.setAntiAlias(true);
        m_watchVideoCostTextPaint.setTypeface(m_boldFont);
        m_smallBenefitTextPaint = new TextPaint();
        m_smallBenefitTextPaint.setColor(0xff000000);
        m_smallBenefitTextPaint.setAntiAlias(true);
        m_smallBenefitTextPaint.setTypeface(m_boldFont);

        // The spinner and button bitmaps are the same in both orientations, so they are decoded
        // once here; the other three wait for onSizeChanged.
        m_bmSpinner = BitmapFactory.decodeResource(getResources(),
        			R.drawable.bigrescue_spinner);

        m_bmAcceptButton = BitmapFactory.decodeResource(getResources(),
    			R.drawable.bigrescue_accept_button);
        
        m_viewAnimator = new ValueAnimator();
        // Sixty seconds is the whole lifetime of the offer; each frame invalidates the view so
        // that onDraw reruns against the new play time.
        m_viewAnimator.setDuration(60000L);
        m_viewAnimator.setFloatValues(0.0f, 1.0f, 0.0f);
        m_viewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RescueFromAdsBigView.this.invalidate();
			}
        	
        });
        	
        m_viewAnimator.addListener(new AnimatorListenerAdapter() {
        	@Override
            public void onAnimationEnd(Animator animation) {
        		RescueFromAdsBigView.this.invalidate();
        		// When the 60 s run out without a choice, the view reports CANCEL; if the user
        		// already chose, dismiss ignores this call.
        		dismiss(RescueFromAdsBigViewResult.RESULT_CANCEL);
            }
        });
        
        m_viewAnimator.setTarget(this);
        // The clock starts at construction, before the view has a size, so the loading stage may
        // already be under way when the first frame is drawn.
        m_viewAnimator.start();

        // A separate view animation gives the entry effect: a linear fade from 0 to 1 alpha
        // together with an accelerating zoom from 3× down to 1× about the center, both over 1 s.
        // fillAfter keeps the final state, and the effect overlaps the first second of the 2000 ms
        // loading stage.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(1000L);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setFillAfter(true);

        ScaleAnimation scaleAnim = new ScaleAnimation(3.0f, 1.0f, 3.0f, 1.0f,
        		Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(1000L);
        scaleAnim.setInterpolator(new AccelerateInterpolator());
        scaleAnim.setFillAfter(true);
        
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(alphaAnim);
        animSet.addAnimation(scaleAnim);
        
    	this.startAnimation(animSet);
	}
    
	@Override
	public void finalize()
	{
		if(m_bmGoAdFreeBox != null)
		{
			m_bmGoAdFreeBox.recycle();
			m_bmGoAdFreeBox = null;
		}
		m_bmGoAdFreeBox = null;
		
		if(m_bmWaitBox != null)
		{
			m_bmWaitBox.recycle();
			m_bmWaitBox = null;
		}
		m_bmWaitBox = null;

		if(m_bmAcceptButton != null)
		{
			m_bmAcceptButton.recycle();
			m_bmAcceptButton = null;
		}
		m_bmAcceptButton = null;

		if(m_bmSpinner != null)
		{
			m_bmSpinner.recycle();
			m_bmSpinner = null;
		}
		m_bmSpinner = null;

		if(m_bmLoadingVideo != null)
		{
			m_bmLoadingVideo.recycle();
			m_bmLoadingVideo = null;
		}
		m_bmLoadingVideo = null;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Runs on every size change: it may reload bitmaps, and it always recomputes the content
		// rectangle, corner radius and text sizes.
		Log.d(TAG, "onSizeChanged: view is " + w + " x " + h);
		
		m_viewWidth = w;
		m_viewHeight = h;

		boolean isLandscape = w > h;
		// m_isLandscape starts false, so without the null check a first size in portrait would
		// never load any bitmaps. After that the bitmaps are reloaded only when the orientation
		// flips.
		if(isLandscape != m_isLandscape || m_bmWaitBox == null)
		{
			m_isLandscape = isLandscape;

			// The old bitmaps are recycled before the new ones are decoded, so both sets are never
			// held at once.
			if(m_bmGoAdFreeBox != null)
			{
				m_bmGoAdFreeBox.recycle();
				m_bmGoAdFreeBox = null;
			}
			m_bmGoAdFreeBox = null;
			
			if(m_bmWaitBox != null)
			{
				m_bmWaitBox.recycle();
				m_bmWaitBox = null;
			}
			m_bmWaitBox = null;

			if(m_bmLoadingVideo != null)
			{
				m_bmLoadingVideo.recycle();
				m_bmLoadingVideo = null;
			}
			m_bmLoadingVideo = null;

			if(m_isLandscape)
			{
				Log.d(TAG, "switch to landscape layout");
				
		        m_bmLoadingVideo = BitmapFactory.decodeResource(getResources(),
	        			R.drawable.bigrescue_landscape_1);
	        	m_bmWaitBox = BitmapFactory.decodeResource(getResources(),
	        			R.drawable.bigrescue_landscape_2);
	        	m_bmGoAdFreeBox = BitmapFactory.decodeResource(getResources(),
	        			R.drawable.bigrescue_landscape_3);
			}
			else
			{
				Log.d(TAG, "switch to portrait layout");

		        m_bmLoadingVideo = BitmapFactory.decodeResource(getResources(),
	        			R.drawable.bigrescue_portrait_1);
	        	m_bmWaitBox = BitmapFactory.decodeResource(getResources(),
	        			R.drawable.bigrescue_portrait_2);
	        	m_bmGoAdFreeBox = BitmapFactory.decodeResource(getResources(),
	        			R.drawable.bigrescue_portrait_3);
			}
		}
		
		// Margin of 60/1024 of the shorter side. For example, a 1920×1080 view gives 1080*60/1024
		// = 63, leaving 1857×1017 for the content.
		int contentScalar = Math.min(m_viewWidth, m_viewHeight) * 60 / 1024;
		
		int viewHeight = h - contentScalar;
		int viewWidth = w - contentScalar;
		// Landscape fits the width first and shrinks to the height if needed. For 1857×1017:
		// height = 1857*747/1310 = 1058, which exceeds 1017, so width = 1857*1017/1058 = 1785 and
		// height = 1017.
		if(m_isLandscape)
		{
			m_contentWidth = viewWidth;
			m_contentHeight = viewWidth * 747 / 1310;
			if(m_contentHeight > 0 && m_contentHeight > viewHeight)
			{
				m_contentWidth = m_contentWidth * viewHeight / m_contentHeight;
				m_contentHeight = viewHeight;
			}
		}
		else
		{
			// Portrait fits the height first and shrinks to the width if needed, mirroring the
			// landscape case with the axes swapped.
			m_contentHeight = viewHeight;
			m_contentWidth = viewHeight * 747 / 1310;
			if(m_contentWidth > 0 && m_contentWidth > viewWidth)
			{
				m_contentHeight = m_contentHeight * viewWidth / m_contentWidth;
				m_contentWidth = viewWidth;
			}
		}
		// Centers the rectangle in the full view; in the example above this gives x =
		// (1920-1785)/2 = 67 and y = (1080-1017)/2 = 31. The clamps keep the origin on-screen.
		m_contentX = (m_viewWidth - m_contentWidth) / 2;
		if(m_contentX < 0)
		{
			m_contentX = 0;
		}
		m_contentY = (m_viewHeight - m_contentHeight) / 2;
		if(m_contentY < 0)
		{
			m_contentY = 0;
		}
		Log.d(TAG, "content at " + m_contentX + ", " + m_contentY + " size " + m_contentWidth + " x " + m_contentHeight);
		
		// A 1080-pixel shorter side gives a radius of 10. The same value also insets the
		// background rectangle in onDraw.
		m_cornerRadius = Math.min(m_viewWidth, m_viewHeight) * 10 / 1024;
		Log.d(TAG, "corner radius: " + m_cornerRadius);
		
		if(m_isLandscape)
		{
			// The price text may be at most 110/749 of the content height, for example
			// 1017*110/749 = 149 pixels.
			int nMaxTextHeight = m_contentHeight * 110 / 749;
			float textSize = 130.0f;
			// Tries sizes from 129 downward in 1-point steps, laying out the sample text at
			// 134/1312 of the content width, and keeps the first size whose layout height fits.
			do
			{
				textSize -= 1.0f;
				m_inAppCostTextPaint.setTextSize(textSize);
				StaticLayout layout = new StaticLayout("$99", m_inAppCostTextPaint, m_contentWidth * 134 / 1312,
						Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
				if(layout.getHeight() <= nMaxTextHeight)
				{
					break;
				}
			} while(true);

			nMaxTextHeight = m_contentHeight * 110 / 749;
			// textSize is not reset here, so the search continues from the price text's size and
			// the video label always ends at least one point smaller than the price.
			do
			{
				textSize -= 1.0f;
				m_watchVideoCostTextPaint.setTextSize(textSize);
				StaticLayout layout = new StaticLayout("WATCH\nVIDEO", m_watchVideoCostTextPaint, m_contentWidth * 134 / 1312,
						Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
				if(layout.getHeight() <= nMaxTextHeight)
				{
					break;
				}
			} while(true);
			
			// The benefit text restarts at 130 with a lower limit of 90/749 of the content height.
			textSize = 130.0f;
			nMaxTextHeight = m_contentHeight * 90 / 749;
			do
			{
				textSize -= 1.0f;
				m_smallBenefitTextPaint.setTextSize(textSize);
				StaticLayout layout = new StaticLayout("88 HOURS\nAD-FREE", m_smallBenefitTextPaint, m_contentWidth * 134 / 1312,
						Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
				if(layout.getHeight() <= nMaxTextHeight)
				{
					break;
				}
			} while(true);
		}
		else
		{
			// Portrait repeats the same three searches, with heights scaled by 1312 and widths by
			// 749.
			int nMaxTextHeight = m_contentHeight * 110 / 1312;
			float textSize = 130.0f;
			do
			{
				textSize -= 1.0f;
				m_inAppCostTextPaint.setTextSize(textSize);
				StaticLayout layout = new StaticLayout("$99", m_inAppCostTextPaint, m_contentWidth * 134 / 749,
						Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
				if(layout.getHeight() <= nMaxTextHeight)
				{
					break;
				}
			} while(true);

			nMaxTextHeight = m_contentHeight * 110 / 1312;
			do
			{
				textSize -= 1.0f;
				m_watchVideoCostTextPaint.setTextSize(textSize);
				StaticLayout layout = new StaticLayout("WATCH\nVIDEO", m_watchVideoCostTextPaint, m_contentWidth * 134 / 749,
						Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
				if(layout.getHeight() <= nMaxTextHeight)
				{
					break;
				}
			} while(true);
			
			textSize = 130.0f;
			nMaxTextHeight = m_contentHeight * 90 / 1312;
			do
			{
				textSize -= 1.0f;
				m_smallBenefitTextPaint.setTextSize(textSize);
				StaticLayout layout = new StaticLayout("NO ADS\nFOREVER", m_smallBenefitTextPaint, m_contentWidth * 134 / 749,
						Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
				if(layout.getHeight() <= nMaxTextHeight)
				{
					break;
				}
			} while(true);
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent event)
	{
		// When the animator has stopped, its full duration stands in for the play time, so all
		// stages count as finished.
		long nAnimTime = 0L;
		if(m_viewAnimator.isRunning())
		{
			nAnimTime = m_viewAnimator.getCurrentPlayTime();
		}
		else
		{
			nAnimTime = m_viewAnimator.getDuration();
		}
		// ignore touches until the buttons have fully appeared
		if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS +
		               GOADFREE_APPEAR_MILLIS +
		               GOADFREE_PAUSE_MILLIS +
		               GOADFREE_EXPAND_MILLIS +
		               GOADFREE_BUTTONS_APPEAR_MILLIS)
		{
			// Touches before 6250 ms, when the buttons become fully opaque, are consumed without
			// recording anything.
			return true;
		}
		
		int inAppButtonX;
		int inAppButtonY;
		int inAppButtonWidth;
		int inAppButtonHeight;

		int watchVideoButtonX;
		int watchVideoButtonY;
		int watchVideoButtonWidth;
		int watchVideoButtonHeight;
		
		int noThanksButtonX;
		int noThanksButtonY;
		int noThanksButtonWidth;
		int noThanksButtonHeight;

		if(m_isLandscape)
		{
			// These rectangles match the final drawn buttons: the box rests at 801,110 and the
			// buttons sit 47,150 and 47,290 inside it, giving 848,260 and 848,400. The no-thanks
			// rectangle has no matching draw call in onDraw.
			inAppButtonX = m_contentX + m_contentWidth * 848 / 1312;
			inAppButtonY = m_contentY + m_contentHeight * 260 / 749;
			inAppButtonWidth = m_contentWidth * 331 / 1312;
			inAppButtonHeight = m_contentHeight * 127 / 749;
			
			watchVideoButtonX = m_contentX + m_contentWidth * 848 / 1312;
			watchVideoButtonY = m_contentY + m_contentHeight * 400 / 749;
			watchVideoButtonWidth = m_contentWidth * 331 / 1312;
			watchVideoButtonHeight = m_contentHeight * 127 / 749;
			
			noThanksButtonX = m_contentX + m_contentWidth * 869 / 1312;
			noThanksButtonY = m_contentY + m_contentHeight * 551 / 749;
			noThanksButtonWidth = m_contentWidth * 298 / 1312;
			noThanksButtonHeight = m_contentHeight * 62 / 749;
		}
		else
		{
			// Portrait uses the same offsets against the box's resting point 139,641, which gives
			// 186,791 and 186,931.
			inAppButtonX = m_contentX + m_contentWidth * 186 / 749;
			inAppButtonY = m_contentY + m_contentHeight * 791 / 1312;
			inAppButtonWidth = m_contentWidth * 331 / 749;
			inAppButtonHeight = m_contentHeight * 127 / 1312;

			watchVideoButtonX = m_contentX + m_contentWidth * 186 / 749;
			watchVideoButtonY = m_contentY + m_contentHeight * 931 / 1312;
			watchVideoButtonWidth = m_contentWidth * 331 / 749;
			watchVideoButtonHeight = m_contentHeight * 127 / 1312;
			
			noThanksButtonX = m_contentX + m_contentWidth * 207 / 749;
			noThanksButtonY = m_contentY + m_contentHeight * 1080 / 1312;
			noThanksButtonWidth = m_contentWidth * 298 / 749;
			noThanksButtonHeight = m_contentHeight * 62 / 1312;
		}

		float touchX = event.getX();
		float touchY = event.getY();
		// Each hit area extends 10 pixels beyond its rectangle. The checks run in order, so a
		// touch in an overlapping margin goes to the earlier button.
		final int nTouchIgnoreBorder = 10;
		if(touchX >= inAppButtonX - nTouchIgnoreBorder &&
		   touchY >= inAppButtonY - nTouchIgnoreBorder &&
		   touchX < inAppButtonX + inAppButtonWidth + nTouchIgnoreBorder &&
		   touchY < inAppButtonY + inAppButtonHeight + nTouchIgnoreBorder)
		{
			// Only ACTION_DOWN marks a button; a move or release inside it sets nothing.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				m_inAppButtonDown = true;
			}
		}
		else if(touchX >= watchVideoButtonX - nTouchIgnoreBorder &&
		   touchY >= watchVideoButtonY - nTouchIgnoreBorder &&
		   touchX < watchVideoButtonX + watchVideoButtonWidth + nTouchIgnoreBorder &&
		   touchY < watchVideoButtonY + watchVideoButtonHeight + nTouchIgnoreBorder)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				m_watchVideoButtonDown = true;
			}
		}
		else if(touchX >= noThanksButtonX - nTouchIgnoreBorder &&
		   touchY >= noThanksButtonY - nTouchIgnoreBorder &&
		   touchX < noThanksButtonX + noThanksButtonWidth + nTouchIgnoreBorder &&
		   touchY < noThanksButtonY + noThanksButtonHeight + nTouchIgnoreBorder)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				m_noThanksButtonDown = true;
			}
		}
		
		// The release point does not matter: a button pressed down and released elsewhere is still
		// chosen. If several flags are set, the later checks win, so cancel overrides video, which
		// overrides in-app.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			RescueFromAdsBigViewResult result = RescueFromAdsBigViewResult.RESULT_NONE;
			if(m_inAppButtonDown)
			{
				result = RescueFromAdsBigViewResult.RESULT_INAPP;
			}
			if(m_watchVideoButtonDown)
			{
				result = RescueFromAdsBigViewResult.RESULT_WATCH_VIDEO;
			}
			if(m_noThanksButtonDown)
			{
				result = RescueFromAdsBigViewResult.RESULT_CANCEL;
			}
			// The flags are cleared before dismiss, so the next frame draws the buttons unpressed.
			m_noThanksButtonDown = false;
			m_inAppButtonDown = false;
			m_watchVideoButtonDown = false;
			// Every release after the threshold goes through performClick, whether or not a button
			// was hit.
			performClick();
			if(result != RescueFromAdsBigViewResult.RESULT_NONE)
			{
				dismiss(result);
			}
		}

		return true;
	}
	
	@Override
	public boolean performClick()
	{
		// Logs the click and then delegates, so click listeners and accessibility see the release.
		Log.d(TAG, "performClick");
		return super.performClick();
	}

	public void dismiss(RescueFromAdsBigViewResult result)
	{
		// Only the first call while no result is stored reaches the listener; later calls,
		// including the animator's timeout, do nothing. Passing RESULT_NONE stores nothing, so the
		// view stays open.
		if(m_result == RescueFromAdsBigViewResult.RESULT_NONE)
		{
	    	m_result = result;
			m_listener.onDismissed(m_result);
		}
	}

	@SuppressLint({ "DrawAllocation", "NewApi" })
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Nothing is drawn until onSizeChanged has loaded the bitmaps, or after finalize has
		// recycled them.
		if(m_bmLoadingVideo == null || m_bmLoadingVideo.isRecycled() ||
		   m_bmSpinner == null || m_bmSpinner.isRecycled() ||
		   m_bmWaitBox == null || m_bmWaitBox.isRecycled() ||
		   m_bmGoAdFreeBox == null || m_bmGoAdFreeBox.isRecycled() ||
		   m_bmAcceptButton == null || m_bmAcceptButton.isRecycled())
		{
			return;
		}

		long nAnimTime = 0L;
		// Uses the same clock rule as onTouchEvent, so the drawn stage and the accepted touches
		// stay in step.
		if(m_viewAnimator.isRunning())
		{
			nAnimTime = m_viewAnimator.getCurrentPlayTime();
		}
		else
		{
			nAnimTime = m_viewAnimator.getDuration();
		}

		// The color is reset to opaque each frame because the previous frame left this paint
		// translucent or in the rope color.
		m_blanketPaint.setColor(0xff151515);
		canvas.drawRoundRect(new RectF(m_cornerRadius, m_cornerRadius, m_viewWidth - m_cornerRadius, m_viewHeight - m_cornerRadius), m_cornerRadius, m_cornerRadius, m_blanketPaint);

		if(m_isLandscape)
		{
			// loading video
			int x = m_contentX + m_contentWidth * 300 / 1312;
			int y = m_contentY + m_contentHeight * 131 / 749;
			int nWidth = m_contentWidth * 632 / 1312;
			int nHeight = m_contentHeight * 416 / 749;
			// The loading picture occupies 632×416 units at 300,131 and stays underneath for the
			// whole timeline.
			canvas.drawBitmap(m_bmLoadingVideo, null, new RectF(x, y, x + nWidth, y + nHeight), m_paint);
			
			// spinner
			x = m_contentX + m_contentWidth * 624 / 1312;
			y = m_contentY + m_contentHeight * 339 / 749;
			nWidth = m_contentWidth * 200 / 1312;
			nHeight = m_contentHeight * 200 / 749;
			// The spinner is drawn centered on its anchor and turns once per second; at 1250 ms it
			// is rotated (250*360)/1000 = 90 degrees.
			canvas.save();
			canvas.translate(x, y);
			canvas.rotate(((nAnimTime % 1000L) * 360L) / 1000L);
			canvas.drawBitmap(m_bmSpinner, null, new RectF(-nWidth/2, -nHeight/2, nWidth/2, nHeight/2), m_paint);
			canvas.restore();
			
			// Until 2000 ms only the picture and the spinner are shown.
			if(nAnimTime < LOADING_MILLIS)
			{
				// still loading
				return;
			}
			
			// dark blanket over video, with rescue box inside
			int nBlanketAlpha = 160;
			// The overlay alpha ramps from 0 to 160 over 500 ms; at 2250 ms it is 160*250/500 =
			// 80.
			if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS)
			{
				nBlanketAlpha = (int)(160L * (nAnimTime - LOADING_MILLIS) / WAIT_APPEAR_MILLIS);
			}
			// setColor gives zero alpha and setAlpha then replaces only the alpha, keeping the
			// dark RGB.
			m_blanketPaint.setColor(0x00151515);
			m_blanketPaint.setAlpha(nBlanketAlpha);
			canvas.drawRoundRect(new RectF(m_cornerRadius, m_cornerRadius, m_viewWidth - m_cornerRadius, m_viewHeight - m_cornerRadius), m_cornerRadius, m_cornerRadius, m_blanketPaint);

			// wait animation
			// source rect: 948 x (218~492), placed at offset 156, 93
			int wait_x = m_contentX + m_contentWidth * 156 / 1312;
			// The source crop shows the top wait_h rows of the bitmap: 218 through the pause, then
			// growing by 274 to 492 over 500 ms. At 3750 ms it is 218 + 274*250/500 = 355.
			int wait_y = m_contentY + m_contentHeight * 93 / 749;
			int wait_h = 218;
			if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS)
			{
				// pausing
				wait_h = 218;
			}
			else if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS)
			{
				// expanding
				long nExpandTime = nAnimTime - (LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS);
				wait_h = 218;
				wait_h += (int)(274L * nExpandTime / WAIT_EXPAND_MILLIS);
			}
			else
			{
				// done expanding, to 492
				wait_h = 492;
			}
			int wait_w = 948;
			nWidth = m_contentWidth * wait_w / 1312;
			nHeight = m_contentHeight * wait_h / 749;
			// The box shifts down by half of the hidden rows so it grows about a fixed middle; at
			// 355 rows the shift is (492-355)/2 = 68 units.
			wait_y += ((492 - wait_h) / 2) * m_contentHeight / 749;
			// While sliding in, y runs linearly from -nHeight (fully above the view) at 2000 ms to
			// the target at 2500 ms.
			if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS)
			{
				// appear from top
				wait_y = (int)(-nHeight + (wait_y + nHeight) * (nAnimTime - LOADING_MILLIS) / WAIT_APPEAR_MILLIS);
			}
			// From 5500 ms the box slides off the top within 500 ms and is then parked at -100000,
			// well out of view.
			if(nAnimTime >= LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS)
			{
				long nDisappearTime = nAnimTime - (LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS);
				if(nDisappearTime < WAIT_APPEAR_MILLIS)
				{
					// disappear off top
					wait_y = (int)(wait_y - (wait_y + nHeight) * nDisappearTime / WAIT_APPEAR_MILLIS);
				}
				else
				{
					// out of view
					wait_y = -100000;
				}
			}
			canvas.drawBitmap(m_bmWaitBox,
					new Rect(0, 0, 948, wait_h),
					new RectF(wait_x, wait_y, wait_x + nWidth, wait_y + nHeight),
					m_paint);

			// wait rope
			// .. at x 615 to y 8
			int ropeend_x = m_contentX + m_contentWidth * 615 / 1312;
			// The rope runs from the top edge down to 8 units below the box's top and follows
			// wait_y, so it rises with the box; it is never thinner than 2 pixels.
			int ropeend_y = wait_y + m_contentHeight * 8 / 749;
			int rope_width = m_contentWidth * 4 / 1312;
			if(rope_width < 2) rope_width = 2;
			m_blanketPaint.setColor(0xffdcdcdc);
			canvas.drawRoundRect(new RectF(ropeend_x - rope_width/2, 0L, ropeend_x + rope_width / 2, ropeend_y),
							rope_width/2, rope_width/2, m_blanketPaint);
			
			if(nAnimTime >= LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS)
			{
				// go ad-free animation
				// source rect: 424 x (156~531), placed at offset 801, 479
				int goadfree_x = m_contentX + m_contentWidth * 801 / 1312;
				// The go-ad-free box is drawn from 4000 ms. Between 5500 and 6000 ms it rises by
				// up to 369 units, then rests at 110 = 479 − 369. The unit offset is computed
				// before scaling.
				int goadfree_y = m_contentY + m_contentHeight * 479 / 749;
				if(nAnimTime >= LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS)
				{
					if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS + GOADFREE_EXPAND_MILLIS)
					{
						// moving up while expanding
						long nExpandTime = nAnimTime - (LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS);
						goadfree_y += (int)(-369L * nExpandTime / GOADFREE_EXPAND_MILLIS) * m_contentHeight / 749;
					}
					else
					{
						// final position
						goadfree_y = m_contentY + m_contentHeight * 110 / 749;
					}
				}
				// The crop height grows from 156 to 531 by 375 rows over 500 ms; at 5750 ms it is
				// 156 + 187 = 343.
				int goadfree_h = 156;
				if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS)
				{
					// pausing
					goadfree_h = 156;
				}
				else if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS + GOADFREE_EXPAND_MILLIS)
				{
					// expanding
					long nExpandTime = nAnimTime - (LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS);
					goadfree_h = 156;
					goadfree_h += (int)(375L * nExpandTime / GOADFREE_EXPAND_MILLIS);
				}
				else
				{
					// done expanding, to 531
					goadfree_h = 531;
				}
				int goadfree_w = 424;
				int goadfree_width = m_contentWidth * goadfree_w / 1312;
				int goadfree_height = m_contentHeight * goadfree_h / 749;
				if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS)
				{
					// above view
					goadfree_y = -goadfree_height;
				}
				else if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS)
				{
					// appear from top
					long nAppearTime = nAnimTime - (LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS);
					// Between 4000 and 4500 ms the box slides down from above toward its base
					// position.
					goadfree_y = (int)(-nHeight + (goadfree_y + nHeight) * nAppearTime / GOADFREE_APPEAR_MILLIS);
				}

				canvas.drawBitmap(m_bmGoAdFreeBox,
						new Rect(0, 0, 424, goadfree_h),
						new RectF(goadfree_x, goadfree_y, goadfree_x + goadfree_width, goadfree_y + goadfree_height),
						m_paint);

				// show buttons
				int nButtonAlpha = 0;
				// The buttons stay invisible until 6000 ms and reach full alpha at 6250 ms, the
				// moment touches start being accepted; at 6125 ms the alpha is 255*125/250 = 127.
				if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS + GOADFREE_EXPAND_MILLIS)
				{
					nButtonAlpha = 0;
				}
				else if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS + GOADFREE_EXPAND_MILLIS + GOADFREE_BUTTONS_APPEAR_MILLIS)
				{
					long nButtonsAppear = nAnimTime - (LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS + GOADFREE_EXPAND_MILLIS);
					nButtonAlpha = (int)(255L * nButtonsAppear / GOADFREE_BUTTONS_APPEAR_MILLIS);
				}
				else
				{
					nButtonAlpha = 255;
				}
				if(nButtonAlpha > 0)
				{
					// Both paints get the alpha, so a pressed button fades the same way as an
					// unpressed one.
					m_buttonNormalPaint.setAlpha(nButtonAlpha);
					m_buttonClickPaint.setAlpha(nButtonAlpha);

					int nOptionButtonWidth = m_contentWidth * 331 / 1312;
					int nOptionButtonHeight = m_contentHeight * 127 / 749;

					// in app purchase button
					x = goadfree_x + m_contentWidth * 47 / 1312;
					// The purchase button sits 47,150 units inside the box. Its price is laid out
					// at 62,165 with a 164-unit width, and the benefit text sits 155 units right
					// and 10 units down from the price.
					y = goadfree_y + m_contentHeight * 150 / 749;
					
					canvas.drawBitmap(m_bmAcceptButton,
							null,
							new RectF(x, y, x + nOptionButtonWidth, y + nOptionButtonHeight),
							m_inAppButtonDown ? m_buttonClickPaint : m_buttonNormalPaint);
					
					int cost_x = goadfree_x + m_contentWidth * 62 / 1312;
					int cost_y = goadfree_y + m_contentHeight * 165 / 749;
					int cost_w = m_contentWidth * 164 / 1312;
					// The layouts are rebuilt every frame and reuse the text sizes fitted in
					// onSizeChanged.
					StaticLayout inAppCostLayout = new StaticLayout(INAPP_COST,
							m_inAppCostTextPaint, cost_w,
							Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(cost_x, cost_y);
					inAppCostLayout.draw(canvas);
					canvas.restore();
					
					StaticLayout infoLayout = new StaticLayout("NO ADS\nFOREVER",
							m_smallBenefitTextPaint, cost_w,
							Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(cost_x + m_contentWidth*155/1312, cost_y + m_contentHeight*10/749);
					infoLayout.draw(canvas);
					canvas.restore();
					
					// watch video button
					x = goadfree_x + m_contentWidth * 47 / 1312;
					// The video button repeats the purchase button's layout 140 units lower.
					y = goadfree_y + m_contentHeight * 290 / 749;

					canvas.drawBitmap(m_bmAcceptButton,
							null,
							new RectF(x, y, x + nOptionButtonWidth, y + nOptionButtonHeight),
							m_watchVideoButtonDown ? m_buttonClickPaint : m_buttonNormalPaint);
					
					cost_x = goadfree_x + m_contentWidth * 62 / 1312;
					cost_y = goadfree_y + m_contentHeight * 305 / 749;
					cost_w = m_contentWidth * 164 / 1312;
					StaticLayout watchVideoCostLayout = new StaticLayout("WATCH\nVIDEO",
							m_watchVideoCostTextPaint, cost_w,
							Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(cost_x, cost_y);
					watchVideoCostLayout.draw(canvas);
					canvas.restore();
					
					// The label text comes from the suspension hours passed to the constructor.
					infoLayout = new StaticLayout(m_nSuspensionHours + " HOURS\nAD-FREE",
							m_smallBenefitTextPaint, cost_w,
							Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(cost_x + m_contentWidth*155/1312, cost_y + m_contentHeight*10/749);
					infoLayout.draw(canvas);
					canvas.restore();
				}
				
				// rope
				// .. at x 1017 to y 6
				ropeend_x = m_contentX + m_contentWidth * 1017 / 1312;
				// The rope hangs from the top edge to 6 units below the box's top at x 1017, so it
				// follows the box as it rises.
				ropeend_y = goadfree_y + m_contentHeight * 6 / 749;
				rope_width = m_contentWidth * 4 / 1312;
				if(rope_width < 2) rope_width = 2;
				m_blanketPaint.setColor(0xffdcdcdc);
				canvas.drawRoundRect(new RectF(ropeend_x - rope_width/2, 0L, ropeend_x + rope_width / 2, ropeend_y),
								rope_width/2, rope_width/2,
								m_blanketPaint);
			}
		}
		else
		{
			// loading video
			int x = m_contentX + m_contentWidth * 105 / 749;
			// Portrait runs the same timeline with the layout axes swapped: widths are scaled by
			// 749 and heights by 1312.
			int y = m_contentY + m_contentHeight * 428 / 1312;
			int nWidth = m_contentWidth * 483 / 749;
			int nHeight = m_contentHeight * 413 / 1312;
			canvas.drawBitmap(m_bmLoadingVideo, null, new RectF(x, y, x + nWidth, y + nHeight), m_paint);
			
			// spinner
			x = m_contentX + m_contentWidth * 347 / 749;
			y = m_contentY + m_contentHeight * 632 / 1312;
			nWidth = m_contentWidth * 200 / 749;
			nHeight = m_contentHeight * 200 / 1312;
			// The spinner uses the same one-turn-per-second rotation as in landscape, about its
			// own anchor.
			canvas.save();
			canvas.translate(x, y);
			canvas.rotate(((nAnimTime % 1000L) * 360L) / 1000L);
			canvas.drawBitmap(m_bmSpinner, null, new RectF(-nWidth/2, -nHeight/2, nWidth/2, nHeight/2), m_paint);
			canvas.restore();
			
			if(nAnimTime < LOADING_MILLIS)
			{
				// still loading
				return;
			}
			
			// dark blanket over video, with rescue box inside
			int nBlanketAlpha = 160;
			if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS)
			{
				nBlanketAlpha = (int)(160L * (nAnimTime - LOADING_MILLIS) / WAIT_APPEAR_MILLIS);
			}
			m_blanketPaint.setColor(0x00151515);
			m_blanketPaint.setAlpha(nBlanketAlpha);
			canvas.drawRoundRect(new RectF(m_cornerRadius, m_cornerRadius, m_viewWidth - m_cornerRadius, m_viewHeight - m_cornerRadius), m_cornerRadius, m_cornerRadius, m_blanketPaint);

			// wait animation
			// source rect: 623 x (218~492), placed at offset 38, 415
			int wait_x = m_contentX + m_contentWidth * 38 / 749;
			// The portrait wait bitmap is cropped 623 units wide and uses the same 218→492 reveal,
			// centering and slide timings as landscape.
			int wait_y = m_contentY + m_contentHeight * 415 / 1312;
			int wait_h = 218;
			if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS)
			{
				// pausing
				wait_h = 218;
			}
			else if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS)
			{
				// expanding
				long nExpandTime = nAnimTime - (LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS);
				wait_h = 218;
				wait_h += (int)(274L * nExpandTime / WAIT_EXPAND_MILLIS);
			}
			else
			{
				// done expanding, to 492
				wait_h = 492;
			}
			int wait_w = 623;
			nWidth = m_contentWidth * wait_w / 749;
			nHeight = m_contentHeight * wait_h / 1312;
			wait_y += ((492 - wait_h) / 2) * m_contentHeight / 1312;
			if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS)
			{
				// appear from top
				wait_y = (int)(-nHeight + (wait_y + nHeight) * (nAnimTime - LOADING_MILLIS) / WAIT_APPEAR_MILLIS);
			}
			if(nAnimTime >= LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS)
			{
				long nDisappearTime = nAnimTime - (LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS);
				if(nDisappearTime < WAIT_APPEAR_MILLIS)
				{
					// disappear off top
					wait_y = (int)(wait_y - (wait_y + nHeight) * nDisappearTime / WAIT_APPEAR_MILLIS);
				}
				else
				{
					// out of view
					wait_y = -100000;
				}
			}
			
			// wait rope
			// .. at x 358 to y 8
			int ropeend_x = m_contentX + m_contentWidth * 358 / 749;
			// The wait rope is computed here but drawn last, after the go-ad-free parts and the
			// wait box.
			int ropeend_y = wait_y + m_contentHeight * 8 / 1312;
			int rope_width = m_contentWidth * 4 / 749;
			if(rope_width < 2) rope_width = 2;

			if(nAnimTime >= LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS)
			{
				// go ad-free animation
				// source rect: 424 x (156~531), placed at offset 139, 1004
				int goadfree_x = m_contentX + m_contentWidth * 139 / 749;
				// The portrait box rises by up to 363 units, from 1004 to its resting point at
				// 641, which matches the portrait touch rectangles.
				int goadfree_y = m_contentY + m_contentHeight * 1004 / 1312;
				if(nAnimTime >= LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS)
				{
					if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS + GOADFREE_EXPAND_MILLIS)
					{
						// moving up while expanding
						long nExpandTime = nAnimTime - (LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS);
						goadfree_y += (int)(-363L * nExpandTime / GOADFREE_EXPAND_MILLIS) * m_contentHeight / 1312;
					}
					else
					{
						// final position
						goadfree_y = m_contentY + m_contentHeight * 641 / 1312;
					}
				}
				int goadfree_h = 156;
				if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS)
				{
					// pausing
					goadfree_h = 156;
				}
				else if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS + GOADFREE_EXPAND_MILLIS)
				{
					// expanding
					long nExpandTime = nAnimTime - (LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS);
					goadfree_h = 156;
					goadfree_h += (int)(375L * nExpandTime / GOADFREE_EXPAND_MILLIS);
				}
				else
				{
					// done expanding, to 531
					goadfree_h = 531;
				}
				int goadfree_w = 424;
				int goadfree_width = m_contentWidth * goadfree_w / 749;
				int goadfree_height = m_contentHeight * goadfree_h / 1312;
				if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS)
				{
					// above view
					goadfree_y = -goadfree_height;
				}
				else if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS)
				{
					// appear from top
					long nAppearTime = nAnimTime - (LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS);
					goadfree_y = (int)(-nHeight + (goadfree_y + nHeight) * nAppearTime / GOADFREE_APPEAR_MILLIS);
				}

				canvas.drawBitmap(m_bmGoAdFreeBox,
						new Rect(0, 0, 424, goadfree_h),
						new RectF(goadfree_x, goadfree_y, goadfree_x + goadfree_width, goadfree_y + goadfree_height),
						m_paint);

				// show buttons
				int nButtonAlpha = 0;
				if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS + GOADFREE_EXPAND_MILLIS)
				{
					nButtonAlpha = 0;
				}
				else if(nAnimTime < LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS + GOADFREE_EXPAND_MILLIS + GOADFREE_BUTTONS_APPEAR_MILLIS)
				{
					long nButtonsAppear = nAnimTime - (LOADING_MILLIS + WAIT_APPEAR_MILLIS + WAIT_PAUSE_MILLIS + WAIT_EXPAND_MILLIS + GOADFREE_APPEAR_MILLIS + GOADFREE_PAUSE_MILLIS + GOADFREE_EXPAND_MILLIS);
					nButtonAlpha = (int)(255L * nButtonsAppear / GOADFREE_BUTTONS_APPEAR_MILLIS);
				}
				else
				{
					nButtonAlpha = 255;
				}
				if(nButtonAlpha > 0)
				{
					m_buttonNormalPaint.setAlpha(nButtonAlpha);
					m_buttonClickPaint.setAlpha(nButtonAlpha);

					int nOptionButtonWidth = m_contentWidth * 331 / 749;
					int nOptionButtonHeight = m_contentHeight * 127 / 1312;

					// in app purchase button
					x = goadfree_x + m_contentWidth * 47 / 749;
					// The portrait buttons use the same 47,150 and 47,290 offsets inside the box
					// as landscape.
					y = goadfree_y + m_contentHeight * 150 / 1312;
					
					canvas.drawBitmap(m_bmAcceptButton,
							null,
							new RectF(x, y, x + nOptionButtonWidth, y + nOptionButtonHeight),
							m_inAppButtonDown ? m_buttonClickPaint : m_buttonNormalPaint);
					
					int cost_x = goadfree_x + m_contentWidth * 62 / 749;
					int cost_y = goadfree_y + m_contentHeight * 165 / 1312;
					int cost_w = m_contentWidth * 164 / 749;
					StaticLayout inAppCostLayout = new StaticLayout(INAPP_COST,
							m_inAppCostTextPaint, cost_w,
							Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(cost_x, cost_y);
					inAppCostLayout.draw(canvas);
					canvas.restore();
					
					StaticLayout infoLayout = new StaticLayout("NO ADS\nFOREVER",
							m_smallBenefitTextPaint, cost_w,
							Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(cost_x + m_contentWidth*155/749, cost_y + m_contentHeight*10/1312);
					infoLayout.draw(canvas);
					canvas.restore();
					
					// watch video button
					x = goadfree_x + m_contentWidth * 47 / 749;
					// The video button sits 140 units below the purchase button, as in landscape.
					y = goadfree_y + m_contentHeight * 290 / 1312;
					canvas.drawBitmap(m_bmAcceptButton,
							null,
							new RectF(x, y, x + nOptionButtonWidth, y + nOptionButtonHeight),
							m_watchVideoButtonDown ? m_buttonClickPaint : m_buttonNormalPaint);
					
					cost_x = goadfree_x + m_contentWidth * 62 / 749;
					cost_y = goadfree_y + m_contentHeight * 305 / 1312;
					cost_w = m_contentWidth * 164 / 749;
					StaticLayout watchVideoCostLayout = new StaticLayout("WATCH\nVIDEO",
							m_watchVideoCostTextPaint, cost_w,
							Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(cost_x, cost_y);
					watchVideoCostLayout.draw(canvas);
					canvas.restore();
					
					infoLayout = new StaticLayout(m_nSuspensionHours + " HOURS\nAD-FREE",
							m_smallBenefitTextPaint, cost_w,
							Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
					canvas.save();
					canvas.translate(cost_x + m_contentWidth*155/749, cost_y + m_contentHeight*10/1312);
					infoLayout.draw(canvas);
					canvas.restore();
				}

				// go ad-free rope, hanging from the wait box
				// .. at x 355 to y 6
				int goadfree_ropeend_x = m_contentX + m_contentWidth * 355 / 749;
				// This rope starts a quarter of the way down the wait box rather than at the top
				// edge. Once the wait box is parked at -100000, the start lies far above the view,
				// so the rope then reaches the top edge.
				int ropestart_y = wait_y + nHeight / 4;
				int goadfree_ropeend_y = goadfree_y + m_contentHeight * 6 / 1312;
				m_blanketPaint.setColor(0xffdcdcdc);
				canvas.drawRoundRect(new RectF(goadfree_ropeend_x - rope_width/2, ropestart_y, goadfree_ropeend_x + rope_width / 2, goadfree_ropeend_y),
								rope_width/2, rope_width/2,
								m_blanketPaint);
			}

			// The wait box is drawn after the go-ad-free parts, so it covers the upper end of
			// their rope wherever they overlap.
			canvas.drawBitmap(m_bmWaitBox,
					new Rect(0, 0, 623, wait_h),
					new RectF(wait_x, wait_y, wait_x + nWidth, wait_y + nHeight),
					m_paint);

			// draw wait rope
			m_blanketPaint.setColor(0xffdcdcdc);
			// The wait rope is drawn last, on top of both boxes.
			canvas.drawRoundRect(new RectF(ropeend_x - rope_width/2, 0L, ropeend_x + rope_width / 2, ropeend_y),
							rope_width/2, rope_width/2, m_blanketPaint);
		}
	}
}
