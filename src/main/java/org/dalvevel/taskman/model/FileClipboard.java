/*
 * Records a pending file operation: its mode, the folder the files came from, the chosen files,
 * and a destination folder set later through setTo before PasteTask runs.
 */
package org.dalvevel.taskman.model;

import java.util.ArrayList;

public final class FileClipboard {

    /**
     * 源路径
     */
    private String from;

    /**
     * 目标路径
     */
    private String to;

    /**
     * 操作方式
     */
    private ClipMode mode;

    /**
     * 文件列表
     */
    private ArrayList files;

    public FileClipboard(ClipMode mode, String from, ArrayList files) {
        this.mode = mode;
        this.from = from;
        this.files = files;
    }

    /**
     * Stays null until setTo is called; PasteTask builds every target path from this value.
     */
    public final String getTo() {
        return to;
    }

    public final void setTo(String to) {
        this.to = to;
    }

    public final String getFrom() {
        return from;
    }

    public final ClipMode getMode() {
        return mode;
    }

    public final ArrayList getFiles() {
        return files;
    }

}
