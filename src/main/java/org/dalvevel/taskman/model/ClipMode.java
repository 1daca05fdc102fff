/*
 * Clipboard operations; PasteTask copies for COPY and moves by renaming for any other mode.
 */
package org.dalvevel.taskman.model;

public enum ClipMode {
    COPY, CUT, DEL
}
