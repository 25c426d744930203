package com.sysafen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

// class that draws the actually free games bar, with its play button; a tap opens the games
public class ActuallyFreeView extends View
{
	private static final String TAG = "FGLSDK::ActuallyFreeView";

	private Activity m_activity;
	private boolean m_pushed;
	private boolean m_dismissed;

	private Paint m_barPaint;
	private Paint m_buttonPaint;
	private Paint m_clickPaint;
	private Paint m_textPaint;
	private Paint m_buttonTextPaint;

	public ActuallyFreeView(Activity activity)
	{
		super(activity);

		m_activity = activity;

		m_barPaint = new Paint();
		m_barPaint.setColor(0xEE1565C0);

		m_buttonPaint = new Paint();
		m_buttonPaint.setColor(0xFFFFC107);
		m_buttonPaint.setAntiAlias(true);

		m_clickPaint = new Paint();
		m_clickPaint.setColor(0xFFFF8F00);
		m_clickPaint.setAntiAlias(true);

		m_textPaint = new Paint();
		m_textPaint.setColor(0xFFFFFFFF);
		m_textPaint.setAntiAlias(true);
		m_textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		// The copy keeps bold, anti-aliasing and text settings, and is then made black and
		// centered for the button label.
		m_buttonTextPaint = new Paint(m_textPaint);
		m_buttonTextPaint.setColor(0xFF000000);
		m_buttonTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	// frees the paints; the view draws nothing after this
	@Override
	public void finalize()
	{
		// With the paints null, onDraw returns early and nothing is drawn.
		m_barPaint = null;
		m_buttonPaint = null;
		m_clickPaint = null;
		m_textPaint = null;
		m_buttonTextPaint = null;
	}

	// a press anywhere on the bar pushes the button, the release opens the games
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			m_pushed = true;
			invalidate();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP && m_pushed)
		{
			// Only a release after a press on this view counts as a click.
			m_pushed = false;
			invalidate();
			performClick();
		}

		// Returning true on the down event is what delivers the later up event to this view.
		return true;
	}

	// opens the actually free games once and takes the bar away
	@Override
	public boolean performClick()
	{
		// The guard means repeated clicks, by touch or accessibility, open the games and remove
		// the bar only once.
		if (!m_dismissed)
		{
			Log.d(TAG, "performClick");
			m_dismissed = true;

			FGLReceiver.showActuallyFreeGames(m_activity);
			FGLReceiver.removeActuallyFreeView(m_activity);
		}

		// The super call still runs any click listener and the accessibility click event.
		return super.performClick();
	}

	// draws the bar, its text and the play button at its right end
	@Override
	protected void onDraw(Canvas c)
	{
		if (m_barPaint == null)
			return;

		float w = getWidth();
		float h = getHeight();
		// With h = 80, the margin is 10, the text size is 24 and the text baseline is at 48.
		float margin = h / 8;

		c.drawRect(0, 0, w, h, m_barPaint);

		// The button is 2h wide and h − 2·margin tall. With w = 600 and h = 80, it spans x 430–590
		// and y 10–70.
		RectF button = new RectF(w - h * 2 - margin, margin, w - margin, h - margin);
		c.drawRoundRect(button, margin, margin, m_pushed ? m_clickPaint : m_buttonPaint);

		m_textPaint.setTextSize(h * 3 / 10);
		m_buttonTextPaint.setTextSize(h * 3 / 10);
		// A baseline at h/2 + h/10 roughly centers text of size 0.3h vertically.
		c.drawText("Actually free games", margin * 2, h / 2 + h / 10, m_textPaint);
		c.drawText("PLAY", button.centerX(), h / 2 + h / 10, m_buttonTextPaint);
	}
}
