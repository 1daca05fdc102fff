/*
 * Lists the categories of file-list entries. fromExtension maps a file extension to one of these
 * categories, and FileItem uses the result to choose an icon.
 */
package org.dalvevel.taskman.model;

public enum FileType {
    FOLDER,
    TEXT,
    AUDIO,
    IMAGE,
    APK,
    VIDEO,
    ZIP,
    OTHER,
    DOC,
    XLS,
    PPT;

    /**
     * Matches exactly and with case kept, so "mp3" is AUDIO but "MP3" falls through to OTHER.
     * Null, blank input and the literal "OTHER" also give OTHER.
     */
    public static FileType fromExtension(String extension) {
        if (extension == null || extension.trim().length() == 0 || extension.equals(OTHER.toString())) {
            return OTHER;
        }
        if (extension.equals("apk")) {
            return APK;
        }
        if (extension.equals("amr") || extension.equals("mp3") || extension.equals("m4a") || extension.equals("aac") || extension.equals("wma")) {
            return AUDIO;
        }
        if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("bmp") || extension.equals("jpeg")) {
            return IMAGE;
        }
        if (extension.equals("3gp") || extension.equals("mp4") || extension.equals("avi") || extension.equals("rmvb") || extension.equals("mkv") || extension.equals("rm") || extension.equals("swf") || extension.equals("flv")) {
            return VIDEO;
        }
        if (extension.equals("doc") || extension.equals("docx")) {
            return DOC;
        }
        if (extension.equals("txt") || extension.equals("htm") || extension.equals("html") || extension.equals("xml")) {
            return TEXT;
        }
        if (extension.equals("xls")) {
            return XLS;
        }
        if (extension.equals("ppt")) {
            return PPT;
        }
        if (extension.equals("zip") || extension.equals("rar") || extension.equals("7z")) {
            return ZIP;
        }
        // The literal "FOLDER" maps back to FOLDER, just as "OTHER" does above. FileItem itself
        // sets FOLDER from isDirectory rather than through this method.
        if (extension.equals(FOLDER.toString())) {
            return FOLDER;
        }

        return OTHER;
    }
}
