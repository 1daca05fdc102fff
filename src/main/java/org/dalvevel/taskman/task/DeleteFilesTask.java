/*
 * Deletes the given file-list entries in the background, folders included with all their contents,
 * and shows each file's path in a progress dialog. When deletion ends, or when the dialog is
 * cancelled, it broadcasts "action_update_files" so the file list can reload. Cancelling sets a
 * flag that is checked between top-level items.
 */
package org.dalvevel.taskman.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import org.dalvevel.taskman.App;
import org.dalvevel.taskman.R;
import org.dalvevel.taskman.model.FileItem;

public final class DeleteFilesTask extends AsyncTask {

    /**
     * FileItem objects to delete; this is the caller's own list, and onPostExecute clears it.
     */
    private ArrayList items;

    private boolean cancelled = false;

    private ProgressDialog progressDialog;

    public DeleteFilesTask(Context context, ArrayList items) {
        this.items = items;
        progressDialog = new DeleteProgressDialog(this, context);
        progressDialog.setTitle(App.context.getString(R.string.delete));
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        String[] msg = (String[]) values;
        progressDialog.setMessage(msg[0]);
        super.onProgressUpdate(msg);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            // The current top-level item, including a whole folder tree, finishes before this
            // check sees a cancel.
            if (cancelled) {
                break;
            }
            File file = new File(((FileItem) items.get(i)).getPath());
            deleteRecursive(file);
        }

        return null;
    }

    /**
     * Deletes depth first, children before their folder, because File.delete removes only empty
     * folders. Only plain files publish progress.
     */
    private void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles is null for an unreadable folder; deleting that folder then fails if it
            // still has contents.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteRecursive(files[i]);
                }
            }
            file.delete();
        } else {
            publishProgress(new String[]{file.getPath()});
            file.delete();
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        String err = (String) result;
        // Empties the caller's list, so that same list object reads as empty afterwards.
        items.clear();

        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        Intent intent = new Intent("action_update_files");
        App.context.sendBroadcast(intent);

        super.onPostExecute(err);
    }

    @Override
    protected final void onPreExecute() {
        try {
            progressDialog.show();
        } catch (Exception ignored) {
        }

        super.onPreExecute();
    }

    @Override
    protected final void onCancelled() {
        // Reached from DeleteProgressDialog.cancel rather than AsyncTask.cancel. onPostExecute
        // therefore still runs after the loop stops, dismisses the dialog and broadcasts the
        // refresh a second time.
        cancelled = true;

        Intent intent = new Intent("action_update_files");
        App.context.sendBroadcast(intent);

        super.onCancelled();
    }

}
