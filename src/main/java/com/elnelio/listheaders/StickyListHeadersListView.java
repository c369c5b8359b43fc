/*
 * Extends the library's sticky-header list so that its height can be set to the full height of its
 * content. The list can then sit inside an outer scrolling refresh layout without scrolling on its
 * own.
 */
package com.elnelio.listheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组头悬停的列表（StickyListHeaders 库），外层可下拉刷新。
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 数据变化后按全部条目（含分组头）重新计算列表高度，使列表在外层滚动的刷新布局中完整显示。
	 */
	public void setRefreshHeight() {
		ListView list = getWrappedList();
		ListAdapter items = list.getAdapter();
		int height = getPaddingTop() + getPaddingBottom();
		if (items != null && items.getCount() > 0) {
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			// Before layout the width is 0, so rows are measured without a width limit instead.
			int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < items.getCount(); i++) {
				// Each row is inflated fresh, with a null convertView, only so that it can be
				// measured.
				View item = items.getView(i, null, list);
				item.measure(widthSpec, heightSpec);
				height += item.getMeasuredHeight();
			}
			// Dividers sit only between rows, so 5 rows have 4 dividers.
			height += list.getDividerHeight() * (items.getCount() - 1);
		}
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		setLayoutParams(params);
	}
}
