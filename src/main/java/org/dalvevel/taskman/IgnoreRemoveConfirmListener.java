/*
 * On confirmation, removes the package from the stored ignore list through ProcessUtil. It then
 * removes the item from the adapter's list and redraws the rows.
 */
package org.dalvevel.taskman;

import android.content.DialogInterface;

import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.model.AppItem;

final class IgnoreRemoveConfirmListener implements DialogInterface.OnClickListener {
	private final AppItem item;
	final IgnoreRemoveClickListener listener;

	IgnoreRemoveConfirmListener(IgnoreRemoveClickListener ignoreremoveclicklistener,
            AppItem appItem) {
		super();
		this.listener = ignoreremoveclicklistener;
		this.item = appItem;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ProcessUtil.removeIgnored(item.getPackageName());
		// remove(Object) drops the first equal element; if none matches, the list is unchanged.
		listener.adapter.items.remove(item);
		listener.adapter.notifyDataSetChanged();
	}
}
