/*
 * Single-screen host whose only content is a new AboutUsFragment; back actions finish it.
 */
package com.elnelio.reader;

import com.elnelio.persionalcenter.AboutUsFragment;

/**
 * 关于我们：显示 AboutUsFragment
 */
public class AboutActivity extends FragmentHostActivity {

	@Override
	protected AboutUsFragment newFragment() {
		return new AboutUsFragment();
	}
}
