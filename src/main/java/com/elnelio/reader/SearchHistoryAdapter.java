/*
 * Shows the in-book search history as a plain list. Each row inflates item_reader_search_history
 * and shows the bean's searchHistory text. The adapter reads whatever list setmData last
 * installed, by position, on every getCount and getView call.
 */
package com.elnelio.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnelio.R;

import java.util.ArrayList;

/**
 * 书内搜索的历史记录列表
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SearchHistoryBean> mData = new ArrayList<SearchHistoryBean>();

	public SearchHistoryAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Swaps the list reference but does not notify. Call notifyDataSetChanged afterwards, or the
	 * ListView keeps showing the old row count and rows.
	 */
	public void setmData(ArrayList<SearchHistoryBean> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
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
		// A recycled row already holds the inflated layout, so only the text is reset below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reader_search_history, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_search_history)).setText(mData.get(position).searchHistory);
		return convertView;
	}
}
