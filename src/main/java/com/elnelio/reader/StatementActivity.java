package com.elnelio.reader;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnelio.persionalcenter.BackToHomePageInteface;
import com.elnelio.persionalcenter.StatementFragment;

/**
 * 使用声明：显示 StatementFragment
 */
public class StatementActivity extends FragmentActivity implements BackToHomePageInteface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new StatementFragment()).commit();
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
