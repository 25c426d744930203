/*
 * Draws a centred thanks card that grows into place and fades in, and reports any tap on it to its
 * listener. onSizeChanged loads a landscape or a portrait bitmap to match the view's shape and
 * fits a card of fixed proportions, 1312:749 or 749:1312, inside the view with a small inset.
 * onDraw paints a dark rounded rectangle of that size with the bitmap inset in it, drawn lighter
 * while pressed. m_bmBackground is loaded in onSizeChanged and freed by finalize.
 */
package com.sysafen.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

// class that draws the thanks layout
public class RescueFromAdsThanksView extends View
{
	private static final String TAG = "FGLSDK::RescueFromAdsThanksView";

	private int m_cornerRadius;

	private int m_viewWidth;
	private int m_viewHeight;

	private int m_contentX;
	private int m_contentY;
	private int m_contentWidth;
	private int m_contentHeight;

	/**
	 * Starts false, so the first onSizeChanged also loads a bitmap because m_bmBackground is still
	 * null.
	 */
	private boolean m_isLandscape;
	/**
	 * Set on press and cleared on release; onDraw uses it to choose the lighter paint.
	 */
	private boolean m_clicked;

	private Paint m_blanketPaint;
	private Paint m_paint;
	private Paint m_clickPaint;
	private Typeface m_boldFont;

	private Bitmap m_bmBackground;

	private RescueFromAdsThanksViewListener m_listener;

	// interface to get callback to
	public interface RescueFromAdsThanksViewListener
	{
		void onDismissed();
	}

	@SuppressLint("NewApi")
	public RescueFromAdsThanksView(Context context, RescueFromAdsThanksViewListener listener)
	{
		super(context);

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

		m_boldFont = Typeface.defaultFromStyle(Typeface.BOLD);

		// Fades from transparent and shrinks from three times its size to normal, centred on the
		// view. Both parts run together for 1000 ms, and fillAfter keeps the final state.
		AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
		alphaAnim.setDuration(1000);
		alphaAnim.setInterpolator(new LinearInterpolator());
		alphaAnim.setFillAfter(true);

		ScaleAnimation scaleAnim = new ScaleAnimation(3f, 1f, 3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(1000);
		scaleAnim.setInterpolator(new AccelerateInterpolator());
		scaleAnim.setFillAfter(true);

		AnimationSet anim = new AnimationSet(true);

		anim.addAnimation(alphaAnim);
		anim.addAnimation(scaleAnim);

		startAnimation(anim);
	}

	@Override
	public void finalize()
	{
		if (m_bmBackground != null)
		{
			m_bmBackground.recycle();
			m_bmBackground = null;
		}

		m_bmBackground = null;
	}

	// resizes and repositions the UI components
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		Log.d(TAG, "onSizeChanged: view is " + w + " x " + h);

		m_viewWidth = w;
		m_viewHeight = h;

		boolean isLandscape = w > h;

		// The bitmap is reloaded only when the orientation flips or none is loaded, so same-shape
		// resizes keep the current one.
		if (isLandscape != m_isLandscape || m_bmBackground == null)
		{
			m_isLandscape = isLandscape;

			if (m_bmBackground != null)
			{
				m_bmBackground.recycle();
				m_bmBackground = null;
			}

			m_bmBackground = null;

			if (m_isLandscape)
			{
				Log.d(TAG, "switch to landscape layout");

				m_bmBackground = BitmapFactory.decodeResource(getResources(), R.drawable.common_signin_btn_text_dark);
			}
			else
			{
				Log.d(TAG, "switch to portrait layout");

				m_bmBackground = BitmapFactory.decodeResource(getResources(), R.drawable.common_signin_btn_text_disabled_dark);
			}
		}

		// The inset is 60/1024 of the shorter side. For 1920 x 1080 this is 63, leaving 1857 x
		// 1017.
		int nMaxHeight = h - (60 * Math.min(m_viewWidth, m_viewHeight) / 1024);
		int nMaxWidth = w - (60 * Math.min(m_viewWidth, m_viewHeight) / 1024);

		// Landscape starts from the full width: 1857*749/1312 = 1060, which is taller than 1017,
		// so the width becomes 1857*1017/1060 = 1781. Portrait does the same starting from the
		// height.
		if (m_isLandscape)
		{
			m_contentWidth = nMaxWidth;
			m_contentHeight = m_contentWidth * 749 / 1312;

			if (m_contentHeight > 0 && m_contentHeight > nMaxHeight)
			{
				m_contentWidth = m_contentWidth * nMaxHeight / m_contentHeight;
				m_contentHeight = nMaxHeight;
			}
		}
		else
		{
			m_contentHeight = nMaxHeight;
			m_contentWidth = m_contentHeight * 749 / 1312;

			if (m_contentWidth > 0 && m_contentWidth > nMaxWidth)
			{
				m_contentHeight = m_contentHeight * nMaxWidth / m_contentWidth;
				m_contentWidth = nMaxWidth;
			}
		}

		// Centres the card; for the 1781 x 1017 example this gives (69, 31).
		m_contentX = (m_viewWidth - m_contentWidth) / 2;
		if (m_contentX < 0)
			m_contentX = 0;

		m_contentY = (m_viewHeight - m_contentHeight) / 2;
		if (m_contentY < 0)
			m_contentY = 0;

		Log.d(TAG, "content at " + m_contentX + ", " + m_contentY + " size " + m_contentWidth + " x " + m_contentHeight);

		// 10/1024 of the shorter side, which is 10 px for 1080.
		m_cornerRadius = Math.min(m_viewWidth, m_viewHeight) * 10 / 1024;
		Log.d(TAG, "corner radius: " + m_cornerRadius);
	}

