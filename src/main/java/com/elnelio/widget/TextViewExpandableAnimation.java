/*
 * Adds resetState to ExpandableTextView so callers can force the collapsed or expanded state with
 * one boolean.
 */
package com.elnelio.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可展开/收起的图书简介。
 */
public class TextViewExpandableAnimation extends ExpandableTextView {

	public TextViewExpandableAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 重置显示状态
	 * @param isShrink true 收起（显示 3 行），false 展开
	 */
	public void resetState(boolean isShrink) {
		if (isShrink) {
			closeText();
		} else {
			expandText();
		}
	}
}
