package com.app.cingle.util;

/**
 * Reversible encoding of user text sent to the server (bio, job, university, chat messages). The
 * encoded form is plain ASCII: every non-ASCII UTF-16 unit and the backslash itself become
 * "\\uXXXX" (four lower-case hex digits), so accents and emoji (surrogate pairs) survive any
 * storage. Decoding only turns complete "\\uXXXX" sequences back into characters and leaves any
 * other text as it is, so text that was never encoded comes back unchanged.
 */
public class TypefaceUtil {

    private static final char ESCAPE = '\\';

    private TypefaceUtil() {
    }

    /**
     * Returns the ASCII form of the text; null stays null.
     */
    public static String encodeMessage(String message) {
        if (message == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(message.length());
        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            if (c < 0x80 && c != ESCAPE) {
                out.append(c);
            } else {
                out.append(ESCAPE).append('u').append(String.format("%04x", (int) c));
            }
        }
        return out.toString();
    }

    /**
     * Undoes encodeMessage; null stays null and text without escapes is returned as is.
     */
    public static String decodeMessage(String message) {
        if (message == null || message.indexOf(ESCAPE) < 0) {
            return message;
        }
        StringBuilder out = new StringBuilder(message.length());
        int i = 0;
        while (i < message.length()) {
            char c = message.charAt(i);
            if (c == ESCAPE && isEscape(message, i)) {
                out.append((char) Integer.parseInt(message.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /**
     * True when a complete "\\uXXXX" sequence starts at index start.
     */
    private static boolean isEscape(String text, int start) {
        if (start + 6 > text.length() || text.charAt(start + 1) != 'u') {
            return false;
        }
        for (int j = start + 2; j < start + 6; j++) {
            if (Character.digit(text.charAt(j), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
