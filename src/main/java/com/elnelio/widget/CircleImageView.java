/*
 * Exposes the library's circular image view in this package with only the layout-inflation
 * constructor.
 */
package com.elnelio.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像（hdodenhof CircleImageView 库）。
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
