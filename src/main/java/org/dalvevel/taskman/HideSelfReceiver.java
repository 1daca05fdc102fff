/*
 * Closes the app's screens when a "hide_select" broadcast arrives: each activity that MainActivity
 * keeps in a static field is finished if it is set, and the owning MainActivity is finished last.
 */
package org.dalvevel.taskman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HideSelfReceiver extends BroadcastReceiver
{

	HideSelfReceiver(MainActivity mainactivity)
	{
		owner = mainactivity;
	}

	public final void onReceive(Context context, Intent intent)
	{
		// Null intents and any action other than "hide_self" are ignored.
		if(intent != null)
		{
			String s = intent.getAction();
			if(s != null && s.equals("hide_self"))
			{
				if(MainActivity.fileActivity != null)
					MainActivity.fileActivity.finish();
				if(MainActivity.installedAppActivity != null)
					MainActivity.installedAppActivity.finish();
				if(MainActivity.serviceActivity != null)
					MainActivity.serviceActivity.finish();
				if(MainActivity.processActivity != null)
					MainActivity.processActivity.finish();
				owner.finish();
			}
		}
	}

	final MainActivity owner;
}
