/*
 * Holds an app's package name, display label and icon, and defines ordering and equality by the
 * label alone. Two items with different packages but the same label therefore compare as equal.
 */
package org.dalvevel.taskman.model;

import android.graphics.drawable.Drawable;

public class AppItem implements Comparable {

    private String packageName;

    private String label;

    private Drawable icon;

    public AppItem(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getLabel() {
        return label;
    }

    @Override
    public int compareTo(Object o) {
        AppItem other = (AppItem) o;

        return this.label.compareToIgnoreCase(other.label);
    }

    /**
     * Compares labels only, treating two null labels as equal. Unlike compareTo, case matters
     * here, so "Mail" and "mail" differ; package name and icon play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        AppItem other = (AppItem) obj;
        if (label == null) {
            if (other.label != null) {
                return false;
            }
        } else if (!label.equals(other.label)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((label == null) ? 0 : label.hashCode());
        return result;
    }

}
