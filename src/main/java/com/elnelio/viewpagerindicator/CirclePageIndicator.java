/*
 * Adapts the library's circle page indicator to this package's PageIndicator interface, adding
 * only the layout-inflation constructor.
 */
package com.elnelio.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆点页码指示器（ViewPagerIndicator 库）。
 */
public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator implements PageIndicator {

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
