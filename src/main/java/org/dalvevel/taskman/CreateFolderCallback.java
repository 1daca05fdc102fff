/*
 * Creates a folder with the typed name under FileActivity.currentDir and reports the outcome with
 * a toast. On success it reloads that directory.
 */
package org.dalvevel.taskman;

import java.io.File;

import org.dalvevel.taskman.core.UiMessages;
import org.dalvevel.taskman.model.ResultCallback;

final class CreateFolderCallback implements ResultCallback {
    final FileActivity activity;

    CreateFolderCallback(FileActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        String name = (String) result;
        File folder = new File(FileActivity.currentDir, name);
        // mkdirs also creates missing intermediate folders, so "a/b" makes both. It returns false
        // when the folder already exists, so a duplicate name shows the failure toast.
        if (folder.mkdirs()) {
            UiMessages.showToast(activity.getString(R.string.operation_success));
            activity.navigateTo(FileActivity.currentDir, false);
        } else {
            UiMessages.showToast(activity.getString(R.string.operation_fail));
        }
    }
}
