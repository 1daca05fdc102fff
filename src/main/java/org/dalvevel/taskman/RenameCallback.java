package org.dalvevel.taskman;

import java.io.File;

import org.dalvevel.taskman.core.UiMessages;
import org.dalvevel.taskman.model.ResultCallback;

/**
 * Renames target to a user-given name in the same parent folder.
 */
final class RenameCallback implements ResultCallback {
    private final File target;
    final FileActivity activity;

    RenameCallback(FileActivity activity, File target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onResult(Object result) {
        String name = (String) result;
        File targetFile = target;
        File parentFile = target.getParentFile();
        File targetName = new File(parentFile, name);
        // A taken name fails, since renameTo would replace a file of that name; on failure only a
        // failure toast is shown and the list is not reloaded.
        if (!targetName.exists() && targetFile.renameTo(targetName)) {
            UiMessages.showToast(activity.getString(R.string.operation_success));
            activity.navigateTo(FileActivity.currentDir, false);
        } else {
            UiMessages.showToast(activity.getString(R.string.operation_fail));
        }
    }
}
