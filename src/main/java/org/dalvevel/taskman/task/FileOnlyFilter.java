/*
 * File filter that accepts only normal files as File.isFile defines them; ListFilesTask uses it
 * for the entries listed after the folders.
 */
package org.dalvevel.taskman.task;

import java.io.File;
import java.io.FileFilter;

final class FileOnlyFilter implements FileFilter {

    final ListFilesTask task;

    FileOnlyFilter(ListFilesTask task) {
        this.task = task;
    }

    @Override
    public final boolean accept(File pathname) {
        return pathname.isFile();
    }

}
