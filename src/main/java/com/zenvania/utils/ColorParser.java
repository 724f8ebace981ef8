package com.zenvania.utils;

import android.graphics.Color;

public class ColorParser {
    /**
     * "r,g,b" with each part 0-255 gives that opaque colour; anything else gives 0, which
     * callers read as the default colour.
     */
    public static int parse(String rgb) {
        if (rgb == null) {
            return 0;
        }
        String[] parts = rgb.split(",");
        if (parts.length != 3) {
            return 0;
        }
        int[] values = new int[3];
        for (int i = 0; i < 3; i++) {
            String part = parts[i].trim();
            if (!StringUtils.isNumeric(part) || part.length() > 3) {
                return 0;
            }
            values[i] = Integer.parseInt(part);
            if (values[i] > 255) {
                return 0;
            }
        }
        return Color.rgb(values[0], values[1], values[2]);
    }
}
