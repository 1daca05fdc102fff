package org.dalvevel.taskman;

import android.content.DialogInterface;

import java.io.File;

/**
 * Export confirm: writes the ignore and hidden lists to the given file; the pressed button
 * is ignored.
 */
final class ExportListListener implements DialogInterface.OnClickListener {
	private final File path;
	final IgnoreListActivity activity;

	ExportListListener(IgnoreListActivity activity, File file) {
		super();
		this.activity = activity;
		this.path = file;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		IgnoreListActivity.exportList(activity, this.path);
	}
}
