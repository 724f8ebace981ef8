package com.zenvania.appui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView whose page scripts run, so they can call the interface the dialog adds.
 */
public class ExWebView extends WebView {
	@SuppressLint("SetJavaScriptEnabled")
	public ExWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}
}
