/*
 * Shows the try-read list with SearchAdapter's rows and click behaviour unchanged.
 */
package com.taldabex.adapter;

import android.content.Context;

/**
 * 我的试读列表，与搜索结果列表相同
 */
public class TryReadAdapter extends SearchAdapter {

	public TryReadAdapter(Context context) {
		super(context);
	}
}
