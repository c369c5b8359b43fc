/*
 * Drives a two-pane screen: the left list shows categories fetched from the server, and the right
 * list shows the books of the selected category, two to a row, paged in as the user scrolls.
 * Requests go out through HttpUtil with this object as listener, and onResult tells the two kinds
 * of reply apart by task id. Book replies carry their category id, so a page for a category the
 * user has since left is still stored in mBookBeanListMap. currentCId, isRefresh and numCidMap are
 * shared between the click and scroll listeners and both callbacks. The constructor only wires
 * views; showListData starts the first load.
 */
package com.elnelio.bookcity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.HashMap;

public class PaihangBuilder implements TaskEntity.OnResultListener {
	private Context mContext;
	
	private ListView leftlist;
	private ListView rightList;
	private ArrayList<PaiHangBean> paiHangBeanList;
	/**
	 * Books already loaded, keyed by category id; a category found here is shown again without a
	 * new request.
	 */
	private HashMap<String,ArrayList<BookBean>> mBookBeanListMap = new HashMap<String,ArrayList<BookBean>>();
	private BookAdapter bookAdapter;
	private PaiHangAdapter paiHangAdapter;
	/**
	 * Category selected in the left list; book replies for any other id only fill the cache.
	 */
	private String currentCId;
	/**
	 * Set while a scroll-triggered page request is outstanding, so further scroll events don't
	 * queue more of them; cleared by the book branch of onResult and at the start of onError.
	 */
	private boolean isRefresh = false;
	/**
	 * Next page number to ask for, per category id. An absent id means no book reply has arrived
	 * for it yet; the first reply stores 2 and each later one adds one.
	 */
	private HashMap<String, Integer> numCidMap = new HashMap<String, Integer>();
	/**
	 * Status codes passed to setViewStatus and setViewRightStatus.
	 */
	private static final int LOADING = 0;
	private static final int FAILLOUDING = 1;
	private static final int SUCCESS = 2;
	private View mView;
	private Handler mHandler;
	
	/**
	 * Builds views and adapters only; nothing is requested until showListData is called.
	 */
	public PaihangBuilder(Context context,View view,Handler handler){
		mContext=context;
		initView(context, view);
		mHandler = handler;
	}

