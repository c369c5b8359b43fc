/*
 * Two-layer container: the menu child sits below and the content child above. A single mPercent
 * from 0 to 1 drives, through applyPercent, both translations, the menu visibility, the content's
 * shadow and the fade over the menu. The percent changes either by dragging in onTouchEvent or by
 * animateTo from showMenu and showContent. mOpen is the logical state that the listeners see and
 * that decides how a new touch is treated. The menu is measured at the full width minus the behind
 * offset, and the content at the full width.
 */
package com.elnelio.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单：菜单（behind）在下层靠左，内容（above）在上层；打开菜单时内容右移，
 * 只留出 behindOffset 宽度。可用手势拖动（触摸模式见 setTouchModeAbove），也可用
 * showMenu/showContent 打开或关闭。
 */
public class SlidingMenu extends ViewGroup {
	private static final int TOUCHMODE_MARGIN = 0;
	private static final int TOUCHMODE_FULLSCREEN = 1;

	private View mMenu;
	private View mContent;

	private int mBehindOffset;
	private float mBehindScrollScale;
	private float mFadeDegree;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private boolean mSlidingEnabled = true;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;

	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	/** 菜单打开程度 0（关闭）~ 1（打开） */
	private float mPercent;
	private boolean mOpen;
	private ValueAnimator mAnimator;
	private final Paint mFadePaint = new Paint();

