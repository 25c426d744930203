/*
 * Draws one promoted game as a plain view and turns touches on it into taps. The mode given at
 * construction picks the layout: null gives the full-screen interstitial with a close button, ICON
 * gives a square with the game's initial, and PROMO_IMAGE gives a box with the name and the action
 * word. A press shows the pressed colour until release. On release the client is told either that
 * the interstitial was closed or, through performClick, that the game was tapped. setGame lets the
 * client swap the shown game and redraw, and finalize clears a paint so the view stops drawing
 * once it is removed.
 */
package com.sysafen.sdk.crosspromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;

/**
 * One promoted game, drawn in code: full screen as an interstitial (mode null, with a close button),
 * or in the overlay's box as an icon or a promo image. A tap hands the game to the cross-promo client.
 */
public class CrossPromoAdView extends View
{
    /**
     * The game's JSON; its "name" (falling back to "packagename") and its "_installed" key are
     * read again on each draw.
     */
    private JSONObject m_game;
    private CrossPromoClient.OverlayMode m_mode;
    private boolean m_debug;
    /**
     * Set on a press and cleared on release, so a release only counts when the press began on this
     * view, and the pressed colour shows in between.
     */
    private boolean m_pushed;

    private Paint m_backPaint;
    private Paint m_cardPaint;
    private Paint m_buttonPaint;
    private Paint m_clickPaint;
    private Paint m_closePaint;
    private Paint m_textPaint;
    private Paint m_lightTextPaint;
    private Paint m_debugPaint;

    public CrossPromoAdView(Context context, JSONObject game, CrossPromoClient.OverlayMode mode, boolean debug)
    {
        super(context);

        m_game = game;
        m_mode = mode;
        m_debug = debug;

        m_backPaint = new Paint();
        m_backPaint.setColor(0xDD000000);
        m_cardPaint = new Paint();
        m_cardPaint.setColor(0xFFFFF8E1);
        m_buttonPaint = new Paint();
        m_buttonPaint.setColor(0xFF8BC34A);
        m_clickPaint = new Paint();
        m_clickPaint.setColor(0xFF558B2F);
        m_closePaint = new Paint();
        m_closePaint.setColor(0xFF424242);

        m_textPaint = new Paint();
        m_textPaint.setColor(0xFF000000);
        m_textPaint.setAntiAlias(true);
        m_textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        m_lightTextPaint = new Paint(m_textPaint);
        m_lightTextPaint.setColor(0xFFFFFFFF);

        m_debugPaint = new Paint();
        m_debugPaint.setColor(0xFFFF0000);
        m_debugPaint.setStyle(Paint.Style.STROKE);
        m_debugPaint.setStrokeWidth(4);
    }

    /** The game shown; advancing the overlay changes it. */
    JSONObject getGame()
    {
        return m_game;
    }

    void setGame(JSONObject game)
    {
        m_game = game;
        invalidate();
    }

    /**
     * Called by the client's removeView after the view is detached; with m_backPaint null, onDraw
     * returns before drawing anything.
     */
    @Override
    public void finalize()
    {
        m_backPaint = null;
    }

    private RectF closeRect()
    {
        // The size is taken with integer division before it becomes a float, e.g. an 800 by 500
        // view gives min 500 and size 62, so the box runs from (722.5, 15.5) to (784.5, 77.5), a
        // quarter size in from the top-right corner.
        float size = Math.min(getWidth(), getHeight()) / 8;
        return new RectF(getWidth() - size * 1.25f, size / 4, getWidth() - size / 4, size * 1.25f);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true for every event keeps the rest of the gesture coming to this view.
        if ( event.getAction() == MotionEvent.ACTION_DOWN )
        {
            m_pushed = true;
            invalidate();
        }
        else if ( event.getAction() == MotionEvent.ACTION_UP && m_pushed )
        {
            m_pushed = false;
            invalidate();
            // the close button only exists on the interstitial
            if ( m_mode == null && closeRect().contains(event.getX(), event.getY()) )
            {
                // Closing skips performClick, so a tap on the close button is never reported as a
                // click on the game.
                CrossPromoClient.getInstance().onAdViewClosed(this);
            }
            else
            {
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick()
    {
        // Reporting here rather than in onTouchEvent means clicks made without a touch, such as
        // from accessibility, reach the client the same way.
        CrossPromoClient.getInstance().onAdViewClicked(this);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas c)
    {
        // Nothing is drawn after finalize or without a game.
        if ( m_backPaint == null || m_game == null )
            return;

        float w = getWidth();
        float h = getHeight();
        String name = m_game.optString("name", m_game.optString("packagename"));
        // "_installed" is put or removed by the client's markInstalledGames; an installed game is
        // launched on tap, the others are installed.
        String action = m_game.has("_installed") ? "PLAY" : "INSTALL";

        if ( m_mode == CrossPromoClient.OverlayMode.ICON )
        {
            // a square with the game's initial
            float size = Math.min(w, h);
            // Only the top-left square of side min(w, h) is used, with the letter at half that
            // size and its baseline at 68% down.
            c.drawRect(0, 0, size, size, m_pushed ? m_clickPaint : m_buttonPaint);
            m_textPaint.setTextSize(size / 2);
            c.drawText(name.substring(0, 1), size / 2, size * 0.68f, m_textPaint);
        }
        else if ( m_mode == CrossPromoClient.OverlayMode.PROMO_IMAGE )
        {
            // the game's name above its action word
            c.drawRect(0, 0, w, h, m_pushed ? m_clickPaint : m_buttonPaint);
            // The text is a quarter of the height, so name and action word fit as two lines with
            // baselines at 45% and 80%; e.g. h 200 gives 50 px text at y 90 and y 160.
            m_textPaint.setTextSize(h / 4);
            c.drawText(name, w / 2, h * 0.45f, m_textPaint);
            c.drawText(action, w / 2, h * 0.8f, m_textPaint);
        }
        else
        {
            // dimmed screen, a card with the game's name, its action button and the close button
            c.drawRect(0, 0, w, h, m_backPaint);
            // The card spans the middle three quarters of the width and the middle half of the
            // height; e.g. 800 by 480 gives (100, 120) to (700, 360), card height 240, 30 px text,
            // the name at y 204 and the button from (300, 252) to (500, 312).
            RectF card = new RectF(w / 8, h / 4, w * 7 / 8, h * 3 / 4);
            c.drawRect(card, m_cardPaint);
            m_textPaint.setTextSize(card.height() / 8);
            c.drawText(name, w / 2, card.top + card.height() * 0.35f, m_textPaint);
            RectF button = new RectF(w * 3 / 8, card.top + card.height() * 0.55f, w * 5 / 8, card.top + card.height() * 0.8f);
            c.drawRect(button, m_pushed ? m_clickPaint : m_buttonPaint);
            // The baseline sits a 24th of the card height below the button's centre, which for the
            // 240 px card above is 10 px, putting the word at y 292.
            c.drawText(action, w / 2, button.centerY() + card.height() / 24, m_textPaint);
            // The same closeRect that onTouchEvent tests, so the drawn button and its touch target
            // match.
            RectF close = closeRect();
            c.drawOval(close, m_closePaint);
            m_lightTextPaint.setTextSize(close.height() * 0.7f);
            c.drawText("X", close.centerX(), close.centerY() + close.height() / 4, m_lightTextPaint);
        }

        if ( m_debug )
        {
            // Debug mode outlines the view's bounds with a stroke.
            c.drawRect(0, 0, w, h, m_debugPaint);
        }
    }
}
