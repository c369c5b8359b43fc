/*
 * Hosts a StatementFragment through FragmentHostActivity's newFragment hook.
 */
package com.elnelio.reader;

import com.elnelio.persionalcenter.StatementFragment;

/**
 * 使用声明：显示 StatementFragment
 */
public class StatementActivity extends FragmentHostActivity {

	@Override
	protected StatementFragment newFragment() {
		return new StatementFragment();
	}
}
