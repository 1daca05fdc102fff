/*
 * Carries out a pending clipboard operation in the background. COPY duplicates the listed files
 * and folders under the target folder with a percentage bar; any other mode moves each item by
 * renaming it into the target. For a copy, measure first sums all file sizes so that progress
 * updates can turn copied bytes into a percentage. onPostExecute shows the last recorded error in
 * an alert, broadcasts "action_update_files" so the list reloads, and dismisses the dialog.
 */
package org.dalvevel.taskman.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.dalvevel.taskman.App;
import org.dalvevel.taskman.R;
import org.dalvevel.taskman.core.AppLog;
import org.dalvevel.taskman.core.UiMessages;
import org.dalvevel.taskman.model.ClipMode;
import org.dalvevel.taskman.model.FileClipboard;
import org.dalvevel.taskman.model.FileItem;

public final class PasteTask extends AsyncTask {

    /**
     * Formats a fraction as a percentage with up to two decimals, so 0.1234 becomes 12.34%.
     */
    DecimalFormat percentFormat;

    FileClipboard clipboard;

    /**
     * Sum of all file lengths under the copied items, filled by measure before any copying starts.
     */
    private long totalBytes;

    /**
     * Bytes written so far; divided by totalBytes, it gives the bar position.
     */
    private long copiedBytes;

    private ProgressDialog progressDialog;

    /**
     * Only the most recent failure is kept, overwriting any earlier one.
     */
    private Exception lastError;

    private Context context;

    public PasteTask(Context context, FileClipboard clipboard) {
        this.percentFormat = new DecimalFormat("#.##%"); //$NON-NLS-1$

        this.totalBytes = 0;
        this.copiedBytes = 0;
        this.clipboard = clipboard;
        this.context = context;

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        // Copies get a horizontal bar; moves show only the current path as the message.
        if (clipboard.getMode() == ClipMode.COPY) {
            progressDialog.setTitle(context.getString(R.string.calculating));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        } else {
            progressDialog.setTitle(context.getString(R.string.moving));
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (clipboard.getFiles().size() > 0) {
            ArrayList files = clipboard.getFiles();

            int len = files.size();

            // The bar runs from 0 to 100, matching the percentage computed in onProgressUpdate.
            progressDialog.setMax(100);
            if (clipboard.getMode() == ClipMode.COPY) {
                for (int i = 0; i < len; i++) {
                    File source = new File(((FileItem) files.get(i)).getPath());
                    // All sizes are summed before any byte is copied, so the percentage always has
                    // a fixed total.
                    measure(source);
                }

                for (int i = 0; i < len; i++) {
                    File source = new File(((FileItem) files.get(i)).getPath());
                    copyRecursive(source);
                }
            } else {
                for (int i = 0; i < len; i++) {
                    FileItem item = (FileItem) files.get(i);
                    File moveFile = new File(item.getPath());
                    publishProgress(new String[]{moveFile.getPath()});
                    // Each move is a single rename into the target folder that keeps the name. A
                    // failed rename, such as one across storage volumes, is recorded, and the
                    // remaining items still move.
                    if (!moveFile.renameTo(new File(clipboard.getTo(), moveFile.getName()))) {
                        lastError = new Exception(moveFile.getPath());
                    }
                }
            }
        }

        // True when no step failed; a failed copy or rename makes it false, and onPostExecute then
        // shows an alert.
        return lastError == null;
    }

    private void copyRecursive(File source) {
        FileInputStream input;
        FileOutputStream output;
        byte[] buffer;
        int len;

        try {
            // Swaps the source folder for the target folder: with from /sdcard/a and to /sdcard/b,
            // /sdcard/a/x/y.txt becomes /sdcard/b/x/y.txt. String.replace changes every occurrence
            // of the text, not only the leading one.
            String targetPathStr = source.getPath().replace(clipboard.getFrom(),
                    clipboard.getTo());
            File targetFile = new File(targetPathStr);

            if (source.isDirectory()) {
                // Folders are recreated first, and then each child is copied into them
                // recursively.
                targetFile.mkdirs();

                File[] files = source.listFiles();
                // A null listing from an unreadable folder throws here, and the catch below
                // records it.
                for (File file : files) {
                    copyRecursive(file);
                }

                return;
            }

            input = new FileInputStream(source);
            output = new FileOutputStream(targetFile);

            buffer = new byte[1024 * 50];
            // Copies in 50 KB chunks until end of file, publishing after each chunk so the bar
            // advances with the bytes.
            while ((len = input.read(buffer)) != (-1)) {
                output.write(buffer, 0, len);
                output.flush();
                copiedBytes += len;

                publishProgress(new String[]{source.getPath()});
            }

            input.close();
            output.close();
        } catch (Exception e) {
            // An error ends the copy of this file or folder and is reported at the end; sibling
            // items still copy.
            lastError = e;
            AppLog.error(e.getMessage());
        }
    }

    /**
     * Adds file lengths depth first; a folder counts only through its contents.
     */
    private void measure(File fileToCopy) {
        if (fileToCopy.isDirectory()) {
            File[] files = fileToCopy.listFiles();
            // An unreadable folder has no listing; its copy then fails and is reported.
            for (File file : files == null ? new File[0] : files) {
                measure(file);
            }
        } else {
            totalBytes += fileToCopy.length();
        }
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        String[] msg = (String[]) values;
        String text = msg[0];
        if (clipboard.getMode() == ClipMode.COPY) {
            // For example, 25,600 of 102,400 bytes gives 0.25 and a bar at 25; the cast to int
            // truncates any fraction.
            double progress = (double) copiedBytes / (double) totalBytes;
            progressDialog.setProgress((int) (progress * 100));
            progressDialog.setTitle(context.getString(R.string.copying) + msg[0]);
        } else {
            progressDialog.setMessage(text);
        }

        super.onProgressUpdate(msg);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The Boolean from doInBackground, true only when lastError stayed null.
        Boolean ok = (Boolean) result;
        if (!ok) {
            String message = context.getString(R.string.operation_fail);
            if (lastError != null) {
                message = message + "\n" + lastError.getMessage(); //$NON-NLS-1$
            }
            UiMessages.showAlert(context, context.getString(R.string.error), message);
        }

        // Broadcast in both outcomes, so the file list reloads and shows any partial result.
        Intent intent = new Intent("action_update_files");
        App.context.sendBroadcast(intent);

        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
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

}
