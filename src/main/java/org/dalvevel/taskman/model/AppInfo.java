/*
 * Adds an installed app's version text and the path of its package file to the package name, label
 * and icon held by AppItem. BackupTask reads both values to name each backup and to find the file
 * it copies.
 */
package org.dalvevel.taskman.model;

import android.graphics.drawable.Drawable;

public final class AppInfo extends AppItem {

    private String version;

    private String sourcePath;

    public AppInfo(String packageName, String label, String sourcePath, Drawable icon,
            String version) {
        super(packageName, label, icon);
        this.version = version;
        this.sourcePath = sourcePath;
    }

    public final String getVersion() {
        return version;
    }

    public final String getSourcePath() {
        return sourcePath;
    }

}
