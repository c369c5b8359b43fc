/*
 * Fills a prepared view with a banner image and two three-across book grids, together with a
 * full-screen overlay that shows loading or failure. The three-argument constructor finds the
 * views, sets up the adapters and shows the loading overlay. showListData then queues the banner,
 * jingpin and zuixin requests with this object as listener. onResult routes each reply by its
 * BookCityActivity task id. Only the jingpin reply and errors change the overlay, and tapping the
 * failure overlay calls showListData again.
 */
package com.elnelio.bookcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BookBean;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.imagecache.ImageFetcher;
import com.wlx.common.util.Utility;

import java.util.ArrayList;

public class JingXuanBuilder implements TaskEntity.OnResultListener {

	private Context mContext;
	private View mView;
	private LayoutInflater mInflater;
	private ListView jingpinList, zuixinList;
	private BookAdapter jinpinBookAdapter, zuixinBookAdapter;
	private ArrayList<BookBean> mJingpinData, mZuixinData;
	private RelativeLayout jingpinmoreLayout, zuixinmoreLayout;
	private ImageView focusimg;
	private Handler mHandler;
	private String imgUrl;
	/**
	 * Status codes understood by setViewStatus; any other value changes nothing.
	 */
	private final static int LOADING = 0;
	private final static int FAILLOUDING = 1;
	private final static int SUCCESS = 2;
	@Override
	public void onResult(Object result) {
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			Log.d("devtag", "id=" + entity.taskId);
			if (entity.taskId == BookCityActivity.task_id1
					&& entity.outObject != null) {
				// Only this list decides the overlay: SUCCESS when at least one book was parsed,
				// the failure overlay when there are none.
				mJingpinData = BookParse.getInstance().parseBookBean(
						entity.outObject);
				jinpinBookAdapter.setDataList(mJingpinData);
				if (mJingpinData != null && mJingpinData.size() > 0) {
					setViewStatus(SUCCESS);
				} else {
					setViewStatus(FAILLOUDING);
				}
			} else if (entity.taskId == BookCityActivity.task_id2
					&& entity.outObject != null) {
				Log.d("devtag", "entity.outObject=" + entity.outObject);
				mZuixinData = BookParse.getInstance().parseBookBean(
						entity.outObject);
				// The zuixin result refreshes its grid but leaves the overlay as it is.
				zuixinBookAdapter.setDataList(mZuixinData);

			} else if (entity.taskId == BookCityActivity.task_id3
					&& entity.outObject != null) {
				// The banner URL is cached so that a later showListData reloads the image without
				// asking for it again.
				imgUrl = (String) entity.outObject;
				ImageFetcher.getInstance(mContext)
						.loadImage(imgUrl, focusimg);

			}
		}
	}

	@Override
	public void onError(Object result) {
		TaskEntity entity = (TaskEntity) result;
		Log.d("devtag", "onError id=" + entity.taskId);
		// A failure on any of the three requests shows the failure overlay only while no jingpin
		// books are shown, so content that is already shown stays visible.
		if (mJingpinData == null || mJingpinData.size() == 0) {
			setViewStatus(FAILLOUDING);
		}
	}

	/**
	 * Sets up no views or adapters. The view methods rely on the three-argument constructor.
	 */
	public JingXuanBuilder() {

	}

	public JingXuanBuilder(Context mContext, View mView, Handler handler) {
		// mContext is set first because initView uses it to create the inflater and both adapters.
		this.mContext = mContext;
		initView(mView);
		mHandler = handler;
	}

	private void initView(final View mView) {
		mJingpinData = new ArrayList<BookBean>();
		mZuixinData = new ArrayList<BookBean>();
		this.mInflater = LayoutInflater.from(mContext);
		this.mView = mView;
		jingpinmoreLayout = (RelativeLayout) mView
				.findViewById(R.id.jingpinmore_layout);
		zuixinmoreLayout = (RelativeLayout) mView
				.findViewById(R.id.zuixinmore_layout);
		jingpinList = (ListView) mView.findViewById(R.id.jingpin_list);
		zuixinList = (ListView) mView.findViewById(R.id.zuixin_list);
		jinpinBookAdapter = new BookAdapter(mContext);
		jinpinBookAdapter.setDataList(mJingpinData);
		jingpinList.setAdapter(jinpinBookAdapter);
		zuixinBookAdapter = new BookAdapter(mContext);
		zuixinBookAdapter.setDataList(mZuixinData);
		zuixinList.setAdapter(zuixinBookAdapter);
		focusimg = (ImageView) mView.findViewById(R.id.focusimg);

		// The banner is sized once here; the casts in the sizing methods require mContext to be an
		// Activity.
		setFocusImageViewScale(focusimg);
		jingpinmoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BookListActivity.class);
				intent.putExtra(BookListActivity.URL_PATH,
						"http://server.example/clientServer.htm?method=getJinPin&");
				mContext.startActivity(intent);

			}
		});
		zuixinmoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BookListActivity.class);
				intent.putExtra(BookListActivity.URL_PATH,
						"http://server.example/clientServer.htm?method=getXinShu&");
				mContext.startActivity(intent);

			}
		});
		// Tapping the failure overlay retries every request through showListData.
		mView.findViewById(R.id.fullscreen_failloading).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showListData();
					}
				});

		// The loading overlay stays up until a jingpin result or an error arrives; no request is
		// sent until showListData is called.
		setViewStatus(LOADING);

	}

	public void showListData() {
		// The banner URL is requested only when none is cached. The two book lists are requested
		// again on every call.
		if (imgUrl == null) {
			getBannerUrl();
		} else {
			ImageFetcher.getInstance(mContext).loadImage(imgUrl, focusimg);
		}
		if (mJingpinData != null && mJingpinData.size() == 0) {
		}
		getJingpinData();
		if (mZuixinData != null && mZuixinData.size() == 0) {
		}
		getZuixinData();
	}

	private void getBannerUrl() {
		String url = "http://server.example/clientServer.htm?method=getBanner&";
		HttpUtil.AddTaskToQueueHead(url, BookCityActivity.task_id3, null, this);
	}

	private void getJingpinData() {
		StringBuffer url = new StringBuffer();
		// A page size of 3 on page 1 asks for at most three books, which fill one grid row.
		url.append(
				"http://server.example/clientServer.htm?method=getJinPin&")
				.append("maxPageSize=" + 3).append("&pageNum=1");
		HttpUtil.AddTaskToQueueHead(url.toString(), BookCityActivity.task_id1,
				null, this);
	}

	private void getZuixinData() {
		StringBuffer url = new StringBuffer();
		url.append(
				"http://server.example/clientServer.htm?method=getXinShu&")
				.append("maxPageSize=" + 3).append("&pageNum=1");
		HttpUtil.AddTaskToQueueHead(url.toString(), BookCityActivity.task_id2,
				null, this);
	}

	/**
	 * Shows three books per list row. Row r shows the books at indices 3r, 3r+1 and 3r+2, and
	 * empty slots are hidden.
	 */
	public class BookAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<BookBean> mDataList;

		public BookAdapter(Context context) {
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setDataList(ArrayList<BookBean> mData) {
			this.mDataList = mData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The row count is the book count divided by three and rounded up. For example, 7
			// books give 7/3 = 2 plus 1 for the remainder, so 3 rows; a null list gives 0.
			int i = 0;

			if (mDataList != null) {
				int yushu = mDataList.size()%3;
				if(yushu == 0){
					return i = mDataList.size()/3;
				}else if(yushu >= 0){
					return i = mDataList.size()/3 + 1;
				}else{
					return i = mDataList.size()/3 + 2;
				}
			} else {
				return i;
			}
		}

		private class Holder {
			LinearLayout jingpinLayout;
			TextView bookTitle;
			ImageView bookImg;
		}

		private class BookHolder {
			Holder Holder1 = new Holder();
			Holder Holder2 = new Holder();
			Holder Holder3 = new Holder();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null past the end of the list, which setInfo takes as an empty slot.
			return mDataList.size() > arg0 ? mDataList.get(arg0) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is built each call, but for a recycled row it is replaced by the one
			// stored in the row's tag.
			BookHolder holder = new BookHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.jingpin_item, null);
				holder.Holder1.jingpinLayout = (LinearLayout) convertView
						.findViewById(R.id.jingpin_layout1);
				holder.Holder2.jingpinLayout = (LinearLayout) convertView
						.findViewById(R.id.jingpin_layout2);
				holder.Holder3.jingpinLayout = (LinearLayout) convertView
						.findViewById(R.id.jingpin_layout3);
				// Each slot's title and image are looked up inside that slot's layout because all
				// three slots use the same child ids.
				holder.Holder1.bookTitle = (TextView) holder.Holder1.jingpinLayout
						.findViewById(R.id.book_title);
				holder.Holder1.bookImg = (ImageView) holder.Holder1.jingpinLayout
						.findViewById(R.id.book_img);

				holder.Holder2.bookTitle = (TextView) holder.Holder2.jingpinLayout
						.findViewById(R.id.book_title);
				holder.Holder2.bookImg = (ImageView) holder.Holder2.jingpinLayout
						.findViewById(R.id.book_img);

				holder.Holder3.bookTitle = (TextView) holder.Holder3.jingpinLayout
						.findViewById(R.id.book_title);
				holder.Holder3.bookImg = (ImageView) holder.Holder3.jingpinLayout
						.findViewById(R.id.book_img);

				convertView.setTag(holder);

			} else {
				holder = (BookHolder) convertView.getTag();
			}

			// For example, with 7 books row 2 asks for indices 6, 7 and 8. Indices 7 and 8 return
			// null, so the last two slots are hidden.
			final BookBean bookBean1 = (BookBean) getItem(position * 3);
			setInfo(bookBean1, holder.Holder1);

			final BookBean bookBean2 = (BookBean) getItem(position * 3 + 1);
			setInfo(bookBean2, holder.Holder2);

			final BookBean bookBean3 = (BookBean) getItem(position * 3 + 2);
			setInfo(bookBean3, holder.Holder3);

			return convertView;
		}

		/**
		 * Fills one slot: it sizes the cover, sets the title, starts the image load, and binds the
		 * click to this row's book.
		 */
		private void setInfo(final BookBean bookBean, Holder holder) {
			if (bookBean != null) {
				setImageViewScale(holder.bookImg);
				// The slot is made visible again because a recycled row may have had this slot
				// hidden.
				holder.jingpinLayout.setVisibility(View.VISIBLE);
				holder.bookTitle.setText(bookBean.bookName);
				ImageFetcher.getInstance(mContext).loadImage(bookBean.cover,
						holder.bookImg);

				holder.jingpinLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.jumpToBookDetail(mContext,
								bookBean);
					}
				});
			} else {
				// INVISIBLE rather than GONE keeps the empty slot's space, so the remaining covers
				// keep their width.
				holder.jingpinLayout.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * The banner spans the screen less 10 dp on each side, with height two-fifths of that width.
	 * For example, a 1080 px screen with 30 px margins gives 1020 by 408.
	 */
	private void setFocusImageViewScale(View imView) {
		ViewGroup.LayoutParams layoutParams = imView.getLayoutParams();
		int screenWidth = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		int marginLeft = Utility.dip2pix(mContext, 10);
		int marginRight = Utility.dip2pix(mContext, 10);
		int width = screenWidth - marginLeft - marginRight;
		layoutParams.height = width * 2 / 5;
		layoutParams.width = width;
		imView.setLayoutParams(layoutParams);
	}

	/**
	 * Each cover takes a third of the screen width minus the margin, with height 1.5 times the
	 * width, in integer pixels. For example, 1080 px minus 60 gives 340 wide and 510 high.
	 */
	private void setImageViewScale(View imView) {
		ViewGroup.LayoutParams layoutParams = imView.getLayoutParams();
		int screenWidth = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		int margin = Utility.dip2pix(mContext, BookShelfFragment.dValue);
		int width = (screenWidth - margin) / 3;
		layoutParams.height = width * 3 / 2;
		layoutParams.width = width;
		imView.setLayoutParams(layoutParams);
	}

	/**
	 * Sets the loading and failure overlays together: LOADING shows only the loading view,
	 * FAILLOUDING shows only the failure view, and SUCCESS hides both.
	 */
	private void setViewStatus(int status) {
		switch (status) {
		case LOADING:
			mView.findViewById(R.id.fullscreen_loading).setVisibility(
					View.VISIBLE);
			mView.findViewById(R.id.fullscreen_failloading).setVisibility(
					View.GONE);
			break;
		case FAILLOUDING:
			mView.findViewById(R.id.fullscreen_loading).setVisibility(
					View.GONE);
			mView.findViewById(R.id.fullscreen_failloading).setVisibility(
					View.VISIBLE);
			break;
		case SUCCESS:
			mView.findViewById(R.id.fullscreen_loading).setVisibility(View.GONE);
			mView.findViewById(R.id.fullscreen_failloading).setVisibility(
					View.GONE);
			break;

		default:
			break;
		}
	}
}