	@Override
	public void onResult(Object result) {
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			// Category list reply: the first entry is marked selected and its first page of books
			// is requested at once.
			if (entity.taskId == BookCityActivity.task_id1) {
				if (entity.outObject != null) {
					PaihangParser parse = PaihangParser.getInstance();
					paiHangBeanList = parse.parsePaohangBean(entity.outObject);
					paiHangAdapter.setDataList(paiHangBeanList);
					// An empty category list shows the full-screen failure view, whose click
					// handler calls showListData again.
					if(paiHangBeanList.size()>0){
						paiHangBeanList.get(0).isSelected=true;
						currentCId=paiHangBeanList.get(0).cId;
						getPaihangbooksData(paiHangBeanList.get(0).cId,1);
						setViewStatus(SUCCESS);
					}else {
						setViewStatus(FAILLOUDING);
					}
				}
			}else if (entity.taskId==BookCityActivity.task_id2) {
				if (entity.outObject != null) {
					isRefresh=false;
					// The category id travels with the request as entityObject. Example: the first
					// reply for id "5" stores 2 and the next stores 3, so the next
					// scroll-triggered request asks for page 3.
					if (numCidMap.containsKey((String)entity.entityObject)) {
						int num = numCidMap.get((String)entity.entityObject);
						numCidMap.put((String)entity.entityObject, num+1);
					}else {
						numCidMap.put((String)entity.entityObject, 2);
						if (mBookBeanListMap.containsKey(currentCId)) {
							mBookBeanListMap.remove((String)entity.entityObject);
						}
					}
					// A reply for the selected category is appended to its cached list and the
					// grid is redrawn.
					if (currentCId.equals((String)entity.entityObject)) {
						ArrayList<BookBean> mBookBeanData = BookParse.getInstance().parseBookBean(entity.outObject);
						if(mBookBeanListMap.containsKey(currentCId)){
							ArrayList<BookBean> beanList = mBookBeanListMap.get(currentCId);
							// beanList is the list the adapter already holds, so setDataList below
							// only needs to notify.
							beanList.addAll(mBookBeanData);
							mBookBeanListMap.put(currentCId, beanList);
							bookAdapter.setDataList(beanList);
						}else {
							mBookBeanListMap.put(currentCId, mBookBeanData);
							bookAdapter.setDataList(mBookBeanData);
						}
						setViewRightStatus(SUCCESS);
					}else {
						// A reply for a category the user has left is cached without touching the
						// screen.
						ArrayList<BookBean> mData = BookParse.getInstance().parseBookBean(entity.outObject);
						if(mBookBeanListMap.containsKey((String)entity.entityObject)){
							ArrayList<BookBean> beanList = mBookBeanListMap.get((String)entity.entityObject);
							beanList.addAll(mData);
							mBookBeanListMap.put((String)entity.entityObject, beanList);
						}else {
							mBookBeanListMap.put((String)entity.entityObject, mData);
						}
					}
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
		// Cleared first so that a failed page load lets scrolling try again.
		isRefresh=false;
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == BookCityActivity.task_id1) {
				if (entity.outObject != null) {
					setViewStatus(FAILLOUDING);
				}
			}else if (entity.taskId==BookCityActivity.task_id2) {
				if (entity.outObject != null) {
					// A book failure only shows the retry view when the selected category has
					// nothing cached; a failed later page leaves the loaded books on screen.
					if (currentCId.equals((String)entity.entityObject)) {
						ArrayList<BookBean> beanList = mBookBeanListMap.get(currentCId);
						if(beanList==null||beanList.size()==0){
							setViewRightStatus(FAILLOUDING);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Leaves mContext, mView and both adapters unset, while the callbacks and showListData use
	 * them.
	 */
	public PaihangBuilder(){}
	
	/**
	 * Clears the selection flag on every category before a new one is marked.
	 */
	private void resetPaihang(){
		for(PaiHangBean bean:paiHangBeanList){
			if(bean!=null)
			bean.isSelected=false;
		}
	}

	
	private void initView(Context mContext,View view){
		mView=view;
		leftlist = (ListView) view.findViewById(R.id.left_list);
		rightList = (ListView) view.findViewById(R.id.right_list);
        bookAdapter = new BookAdapter(mContext);
        paiHangAdapter = new PaiHangAdapter(mContext);
		leftlist.setAdapter(paiHangAdapter);
		rightList.setAdapter(bookAdapter);
		// paiHangBeanList is still null here, so the left list starts empty (getCount returns 0
		// for null).
		paiHangAdapter.setDataList(paiHangBeanList);
		
		leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Move the highlight to the tapped category, then show its cached books or fetch
				// its first page.
				resetPaihang();
				PaiHangBean bean = paiHangBeanList.get(position);
				currentCId=bean.cId;
				bean.isSelected=true;
				getBookData(currentCId);
				paiHangAdapter.notifyDataSetChanged();
			}
		});
		rightList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// One-based number of the last visible row. Because each row holds two books,
				// size/2 is the row count for an even size, so the check fires when the last or
				// second-to-last row is visible. Example: 10 books give 5 rows and the request
				// fires at position 5 or 4.
				int position = rightList.getLastVisiblePosition() - rightList.getHeaderViewsCount()+1;
				if(mBookBeanListMap.containsKey(currentCId)){
					ArrayList<BookBean> mBookBeanData = mBookBeanListMap.get(currentCId);
					// load the next page once the list is scrolled about halfway
					if(!isRefresh&&(position==mBookBeanData.size()/2||position==mBookBeanData.size()/2-1)){
						isRefresh=true;
						// Falls back to 0 when no book reply for this category has been counted
						// yet.
						int num = 0;
						if (numCidMap.containsKey(currentCId)) {
							num = numCidMap.get(currentCId);
						}
						getPaihangbooksData(currentCId,num);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Full-screen retry reloads the categories; showListData requests only while none are
		// held.
		mView.findViewById(R.id.fullscreen_failloading).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showListData();
			}
		});
		// Right-pane retry shows cached books for the selected category or requests its first
		// page.
		mView.findViewById(R.id.fullscreen_failloading1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getBookData(currentCId);
			}
		});
	}
	/**
	 * Serves a category from the cache when it is there, otherwise requests page 1.
	 */
	private void getBookData(String cid) {
		if (mBookBeanListMap.containsKey(cid)) {
			ArrayList<BookBean> mBookBeanData = mBookBeanListMap.get(cid);
			bookAdapter.setDataList(mBookBeanData);
			setViewRightStatus(SUCCESS);
		} else {
			getPaihangbooksData(cid,1);
		}
	}
	