	// dismisses the view when tapped
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Presses anywhere in the view count, not only on the card.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			m_clicked = true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			m_clicked = false;

			performClick();

			dismiss();
		}

		// Every event is consumed, so touches never reach views beneath.
		return true;
	}

	@Override
	public boolean performClick()
	{
		Log.d(TAG, "performClick");

		return super.performClick();
	}

	// dismisses the layout
	public void dismiss()
	{
		if (m_listener != null)
			m_listener.onDismissed();
	}

	// draws the UI elements
	@SuppressLint({"DrawAllocation", "NewApi"})
	@Override
	protected void onDraw(Canvas c)
	{
		// Nothing is drawn until onSizeChanged has loaded a bitmap, or after finalize has freed
		// it.
		if (m_bmBackground == null || m_bmBackground.isRecycled())
			return;

		c.drawRoundRect(new RectF(m_contentX, m_contentY, m_contentX + m_contentWidth, m_contentY + m_contentHeight), m_cornerRadius, m_cornerRadius, m_blanketPaint);

		if (m_isLandscape)
		{
			// The bitmap sits inside the dark card at 32/1312 and 49/749 of its size, filling 1251
			// x 675 of the 1312 x 749 frame.
			int nX = m_contentX + m_contentWidth * 32 / 1312;
			int nY = m_contentY + m_contentHeight * 49 / 749;
			int nWidth = m_contentWidth * 1251 / 1312;
			int nHeight = m_contentHeight * 675 / 749;

			c.drawBitmap(m_bmBackground, null, new RectF(nX, nY, nX + nWidth, nY + nHeight), m_clicked ? m_clickPaint : m_paint);
		}
		else
		{
			// The portrait layout uses the same kind of insets on the turned frame, filling 653 x
			// 1222 of 749 x 1312.
			int nX = m_contentX + m_contentWidth * 49 / 749;
			int nY = m_contentY + m_contentHeight * 50 / 1312;
			int nWidth = m_contentWidth * 653 / 749;
			int nHeight = m_contentHeight * 1222 / 1312;

			c.drawBitmap(m_bmBackground, null, new RectF(nX, nY, nX + nWidth, nY + nHeight), m_clicked ? m_clickPaint : m_paint);
		}
	}
}
