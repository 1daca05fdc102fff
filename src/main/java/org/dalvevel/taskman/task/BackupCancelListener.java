/*
 * Relays a cancel of BackupTask's progress dialog to the task's onCancelled, which sets the flag
 * that stops the copy loop before the next app.
 */
package org.dalvevel.taskman.task;

import android.content.DialogInterface;

final class BackupCancelListener implements DialogInterface.OnCancelListener {

    final BackupTask task;

    BackupCancelListener(BackupTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        task.onCancelled();
    }

}
