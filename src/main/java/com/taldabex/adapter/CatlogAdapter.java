/*
 * Shows a book's table of contents as a flat list, one text row per BookCatlogBean, with each row
 * indented by its level. setData replaces the whole list, and getCount treats a null list as
 * empty.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldabex.bean.BookCatlogBean;
import com.elnelio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书目录列表：按 levels 逐级缩进
 */
public class CatlogAdapter extends BaseAdapter {

	private final Context mContext;
	private List<BookCatlogBean> mData = new ArrayList<BookCatlogBean>();

	public CatlogAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<BookCatlogBean> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_item_catlog, parent, false);
		}
		BookCatlogBean bean = mData.get(position);
		// The inflated row layout is itself the TextView, so the row view is cast directly.
		TextView text = (TextView) convertView;
		// Null, empty or non-digit levels fall back to 1, and "3" gives level 3.
		int level = !TextUtils.isEmpty(bean.levels) && TextUtils.isDigitsOnly(bean.levels)
				? Integer.parseInt(bean.levels) : 1;
		int indent = mContext.getResources().getDimensionPixelSize(R.dimen.shop_catlog_indent);
		// The left padding is the indent times the level, with a floor of 1: with a 16px indent,
		// level 3 gives 48px and "0" gives 16px. The other paddings keep their layout values.
		text.setPadding(indent * Math.max(level, 1), text.getPaddingTop(), text.getPaddingRight(), text.getPaddingBottom());
		text.setText(bean.contenttext);
		return convertView;
	}
}
