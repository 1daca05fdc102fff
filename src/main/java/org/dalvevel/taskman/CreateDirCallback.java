/*
 * Takes a name typed by the user and creates one folder of that name under the parent given at
 * construction. It shows a success or failure toast, and on success it reloads the current
 * directory.
 */
package org.dalvevel.taskman;

import java.io.File;

import org.dalvevel.taskman.core.UiMessages;
import org.dalvevel.taskman.model.ResultCallback;

final class CreateDirCallback implements ResultCallback {
    private final File parent;
    final FileActivity activity;

    CreateDirCallback(FileActivity activity, File parent) {
        super();
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public final void onResult(Object result) {
        String name = (String) result;
        File folder = new File(this.parent, name);
        // mkdir creates only the last level. It returns false if the folder already exists or its
        // parent is missing, so "a/b" fails when "a" does not exist.
        if (folder.mkdir()) {
            UiMessages.showToast(this.activity.getString(R.string.operation_success));
            // The directory reloaded is FileActivity.currentDir, not the stored parent.
            this.activity.navigateTo(FileActivity.currentDir, false);
        } else {
            UiMessages.showToast(this.activity.getString(R.string.operation_fail));
        }
    }
}
