package org.dalvevel.taskman;

import android.content.DialogInterface;

import java.util.ArrayList;

import org.dalvevel.taskman.task.BackupTask;

/**
 * Same as BackupDeleteOldListener except the BackupTask flag is false, so older backups are kept;
 * which button was pressed is ignored.
 */
final class BackupKeepOldListener implements DialogInterface.OnClickListener {
    private final ArrayList apps;

    final AppBackupActivity activity;

    BackupKeepOldListener(AppBackupActivity activity, ArrayList apps) {
        super();
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new BackupTask(activity, apps, false).execute();
    }
}
