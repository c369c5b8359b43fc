/*
 * Lists book comments, with one row per BookCommentBean and its name, time and content views
 * filled. setData replaces the whole list, and getCount treats null as empty. The field is
 * protected with a wildcard element type, so a subclass can assign a list of a subtype such as
 * CommentsInfo.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldabex.bean.BookCommentBean;
import com.elnelio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书评论列表：评论人、时间、内容
 */
public class CommentAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	protected List<? extends BookCommentBean> mData = new ArrayList<BookCommentBean>();

	public CommentAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public void setData(List<BookCommentBean> data) {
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
			convertView = mInflater.inflate(R.layout.shop_item_comment, parent, false);
		}
		// All three fields are set on every bind, so a recycled row never keeps an earlier
		// comment's text.
		BookCommentBean bean = mData.get(position);
		((TextView) convertView.findViewById(R.id.shop_comment_name)).setText(bean.getCommentName());
		((TextView) convertView.findViewById(R.id.shop_comment_time)).setText(bean.getCommentTime());
		((TextView) convertView.findViewById(R.id.shop_comment_content)).setText(bean.getCommentContent());
		return convertView;
	}
}
