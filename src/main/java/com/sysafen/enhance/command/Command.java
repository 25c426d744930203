/*
 * Base type for commands that each carry a name and act on an activity and intent.
 */
package com.sysafen.enhance.command;

import android.app.Activity;
import android.content.Intent;

public abstract class Command
{
	public abstract String getCommandName();
	public abstract void execute(Activity activity, Intent intent);
}
