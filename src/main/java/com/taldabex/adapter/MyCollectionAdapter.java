/*
 * Reuses SearchAdapter's book row and makes its cancel control visible; a tap on it reports the
 * row's position to a listener that the activity supplies.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnelio.R;
import com.elnelio.bookcity.MyCollectonsActivity;

/**
 * 我的收藏列表：在书城图书列表的每行加一个“取消收藏”
 */
public class MyCollectionAdapter extends SearchAdapter {

	private MyCollectonsActivity.onCancelListener cancelListener;

	public MyCollectionAdapter(Context context) {
		super(context);
	}

	public void setCancelListener(MyCollectonsActivity.onCancelListener listener) {
		this.cancelListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The base class binds the whole row first, including the click that opens the book, and
		// this override only adds the cancel control.
		View view = super.getView(position, convertView, parent);
		View cancel = view.findViewById(R.id.shop_book_cancel);
		cancel.setVisibility(View.VISIBLE);
		// A new listener is set on every bind, so the captured position always matches the row's
		// current item; with no listener set, taps do nothing.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onclick(position);
				}
			}
		});
		return view;
	}
}
