/*
 * Refreshes ServiceActivity's list on any broadcast it receives, without checking the action;
 * ServiceActivity registers it for "info" between onResume and onPause.
 */
package org.dalvevel.taskman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceRefreshReceiver extends BroadcastReceiver
{

	ServiceRefreshReceiver(ServiceActivity serviceactivity)
	{
		owner = serviceactivity;
	}

	public final void onReceive(Context context, Intent intent)
	{
		owner.refreshList();
	}

	final ServiceActivity owner;
}
