/*
 * Stop-button handler that ServiceAdapter creates per row while control is enabled; a click kills
 * the row's package through ProcessUtil by package name.
 */
package org.dalvevel.taskman;

import android.view.View;

import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.model.ProcessItem;

final class ServiceKillListener
	implements android.view.View.OnClickListener
{

	ServiceKillListener(ServiceAdapter serviceadapter, ProcessItem processitem)
	{
		adapter = serviceadapter;
		item = processitem;
	}

	public final void onClick(View view)
	{
		ProcessUtil.killPackage(item.getPackageName());
	}

	final ServiceAdapter adapter;
	private final ProcessItem item;
}
