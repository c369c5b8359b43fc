/*
 * Entry screen of the book shop. It builds four shop fragments and hands them, with the tab titles
 * from the shop_tab_item array, to a TabSwipPager inside llTabSwipPager; it also wires the top bar
 * buttons. initView must run after setContentView because it looks up llTabSwipPager, and it calls
 * initData first so the fragment list and titles exist before setFragmentList. The top bar either
 * closes the shop, opens BookShopSearchActivity or builds the personal menu.
 */
package com.taldabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldabex.custom.PersionalMenu;
import com.taldabex.custom.TabSwipPager;
import com.taldabex.fragment.ShopClassifyFragment;
import com.taldabex.fragment.ShopHomePageFragment;
import com.taldabex.fragment.ShopRankingFragment;
import com.taldabex.fragment.ShopSpecialPriceFragment;
import com.elnelio.R;

import java.util.ArrayList;

/**
 * @Description 书城模块入口类
 */
public class BookShopMainActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView bookShelf;
	private TextView search;
	private TextView persional;
	private PersionalMenu persionalMenu = null;
	private TabSwipPager tabSwipPager;
	private LinearLayout llTabSwipPager;
	private ArrayList<Fragment> fragmentsList;
	private String[] tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_main_page);

		// 初始化界面
		initView();
		
		bookShelf = (TextView) findViewById(R.id.bookShelf);
		bookShelf.setOnClickListener(this);
		persional = (TextView) findViewById(R.id.persional);
		persional.setOnClickListener(this);
		search = (TextView) findViewById(R.id.search);
		search.setOnClickListener(this);

	}

	/**
	 * 初始化界面及标签页
	 */
	private void initView() {
		initData();
		llTabSwipPager = (LinearLayout) findViewById(R.id.llTabSwipPager);
		tabSwipPager = new TabSwipPager(getApplicationContext(),
				getSupportFragmentManager(), llTabSwipPager);
		// If TabSwipPager rejects the fragments and titles, the activity closes instead of showing
		// the pager.
		if (!tabSwipPager.setFragmentList(fragmentsList, tags)) {
			finish();
		}
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		fragmentsList = new ArrayList<Fragment>();
		// The fragments are passed to TabSwipPager in this order, together with tags.
		fragmentsList.add(new ShopHomePageFragment());
		fragmentsList.add(new ShopSpecialPriceFragment());
		fragmentsList.add(new ShopClassifyFragment());
		fragmentsList.add(new ShopRankingFragment());
		tags = getResources().getStringArray(R.array.shop_tab_item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bookShelf:// 左上角按钮点击，框架内返回书架
			finish();
			break;
		case R.id.search:// 搜索
			Intent searchIntent = new Intent(this, BookShopSearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.persional:// 我
			// Taps are ignored while the previous menu is still showing; otherwise a new
			// PersionalMenu is built with the persional view.
			if (persionalMenu != null && persionalMenu.isShowing())
				return;
			persionalMenu = new PersionalMenu(this, persional);
			break;
		}
	}

}
