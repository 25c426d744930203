/*
 * Shows the thanks view full-screen on a black background and acts as that view's listener, so a
 * tap on the view finishes the activity. finish always returns RESULT_OK with a thanks flag extra,
 * and it releases the view's bitmap first.
 */
package com.sysafen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

// activity that handles showing the thanks screen
public class RescueFromAdsThanksActivity extends Activity implements RescueFromAdsThanksView.RescueFromAdsThanksViewListener
{
	private static final String TAG = "FGLSDK::RescueFromAdsThanksActivity";

	private boolean m_accepted;
	RescueFromAdsThanksView m_view;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");

		try
		{
			// The activity passes itself as the view's listener, so onDismissed below receives the
			// tap.
			m_view = new RescueFromAdsThanksView(this, this);

			RelativeLayout rl = new RelativeLayout(this);
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			rl.setBackgroundColor(0xFF000000);

			// get the rest to align by the screen
			rl.addView(m_view, containerParams);

			setContentView(rl);
		}
		catch (Exception e)
		{
			Log.d(TAG, "exception in onCreate: " + e.toString());
			e.printStackTrace();
		}

		// This sits outside the try, so the impression is logged even if building the view failed.
		AdsorbEvent.logImpression(FGLReceiver.mCurrentPlacement, "rescuefromads_show_optin");

		super.onCreate(savedInstanceState);
	}

	// fixes up the intent to inform the layer class of the decision taken and dismisses the activity
	@Override
	public void finish()
	{
		Log.d(TAG, "finish");

		// The caller receives this flag set to true however the activity closes.
		Intent resultPack = new Intent();
		resultPack.putExtra("fgl_rescuefromads_thanks", true);
		setResult(Activity.RESULT_OK, resultPack);

		try
		{
			if (m_view != null)
			{
				// Releases the view's bitmap before the activity goes away; clearing m_view keeps
				// a second finish from repeating it.
				m_view.finalize();
				m_view = null;
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, "exception in finish: " + e.toString());
			e.printStackTrace();
		}

		super.finish();
	}

	@Override
	public void onDismissed()
	{
		Log.d(TAG, "thanks view dismissed");

		finish();
	}
}
