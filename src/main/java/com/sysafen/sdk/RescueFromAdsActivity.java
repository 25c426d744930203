/*
 * Hosts RescueFromAdsBigView full screen on a black background, logs its impression, and returns
 * the user's choice to the caller. When the view reports a dismissal, the result is mapped to an
 * int code and the activity finishes. finish() always sets RESULT_OK with the
 * "fgl_rescuefromads_optin_result" extra; it is 0 when no dismissal was reported.
 */
package com.sysafen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

public class RescueFromAdsActivity extends Activity implements RescueFromAdsBigView.RescueFromAdsBigViewListener {
	
	private static final String TAG = "FGLSDK::RescueFromAdsActivity";
	private int m_result;
	RescueFromAdsBigView m_view;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		
		// create my layout setup
		try {
			// Constructor and layout failures are logged and swallowed; the impression is logged
			// either way.
			m_view = new RescueFromAdsBigView(this, FGLReceiver.mConfiguredAdSuspensionHoursNeutral, this);

			final RelativeLayout relativeLayout = new RelativeLayout(this);
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			relativeLayout.setBackgroundColor(Color.BLACK);
			relativeLayout.addView(m_view, lp);
			setContentView(relativeLayout);
		} catch (Exception e) {
			Log.d(TAG, "exception in onCreate: " + e.toString());
			e.printStackTrace();
		}
		
		// log the show
		AdsorbEvent.logImpression(FGLReceiver.mCurrentPlacement, "rescuefromads_show_optin");

		// super()
		super.onCreate(savedInstanceState);
	}

	@Override
	public void finish() {
		Log.d(TAG, "finish");

		// return the user's selection
		final Intent resultIntent = new Intent();
		resultIntent.putExtra("fgl_rescuefromads_optin_result", m_result);
		setResult(Activity.RESULT_OK, resultIntent);
		
		// Releases the view's resources once; nulling m_view makes a later finish() skip this.
		try {
			if(m_view != null) {
				m_view.finalize();
				m_view = null;
			}
		} catch (Exception e) {
			Log.d(TAG, "exception in finish: " + e.toString());
			e.printStackTrace();
		}
		
		// finish activity
		super.finish();
	}

	@Override
	public void onDismissed(final RescueFromAdsBigView.RescueFromAdsBigViewResult result) {
		Log.d(TAG, "big view dismissed, result: " + result);

		// Maps RESULT_INAPP to 2 and RESULT_WATCH_VIDEO to 1; any other result gives 0, the same
		// as finishing without a choice.
		switch(result) {
		case RESULT_INAPP:
			m_result = 2;
			break;
		case RESULT_WATCH_VIDEO:
			m_result = 1;
			break;
		default:
			m_result = 0;
			break;
		}

		// done -- finish activity
		finish();
	}
}
