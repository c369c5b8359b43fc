/*
 * Reuses the paged goods list with a header of two tabs that choose between click ranking and
 * sales ranking. The chosen type is what getDataType passes to every later request.
 */
package com.taldabex.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldabex.utils.BookShopConstants;
import com.elnelio.R;

/**
 * 书城排行页：点击排行 / 销量排行两种榜单
 */
public class ShopRankingFragment extends ShopSpecialPriceFragment {

	/**
	 * Starts on click ranking; both the tab colors and the first load follow this value.
	 */
	private String rankType = BookShopConstants.TYPE_CLICK;

	@Override
	protected String getDataType() {
		return rankType;
	}

	@Override
	protected void addHeader(LayoutInflater inflater, ListView list) {
		View header = inflater.inflate(R.layout.shop_ranking_type, list, false);
		final TextView click = (TextView) header.findViewById(R.id.shop_rank_click);
		final TextView sale = (TextView) header.findViewById(R.id.shop_rank_sale);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String type = v == click ? BookShopConstants.TYPE_CLICK : BookShopConstants.TYPE_SALE;
				// Tapping the tab that is already selected does nothing; otherwise the colors swap
				// and the list reloads from the first page with the new type.
				if (!type.equals(rankType)) {
					rankType = type;
					showRankType(click, sale);
					reload();
				}
			}
		};
		click.setOnClickListener(listener);
		sale.setOnClickListener(listener);
		// The tabs are colored once before the header is added, so the default choice is marked
		// from the start.
		showRankType(click, sale);
		list.addHeaderView(header, null, false);
	}

	private void showRankType(TextView click, TextView sale) {
		boolean byClick = BookShopConstants.TYPE_CLICK.equals(rankType);
		click.setTextColor(getResources().getColor(byClick ? R.color.shop_tab_selected : R.color.shop_tab_normal));
		sale.setTextColor(getResources().getColor(byClick ? R.color.shop_tab_normal : R.color.shop_tab_selected));
	}
}
