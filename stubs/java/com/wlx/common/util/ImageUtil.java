/*
 * Stand-in for the maker's common library com.wlx.common (not served): bitmap scaling.
 */
package com.wlx.common.util;

import android.graphics.Bitmap;

public class ImageUtil {

	/** 缩放到 width x height；尺寸不大于 0（视图还没布局）时原样返回 */
	public static Bitmap imageZoom(Bitmap bitmap, int width, int height) {
		if (width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
