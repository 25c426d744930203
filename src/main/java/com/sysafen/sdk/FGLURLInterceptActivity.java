/*
 * Shows an FGLImageView filling a RelativeLayout as the activity's content and closes the activity
 * when the view reports, through its listener, that it was dismissed. finish releases the view
 * before the activity closes.
 */
package com.sysafen.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

public class FGLURLInterceptActivity extends Activity implements FGLImageView.FGLImageViewListener
{
	private static final String TAG = "FGLSDK::FGLDefautAdActivity";
	
	FGLImageView m_view;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		
		//create our image view.  pass it the drawable ids.
		try
		{
			// If building the view throws, the error is logged and the activity keeps running with
			// no content view set.
			m_view = new FGLImageView(this, R.drawable.common_signin_btn_text_disabled_light, R.drawable.common_signin_btn_text_disabled_focus_light, this);

			RelativeLayout relativeLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams lrl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	
			relativeLayout.addView(m_view, lrl);

			setContentView(relativeLayout);
		}
		catch(Exception ex)
		{
			Log.d(TAG, "exception in onCreate: " + ex.toString());
			ex.printStackTrace();
		}
		
		// The superclass onCreate runs last, after the layout has been set.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void finish()
	{
		Log.d(TAG, "finish");
		
		try
		{
			// Clearing m_view after releasing it makes a second finish call, such as one from
			// onDismissed, skip the release.
			if(m_view != null)
			{
				m_view.finalize();
				m_view = null;				
			}
		}
		catch(Exception ex)
		{
			Log.d(TAG, "exception in finish: " + ex.toString());
			ex.printStackTrace();
		}
		
		super.finish();
	}
	
	//
	//implementation of FGLImageViewListener
	//
	
	@Override
	public void onDismissed(FGLImageView view, Activity activity)
	{
		Log.d(TAG, "onDismissed");
		finish();
	}	
}
