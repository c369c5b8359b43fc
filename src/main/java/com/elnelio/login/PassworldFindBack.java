/*
 * Shows the server's password-recovery web page inside a WebView, with a back control that closes
 * the screen. The page URL comes from BasicConfig and is loaded in initData after findView has
 * found the WebView.
 */
package com.elnelio.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnelio.BaseActivity;
import com.elnelio.BasicConfig;
import com.elnelio.R;

/**
 * 找回密码：打开服务器的“通过邮箱找回密码”页面
 */
public class PassworldFindBack extends BaseActivity {

	private View rlGoback;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passworld_find_back);
	}

	@Override
	protected void findView() {
		rlGoback = findViewById(R.id.rl_goback);
		webView = (WebView) findViewById(R.id.web_find_back);
	}

	@Override
	protected void setListener() {
		rlGoback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initData() {
		webView.loadUrl(BasicConfig.FORGET_PASSWORD_URL);
	}
}
