package org.dalvevel.taskman;

import android.content.DialogInterface;

import org.dalvevel.taskman.model.FileItem;

/**
 * Dialog button handler that runs the item action for one file; the pressed button is ignored.
 */
final class FileItemActionListener implements DialogInterface.OnClickListener {
    private final FileItem item;

    final FileActivity activity;

    FileItemActionListener(FileActivity activity, FileItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.uncompress(item);
    }
}
