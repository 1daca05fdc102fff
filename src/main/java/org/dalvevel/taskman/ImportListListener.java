package org.dalvevel.taskman;

import android.content.DialogInterface;

import java.io.File;

/**
 * Import confirm: reads the ignore and hidden lists from the given file; the pressed button
 * is ignored.
 */
final class ImportListListener implements DialogInterface.OnClickListener {
	private final File path;
	final IgnoreListActivity activity;

	ImportListListener(IgnoreListActivity activity, File file) {
		super();
		this.activity = activity;
		this.path = file;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		IgnoreListActivity.importList(activity, this.path);
	}
}
