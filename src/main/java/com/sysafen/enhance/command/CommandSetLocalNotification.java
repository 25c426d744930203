/*
 * Turns the local notification on or off from the intent's enable extra. When enabled, the title,
 * message and delay extras are passed to LocalNotification's enable; otherwise disable is called.
 */
package com.sysafen.enhance.command;

import android.app.Activity;
import android.content.Intent;

import com.sysafen.enhance.Log;
import com.sysafen.enhance.notification.LocalNotification;

public class CommandSetLocalNotification extends Command
{
	private static final String TAG = "enhance.sdk.CommandSetLocalNotification";
	
	public String getCommandName()
	{
		return "setLocalNotification";
	}
	
	@Override
	public void execute(Activity activity, Intent intent)
	{
		boolean enable = false;		
		try
		{
			// If the extras can't be read, enable stays false, so such an intent turns the
			// notification off.
			enable = intent.getExtras().getBoolean("enable", false);
		}
		catch(Exception t){}
	
		try
		{
			if(enable)
			{
				String title = intent.getExtras().getString("title");
				String message = intent.getExtras().getString("message");
				// getInt returns 0 when the delay extra is absent.
				int delay = intent.getExtras().getInt("delay");
				Log.d(TAG, "enable local notification");
				LocalNotification.getInstance().enable(title, message, delay);
			}
			else
			{
				Log.d(TAG, "disable local notification");
				LocalNotification.getInstance().disable();
			}
		}
		catch(Exception t)
		{
			Log.e("Enhance", "exception in CommandSetLocalNotification.execute: " + t.toString(), t);
		}
	}
}
