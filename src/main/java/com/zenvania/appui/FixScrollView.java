/*
 * A plain ScrollView built from a context alone.
 */
package com.zenvania.appui;

import android.content.Context;
import android.widget.ScrollView;

public class FixScrollView extends ScrollView {
	public FixScrollView(Context context) {
		super(context);
	}
}
