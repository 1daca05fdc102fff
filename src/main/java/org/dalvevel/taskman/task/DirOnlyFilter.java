/*
 * File filter that accepts only directories; ListFilesTask uses it to gather subfolders separately
 * from files.
 */
package org.dalvevel.taskman.task;

import java.io.File;
import java.io.FileFilter;

final class DirOnlyFilter implements FileFilter {

    final ListFilesTask task;

    DirOnlyFilter(ListFilesTask task) {
        this.task = task;
    }

    @Override
    public final boolean accept(File pathname) {
        return pathname.isDirectory();
    }

}
