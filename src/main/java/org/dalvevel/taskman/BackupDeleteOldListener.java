package org.dalvevel.taskman;

import android.content.DialogInterface;

import java.util.ArrayList;

import org.dalvevel.taskman.task.BackupTask;

/**
 * Dialog button handler that starts a backup of the given apps with the BackupTask flag set to
 * true, which deletes the older backup APKs first.
 */
final class BackupDeleteOldListener implements DialogInterface.OnClickListener {
    private final ArrayList apps;

    final AppBackupActivity activity;

    BackupDeleteOldListener(AppBackupActivity activity, ArrayList apps) {
        super();
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new BackupTask(activity, apps, true).execute();
    }
}
