/*
 * Turns a comma-separated list of decimal character codes into bytes by mapping each code to one
 * char, joining the chars and Base64-decoding the result without padding or line wraps;
 * decodeToString then builds a String from those bytes with the platform default charset.
 */
package org.dalvevel.taskman.core;

import android.util.Base64;

/**
 * a code decoder
 */
public final class CodeDecoder {

    /**
     * Each element must parse as an int, so an empty element or a non-numeric one throws
     * NumberFormatException to the caller.
     */
    public static byte[] decodeCharCodes(String code) {
        StringBuffer sb = new StringBuffer();
        String charCodes[] = code.split(",");
        for (int i = 0; i < charCodes.length; i++) {
            char ch = (char) Integer.valueOf(charCodes[i]).intValue();
            sb.append(ch);
        }
        byte[] bytes = Base64.decode(sb.toString(), Base64.NO_WRAP | Base64.NO_PADDING);
        return bytes;
    }

    public static String decodeToString(String code) {
        byte[] bytes = decodeCharCodes(code);
        return new String(bytes);
    }
}
