package com.elnelio.reader;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnelio.persionalcenter.AboutUsFragment;
import com.elnelio.persionalcenter.BackToHomePageInteface;

/**
 * 关于我们：显示 AboutUsFragment
 */
public class AboutActivity extends FragmentActivity implements BackToHomePageInteface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AboutUsFragment()).commit();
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
