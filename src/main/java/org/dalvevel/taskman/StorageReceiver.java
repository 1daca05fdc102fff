/*
 * Receives broadcasts for FileActivity and handles three actions. "action_update_files" reloads
 * the current directory. Media mounted or unmounted re-reads storage, shows a toast and enables or
 * disables the new-folder button. Any other action is ignored.
 */
package org.dalvevel.taskman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.dalvevel.taskman.core.UiMessages;

final class StorageReceiver extends BroadcastReceiver {
	final FileActivity activity;

	StorageReceiver(FileActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("action_update_files")) {
			this.activity.navigateTo(FileActivity.currentDir, false);
		} else if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
			this.activity.initStorage();
			UiMessages
					.showToast(this.activity.getString(R.string.sd_insert));
			this.activity.newFolderButton.setEnabled(true);
		} else if (action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
			this.activity.initStorage();
			UiMessages.showToast(this.activity
					.getString(R.string.sd_remove));
			this.activity.newFolderButton.setEnabled(false);
			// Passing false updates the buttons as when nothing is checked, since no files can be
			// selected while the storage is removed.
			this.activity.updateButtons(false);
		}
	}
}
