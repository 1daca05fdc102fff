/*
 * Loads the installed apps in the background, sorts them and passes the list to a callback,
 * optionally behind a progress dialog that the user cannot dismiss.
 */
package org.dalvevel.taskman.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;

import org.dalvevel.taskman.App;
import org.dalvevel.taskman.R;
import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.model.ResultCallback;

public final class LoadAppsTask extends AsyncTask {

    private ResultCallback callback;

    private boolean userApps;

    private ProgressDialog progressDialog;

    public LoadAppsTask(Context context, boolean userApps, boolean mayCancel,
            ResultCallback callback) {
        this.userApps = userApps;
        this.callback = callback;

        // The dialog exists only when mayCancel is true. Otherwise the dialog calls in
        // onPreExecute and onPostExecute throw on null, and their catch blocks ignore the error.
        if (mayCancel) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Passes 0 for user apps and ApplicationInfo.FLAG_SYSTEM otherwise; ProcessUtil decides
        // how the flag selects apps, and the elements must be Comparable for the sort.
        ArrayList array = ProcessUtil.getInstalledApps((userApps ? 0
                : ApplicationInfo.FLAG_SYSTEM));
        Collections.sort(array);

        return array;
    }

    @Override
    protected final void onPostExecute(Object result) {
        ArrayList items = (ArrayList) result;

        // The callback runs before the dialog is dismissed.
        callback.onResult(items);

        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }

        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        try {
            progressDialog.setMessage(App.context.getText(R.string.loading));
            progressDialog.show();
        } catch (Exception e) {
        }

        super.onPreExecute();
    }

}
