/*
 * Loads installed apps on a background thread, drops any whose package is in
 * ProcessUtil.ignoredPackages, and delivers the remaining list to the callback on the UI thread. A
 * non-cancelable progress dialog is shown before the work starts and dismissed after the callback
 * runs.
 */
package org.dalvevel.taskman.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.dalvevel.taskman.App;
import org.dalvevel.taskman.R;
import org.dalvevel.taskman.core.AppLog;
import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.model.AppInfo;
import org.dalvevel.taskman.model.ResultCallback;

public final class AppListLoadTask extends AsyncTask {
    private ResultCallback listener;
    private ProgressDialog progressDialog;

    public AppListLoadTask(Context context, ResultCallback callback) {
        listener = callback;
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it before the result arrives.
        progressDialog.setCancelable(false);
    }

    protected final Object doInBackground(Object... params) {
        ArrayList installed = ProcessUtil.getInstalledApps(2);
        ArrayList apps = new ArrayList();
        // Works on a copy, so later changes to the shared ignored set do not affect this loop.
        ArrayList ignored = new ArrayList(ProcessUtil.ignoredPackages);
        int count = installed.size();
        for (int i = 0; i < count; i++) {
            AppInfo appinfo = (AppInfo) installed.get(i);
            // Ignored packages are only logged and left out; order of the remaining apps follows
            // the installed list.
            if (ignored.contains(appinfo.getPackageName())) {
                AppLog.debug("contain:" + appinfo.getPackageName());
            } else {
                apps.add(appinfo);
            }
        }

        return apps;
    }

    /**
     * The callback runs before the dialog is dismissed; a dismiss failure, such as a detached
     * window, is swallowed.
     */
    protected final void onPostExecute(Object result) {
        ArrayList apps = (ArrayList) result;
        listener.onResult(apps);
        try {
            progressDialog.dismiss();
        } catch (Exception ignore) {
        }
        super.onPostExecute(apps);
    }

    /**
     * Shows the loading message before doInBackground starts; show errors are swallowed so the
     * load still proceeds.
     */
    protected final void onPreExecute() {
        try {
            progressDialog.setMessage(App.context.getText(R.string.loading));
            progressDialog.show();
        } catch (Exception ignore) {
        }
        super.onPreExecute();
    }
}
