/*
 * Makes a WebView built in code the whole screen and loads the intent's "url" extra into it.
 * Utils.startMedbooksIpmph starts this activity with a search URL.
 */
package com.elnelio.reader;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 网页：显示调用方传入的 "url"
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
