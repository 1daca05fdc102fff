/*
 * Shows a confirmation dialog before an app leaves the ignore list. The message is the
 * remove_confirm text followed by the quoted label and " ?", so a label Foo ends in "Foo" ?. OK
 * hands off to IgnoreRemoveConfirmListener, and Cancel has no listener, so it only closes the
 * dialog.
 */
package org.dalvevel.taskman;

import android.app.AlertDialog;
import android.view.View;

import org.dalvevel.taskman.model.AppItem;

final class IgnoreRemoveClickListener implements View.OnClickListener {
	private final AppItem item;
	final IgnoreListAdapter adapter;

	IgnoreRemoveClickListener(IgnoreListAdapter ignoreListAdapter,
			AppItem appItem) {
		super();
		this.adapter = ignoreListAdapter;
		this.item = appItem;
	}

	@Override
	public final void onClick(View view) {
		new AlertDialog.Builder(adapter.context)
				.setTitle(R.string.tips)
				.setMessage(
						adapter.context.getText(R.string.remove_confirm) + " \"" +
								this.item.getLabel() + "\" ?")
				.setPositiveButton(adapter.context.getText(R.string.ok),
						new IgnoreRemoveConfirmListener(this,
								this.item))
				.setNegativeButton(adapter.context.getText(R.string.cancel),
						null).show();
	}
}
