package com.zenvania.apputils;

import android.content.Context;

public final class DisplayUtils {
    /**
     * A pixel size turned into sp with the display's scaled density.
     */
    public static float px2sp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