	/**
	 * Repeated calls after a successful load do nothing, because the list is then non-empty.
	 */
	public void showListData() {
		if (paiHangBeanList == null || paiHangBeanList.size() == 0) {
			getPaihangData();
			setViewStatus(LOADING);
		}
	}
	
	private void getPaihangData(){
		StringBuffer url = new StringBuffer();
		url.append("http://books-server.example/clientServer.htm?method=getPaiHang&");
		// The reply comes back to onResult or onError under task_id1.
		HttpUtil.AddTaskToQueueHead(url.toString(), BookCityActivity.task_id1, null,this);
	}
	
	
	/**
	 * Requests page pageNum, ten books per page, of category cId; cId is attached to the task so
	 * the reply can be matched to its category.
	 */
	private void getPaihangbooksData(String cId,int pageNum) {
		StringBuffer url = new StringBuffer();
		url.append("http://books-server.example/clientServer.htm?method=getPaiHangBooks&").append(
				"maxPageSize=10").append("&pageNum=").append(pageNum).append("&typeId=")
				.append(cId);
		HttpUtil.AddTaskToQueueHeadWithObject(url.toString(),BookCityActivity.task_id2,null, this, cId);
		// The right-pane loading view is shown for every page request, including scroll-triggered
		// ones.
		setViewRightStatus(LOADING);
	}
	
	/**
	 * Sizes a cover cell for three columns across the screen minus the margin, with a 2:3
	 * width-to-height shape. Example: 1080 px wide with a 60 px margin gives width 340 and height
	 * 510. mContext must be an Activity for the cast.
	 */
	private void setImageViewScale(View imView){
		
		ViewGroup.LayoutParams layoutParams = imView.getLayoutParams();
		
		int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		int margin = Utility.dip2pix(mContext, BookShelfFragment.dValue);

		int width = (screenWidth-margin)/3;
		layoutParams.height = width*3/2;
		layoutParams.width=width;
		imView.setLayoutParams(layoutParams);
	}
	
	/**
	 * One row per category; the selected row gets its own text colour and background.
	 */
	public class PaiHangAdapter extends BaseAdapter {
		private ArrayList<PaiHangBean> paiHangBeanList;
		private class Holder {
			TextView titleTxt;
		}
		private android.view.LayoutInflater mInflater;


		public PaiHangAdapter(Context context){
			mInflater=(android.view.LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setDataList(ArrayList<PaiHangBean>  mData) {
			paiHangBeanList = mData;
			notifyDataSetChanged();
		}
		
		
		@Override
		public int getCount() {
			return paiHangBeanList != null ? paiHangBeanList.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position past the end of the list.
			return paiHangBeanList.size() > position ? paiHangBeanList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh Holder is replaced by the stored tag whenever a view is recycled.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.paihang_item, null);
				holder.titleTxt = (TextView) convertView.findViewById(R.id.title_txt);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			PaiHangBean bean = (PaiHangBean) getItem(position);
			if (bean != null) {
				holder.titleTxt.setText(bean.cName);
			}
			// Both branches set colour and background, so a recycled row never keeps the previous
			// row's highlight.
			if(bean.isSelected){
				holder.titleTxt.setTextColor(mContext.getResources().getColor(R.color.pic_navigation_selecte_color));
				convertView.setBackgroundResource(R.drawable.sub_more_list_item_selected);
			}else {
				holder.titleTxt.setTextColor(mContext.getResources().getColor(R.color.pic_navigation_unselecte_color));
				convertView.setBackgroundResource(R.drawable.more_sub_item_layout);
			};
			
				
			return convertView;
		}

	}
	
	/**
	 * Each list row shows two books side by side.
	 */
	public class BookAdapter extends BaseAdapter {
		private ArrayList<BookBean> mDataList;
		private LayoutInflater mInflater;

