/*
 * Redraws the file list when it receives a message whose what is 1 and ignores all other messages.
 * The no-argument Handler constructor binds it to the looper of the thread that creates it, so
 * handling runs on that thread.
 */
package org.dalvevel.taskman;

import android.os.Handler;
import android.os.Message;

final class FileRefreshHandler extends Handler {
    final FileActivity activity;

    FileRefreshHandler(FileActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
