/*
 * Copies each given app's package file into a taskman/apks folder on external storage in the
 * background, then shows a report. The constructor builds the progress dialog and onPreExecute
 * shows it. doInBackground copies the files one at a time and publishes "n/total" progress.
 * onPostExecute dismisses the dialog and shows either a storage-unavailable toast or a summary of
 * successes and failed file names. Cancelling the dialog sets a flag that is read between apps.
 */
package org.dalvevel.taskman.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.dalvevel.taskman.R;
import org.dalvevel.taskman.core.AppLog;
import org.dalvevel.taskman.core.UiMessages;
import org.dalvevel.taskman.model.AppInfo;

/**
 * @description backs up the given apps' apk files to [sdcard]/taskman/apks/
 */
public final class BackupTask extends AsyncTask {

    /**
     * Must hold AppInfo objects, since each element is cast in the copy loop.
     */
    private ArrayList apps;

    /**
     * File names of the apps whose copy threw, listed in the final report.
     */
    private ArrayList failures;

    private int successCount;

    /**
     * When true, each entry directly inside the backup folder is deleted before any copying
     * begins.
     */
    private boolean overwrite;

    private ProgressDialog progressDialog;

    /**
     * Set on the UI thread and read by the background loop; it stops work only between apps, never
     * partway through a copy.
     */
    private boolean cancelled = false;

    private Context context;

    /**
     * Set in doInBackground and read by onPostExecute to show the backup path.
     */
    private String backupDir;

    public BackupTask(Context context, ArrayList apps, boolean overwrite) {
        this.context = context;
        this.apps = apps;
        this.failures = new ArrayList();
        this.overwrite = overwrite;

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在备份...\n\n"); //$NON-NLS-1$
        progressDialog.setOnCancelListener(new BackupCancelListener(this));
    }

    @Override
    protected final Object doInBackground(Object... params) {
        File sdcardDir = Environment.getExternalStorageDirectory();
        // A null result tells onPostExecute to show the storage-unavailable toast instead of the
        // report.
        if (sdcardDir == null || !sdcardDir.exists() || !sdcardDir.canRead()) {
            return null;
        }

        backupDir = sdcardDir.getAbsolutePath() + "/taskman/apks/";
        File tmp = new File(backupDir);

        if (overwrite) {
            File[] toDelete = tmp.listFiles();
            if (toDelete != null) {
                for (int k = 0; k < toDelete.length; k++) {
                    toDelete[k].delete();
                }
            }
        }
        // Creates taskman and apks if they are absent. If the folder cannot be created, each copy
        // below throws and is counted as a failure.
        tmp.mkdirs();

        int len = this.apps.size();
        for (int i = 0; i < len; i++) {
            if (cancelled) {
                break;
            }

            AppInfo appInfo = (AppInfo) this.apps.get(i);

            // The file name is package, underscore, version, then .apk. Package com.example.notes
            // with version 2.1 gives com.example.notes_2.1.apk, and a null version gives
            // com.example.notes.apk.
            StringBuilder nameBuilder = new StringBuilder(appInfo.getPackageName());
            if (appInfo.getVersion() != null) {
                nameBuilder.append("_").append(appInfo.getVersion()); //$NON-NLS-1$
            }
            String fileName = nameBuilder.append(".apk").toString(); //$NON-NLS-1$

            // For the third of five apps, the dialog shows "3/5" with the file name on the next
            // line.
            publishProgress(new String[]{new StringBuilder().append(i + 1).append("/").append(len) //$NON-NLS-1$
                    .append("\n").append(fileName).toString()}); //$NON-NLS-1$

            try {
                FileInputStream fis = new FileInputStream(new File(appInfo.getSourcePath()));
                File storeFile = new File(this.backupDir + fileName);
                AppLog.error("processing... " + fileName);
                // Removes any earlier backup with the same name, so the copy always starts from an
                // empty file.
                storeFile.delete();
                storeFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(storeFile);

                int count = 0;
                byte[] buffer = new byte[1024 * 10];
                // Copies in 10 KB chunks until read reports no more bytes.
                while ((count = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }

                fis.close();
                fos.close();
                successCount++;
            } catch (Exception e) {
                failures.add(fileName);
                e.printStackTrace();
            }
        }

        // A non-null result only means storage was available, even if every copy failed or the
        // loop was cancelled.
        return ""; //$NON-NLS-1$
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        // Each progress value is a single-element String array built by publishProgress above.
        String[] msg = (String[]) values;
        progressDialog.setMessage("正在备份...\n" + msg[0]);
        super.onProgressUpdate(msg);
    }

    @Override
    protected final void onPostExecute(Object result) {
        try {
            // Any exception from dismiss is ignored, so the toast or report below still appears.
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        if (result == null) {
            UiMessages.showToast(context.getString(R.string.sd_unavailable));
        } else {
            StringBuilder report = new StringBuilder(
                    context.getString(R.string.app_backup_path_tips));
            report.append("\n").append(backupDir).append("\n=============\n"); //$NON-NLS-1$
            report.append(context.getString(R.string.success)).append(": ").append(successCount) //$NON-NLS-1$
                    .append(
                            "\n=============\n"); //$NON-NLS-1$

            // Lists each failed file name on its own line, or writes a zero count when there were
            // none.
            if (failures.size() != 0) {
                report.append(context.getString(R.string.fail)).append(":\n"); //$NON-NLS-1$
                for (int i = 0; i < failures.size(); i++) {
                    report.append((String) failures.get(i)).append("\n"); //$NON-NLS-1$
                }
            } else {
                report.append(context.getString(R.string.fail)).append(": 0"); //$NON-NLS-1$
            }

            new AlertDialog.Builder(context).setTitle(context.getString(R.string.backup_finish))
                    .setMessage(report.toString()).setPositiveButton("确定", null).show();//$NON-NLS-1$
        }

        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        try {
            progressDialog.show();
        } catch (Exception ignored) {
        }
        super.onPreExecute();
    }

    @Override
    protected final void onCancelled() {
        // Reached from BackupCancelListener rather than through AsyncTask.cancel. The background
        // loop therefore ends only when it next checks the flag, and onPostExecute still runs and
        // reports the apps copied so far.
        cancelled = true;
        AppLog.debug("backup canceled.");

        super.onCancelled();
    }

}
