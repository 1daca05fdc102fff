/*
 * Click handler that ProcessAdapter binds to each row's close button; a click kills the row's
 * package through ProcessUtil, by package name.
 */
package org.dalvevel.taskman;

import android.view.View;

import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.model.ProcessItem;

final class KillProcessListener
	implements android.view.View.OnClickListener
{

	KillProcessListener(ProcessAdapter processadapter, ProcessItem processitem)
	{
		adapter = processadapter;
		item = processitem;
	}

	public final void onClick(View view)
	{
		ProcessUtil.killPackage(item.getPackageName());
	}

	final ProcessAdapter adapter;
	private final ProcessItem item;
}
