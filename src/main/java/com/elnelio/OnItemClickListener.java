/*
 * Callback for list item clicks, passing the position, the item and the clicked view.
 */
package com.elnelio;

import android.view.View;

/**
 * 列表条目点击监听
 */
public interface OnItemClickListener<T> {
	void onItemClick(int position, T item, View view);
}
