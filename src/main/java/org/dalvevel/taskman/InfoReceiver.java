/*
 * Runs on each "info" broadcast while ProcessActivity has it registered, between onResume and
 * onPause; the intent's action must be non-null.
 */
package org.dalvevel.taskman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

/**
 * Refills ProcessActivity's list from App.state, and sets the title to the available memory.
 */
final class InfoReceiver extends BroadcastReceiver
{

	InfoReceiver(ProcessActivity processactivity)
	{
		owner = processactivity;
	}

	public final void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equals("info"))
		{
			// Sorts App.state.processes in place by ProcessItem's own ordering, so the shared list
			// is reordered too.
			Collections.sort(App.state.processes);
			// Clearing then adding replaces the contents of the same list object the adapter
			// holds, so notifyDataSetChanged redraws it.
			owner.items.clear();
			owner.items.addAll(App.state.processes);
			owner.adapter.notifyDataSetChanged();
			owner.setTitle(owner.getText(R.string.available) + " " + App.state.freeMemory);
		}
	}

	final ProcessActivity owner;
}
