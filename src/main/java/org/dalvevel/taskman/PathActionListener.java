package org.dalvevel.taskman;

import android.content.DialogInterface;

import java.io.File;

/**
 * Dialog button handler that removes the given path through IgnoreListActivity; the pressed button
 * is ignored.
 */
final class PathActionListener implements DialogInterface.OnClickListener {
	private final File path;
	final IgnoreListActivity activity;

	PathActionListener(IgnoreListActivity activity, File file) {
		super();
		this.activity = activity;
		this.path = file;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		IgnoreListActivity.removePath(activity, this.path);
	}
}
