/*
 * Forwards only the XML constructor, so layouts can refer to the switch by this package's name.
 */
package com.elnelio.switchbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 开关按钮（CompoundButton），基于 kyleduo SwitchButton 库。
 */
public class SwitchButton extends com.kyleduo.switchbutton.SwitchButton {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
