/*
 * Reuses the paged goods list with the recommend data type and page size, and adds an image
 * carousel as a list header.
 */
package com.taldabex.fragment;

import android.view.LayoutInflater;
import android.widget.ListView;

import com.taldabex.custom.view.GuideGallery;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.R;

/**
 * 书城首页：顶部轮播图（command=indexPageImagePlayer），下面是推荐书籍
 */
public class ShopHomePageFragment extends ShopSpecialPriceFragment {

	@Override
	protected String getDataType() {
		return BookShopConstants.TYPE_RECOMMEND;
	}

	@Override
	protected String getPageSize() {
		return BookShopConstants.RECOMMEND_PAGESIZE;
	}

	@Override
	protected void addHeader(LayoutInflater inflater, ListView list) {
		GuideGallery gallery = (GuideGallery) inflater.inflate(R.layout.shop_home_gallery, list, false);
		// The header is added as not selectable, and getIndexImagePlayer is given the gallery to
		// fill with its images.
		list.addHeaderView(gallery, null, false);
		BookShopUtil.getIndexImagePlayer(gallery, getActivity());
	}
}
