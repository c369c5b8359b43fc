/*
 * Auto-rotating banner: a ViewPager fills the frame and a row of dots sits centred at the bottom.
 * setImageResources builds one ImageView and one dot per entry, hands image loading and taps to
 * the listener, and restarts the timer. A posted Runnable moves the pager forward every three
 * seconds while there are at least two images, and reposts itself each time. The Runnable is
 * cancelled on detach and restarted on attach. Page changes, whether swiped or timed, recolour the
 * dots through the page listener.
 */
package com.elnelio.banner;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 自动轮播的广告图：ViewPager + 底部圆点指示器
 */
public class ImageCycleView extends FrameLayout {

	/** 自动切换间隔（毫秒） */
	private static final long CYCLE_DELAY = 3000;

	private ViewPager mViewPager;
	private LinearLayout mDotGroup;
	private final ArrayList<ADInfo> mInfos = new ArrayList<ADInfo>();
	private final ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
	private ImageCycleViewListener mListener;

	private final Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			if (mImageViews.size() > 1) {
				// Wraps from the last page back to the first: with 3 images, item 2 becomes
				// (2+1)%3 = 0. With one image or none it neither moves nor reposts, which ends the
				// cycle.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
				postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		// The pager is added first, so the dot row added after it draws on top.
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDotGroup = new LinearLayout(context);
		mDotGroup.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = dp(8);
		addView(mDotGroup, lp);
		mViewPager.setAdapter(new ImageCycleAdapter());
		// setOnPageChangeListener replaces any earlier listener, and this single listener keeps
		// the dots in step with the page.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/**
	 * 设置要轮播的图片
	 */
	public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener listener) {
		// The listener must be stored before the loop, because displayImage and the click handlers
		// call it.
		mListener = listener;
		mInfos.clear();
		// The entries are copied into the view's own list, so later changes to infoList do not
		// reach the banner.
		mInfos.addAll(infoList);
		mImageViews.clear();
		mDotGroup.removeAllViews();
		for (int i = 0; i < mInfos.size(); i++) {
			// The captured index makes each image report its own entry and position when tapped.
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onImageClick(mInfos.get(position), position, v);
				}
			});
			mListener.displayImage(mInfos.get(i).path, imageView);
			mImageViews.add(imageView);

			View dot = new View(getContext());
			LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dp(7), dp(7));
			dotLp.leftMargin = dotLp.rightMargin = dp(3);
			mDotGroup.addView(dot, dotLp);
		}
		// A single image shows no dots, which matches the cycle running only for two or more
		// images.
		mDotGroup.setVisibility(mInfos.size() > 1 ? View.VISIBLE : View.GONE);
		// Because the adapter returns POSITION_NONE, notifyDataSetChanged drops every old page and
		// rebuilds the pages from the new list.
		mViewPager.getAdapter().notifyDataSetChanged();
		mViewPager.setCurrentItem(0, false);
		// Called directly because the page listener may not fire when the pager is already on page
		// 0.
		selectDot(0);
		startImageCycle();
	}

	private void selectDot(int position) {
		for (int i = 0; i < mDotGroup.getChildCount(); i++) {
			// Builds a new oval drawable for every dot on every call: the selected dot is white
			// and the others are translucent white.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
			mDotGroup.getChildAt(i).setBackgroundDrawable(shape);
		}
	}

	private void startImageCycle() {
		// Any pending tick is removed first, so repeated calls never run two timers at once.
		removeCallbacks(mCycleTask);
		if (mImageViews.size() > 1) {
			postDelayed(mCycleTask, CYCLE_DELAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startImageCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping the timer before detaching keeps the Runnable from driving a pager that is off
		// screen.
		removeCallbacks(mCycleTask);
		super.onDetachedFromWindow();
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 7dp at density 1.5 gives 7*1.5+0.5 = 11.0, so 11px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the prebuilt ImageViews, added to and removed from the container rather
			// than recreated. The page object is the view itself, which is what isViewFromObject
			// relies on.
			ImageView imageView = mImageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * 轮播图的加载与点击回调
	 */
	public interface ImageCycleViewListener {
		/** 加载一张图片 */
		void displayImage(String imageURL, ImageView imageView);

		/** 点击了一张图片 */
		void onImageClick(ADInfo info, int position, View imageView);
	}
}
