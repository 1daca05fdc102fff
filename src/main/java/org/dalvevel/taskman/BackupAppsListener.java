package org.dalvevel.taskman;

import android.content.DialogInterface;

import java.util.ArrayList;

import org.dalvevel.taskman.task.BackupTask;

/**
 * Dialog button handler that starts a backup of the given apps with the BackupTask flag set to
 * true.
 */
final class BackupAppsListener implements DialogInterface.OnClickListener {
    private final ArrayList apps;

    final AppBackupActivity activity;

    BackupAppsListener(AppBackupActivity activity, ArrayList apps) {
        super();
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new BackupTask(activity, apps, true).execute();
    }
}
