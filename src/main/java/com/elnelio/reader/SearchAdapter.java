/*
 * List adapter over articles that matched a search. The owner sets the list and the query, and
 * each row strips HTML from the article and shows an 80-character window near the first hit. All
 * rows share the query, so changing it changes every row's highlight on the next redraw.
 */
package com.elnelio.reader;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnelio.R;

import java.util.ArrayList;

/**
 * 书内全文搜索结果：标题、命中次数，以及关键字附近的一段正文（关键字标红）
 */
public class SearchAdapter extends BaseAdapter {
	private static final int SNIPPET_BEFORE = 20;
	private static final int SNIPPET_LENGTH = 80;

	private Context mContext;
	private ArrayList<ArticleBean> mData = new ArrayList<ArticleBean>();
	private String mQuery = "";

	public SearchAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the given list by reference and sends no change notification itself.
	 */
	public void setmData(ArrayList<ArticleBean> data) {
		mData = data;
	}

	public void setCurrentQuery(String query) {
		mQuery = query;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reader_search, parent, false);
		}
		ArticleBean bean = mData.get(position);
		((TextView) convertView.findViewById(R.id.tv_search_title)).setText(
				mContext.getString(R.string.reader_search_title_format, bean.title, bean.count));
		((TextView) convertView.findViewById(R.id.tv_search_content)).setText(snippet(bean.content));
		return convertView;
	}

	/** 去掉标签后截取关键字附近的文字 */
	private CharSequence snippet(String content) {
		// (?is) makes the tag match case-insensitive and lets a tag span line breaks, and the lazy
		// .*? stops at the first >. Entities such as &nbsp; stay in the text.
		String text = content == null ? "" : content.replaceAll("(?is)<(.*?)>", "");
		int index = mQuery.isEmpty() ? -1 : text.indexOf(mQuery);
		// The window starts up to 20 characters before the hit. Example: a hit at 50 gives the
		// window 30 to 110 with the red span starting at 20. A hit at 5 gives 0 to 80, and no hit
		// (-1) also gives 0 to 80 with no color.
		int start = Math.max(0, index - SNIPPET_BEFORE);
		String part = text.substring(start, Math.min(text.length(), start + SNIPPET_LENGTH));
		SpannableString span = new SpannableString(part);
		if (index >= 0) {
			int from = index - start;
			// Clamped so a query that runs past the end of the window stops at its edge.
			span.setSpan(new ForegroundColorSpan(Color.RED), from, Math.min(part.length(), from + mQuery.length()),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
