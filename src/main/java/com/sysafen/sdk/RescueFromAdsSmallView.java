/*
 * Shows a small teaser card with a fixed offer text that slides in from the right edge, waits,
 * then slides back out unless it is tapped first. The constructor starts the first slide animator,
 * and its end callback swaps in a second, delayed animator for the slide-out. onSizeChanged sizes
 * and places the card in the top-right corner and picks a font size that fits the text. onDraw
 * reads whichever animator is current to offset the card, and onTouchEvent turns a press on the
 * card into dismiss(1) while the slide-out ending gives dismiss(-1). dismiss passes only the first
 * result to the listener.
 */
package com.sysafen.sdk;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

// class that draws the small hours teaser, with button
public class RescueFromAdsSmallView extends View
{
	private static final String TAG = "FGLSDK::RescueFromAdsSmallView";

	/**
	 * Stays 0 until the first dismiss call, then holds 1 for a tap or -1 for the timed-out
	 * slide-out; the non-zero value blocks any later result.
	 */
	private int m_result;
	private String m_teaserText;

	private int m_margin;
	private int m_viewWidth;
	/**
	 * The card rectangle, set in onSizeChanged and read by both onDraw and the touch hit test.
	 */
	private int m_contentX;
	private int m_contentY;
	private int m_contentWidth;
	private int m_contentHeight;

	/**
	 * True from an accepted ACTION_DOWN until the next ACTION_UP; it makes onDraw use
	 * m_clickPaint.
	 */
	private boolean m_pushed;
	/**
	 * Becomes true once the slide-in ends; taps are ignored before that.
	 */
	private boolean m_slideInCompleted;

	private Bitmap m_bmBackground;
	private Typeface m_regularFont;
	/**
	 * Holds the animator of the current phase; onDraw reads its value every frame, and it is set
	 * to null once a tap dismisses the view.
	 */
	private ValueAnimator m_slideAnimator;
	private Paint m_blanketPaint;

	private Paint m_paint;
	/**
	 * The lighting filter multiplies each channel by 0xFF, which leaves it unchanged, and adds
	 * 0x88, so the pressed card draws lighter.
	 */
	private Paint m_clickPaint;

	/**
	 * Its text size is chosen by the fit loop in onSizeChanged and reused unchanged by onDraw.
	 */
	private TextPaint m_teaserPaint;

	private RescueFromAdsSmallViewListener m_listener;

	// interface to get callback to
	public interface RescueFromAdsSmallViewListener
	{
		void onDismissed(boolean ok);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RescueFromAdsSmallView(Context context, int nSuspensionHours, RescueFromAdsSmallViewListener listener)
	{
		super(context);

		// One hour gives "1 hour" and two give "2 hours"; the newlines make StaticLayout break the
		// text onto three lines.
		m_teaserText = "Go ad-free for " + nSuspensionHours + " " + (nSuspensionHours > 1 ? "hours" : "hour") + "\nby viewing a message\njust for you";
		m_listener = listener;

		m_blanketPaint = new Paint();
		m_blanketPaint.setColor(0xFF151515);
		m_blanketPaint.setAntiAlias(true);
		m_blanketPaint.setFilterBitmap(true);

		m_paint = new Paint();
		m_paint.setColor(0xFFFFFFFF);
		m_paint.setAntiAlias(true);
		m_paint.setFilterBitmap(true);

		m_clickPaint = new Paint();
		m_clickPaint.setColor(0xFFFFFFFF);
		m_clickPaint.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF888888));
		m_clickPaint.setAntiAlias(true);
		m_clickPaint.setFilterBitmap(true);

		m_bmBackground = BitmapFactory.decodeResource(getResources(), R.drawable.common_signin_btn_text_disabled_focus_dark);

		m_regularFont = Typeface.defaultFromStyle(Typeface.NORMAL);

		m_teaserPaint = new TextPaint();
		m_teaserPaint.setColor(0xFF000000);
		m_teaserPaint.setAntiAlias(true);
		m_teaserPaint.setTypeface(m_regularFont);

