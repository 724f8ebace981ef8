/*
 * Null-tolerant string checks that the colour and version parsers rely on.
 */
package com.zenvania.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True only for a non-empty run of ASCII digits.
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only '0' to '9' pass, so a sign, a space, a decimal point or a non-ASCII digit makes
            // the result false.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
