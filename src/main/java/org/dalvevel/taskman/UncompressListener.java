package org.dalvevel.taskman;

import android.content.DialogInterface;

import org.dalvevel.taskman.model.FileItem;

/**
 * Dialog button handler that uncompresses one zip file; the pressed button is ignored.
 */
final class UncompressListener implements DialogInterface.OnClickListener {
    private final FileItem item;

    final FileActivity activity;

    UncompressListener(FileActivity activity, FileItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.uncompress(item);
    }
}
