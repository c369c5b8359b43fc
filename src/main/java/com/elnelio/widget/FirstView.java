/*
 * Shows a full-screen, four-page guide in a ViewPager with a circle indicator. initView inflates
 * the container and builds each page from a pad or phone layout chosen by Utils.isPad. Each page
 * sizes its images from DeviceUtil screen dimensions and takes its image and background colour by
 * page index. The last page carries a start button that hides the view and stores a preference
 * flag. Every visibility change returns to the first page and reports show or dismiss to an
 * optional FirstViewListener.
 */
package com.elnelio.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnelio.MainActivity;
import com.elnelio.R;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils;
import com.elnelio.viewpagerindicator.CirclePageIndicator;
import com.elnelio.viewpagerindicator.PageIndicator;
import com.wlx.common.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分步骤说明界面 全屏显示
 * 
 */
public class FirstView extends LinearLayout {

	private PageIndicator mIndicator;
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private View layoutView;
	private Context mContext;
	private List<View> views;
	/**
	 * Point at either the pad or the phone arrays once initViewpagerViews runs. setCurView reads
	 * pics.length, so it depends on that having happened.
	 */
	private int[] pics;
	private int[] titlePics;

	private ImageView imStart;
	private int imContentWidth = 0;
	private int imContentHeight = 0;

	/**
	 * Number of pages built. Every per-page array below has four entries indexed by page, so this
	 * must not exceed four.
	 */
	private int pageSize = 4;

	private int[] pics_pad = { R.drawable.guid1_content,
			R.drawable.guid2_content, R.drawable.guid3_content,
			R.drawable.guid4_content, };

	private int[] titlePics_pad = { R.drawable.guid1_title,
			R.drawable.guid2_title, R.drawable.guid3_title,
			R.drawable.guid4_title, };

	private int[] colors = { R.color.guid_color_1, R.color.guid_color_2,
			R.color.guid_color_3, R.color.guid_color_4, };

	private int[] pics_phone = { R.drawable.guid1_content_phone,
			R.drawable.guid2_content_phone, R.drawable.guid3_content_phone,
			R.drawable.guid4_content_phone, };

	private int[] titlePics_phone = { R.drawable.guid1_title_phone,
			R.drawable.guid2_title_phone, R.drawable.guid3_title_phone,
			R.drawable.guid4_title_phone, };

	public FirstView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public FirstView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public FirstView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private FirstViewListener fistViewListener;

	public FirstViewListener getFistViewListener() {
		return fistViewListener;
	}

	public void setFistViewListener(FirstViewListener fistViewListener) {
		this.fistViewListener = fistViewListener;
	}

	private void initView() {
		layoutView = inflate(mContext, R.layout.view_first, null);
		addView(layoutView);

		views = new ArrayList<View>();
		vp = (ViewPager) findViewById(R.id.viewpager);

		// The adapter holds the same list that initViewpagerViews fills, so the pages exist before
		// setAdapter asks for the count.
		vpAdapter = new ViewPagerAdapter(views);
		initViewpagerViews();
		vp.setAdapter(vpAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(vp);

	}

	private void initViewpagerViews() {
		for (int i = 0; i < pageSize; i++) {
			View view;
			if (Utils.isPad()) {
				view = inflate(mContext, R.layout.view_firstview_item_pad, null);
				pics = pics_pad;
				titlePics = titlePics_pad;
				// On a pad the content takes two thirds of the width and 14/25 of the height; a
				// 1200 x 1000 screen gives 800 x 560.
				imContentWidth = DeviceUtil.SCREEN_WIDTH
						- DeviceUtil.SCREEN_WIDTH / 3;
				imContentHeight = DeviceUtil.SCREEN_HEIGHT * 14 / 25;
			}
			// 手机
			else {
				view = inflate(mContext, R.layout.view_firstview_item_phone,
						null);
				pics = pics_phone;
				titlePics = titlePics_phone;
				// On a phone the content takes 43/50 of the width and half of the height. Integer
				// division drops the fraction, so a width of 1080 gives 1080 - 151 = 929.
				imContentWidth = DeviceUtil.SCREEN_WIDTH
						- DeviceUtil.SCREEN_WIDTH * 7 / 50;
				imContentHeight = DeviceUtil.SCREEN_HEIGHT / 2;
			}
			ImageView iv = (ImageView) view.findViewById(R.id.im_first);
			ImageView imTitle = (ImageView) view
					.findViewById(R.id.im_first_title);
			RelativeLayout rl = (RelativeLayout) view
					.findViewById(R.id.rl_parent);

			imTitle.getLayoutParams().width = DeviceUtil.SCREEN_WIDTH
					- DeviceUtil.SCREEN_WIDTH / 3;

			iv.getLayoutParams().width = imContentWidth;
			iv.getLayoutParams().height = imContentHeight;
			imTitle.setImageResource(titlePics[i]);
			iv.setImageResource(pics[i]);
			rl.setBackgroundColor(mContext.getResources().getColor(colors[i]));

			imStart = (ImageView) view.findViewById(R.id.step_start);
			// With four pages and four-entry arrays, this is index 3, the last page.
			if (i == pics.length - 1) {
				imStart.setVisibility(View.VISIBLE);
				imStart.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mContext instanceof MainActivity) {
							((MainActivity) mContext).openLeftLayout();
						}

						// Hiding goes through the setVisibility override below, so it also rewinds
						// to page one and calls onDismissListener before the flag is stored.
						setVisibility(View.GONE);
						PreferenceUtil.getInstance(mContext).putBoolean(
								"first_view_2.3", false);
					}
				});
			} else {
				imStart.setVisibility(View.GONE);
			}
			views.add(view);
		}

	}

	/**
	 * Any value other than VISIBLE, INVISIBLE included, counts as a dismissal. Both branches
	 * rewind to the first page, so the guide always reopens at its start.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		if (visibility == View.VISIBLE) {
			setCurView(0);
			if (fistViewListener != null) {
				fistViewListener.onShowListener();
			}

		} else {
			setCurView(0);
			if (fistViewListener != null) {
				fistViewListener.onDismissListener();
			}
		}
	}

	private void setCurView(int position) {
		if (position < 0 || position >= pics.length) {
			return;
		}
		vp.setCurrentItem(position);
	}

	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			super();
			this.views = views;
		}

		/**
		 * Removes the view that instantiateItem added for this position. The list keeps the view,
		 * so it can be added again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return views != null ? views.size() : 0;
		}

		/**
		 * Each page is inserted into the pager and returned as its own key, which is why
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	public interface FirstViewListener {
		public void onShowListener();

		public void onDismissListener();
	}
}
