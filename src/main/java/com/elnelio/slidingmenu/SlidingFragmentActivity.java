/*
 * Routes every setContentView overload and setBehindContentView into the SlidingMenu created in
 * onCreate. The first such call installs that menu as the window's content. These calls must
 * therefore come after super.onCreate; before that mSlidingMenu is null.
 */
package com.elnelio.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 带侧滑菜单的 FragmentActivity：setContentView 设置内容（上层），setBehindContentView 设置菜单（下层），
 * 两者都放进同一个 SlidingMenu，由 getSlidingMenu() 控制。
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;
	private boolean mAttached;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating against a throwaway FrameLayout parent keeps the layout's own layout params
		// without attaching the view to that parent.
		setContentView(getLayoutInflater().inflate(layoutResID, new FrameLayout(this), false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The content goes into the SlidingMenu above the menu, not straight into the window.
		view.setLayoutParams(params);
		mSlidingMenu.setContent(view);
		attach();
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, new FrameLayout(this), false));
	}

	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
		attach();
	}

	/** 第一次设置内容或菜单时把 SlidingMenu 装进窗口 */
	private void attach() {
		// The window content is set only once, so content and menu can be set in either order and
		// replaced later without re-adding the SlidingMenu.
		if (!mAttached) {
			mAttached = true;
			super.setContentView(mSlidingMenu);
		}
	}
}
