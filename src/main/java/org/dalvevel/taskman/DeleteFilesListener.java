package org.dalvevel.taskman;

import android.content.DialogInterface;

import java.util.ArrayList;

import org.dalvevel.taskman.task.DeleteFilesTask;

/**
 * Dialog button handler that starts DeleteFilesTask on the given list, with no string arguments.
 */
final class DeleteFilesListener implements DialogInterface.OnClickListener {
    private final ArrayList apps;
    final FileActivity activity;

    DeleteFilesListener(FileActivity activity, ArrayList apps) {
        super();
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        new DeleteFilesTask(this.activity, apps).execute(new String[0]);
    }
}
