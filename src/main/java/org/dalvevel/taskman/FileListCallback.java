/*
 * Adds the loaded files to the activity's items and redraws the list. It then restores any saved
 * scroll position for the current directory and swaps the loading view for the list.
 */
package org.dalvevel.taskman;

import android.view.View;

import java.util.ArrayList;

import org.dalvevel.taskman.model.ResultCallback;

final class FileListCallback implements ResultCallback {
    final FileActivity activity;

    FileListCallback(FileActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        // Appends without clearing, so the caller must empty items before loading.
        activity.items.addAll((ArrayList) result);
        this.activity.adapter.notifyDataSetChanged();
        if (FileActivity.currentDir != null) {
            // remove both reads and discards the saved position, so it is applied only once. The
            // key is the directory's path string, and null means no position was saved.
            Integer integer = (Integer) this.activity.scrollPositions.remove(FileActivity.currentDir.getPath());
            if (integer != null) {
                this.activity.listView.setSelection(integer.intValue());
            }
        }
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.listView.setVisibility(View.VISIBLE);
        // Asks the JVM for a garbage collection once loading has finished.
        System.gc();
    }
}
