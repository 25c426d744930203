/*
 * Shows a full-view image that picks a portrait or landscape bitmap from the view's current shape
 * and closes on the first tap. Size changes drive bitmap swaps, touches turn into a click, and the
 * click notifies the listener once through a dismissed flag. Only one decoded bitmap is held at a
 * time; the previous one is recycled before the next is decoded.
 */
package com.sysafen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class FGLImageView extends View
{
    private static final String TAG = "FGLSDK::FGLImageView";
    
    private Activity    m_activity;
    private boolean     m_dismissed;
    private Bitmap      m_bitmap;
    private int         m_portraitResourceId;
    private int         m_landscapeResourceId;
    private Paint       m_paint;
    private int         m_curWidth;
    private int         m_curHeight;

    private enum Orientation {
        NONE,
        LANDSCAPE,
        PORTRAIT
    }

    private Orientation m_curOrientation = Orientation.NONE;
    
    public static interface FGLImageViewListener {
        void onDismissed(FGLImageView view, Activity activity);
    }
    
    private FGLImageViewListener    m_listener;

    public FGLImageView(Activity activity, int portraitResourceId, int landscapeResourceId, FGLImageViewListener listener) {
        super(activity);
        
        m_activity = activity;
        m_portraitResourceId = portraitResourceId;
        m_landscapeResourceId = landscapeResourceId;
        m_listener = listener;
        
        m_paint = new Paint();
        m_paint.setColor(Color.WHITE);
        m_paint.setAntiAlias(true);
        m_paint.setFilterBitmap(true);
        
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // A zero landscape id means only the portrait image exists, so it is decoded once here and
        // onSizeChanged never replaces it.
        if (landscapeResourceId == 0) {
            // portrait only image, decode it now
            m_bitmap = BitmapFactory.decodeResource(getResources(), m_portraitResourceId);
        }
    }
    
    @Override
    public void finalize() {
        if (m_bitmap != null) {
            m_bitmap.recycle();
            m_bitmap = null;
        }
        
        m_paint = null;
    }

    private void dismiss() {
        if (!m_dismissed) {
            Log.d(TAG, "closed by user");
            m_dismissed = true;
            
            if (m_listener != null) {
                m_listener.onDismissed(this, m_activity);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "onSizeChanged: " + w + " x " + h);
        
        m_curWidth = w;
        m_curHeight = h;
        
        // Width greater than height counts as landscape; a square view counts as portrait. For
        // example 1920 by 1080 picks landscape and 1080 by 1080 picks portrait.
        if (w > h) {
            // Decoding happens only when the orientation actually changes, so resizes within the
            // same orientation keep the current bitmap.
            if (m_curOrientation != Orientation.LANDSCAPE) {
                Log.d(TAG, "switch to landscape view");
                m_curOrientation = Orientation.LANDSCAPE;
                
                if (m_landscapeResourceId != 0) {
                    // recycle previous bitmap (if any) then decode this one
                    if (m_bitmap != null) {
                        m_bitmap.recycle();
                        m_bitmap = null;
                    }
                    m_bitmap = BitmapFactory.decodeResource(getResources(), m_landscapeResourceId);
                }
            }
        } else {
            if (m_curOrientation != Orientation.PORTRAIT) {
                Log.d(TAG, "switch to portrait view");
                m_curOrientation = Orientation.PORTRAIT;
                
                if (m_landscapeResourceId != 0) {
                    // recycle previous bitmap (if any) then decode this one
                    if (m_bitmap != null) {
                        m_bitmap.recycle();
                        m_bitmap = null;
                    }
                    m_bitmap = BitmapFactory.decodeResource(getResources(), m_portraitResourceId);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the whole gesture coming to this view; the click
        // fires only on the finger lifting and only before dismissal.
        if (!m_dismissed && event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        
        return true;
    }
    
    @Override
    public boolean performClick() {
        Log.d(TAG, "tap registered");
        // dismiss is guarded by m_dismissed, so repeated taps reach the listener once.
        dismiss();
        return super.performClick();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        if (m_bitmap != null) {
            // A null source rect draws the whole bitmap, stretched to the full view size without
            // keeping its aspect ratio.
            canvas.drawBitmap(m_bitmap, null, new RectF(0, 0, m_curWidth, m_curHeight), m_paint);        
        }
    }
}
