package com.ellelia.jtest.instrumentation.util;

/**
 * String helpers for names that become file or directory names.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True when the name is not empty and holds only ASCII letters, digits, '_', '-' and '.'
     * (but is not "." or "..").
     */
    public static boolean isDirNameAcceptable(String sName) {
        if (sName.length() == 0 || ".".equals(sName) || "..".equals(sName)) { //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        for (int i = 0; i < sName.length(); i++) {
            if (!isSafe(sName.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops every character that {@link #isDirNameAcceptable(String)} does not accept.
     */
    public static String removeUnsafe(String sName) {
        StringBuilder sb = new StringBuilder(sName.length());
        for (int i = 0; i < sName.length(); i++) {
            char c = sName.charAt(i);
            if (isSafe(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isSafe(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.';
    }
}
