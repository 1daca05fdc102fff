/*
 * Compresses or extracts the file at one path in the background while a progress dialog shows the
 * file being added. A path ending in .zip is extracted into its own parent directory; any other
 * path is zipped into a new archive placed beside it. Entry names use GBK encoding both ways, and
 * each extracted entry is checked so it cannot resolve outside the target directory. On completion
 * the UI thread reports success with a toast and an action_update_files broadcast, or failure with
 * an alert.
 */
package org.dalvevel.taskman.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.dalvevel.taskman.R;
import org.dalvevel.taskman.core.AppLog;

public final class ZipTask extends AsyncTask {

    private Context context;
    private File file;
    /**
     * Fixed at construction from the path suffix; the check is case-sensitive, so a path ending in
     * .ZIP is compressed rather than extracted.
     */
    boolean isUnzip;
    private ProgressDialog progressDialog;

    public ZipTask(Context context, String path) {
        this.context = context;
        file = new File(path);
        isUnzip = path.endsWith(".zip");
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(context.getString(isUnzip ? R.string.uncompressing : R.string.compressing));
    }

    /**
     * Returns false if any step throws, including a bad entry path or an unreadable file, and true
     * only after the whole archive is processed.
     */
    private Boolean extractOrCompress() {
        try {
            if (isUnzip) {
                String path = file.getPath();
                String unzipDir = file.getParent();
                // Entry names are decoded as GBK, matching the encoding set when compressing.
                org.apache.tools.zip.ZipFile zipFile = new org.apache.tools.zip.ZipFile(path, "GBK");
                Enumeration e = zipFile.getEntries();
                while (e.hasMoreElements()) {
                    org.apache.tools.zip.ZipEntry entry = (org.apache.tools.zip.ZipEntry) e.nextElement();
                    if (entry.isDirectory()) {
                        // Directory entries are created through resolveEntry too, so they get the
                        // same outside-the-target check as files.
                        resolveEntry(unzipDir, entry.getName()).mkdirs();
                        continue;
                    }
                    File target = resolveEntry(unzipDir, entry.getName());
                    // Creates missing parent folders, since a file entry can come before its
                    // directory entry or have none at all.
                    target.getParentFile().mkdirs();
                    FileOutputStream fileOutputStream = new FileOutputStream(target);
                    int len = 0;
                    byte[] buffer = new byte[10240];
                    InputStream inputStream = zipFile.getInputStream(entry);
                    while (-1 != (len = inputStream.read(buffer))) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    inputStream.close();
                    fileOutputStream.close();
                }
                zipFile.close();
            } else {
                File srcFile = this.file;
                String fileName = srcFile.getName();
                if (srcFile.isFile()) {
                    // Only plain files lose their extension, e.g. notes.tar.gz becomes
                    // notes.tar.zip, while a directory named photos becomes photos.zip.
                    int idx = fileName.lastIndexOf('.');
                    if (idx != -1) fileName = fileName.substring(0, idx);
                }
                String zipName = fileName + ".zip";
                // The archive is written beside the source, overwriting any existing file of that
                // name.
                File zipFile = new File(srcFile.getParentFile(), zipName);
                org.apache.tools.zip.ZipOutputStream zipOutputStream = new org.apache.tools.zip.ZipOutputStream(new FileOutputStream(zipFile));
                zipOutputStream.setEncoding("GBK");
                if (srcFile.isFile()) {
                    // Entry names are made relative to the source's parent, so the archive keeps
                    // the source's own name as its top level.
                    addFile(srcFile.getParent(), zipOutputStream, srcFile);
                } else {
                    addDirectory(srcFile.getParent(), srcFile, zipOutputStream);
                }
                zipOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Resolves an entry name under baseDir and throws IOException when its canonical path leaves
     * that directory, e.g. a name of ../x under /sdcard/dl resolves to /sdcard/x and is rejected.
     */
    private static File resolveEntry(String baseDir, String name) throws IOException {
        String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
        // The trailing separator stops a sibling such as /sdcard/dl2 from passing the prefix test
        // for /sdcard/dl.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        File target = new File(baseDir, name);
        String canonical = target.getCanonicalPath();
        // The second test accepts a name that resolves to the base directory itself.
        if (!canonical.startsWith(base) && !(canonical + File.separator).equals(base)) {
            throw new IOException("Entry is outside of the target directory: " + name);
        }
        return target;
    }

    /**
     * Recurses through the tree; an empty folder gets its own entry ending in a separator so it is
     * recreated on extraction.
     */
    private void addDirectory(String rootPath, File parentDir, org.apache.tools.zip.ZipOutputStream zipOutputStream) throws IOException {
        AppLog.error("root " + parentDir);
        File[] files = parentDir.listFiles();
        // If listFiles returns null, the exception thrown here reaches extractOrCompress's catch
        // and the task reports failure.
        if (files.length == 0) {
            String path = parentDir.getPath();
            if (path.startsWith(rootPath)) {
                path = path.substring(rootPath.length());
            }
            path = path + File.separator;
            org.apache.tools.zip.ZipEntry entry = new org.apache.tools.zip.ZipEntry(path);
            zipOutputStream.putNextEntry(entry);
            zipOutputStream.closeEntry();
        } else {
            for (File file : files) {
                if (file.isDirectory()) {
                    addDirectory(rootPath, file, zipOutputStream);
                } else {
                    addFile(rootPath, zipOutputStream, file);
                }
            }
        }
    }

    private void addFile(String rootPath, org.apache.tools.zip.ZipOutputStream zipOutputStream, File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        String path = file.getPath();
        // Sends the full path to onProgressUpdate, which shows it as the dialog message.
        publishProgress(new String[]{path});
        // With root /sdcard and file /sdcard/docs/a.txt the entry name becomes /docs/a.txt,
        // keeping the leading separator.
        if (path.startsWith(rootPath))
            path = path.substring(rootPath.length());
        org.apache.tools.zip.ZipEntry entry = new org.apache.tools.zip.ZipEntry(path);
        zipOutputStream.putNextEntry(entry);
        byte[] bs = new byte[10240];
        int len;
        // Copies in 10 KB chunks until read returns -1; a zero-length file writes an empty entry.
        while ((len = fileInputStream.read(bs)) > 0) {
            zipOutputStream.write(bs, 0, len);
        }
        fileInputStream.close();
        zipOutputStream.closeEntry();
    }

    protected final Object doInBackground(Object... objects) {
        return extractOrCompress();
    }

    /**
     * Runs on the UI thread; the dialog is dismissed first and the message combines the operation
     * name with success or fail.
     */
    protected final void onPostExecute(Object result) {
        String text;
        Boolean success = (Boolean) result;
        try {
            progressDialog.dismiss();
        } catch (Exception ignore) {
        }

        String head;
        if (isUnzip) {
            head = context.getString(R.string.uncompress);
        } else {
            head = context.getString(R.string.compress);
        }

        if (success) {
            text = head + context.getString(R.string.success);
            // Broadcast only on success, so receivers refresh a listing only after a new file
            // exists.
            Intent intent = new Intent("action_update_files");
            context.sendBroadcast(intent);
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            text = head + context.getString(R.string.fail);
            new AlertDialog.Builder(context).setMessage(text).setPositiveButton(context.getText(R.string.ok), null).show();
        }

        super.onPostExecute(success);
    }

    protected final void onPreExecute() {
        try {
            progressDialog.show();
        } catch (Exception ignore) {
        }
        super.onPreExecute();
    }

    /**
     * Each update carries one path, the file most recently added to the archive.
     */
    protected final void onProgressUpdate(Object... values) {
        String[] msg = (String[]) values;
        progressDialog.setMessage(msg[0]);
        super.onProgressUpdate(msg);
    }
}
