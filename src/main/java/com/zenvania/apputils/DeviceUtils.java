package com.zenvania.apputils;

import android.content.Context;

public final class DeviceUtils {
    /**
     * True when the configuration's language is Chinese.
     */
    public static boolean isLanguageZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
