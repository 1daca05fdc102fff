/*
 * Renders a byte count as a short human-readable size with at most one decimal place, choosing G,
 * M, K or plain bytes by threshold; the two methods differ only in their unit suffixes.
 */
package org.dalvevel.taskman.core;

import java.text.DecimalFormat;

public final class SizeFormatter {

    /**
     * The pattern drops a trailing zero, e.g. 1.0 prints as 1 and 1.25 as 1.2.
     */
    private final static DecimalFormat format = new DecimalFormat("#.#");

    /**
     * Formats a byte count with one decimal place; counts below 1024 get a " bytes" suffix.
     */
    public static String formatSize(long sizeBytes) {
        // The G branch needs strictly more than 1073741824 bytes, so exactly that value falls to
        // the M branch and prints 1024M; 1572864 bytes prints 1.5M.
        if (sizeBytes > 1073741824L) {
            double value = ((double) sizeBytes) / 1073741824D;
            return format.format(value) + "G";
        } else if (sizeBytes >= 1048576L) {
            double value = ((double) sizeBytes) / 1048576D;
            return format.format(value) + "M";
        } else if (sizeBytes >= 1024L) {
            double value = ((double) sizeBytes) / 1024D;
            return format.format(value) + "K";
        }
        return sizeBytes + " bytes";
    }

    /**
     * Same thresholds and rounding as formatSize, but with spaced suffixes such as 1.5 MB.
     */
    public static String formatSizeAlt(long sizeBytes) {
        if (sizeBytes > 1073741824L) {
            double value = ((double) sizeBytes) / 1073741824D;
            return format.format(value) + " GB";
        } else if (sizeBytes >= 1048576L) {
            double value = ((double) sizeBytes) / 1048576D;
            return format.format(value) + " MB";
        } else if (sizeBytes >= 1024L) {
            double value = ((double) sizeBytes) / 1024D;
            return format.format(value) + " KB";
        }
        return sizeBytes + " bytes";
    }

}
