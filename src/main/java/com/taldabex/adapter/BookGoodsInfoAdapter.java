/*
 * Binds a list of GoodsInfo items to list rows, inflating one goods row per item or reusing a
 * recycled row. getView fills the cover through BookShopUtil, then the title, the author, the
 * current price and, only when it differs, a struck-through original price. It then writes the
 * item's eisbn and id into two row text views so that a click handler can read them back from the
 * row. The adapter keeps the caller's list by reference, so it reads whatever that list holds at
 * each count and bind.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldabex.bean.GoodsInfo;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.R;

import java.util.List;

/**
 * 书城商品列表（目录商品、首页推荐、特价、排行）。行内隐藏的 eisbn / goodId 供点击时读取
 */
public class BookGoodsInfoAdapter extends BaseAdapter {

	/**
	 * The caller's list, read directly on every getCount, getItem and getView.
	 */
	private final List<GoodsInfo> goodsInfoList;
	private final LayoutInflater mInflater;

	public BookGoodsInfoAdapter(List<GoodsInfo> goodsInfoList, Context context) {
		this.goodsInfoList = goodsInfoList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return goodsInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shop_item_goods, parent, false);
		}
		GoodsInfo goods = goodsInfoList.get(position);
		BookShopUtil.showAsUrlToImageView(goods.getCoverPage(),
				(ImageView) convertView.findViewById(R.id.shop_goods_cover));
		((TextView) convertView.findViewById(R.id.shop_goods_title)).setText(goods.getTitle());
		TextView author = (TextView) convertView.findViewById(R.id.shop_goods_author);
		// A missing or empty author still goes through the format string with "", so the label
		// part stays and only the name is blank.
		author.setText(convertView.getResources().getString(R.string.shop_author,
				BookShopUtil.isNotEmpty(goods.getAuthor()) ? goods.getAuthor() : ""));
		TextView price = (TextView) convertView.findViewById(R.id.shop_goods_price);
		TextView oldPrice = (TextView) convertView.findViewById(R.id.shop_goods_old_price);
		// With no discount price the field is set to "" instead of formatting an empty value.
		price.setText(BookShopUtil.isNotEmpty(goods.getDiscountPrice())
				? BookShopUtil.formatMoney(goods.getDiscountPrice()) : "");
		// 原价与现价不同时显示划掉的原价
		if (BookShopUtil.isNotEmpty(goods.getPrice()) && !goods.getPrice().equals(goods.getDiscountPrice())) {
			// The comparison is on raw strings: price "30" with discount "25" shows "30" struck
			// through, equal strings hide it, and "25" against "25.00" counts as different.
			oldPrice.setText(BookShopUtil.formatMoney(goods.getPrice()));
			oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			oldPrice.setVisibility(View.VISIBLE);
		} else {
			// Hiding the view explicitly matters because a recycled row may still show the
			// previous item's old price.
			oldPrice.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.eisbn)).setText(goods.getEisbn());
		((TextView) convertView.findViewById(R.id.goodId)).setText(goods.getId());
		return convertView;
	}
}
