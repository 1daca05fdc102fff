/*
 * Takes an app list loaded elsewhere, empties the activity's apps list and refills it in place,
 * then redraws the adapter and updates the title.
 */
package org.dalvevel.taskman;

import java.util.ArrayList;

import org.dalvevel.taskman.model.ResultCallback;

final class AppBackupCallback implements ResultCallback {
    final AppBackupActivity activity;

    AppBackupCallback(AppBackupActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        // The result must be an ArrayList; any other type makes this cast throw
        // ClassCastException.
        ArrayList apps = (ArrayList)result;
        this.activity.apps.clear();
        this.activity.apps.addAll(apps);
        this.activity.adapter.notifyDataSetChanged();
        this.activity.updateTitle();
    }
}
