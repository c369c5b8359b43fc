/*
 * An EditText that draws a rule along its bottom edge in the v_tab_line colour and ignores the
 * Enter key.
 */
package com.elnelio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elnelio.R;

/**
 * 带有横线的edittext
 */
public class LineEditText extends EditText {
	private Paint mPaint = new Paint();

	public LineEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// A stroke with the default zero width draws a one-pixel hairline.
		mPaint.setStyle(Paint.Style.STROKE);
		int color = getResources().getColor(R.color.v_tab_line);
		mPaint.setColor(color);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// Draw a bottom line under the text
		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1,
				mPaint);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Enter here skips the default handling, such as inserting a newline, for
		// hardware key events. Other keys pass through.
		if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

}
