/*
 * Builds a tab row and a swipeable ViewPager inside a LinearLayout supplied by the caller, with
 * one tab label per Fragment. setFragmentList must run first, because it creates the tab views and
 * the pager that the click and page listeners use; calling it again rebuilds everything. Tapping a
 * tab moves the pager. Any page change, from a swipe or a tap, recolours the tabs so that only the
 * current one has the selected colour.
 */
package com.taldabex.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnelio.R;

import java.util.ArrayList;

/**
 * 书城首页的标签页：在给定的 LinearLayout 里放一行标签和一个可左右滑动的 ViewPager，
 * 每个标签对应一个 Fragment
 */
public class TabSwipPager {

	private final Context context;
	private final FragmentManager fragmentManager;
	private final LinearLayout container;
	/**
	 * Created by setFragmentList and null until it succeeds.
	 */
	private TextView[] tabs;
	private ViewPager viewPager;

	public TabSwipPager(Context context, FragmentManager fragmentManager, LinearLayout container) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.container = container;
	}

	/**
	 * 设置标签页
	 * @return 标签与 Fragment 个数不一致（或为空）时返回 false
	 */
	public boolean setFragmentList(final ArrayList<Fragment> fragments, String[] tags) {
		// Bad input is rejected before the container is touched, so any existing tabs stay; for
		// example, 3 fragments with 2 tags returns false.
		if (fragments == null || tags == null || fragments.isEmpty() || fragments.size() != tags.length) {
			return false;
		}
		// Clearing the container lets a repeated call replace the previous tab row and pager
		// instead of stacking a second set below.
		container.removeAllViews();
		container.setOrientation(LinearLayout.VERTICAL);

		// 标签行
		LinearLayout tabRow = new LinearLayout(context);
		tabRow.setOrientation(LinearLayout.HORIZONTAL);
		tabs = new TextView[tags.length];
		for (int i = 0; i < tags.length; i++) {
			// Each listener captures its own final copy of the index.
			final int index = i;
			tabs[i] = new TextView(context);
			tabs[i].setText(tags[i]);
			tabs[i].setGravity(Gravity.CENTER);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 splits the row equally, so three tabs each take a third.
			tabRow.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		container.addView(tabRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				context.getResources().getDimensionPixelSize(R.dimen.shop_tab_height)));

		// 内容页
		viewPager = new ViewPager(context);
		// FragmentPagerAdapter adds its fragments to the container by this id, so the pager needs
		// one before any page loads.
		viewPager.setId(R.id.shop_tab_pager);
		// The adapter hands back the same Fragment instances from the given list by position.
		viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Height 0 with weight 1 gives the pager all the vertical space left below the
		// fixed-height tab row.
		container.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// The page listener fires only on changes, so the first tab is coloured explicitly here.
		selectTab(0);
		return true;
	}

	/**
	 * Every tab is coloured on each call, so exactly one has the selected colour.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(context.getResources().getColor(
					i == position ? R.color.shop_tab_selected : R.color.shop_tab_normal));
		}
	}
}
