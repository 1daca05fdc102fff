/*
 * Progress dialog whose cancel, from the back key or a touch outside, calls
 * DeleteFilesTask.onCancelled without closing the dialog; onPostExecute dismisses it later.
 */
package org.dalvevel.taskman.task;

import android.app.ProgressDialog;
import android.content.Context;

final class DeleteProgressDialog extends ProgressDialog {

    final DeleteFilesTask task;

    DeleteProgressDialog(DeleteFilesTask task, Context context) {
        super(context);
        this.task = task;
    }

    @Override
    public final void cancel() {
        task.onCancelled();
    }

}
