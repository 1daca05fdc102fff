/*
 * Builds the listing of one folder in the background and hands it to a ResultCallback on the UI
 * thread. The list starts with a parent entry unless the folder is the file browser's root. Then
 * come the subfolders sorted by name, and after them the files sorted by name. Hidden entries are
 * skipped unless the show_hidden_file preference is on.
 */
package org.dalvevel.taskman.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

import org.dalvevel.taskman.App;
import org.dalvevel.taskman.FileActivity;
import org.dalvevel.taskman.model.FileItem;
import org.dalvevel.taskman.model.ResultCallback;

public final class ListFilesTask extends AsyncTask {

    private File directory;

    private ResultCallback callback;

    private FileFilter fileFilter;

    private FileFilter dirFilter;

    public ListFilesTask(File newPath, ResultCallback resultCallback) {
        fileFilter = new FileOnlyFilter(this);
        dirFilter = new DirOnlyFilter(this);

        directory = newPath;
        callback = resultCallback;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        ArrayList itemList = new ArrayList();
        ArrayList folderList = new ArrayList();
        ArrayList fileList = new ArrayList();

        boolean showHidden = App.preferences.getBoolean("show_hidden_file", false);

        // The parent entry points at the parent folder but is relabeled ". ." with the current
        // path as its size text, and it is marked undeletable.
        if (directory.equals(FileActivity.rootDir) == false) {
            FileItem currItem = new FileItem(directory.getParentFile());
            currItem.setName(". ."); //$NON-NLS-1$
            currItem.setSizeText("<< " + directory.getPath()); //$NON-NLS-1$
            currItem.markUndeletable();
            itemList.add(currItem);
        }

        // listFiles returns null for a folder that cannot be read; if both listings are null, only
        // the parent entry remains.
        File[] dirs = directory.listFiles(dirFilter);
        if (dirs != null) {
            for (File folder : dirs) {
                // Hidden entries, such as names starting with a dot on Android, are kept only when
                // the preference is on.
                if (!folder.isHidden() || showHidden) {
                    folderList.add(new FileItem(folder));
                }
            }
            // Folders and files are sorted separately, so every folder comes before every file;
            // FileItem orders by name with case ignored.
            Collections.sort(folderList);
            itemList.addAll(folderList);
        }

        File[] files = directory.listFiles(fileFilter);
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden() || showHidden) {
                    fileList.add(new FileItem(file));
                }
            }
            Collections.sort(fileList);
            itemList.addAll(fileList);
        }

        return itemList;
    }

    @Override
    protected final void onPostExecute(Object result) {
        ArrayList list = (ArrayList) result;
        // The callback receives the full list, with the parent entry first when there is one.
        callback.onResult(list);

        super.onPostExecute(list);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

}