		// Runs from 1 to 0 over 1000 ms; each update only invalidates, so onDraw pulls the current
		// value itself.
		m_slideAnimator = new ValueAnimator();
		m_slideAnimator.setDuration(1000);
		m_slideAnimator.setFloatValues(1f, 0f);
		m_slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				invalidate();
			}
		});
		m_slideAnimator.setTarget(this);
		m_slideAnimator.start();
		m_slideAnimator.addListener(new Animator.AnimatorListener()
		{
			@Override public void onAnimationStart(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
			@Override public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				onSlideInCompleted();
			}
		});
	}

	// invoked when slide-in completes
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void onSlideInCompleted()
	{
		// The guard makes the switch to the slide-out phase happen only once.
		if (!m_slideInCompleted)
		{
			m_slideInCompleted = true;

			Log.d(TAG, "slide-in completed");

			// Waits 3000 ms on screen, then runs from 0 to 1 to slide the card back out; its end
			// reports a timeout through dismiss(-1).
			m_slideAnimator = new ValueAnimator();
			m_slideAnimator.setStartDelay(3000);
			m_slideAnimator.setDuration(1000);
			m_slideAnimator.setFloatValues(0f, 1f);
			m_slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					invalidate();
				}
			});
			m_slideAnimator.setTarget(this);
			m_slideAnimator.start();
			m_slideAnimator.addListener(new Animator.AnimatorListener()
			{
				@Override public void onAnimationStart(Animator animation) {}
				@Override public void onAnimationRepeat(Animator animation) {}
				@Override public void onAnimationCancel(Animator animation) {}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					dismiss(-1);
				}
			});
		}
	}

	@Override
	public void finalize()
	{
		// After the bitmap is recycled and cleared, onDraw's null check stops drawing.
		if (m_bmBackground != null)
		{
			m_bmBackground.recycle();
			m_bmBackground = null;
		}

		m_bmBackground = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		Log.d(TAG, "onSizeChanged: view is " + w + " x " + h);
		m_viewWidth = w;

		// The card is a third of the shorter side, at least 165 px. For a 1080 x 1920 view this
		// gives 360 high and 360*189/165 = 412 wide.
		m_contentHeight = Math.min(w, h) / 3;
		if (m_contentHeight < 165)
			m_contentHeight = 165;

		// Keeps the 189:165 ratio and shrinks the card when it is wider than the view. For w=150
		// the height is raised to 165, the width comes out as 189, and both are scaled to 130 x
		// 150.
		m_contentWidth = m_contentHeight * 189 / 165;
		if (m_contentWidth > 0 && m_contentWidth > w)
		{
			m_contentHeight = m_contentHeight * w / m_contentWidth;
			m_contentWidth = w;
		}

		// About 1% of the shorter side: 10 px for 1080, and 1 px for 150, where contentX would be
		// -1 and is clamped to 0.
		m_margin = Math.min(w, h) * 10 / 1024;

		m_contentX = m_viewWidth - m_contentWidth - m_margin;
		if (m_contentX < 0)
			m_contentX = 0;

		m_contentY = m_margin;

		Log.d(TAG, "content at " + m_contentX + ", " + m_contentY + " size " + m_contentWidth + " x " + m_contentHeight);

		// fit teaser text properly
		int nMaxTextHeight = m_contentHeight * 50/165;
		// The text must fit the band of 50/165 of the card height (109 px for a 360 px card). The
		// loop tries 129, 128, … until the layout fits, and only the text size left on
		// m_teaserPaint is kept.
		float fontSize = 130;
		StaticLayout layout;

		do
		{
			fontSize -= 1f;
			m_teaserPaint.setTextSize(fontSize);

			layout = new StaticLayout(m_teaserText, m_teaserPaint, m_contentWidth * 163/189, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		} while (layout.getHeight() > nMaxTextHeight);
	}

	// handles taps on the teaser
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean bHandled = true;

		final float x = event.getX();
		final float y = event.getY();

		// The press test uses only the card's left and bottom edges with 10 px of slack, so any
		// point right of the card's left side and above its bottom counts.
		if (m_slideInCompleted && x >= m_contentX - 10 && y <= m_contentY + m_contentHeight + 10 && event.getAction() == MotionEvent.ACTION_DOWN)
		{
			m_pushed = true;
			invalidate();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP && m_pushed)
		{
			// Releasing after an accepted press dismisses with 1, wherever the finger is lifted.
			m_pushed = false;
			invalidate();
			performClick();

			dismiss(1);
		}
		else
		{
			// Other events are consumed only while a press is in progress, so touches elsewhere go
			// through to views below.
			bHandled = m_pushed;
		}

		return bHandled;
	}

	@Override
	public boolean performClick()
	{
		Log.d(TAG, "performClick");

		return super.performClick();
	}

	// dismisses the layout
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void dismiss(int nResult)
	{
		// Only the first call is acted on. The listener gets onDismissed(true) for a positive
		// result and onDismissed(false) for -1.
		if (m_result == 0)
		{
			m_result = nResult;

			// cancel other events as needed
			if (m_result == 1 && m_slideAnimator != null)
			{
				// Cancelling stops the pending slide-out. Android calls onAnimationEnd on cancel,
				// but the dismiss(-1) that it makes is ignored because m_result is already 1.
				m_slideAnimator.cancel();
				m_slideAnimator = null;
			}

			// and pass the result to the owner
			m_listener.onDismissed(m_result > 0);
		}
	}

	// draws the UI elements
	@SuppressLint({"DrawAllocation", "NewApi"})
	@Override
	protected void onDraw(Canvas c)
	{
		try
		{
			// This also skips drawing once a tap has cleared the animator.
			if (m_bmBackground == null || m_bmBackground.isRecycled() || m_regularFont == null || m_slideAnimator == null)
				return;

			// A value of 1 places the card just past the right edge, and 0 places it in its
			// resting spot.
			float fSlideProgress = (Float)m_slideAnimator.getAnimatedValue();

			// For a 412 px card with a 10 px margin at x=658, a progress of 1 gives an offset of
			// 424, so the card starts at 1082, beyond a 1080 px view.
			float fSlideOffset = fSlideProgress * (m_contentWidth + m_margin + 2);

			// draw background images
			c.drawBitmap(m_bmBackground, null, new RectF(m_contentX + fSlideOffset, m_contentY, m_contentX + m_contentWidth + fSlideOffset, m_contentY + m_contentHeight), m_pushed ? m_clickPaint : m_paint);

			// draw the teaser text
			float stringOriginX = m_contentX + fSlideOffset + 13*m_contentWidth/189;
			// The text box starts at 13/189 of the card width and at the same 50/165 height as the
			// fit band. It is 163/189 of the card wide, the same width the fit loop measured.
			float stringOriginY = m_contentY + 50*m_contentHeight/165;
			int nTextWidth = m_contentWidth * 163/189;

			StaticLayout ysNoLayout = new StaticLayout(m_teaserText, m_teaserPaint, nTextWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

			// StaticLayout draws at the canvas origin, so the canvas is shifted for it and
			// restored afterwards.
			c.save();
			c.translate(stringOriginX, stringOriginY);
			ysNoLayout.draw(c);
			c.restore();
		}
		catch (Exception e)
		{
			// Exceptions are logged here instead of leaving onDraw.
			Log.e(TAG, "exception in onDraw: " + e.toString());
			e.printStackTrace();
		}
	}
}
