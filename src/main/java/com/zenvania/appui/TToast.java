package com.zenvania.appui;

import android.widget.Toast;

import com.zenvania.apputils.ContextFinder;

public class TToast {
	/**
	 * A toast on the application context; durationMs picks the long toast above 2 seconds.
	 */
	public static void show(String text, int durationMs) {
		Toast.makeText(ContextFinder.getApplication(), text,
				durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
