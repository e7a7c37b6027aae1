/*
 * Null-tolerant checks and cutting of strings, with a three-character ellipsis.
 */
package net.elrivan.android.utils;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    private static final String ELLIPSIS = "...";

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Cuts a text longer than maxWidth, ending it with "..." so that the result is maxWidth long.
     *
     * @return the text itself when it fits, or null for null
     */
    public static String abbreviate(String s, int maxWidth) {
        if (s == null || s.length() <= maxWidth)
            return s;
        // When not even one character fits before the ellipsis, the text is cut bare: maxWidth 3
        // gives the first three characters.
        if (maxWidth <= ELLIPSIS.length())
            return s.substring(0, maxWidth);
        // For "abcdefgh" and 6, three characters plus the ellipsis give "abc...".
        return s.substring(0, maxWidth - ELLIPSIS.length()) + ELLIPSIS;
    }
}
