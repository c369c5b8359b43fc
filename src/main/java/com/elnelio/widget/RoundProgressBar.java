/*
 * Draws a ring progress indicator: a light grey full circle plus a blue arc starting at the top
 * and sweeping progress/max of 360 degrees, e.g. 25 of 100 gives 90 degrees. Setters share a lock
 * with onDraw and use postInvalidate, so they may be called off the UI thread.
 */
package com.elnelio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环下载进度条：灰色圆环上按 progress/max 画出进度弧。
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float roundWidth;
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		roundWidth = 3 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		// Values above max are clamped; negative values are kept but draw no arc.
		this.progress = Math.min(progress, max);
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// Insetting by half the stroke keeps the ring inside the square content area.
		float left = getPaddingLeft() + roundWidth / 2;
		float top = getPaddingTop() + roundWidth / 2;
		oval.set(left, top, left + size - roundWidth, top + size - roundWidth);

		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		if (max > 0 && progress > 0) {
			paint.setColor(Color.rgb(0x3A, 0x8E, 0xE6));
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		}
	}
}
