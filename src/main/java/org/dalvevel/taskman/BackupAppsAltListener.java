package org.dalvevel.taskman;

import android.content.DialogInterface;

import java.util.ArrayList;

import org.dalvevel.taskman.task.BackupTask;

/**
 * Same as BackupAppsListener except the BackupTask flag is false; which button was pressed is
 * ignored.
 */
final class BackupAppsAltListener implements DialogInterface.OnClickListener {
    private final ArrayList apps;

    final AppBackupActivity activity;

    BackupAppsAltListener(AppBackupActivity activity, ArrayList apps) {
        super();
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new BackupTask(activity, apps, false).execute();
    }
}
