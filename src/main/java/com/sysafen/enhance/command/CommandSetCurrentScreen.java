/*
 * Tracks the screen name sent by the app and, each time it changes, shows the push-signup view on
 * the foreground activity for main_menu or removes it for any other screen.
 */
package com.sysafen.enhance.command;

import android.app.Activity;
import android.content.Intent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;
import com.sysafen.enhance.pushnotifications.FGLPushManager;

public class CommandSetCurrentScreen extends Command
{
	/**
	 * Last screen seen; null until the first call, so the first call always counts as a change,
	 * even for an empty name.
	 */
	private String m_currentScreen;
	
	public String getCommandName()
	{
		return "setCurrentScreen";
	}
	
	@Override
	public void execute(Activity activity, Intent intent)
	{
		try
		{
			String currentScreen = null;
			try
			{
				currentScreen = intent.getExtras().getString("name");
			}
			catch(Exception t){}
			
			if(currentScreen == null)
			{
				// A missing name becomes the empty string, so the equals calls below have a
				// non-null receiver.
				currentScreen = "";
			}
			
			Log.d("Enhance", "current screen is now: "+currentScreen);
			
			if(!currentScreen.equals(m_currentScreen))
			{
				m_currentScreen = currentScreen;
				if(currentScreen.equals("main_menu"))
				{
					FGLPushManager.insertPushSignupView(Enhance.getForegroundActivity());
				}
				else
				{
					FGLPushManager.removePushSignupView(Enhance.getForegroundActivity(), false);
				}
			}
		}
		catch(Error e)
		{
			Log.e("Enhance", "exception in CommandSetCurrentScreen.execute: " + e.toString(), e);
		}
	}
}
