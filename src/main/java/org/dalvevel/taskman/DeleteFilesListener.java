/*
 * Dialog button handler that starts a DeleteFilesTask for the files given at construction. It does
 * not check which button was pressed.
 */
package org.dalvevel.taskman;

import android.content.DialogInterface;

import java.util.ArrayList;

import org.dalvevel.taskman.task.DeleteFilesTask;

final class DeleteFilesListener implements DialogInterface.OnClickListener {
    private final ArrayList files;
    final FileActivity activity;

    DeleteFilesListener(FileActivity activity, ArrayList files) {
        super();
        this.activity = activity;
        this.files = files;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // An empty String array fills the task's varargs parameter, so no extra arguments are
        // passed.
        new DeleteFilesTask(this.activity, files).execute(new String[0]);
    }
}
