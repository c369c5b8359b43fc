/*
 * Draws the view's contentDescription text centred over its image, in the main colour and title
 * text size.
 */
package com.elnelio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnelio.R;

/**
 * 图片上居中写出 contentDescription 的文字（引导页的“开始使用”按钮）。
 */
public class TextImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.main_color));
		paint.setTextSize(getResources().getDimension(R.dimen.text_title));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() != null) {
			// Ascent is negative, so this centres the glyph box: height 100, ascent -30, descent
			// 10 give baseline (100 + 30 - 10) / 2 = 60.
			float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(getContentDescription().toString(), getWidth() / 2f, baseline, paint);
		}
	}
}
