/*
 * Shows related books as swipeable pages, each a single-row GridView of cover and title. setDatas
 * refills the shared mDatas list and notifies PagesAdapter, which slices it into mPageSize chunks
 * and builds a fresh grid per page; BooksAdapter copies its slice and draws each cell. Clicks go
 * to the Handler from setHandler, and onMeasure lets the pager wrap its height to the tallest
 * page.
 */
package com.elnelio.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnelio.unity.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldabex.bean.BookRefrenceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关图书：每页一行 GridView（封面 + 书名），左右滑动翻页；点击某本书时向 Handler 发送
 * what = 1、obj = 该书的 BookRefrenceInfo 的消息（打开该书详情）。
 */
public class GVViewPager extends ViewPager {
	private static final int MSG_OPEN_BOOK = 1;

	private final List<BookRefrenceInfo> mDatas = new ArrayList<BookRefrenceInfo>();
	private final int mPageSize;
	private Handler mHandler;

	public GVViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Five books per page on a pad, three otherwise; this is also the grid's column count, so
		// each page is exactly one row.
		mPageSize = Utils.isPad() ? 5 : 3;
		setAdapter(new PagesAdapter());
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * @param datas 相关图书
	 * @param toFirstPage 是否回到第一页
	 */
	public void setDatas(ArrayList<BookRefrenceInfo> datas, boolean toFirstPage) {
		// Null input leaves the pager empty; the books are copied into mDatas, so later changes to
		// the caller's list don't reach the pages.
		mDatas.clear();
		if (datas != null) {
			mDatas.addAll(datas);
		}
		getAdapter().notifyDataSetChanged();
		if (toFirstPage) {
			setCurrentItem(0, false);
		}
		requestLayout();
	}

	/** 高度取各页中最高的一页，布局中可用 wrap_content */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unless the height is exact, each existing page is measured with unbounded height and the
		// tallest wins; with no pages yet the height becomes 0.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private class PagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Ceiling division: 7 books at 3 per page give (7 + 2) / 3 = 3 pages; an empty list
			// gives 0.
			return (mDatas.size() + mPageSize - 1) / mPageSize;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page be destroyed and rebuilt after notifyDataSetChanged,
			// so new data always shows.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Page 2 at 3 per page over 7 books takes index 6 up to 7, one book; the min keeps the
			// last page in range.
			List<BookRefrenceInfo> books = mDatas.subList(position * mPageSize,
					Math.min(mDatas.size(), (position + 1) * mPageSize));
			GridView grid = new GridView(getContext());
			grid.setNumColumns(mPageSize);
			grid.setAdapter(new BooksAdapter(books));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					if (mHandler != null) {
						// The clicked BookRefrenceInfo comes from BooksAdapter.getItem and is sent
						// as the message obj with what = 1.
						mHandler.sendMessage(mHandler.obtainMessage(MSG_OPEN_BOOK, parent.getItemAtPosition(pos)));
					}
				}
			});
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class BooksAdapter extends BaseAdapter {
		private final List<BookRefrenceInfo> books;

		BooksAdapter(List<BookRefrenceInfo> books) {
			// The slice is copied because subList is a view of mDatas, which setDatas later
			// clears.
			this.books = new ArrayList<BookRefrenceInfo>(books);
		}

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// No view recycling: every call builds a new cell with 5 dp padding and a 110 dp
			// cover, scaled by screen density.
			float density = getResources().getDisplayMetrics().density;
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			int pad = (int) (5 * density);
			item.setPadding(pad, pad, pad, pad);

			ImageView cover = new ImageView(getContext());
			cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
			item.addView(cover, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (110 * density)));

			TextView name = new TextView(getContext());
			name.setMaxLines(2);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setGravity(Gravity.CENTER_HORIZONTAL);
			item.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			BookRefrenceInfo book = books.get(position);
			name.setText(book.name);
			ImageLoader.getInstance().displayImage(book.coverPage, cover);
			return item;
		}
	}
}