	/**
	 * Minimum horizontal travel, in pixels, before a touch becomes a drag.
	 */
	private final int mTouchSlop;
	/**
	 * 48 dp, for example 96 px at density 2.0. In margin mode a closed menu can only be dragged
	 * open from this strip at the left edge.
	 */
	private final int mMarginThreshold;
	private float mDownX;
	private float mDownY;
	/**
	 * The percent when the finger went down. Drag positions are computed relative to it.
	 */
	private float mDownPercent;
	/**
	 * Decided in startTouch: whether this gesture may move the menu at all.
	 */
	private boolean mCanDrag;
	private boolean mDragging;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginThreshold = (int) (48 * getResources().getDisplayMetrics().density);
		mFadePaint.setColor(Color.BLACK);
		setWillNotDraw(false);
	}

	public void setMenu(View view) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		// Index 0 keeps the menu under the content both in draw order and in drawChild's calls.
		addView(mMenu, 0);
		applyPercent();
	}

	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(mContent);
		applyPercent();
	}

	/** 菜单打开时内容区仍露出的宽度（像素） */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		// The menu width is width minus offset, so the menu has to be measured again.
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	/** 菜单随内容移动的比例（视差），0 为不动 */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		applyPercent();
	}

	/** 菜单未完全打开时覆盖在菜单上的黑色遮罩的最大透明度 0~1 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** 是否允许手势滑动 */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	/** 0 从左边缘滑出，1 全屏滑出，2 不能滑出 */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void showMenu() {
		// The listener fires only on a closed-to-open change. The animation always runs, for
		// example to settle after a drag that stays open.
		if (!mOpen) {
			mOpen = true;
			if (mOpenListener != null) {
				mOpenListener.onOpen();
			}
		}
		animateTo(1f);
	}

	public void showContent() {
		if (mOpen) {
			mOpen = false;
			if (mCloseListener != null) {
				mCloseListener.onClose();
			}
		}
		animateTo(0f);
	}

	private int getMenuWidth() {
		// Width 1080 with offset 200 gives 880. Clamped at 0 when the offset exceeds the width.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private float getContentLeft() {
		return mPercent * getMenuWidth();
	}

	private void animateTo(float target) {
		if (mAnimator != null) {
			// Cancelling first keeps two animators from fighting over mPercent.
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mPercent, target);
		// The duration scales with the distance left, for example 0.4 to 1 takes 150 ms. Already
		// at the target gives a 0 ms run.
		mAnimator.setDuration((long) (250 * Math.abs(target - mPercent)));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPercent((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setPercent(float percent) {
		// Clamping keeps a drag past either edge from moving the content beyond closed or fully
		// open.
		mPercent = Math.max(0f, Math.min(1f, percent));
		applyPercent();
	}

	private void applyPercent() {
		int menuWidth = getMenuWidth();
		if (mContent != null) {
			mContent.setTranslationX(mPercent * menuWidth);
		}
		if (mMenu != null) {
			// Parallax: with menuWidth 880 and scale 0.25 the menu starts at -220 px when closed
			// and reaches 0 when open. A scale of 0 keeps it still.
			mMenu.setTranslationX(-(1f - mPercent) * menuWidth * mBehindScrollScale);
			// Hidden while fully closed, so the menu is neither drawn nor touchable behind the
			// content.
			mMenu.setVisibility(mPercent > 0f ? VISIBLE : INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The own size comes straight from the specs with a minimum of 0, and both children get
		// exact sizes below.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
		}
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		if (mMenu != null) {
			mMenu.layout(0, 0, mMenu.getMeasuredWidth(), height);
		}
		if (mContent != null) {
			// Both children are laid out at 0,0 and placed only by translationX. applyPercent runs
			// again because the menu width depends on the width known only now.
			mContent.layout(0, 0, r - l, height);
		}
		applyPercent();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The content's current left edge, for example 0.5 * 880 = 440.
		float left = getContentLeft();
		if (child == mContent && mShadowDrawable != null && mShadowWidth > 0 && left > 0) {
			// The shadow is drawn just before the content, in the strip left of its edge. For
			// example, left 440 and width 20 give 420 to 440.
			mShadowDrawable.setBounds((int) left - mShadowWidth, 0, (int) left, getHeight());
			mShadowDrawable.draw(canvas);
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == mMenu && mFadeDegree > 0 && mPercent < 1f) {
			// The fade fades out as the menu opens. Degree 0.35 at percent 0.5 gives alpha 44. It
			// covers only the menu part exposed from 0 to left.
			mFadePaint.setAlpha((int) (mFadeDegree * (1f - mPercent) * 255));
			canvas.drawRect(0, 0, left, getHeight(), mFadePaint);
		}
		return more;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// 菜单打开时点到内容区：交给本控件处理（关闭菜单）
			return mOpen && mCanDrag;
		case MotionEvent.ACTION_MOVE:
			// Returns true only once a drag is recognized, so clicks and vertical scrolls still
			// reach the children.
			checkDragStart(ev);
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// Returning false here means the rest of this gesture is not delivered to this view.
			return mCanDrag;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev);
			if (mDragging && getMenuWidth() > 0) {
				// For example, a drag of 220 px from percent 0 with menuWidth 880 gives 0.25.
				setPercent(mDownPercent + (ev.getX() - mDownX) / getMenuWidth());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// On release the menu snaps to the nearer side, with exactly 0.5 closing it. A
				// plain tap on the visible content strip while open also closes it.
				if (mPercent > 0.5f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mOpen && mCanDrag) {
				showContent();
			}
			// Both flags are reset so the next gesture starts clean in startTouch.
			mDragging = false;
			mCanDrag = false;
			return true;
		default:
			return true;
		}
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDownPercent = mPercent;
		mDragging = false;
		// When open, only a touch that lands on the still-visible content may drag. When closed,
		// it depends on the touch mode, and a mode other than 0 or 1 never starts a drag.
		if (mOpen) {
			mCanDrag = mDownX >= getContentLeft();
		} else {
			mCanDrag = mTouchModeAbove == TOUCHMODE_FULLSCREEN
					|| (mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= mMarginThreshold);
		}
	}

	private void checkDragStart(MotionEvent ev) {
		if (!mDragging && mCanDrag) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// With a slop of 24, a move of dx 30 and dy 10 starts a drag, while dx 30 and dy 40
			// does not, so vertical scrolling keeps working.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				if (mAnimator != null) {
					// The finger takes over from the running animation.
					mAnimator.cancel();
				}
				// Asks the ancestors not to intercept for the rest of the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}
}
