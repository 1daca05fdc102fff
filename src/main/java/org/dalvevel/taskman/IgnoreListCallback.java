/*
 * Receives a loaded list, appends it to AddIgnoreActivity's apps and redraws its adapter; the
 * result must be an ArrayList, and entries are added without clearing earlier ones.
 */
package org.dalvevel.taskman;

import java.util.ArrayList;

import org.dalvevel.taskman.model.ResultCallback;

final class IgnoreListCallback
	implements ResultCallback
{

	IgnoreListCallback(AddIgnoreActivity addignoreactivity)
	{
		owner = addignoreactivity;
	}

	@Override
	public final void onResult(Object obj)
	{
		ArrayList arraylist = (ArrayList)obj;
		owner.apps.addAll(arraylist);
		owner.adapter.notifyDataSetChanged();
	}

	final AddIgnoreActivity owner;
}
