/*
 * Stand-in for the maker's common library com.wlx.common (not served): unit conversion.
 */
package com.wlx.common.util;

import android.content.Context;

public class Utility {

	public static int dip2pix(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
