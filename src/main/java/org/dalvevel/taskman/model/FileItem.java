/*
 * Describes one file-system entry in a file list: path, display name, size text, type, icon, a
 * selection flag and whether it may be deleted. The constructor reads the file once. It decides
 * folder versus file, counts folder entries or formats the file length, and picks an icon from the
 * resulting type. Later setters let ListFilesTask relabel its parent-folder entry. Items sort by
 * display name with case ignored, but are equal by path and type.
 */
package org.dalvevel.taskman.model;

import android.graphics.drawable.Drawable;

import java.io.File;

import org.dalvevel.taskman.App;
import org.dalvevel.taskman.R;
import org.dalvevel.taskman.core.SizeFormatter;

public final class FileItem implements Comparable {

    private String path;

    private String name;

    /**
     * For folders this is the entry count followed by a localized suffix; for files it is the
     * formatted length.
     */
    private String sizeText;

    /**
     * Stays OTHER unless the constructor finds a folder or a known extension.
     */
    private FileType type = FileType.OTHER;

    /**
     * Stays null for IMAGE, APK and OTHER, because the constructor assigns icons only to the
     * remaining types.
     */
    private Drawable icon;

    private boolean selected;

    /**
     * True by default; markUndeletable clears it, and nothing here sets it back.
     */
    private boolean deletable = true;

    public FileItem(File f) {
        this.path = f.getAbsolutePath();
        this.name = f.getName();

        if (f.isDirectory()) {
            this.type = FileType.FOLDER;

            // list() returns null for a folder that cannot be read, so such a folder shows a count
            // of zero.
            String[] list = f.list();
            int len = 0;
            if (list != null) {
                len = list.length;
            }

            sizeText = len + App.context.getString(R.string.item_count);
        } else {
            // Takes the text after the last dot, so "a.tar.gz" gives "gz". A name with no dot
            // yields the whole name, and "README" is looked up as an extension and becomes OTHER.
            // Case is kept, so "PHOTO.JPG" gives "JPG", which fromExtension does not match.
            String extension = name.substring(name.lastIndexOf('.') + 1);
            this.type = FileType.fromExtension(extension);

            sizeText = SizeFormatter.formatSizeAlt(f.length());
        }

        if (type == FileType.FOLDER) {
            icon = App.resources.getDrawable(R.drawable.file_icon_folder);
        } else if (type == FileType.AUDIO) {
            icon = App.resources.getDrawable(R.drawable.file_icon_audio);
        } else if (type == FileType.VIDEO) {
            icon = App.resources.getDrawable(R.drawable.file_icon_video);
        } else if (type == FileType.TEXT) {
            icon = App.resources.getDrawable(R.drawable.file_icon_text);
        } else if (type == FileType.DOC) {
            icon = App.resources.getDrawable(R.drawable.file_icon_doc);
        } else if (type == FileType.XLS) {
            icon = App.resources.getDrawable(R.drawable.file_icon_xls);
        } else if (type == FileType.PPT) {
            icon = App.resources.getDrawable(R.drawable.file_icon_ppt);
        } else if (type == FileType.ZIP) {
            icon = App.resources.getDrawable(R.drawable.file_icon_zip);
        }
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public final boolean isDeletable() {
        return deletable;
    }

    public final void markUndeletable() {
        this.deletable = false;
    }

    @Override
    public final int compareTo(Object another) {
        FileItem other = (FileItem) another;
        return this.name.compareToIgnoreCase(other.name);
    }

    public final String getPath() {
        return path;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FileItem other = (FileItem) obj;
        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }
        return true;
    }

    public final String getSizeText() {
        return sizeText;
    }

    public final FileType getType() {
        return type;
    }

    public final Drawable getIcon() {
        return icon;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

}
