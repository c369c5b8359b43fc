/*
 * Subclasses supply the fragment through newFragment, and onCreate places it in the content area;
 * both back callbacks from the fragment close the activity.
 */
package com.elnelio.reader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elnelio.persionalcenter.BackToHomePageInteface;

/**
 * 只显示一个 Fragment 的页面；Fragment 里的返回按钮都关闭本页
 */
abstract class FragmentHostActivity extends FragmentActivity implements BackToHomePageInteface {

	protected abstract Fragment newFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the earlier fragment, so adding another here
		// would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, newFragment()).commit();
		}
	}

	@Override
	public void backToHomePage() {
		finish();
	}

	@Override
	public void backToShelf() {
		finish();
	}
}
