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
        progressDialog.setCancelable(false);
    }

    protected final Object doInBackground(Object... aobj) {
        ArrayList arraylist = ProcessUtil.getInstalledApps(2);
        ArrayList arraylist1 = new ArrayList();
        ArrayList arraylist2 = new ArrayList(ProcessUtil.ignoredPackages);
        int i = arraylist.size();
        for (int j = 0; j < i; j++) {
            AppInfo appinfo = (AppInfo) arraylist.get(j);
            if (arraylist2.contains(appinfo.getPackageName())) {
                AppLog.debug("contain:" + appinfo.getPackageName());
            } else {
                arraylist1.add(appinfo);
            }
        }

        return arraylist1;
    }

    protected final void onPostExecute(Object obj) {
        ArrayList arraylist = (ArrayList) obj;
        listener.onResult(arraylist);
        try {
            progressDialog.dismiss();
        } catch (Exception ignore) {
        }
        super.onPostExecute(arraylist);
    }

    protected final void onPreExecute() {
        try {
            progressDialog.setMessage(App.context.getText(R.string.loading));
            progressDialog.show();
        } catch (Exception ignore) {
        }
        super.onPreExecute();
    }
}