		public BookAdapter(Context context) {
			
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setDataList(ArrayList<BookBean> mData) {
			mDataList= mData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Row count is the book count halved and rounded up. Example: 7 books give remainder
			// 1, so 7/2 + 1 = 4 rows.
			int i=0;
			if (mDataList != null) {
				int yushu = mDataList.size() % 2;
				if (yushu == 0)
					i = mDataList.size() / 2;
				else if (yushu >= 0)
					i = mDataList.size() / 2 + 1;
				else
					i = mDataList.size() / 2 + 2;
			} else
				i = 0;
			return i;
		}

		@Override
		public Object getItem(int position) {
			// Returns null past the end, which setInfo uses to hide the second cell of a final row
			// with one book.
			return mDataList.size() > position ? mDataList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			BookHolder holder = new BookHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.jingpin_item, null);
				holder.Holder1.jingpinLayout = (LinearLayout) convertView
						.findViewById(R.id.jingpin_layout1);
				holder.Holder2.jingpinLayout = (LinearLayout) convertView
						.findViewById(R.id.jingpin_layout2);
				holder.Holder3.jingpinLayout = (LinearLayout) convertView
						.findViewById(R.id.jingpin_layout3);
				// The layout's third cell is always hidden; rows show two books.
				holder.Holder3.jingpinLayout.setVisibility(View.GONE);

				holder.Holder1.bookTitle = (TextView) holder.Holder1.jingpinLayout
						.findViewById(R.id.book_title);
				holder.Holder1.bookImg = (ImageView) holder.Holder1.jingpinLayout
						.findViewById(R.id.book_img);

				holder.Holder2.bookTitle = (TextView) holder.Holder2.jingpinLayout
						.findViewById(R.id.book_title);
				holder.Holder2.bookImg = (ImageView) holder.Holder2.jingpinLayout
						.findViewById(R.id.book_img);

				convertView.setTag(holder);
			} else {
				holder = (BookHolder) convertView.getTag();
			}

			// Row p shows books 2p and 2p+1. Example: row 3 shows books 6 and 7.
			final BookBean bookBean =(BookBean) getItem(position * 2);
			setInfo(bookBean,holder.Holder1);
			final BookBean bookBean2 = (BookBean)getItem(position * 2 + 1);
			setInfo(bookBean2,holder.Holder2);
			
			return convertView;
		}
		
		/**
		 * Fills one cell, or makes it INVISIBLE when there is no book, so it keeps its space and a
		 * lone book stays in the left column.
		 */
		private void setInfo(final BookBean bookBean,Holder holder){
			if(bookBean!=null){
				setImageViewScale(holder.bookImg);
				holder.jingpinLayout.setVisibility(View.VISIBLE);
				holder.bookTitle.setText(bookBean.bookName);
				ImageFetcher.getInstance(mContext).loadImage(bookBean.cover, holder.bookImg);
				// The listener is replaced on every bind, so a recycled cell opens the book it
				// currently shows.
				holder.jingpinLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.jumpToBookDetail(mContext, bookBean);
					}
				});
			}else {
				holder.jingpinLayout.setVisibility(View.INVISIBLE);
			}
		}

		private class BookHolder {
			Holder Holder1 = new Holder();
			Holder Holder2 = new Holder();
			Holder Holder3 = new Holder();
		}

		private class Holder {
			ImageView bookImg;
			TextView bookTitle;
			LinearLayout jingpinLayout;

		}

	}
	
	/**
	 * Switches the full-screen loading and failure views for the category load; SUCCESS hides
	 * both.
	 */
	private void setViewStatus(int status){
        switch (status) {
		case LOADING:
			mView.findViewById(R.id.fullscreen_loading).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.fullscreen_failloading).setVisibility(View.GONE);
			break;
		case FAILLOUDING:
			mView.findViewById(R.id.fullscreen_loading).setVisibility(View.GONE);
			mView.findViewById(R.id.fullscreen_failloading).setVisibility(View.VISIBLE);
			break;
		case SUCCESS:
			mView.findViewById(R.id.fullscreen_loading).setVisibility(View.GONE);
			mView.findViewById(R.id.fullscreen_failloading).setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Same switch for the right pane's loading and failure views.
	 */
	private void setViewRightStatus(int status){
		switch (status) {
		case LOADING:
			mView.findViewById(R.id.fullscreen_loading1).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.fullscreen_failloading1).setVisibility(View.GONE);
			break;
		case FAILLOUDING:
			mView.findViewById(R.id.fullscreen_loading1).setVisibility(View.GONE);
			mView.findViewById(R.id.fullscreen_failloading1).setVisibility(View.VISIBLE);
			break;
		case SUCCESS:
			mView.findViewById(R.id.fullscreen_loading1).setVisibility(View.GONE);
			mView.findViewById(R.id.fullscreen_failloading1).setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
}
