/*
 * Parses a decimal int, returning 0 for null, non-numeric or out-of-range input, so 0 is
 * ambiguous.
 */
package com.zenvania.shellserver.utils;

public class StringUtils {
    public static int getIntFromStringSafely(String value){
        int retInt = 0;
        try {
            retInt = Integer.valueOf(value);
        }catch (Exception e){
        }
        return retInt;
    }
}
