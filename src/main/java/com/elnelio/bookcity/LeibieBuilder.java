/*
 * Drives a two-pane category browser: the left list shows categories fetched by one HTTP task, and
 * choosing one fills the right list with that category's books, fetched a page at a time by a
 * second task. Both requests are queued through HttpUtil with this object as listener, and
 * onResult/onError route each reply by taskId. Book replies carry their category id as
 * entityObject, so pages that arrive after the user switched category are still stored in
 * mBookBeanListMap. numCidMap tracks the next page number per category, and isRefresh blocks a
 * second page request while one is outstanding. Each pane has its own loading and failure
 * overlays, toggled by setViewStatus and setViewRightStatus.
 */
package com.elnelio.bookcity;

import android.annotation.SuppressLint;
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

public class LeibieBuilder implements TaskEntity.OnResultListener{

	private View mView;

	private Context mContext;
	
	/**
	 * Books loaded so far per category id. Pages are appended in arrival order, so a revisited
	 * category is shown from here without a new request.
	 */
	private HashMap<String,ArrayList<BookBean>> mBookBeanListMap = new HashMap<String, ArrayList<BookBean>>();
	private Handler mHandler;
	
	private static final int LOADING = 0;
	private static final int FAILLOUDING = 1;
	private static final int SUCCESS = 2;
	
	/**
	 * True while a scroll-triggered page request is outstanding; cleared when any book reply
	 * arrives or any task fails.
	 */
	private boolean isRefresh=false;
	
	/**
	 * Next page number to request per category id: the first reply for a category stores 2 and
	 * each later reply adds one, so after pages 1 and 2 arrive it holds 3.
	 */
	private HashMap<String,Integer> numCidMap = new HashMap<String, Integer>();

	private ListView leftlist;
	private ListView rightList;

	/**
	 * Null until the category reply is parsed; the left list is empty until then, so its click
	 * handler only runs after this is set.
	 */
	private ArrayList<LeibieBean> LeibieBeanList;
	
	private LeiBieBookAdapter leiBieBookAdapter;
	
	private LeibieAdapter leibieAdapter;
	
	/**
	 * Category whose books the right list shows; replies for other ids are cached but not
	 * displayed.
	 */
	private String currentCId;
	
	public LeibieBuilder(){
		
	}
	
	/**
	 * Views and adapters are created here; no request is sent until showListData is called.
	 */
	public LeibieBuilder(Context mContext, View view, Handler mHandler){
		this.mContext = mContext;
		this.initView(mContext, view);
		this.mHandler  = mHandler;
	}
	
	/**
	 * 获取
	 */
	@Override
	public void onResult(Object result) {
		// Replies are told apart by taskId: task_id1 carries the category list, and task_id2
		// carries one page of books with its category id in entityObject.
		if(result!=null){
			TaskEntity entity = (TaskEntity) result;
			//获取类别列表
			if(entity.taskId==BookCityActivity.task_id1&&entity.outObject!=null) {
				LeibieBeanList = LeiBieParser.getInstance().parseLeibieBean(entity.outObject);
				leibieAdapter.setDataList(LeibieBeanList);
				// The first category is selected and its page 1 requested automatically. An empty
				// list shows the full-screen failure view, whose click retries the category
				// request.
				if(LeibieBeanList.size()>0){
					currentCId = LeibieBeanList.get(0).cId;
					LeibieBeanList.get(0).isSelected = true;
					getLeibiebooksData(LeibieBeanList.get(0).cId,1);
					setViewStatus(SUCCESS);
				}else{
					setViewStatus(FAILLOUDING);
				}
			}else if(entity.taskId==BookCityActivity.task_id2&&entity.outObject!=null){
				// Any book reply ends the pending scroll request, even a reply for a category that
				// is no longer shown.
				isRefresh=false;
				// Each reply moves that category's next page forward by one, whether or not the
				// category is displayed.
				if(numCidMap.containsKey(entity.entityObject)){
					int num = numCidMap.get(entity.entityObject);
					numCidMap.put((String) entity.entityObject, num+1);
				}else{
					numCidMap.put((String) entity.entityObject, 2);
				}
				// Only the displayed category updates the adapter; the cached list is appended to
				// and handed back, so the adapter sees the grown list.
				if(currentCId.equals(entity.entityObject)){
					ArrayList<BookBean> mBookBeanData =BookParse.getInstance().parseBookBean(entity.outObject);
					if(mBookBeanListMap.containsKey(currentCId)){
						ArrayList<BookBean> beanList = mBookBeanListMap.get(currentCId);
						beanList.addAll(mBookBeanData);
						mBookBeanListMap.put(currentCId,beanList);
						leiBieBookAdapter.setDataList(beanList);
					}else{
						mBookBeanListMap.put(currentCId, mBookBeanData);
						leiBieBookAdapter.setDataList(mBookBeanData);
					}
					setViewRightStatus(SUCCESS);
				}else{
					// A reply for a category the user has left is still merged into the cache, so
					// returning to it shows every page fetched.
					ArrayList<BookBean> mData =BookParse.getInstance().parseBookBean(entity.outObject);
					if(mBookBeanListMap.containsKey(entity.entityObject)){
						ArrayList<BookBean> beanList = mBookBeanListMap.get((String) entity.entityObject);
						beanList.addAll(mData);
						mBookBeanListMap.put((String) entity.entityObject,beanList);
					}else{
						mBookBeanListMap.put((String) entity.entityObject, mData);
					}
				}
				
			}
		}
	}

	/**
	 * 失败
	 */
	@Override
	public void onError(Object result) {
		// Failure clears the pending flag so scrolling can ask for the same page again; the page
		// counter is not advanced, because only onResult does that.
		isRefresh=false;
		if(result!=null){
			TaskEntity entity = (TaskEntity) result;
			if(entity.taskId==BookCityActivity.task_id1&&entity.outObject!=null) {
				setViewStatus(FAILLOUDING);
			}else if(entity.taskId==BookCityActivity.task_id2&&entity.outObject!=null) {
				// The right pane's failure view appears only when the shown category has no cached
				// books; a failed later page leaves the loaded books visible.
				if(currentCId.equals(entity.entityObject)){
					ArrayList<BookBean> beanList = mBookBeanListMap.get(currentCId);
					if(beanList==null||beanList.size()==0){
						setViewRightStatus(FAILLOUDING);
					}
				}
			}
		}
	}

	/**
	 * Clears every selection flag before a click marks the new one, so only one category is
	 * highlighted.
	 */
	private void resetLeiBie(){
		for(LeibieBean bean : LeibieBeanList){
			if(bean!=null){
				bean.isSelected = false;
			}
		}
	}
	
	/**
	 * 
	 * 界面控件
	 */
	private void initView(Context mContext,View view){
		mView = view;
		
		leftlist = (ListView) view.findViewById(R.id.left_list);
		rightList = (ListView) view.findViewById(R.id.right_list);
		
		this.leiBieBookAdapter = new LeiBieBookAdapter(mContext);
		this.leibieAdapter = new LeibieAdapter(mContext);
		
		leftlist.setAdapter(this.leibieAdapter);
		rightList.setAdapter(this.leiBieBookAdapter);
		
		// LeibieBeanList is still null here, so the adapter starts with zero rows.
		leibieAdapter.setDataList(LeibieBeanList);
		
		leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click switches the displayed category: cached books are shown at once,
				// otherwise page 1 is requested.
				resetLeiBie();
				LeibieBean bean = LeibieBeanList.get(position);
				currentCId = bean.cId;
				bean.isSelected = true;
				getBookData(currentCId);
				leibieAdapter.notifyDataSetChanged();
			}
		});
		rightList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 滚动到已加载行数的中部时预加载下一页
					int position = rightList.getLastVisiblePosition()-rightList.getHeaderViewsCount()+1;
					// Position is the one-based count of data rows up to the last visible one, and
					// each row shows two books. With 20 cached books (10 rows), a request fires
					// when scrolling stops with position 10 or 9, that is, at the last two rows.
					if(mBookBeanListMap.containsKey(currentCId)){
						ArrayList<BookBean> mBookBeanData = mBookBeanListMap.get(currentCId);
						if(!isRefresh&&(position==(mBookBeanData.size())/2||position==(mBookBeanData.size())/2-1)){
							isRefresh=true;
							int num=0;
							if(numCidMap.containsKey(currentCId)){
								num = numCidMap.get(currentCId);
							}
							getLeibiebooksData(currentCId,num);
						}
					}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		// The left-pane failure view retries the category request; showListData does nothing if
		// categories are already loaded.
		mView.findViewById(R.id.fullscreen_failloading).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showListData();
			}
		});
		
		// The right-pane failure view retries the current category, using its cache if it has one
		// and otherwise requesting page 1.
		mView.findViewById(R.id.fullscreen_failloading1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getBookData(currentCId);
			}
		});
		
	}
	
	/**
	 * Cached categories are shown without any network request, and both panes' overlays are
	 * hidden.
	 */
	private void getBookData(String cid){
		if(mBookBeanListMap.containsKey(cid)){
			ArrayList<BookBean> mBookBeanData = mBookBeanListMap.get(cid);
			leiBieBookAdapter.setDataList(mBookBeanData);
			setViewRightStatus(SUCCESS);
			setViewStatus(SUCCESS);
		}else{
			getLeibiebooksData(cid,1);
		}
	}
	
	/**
	 * 加载类别数据
	 */
	public void showListData(){
		// Fetches only when no categories are loaded, so repeated calls after a successful load do
		// nothing.
		if(LeibieBeanList == null || LeibieBeanList.size()==0){
			getLeibieData();
		}
	}
	
	private void getLeibieData(){
    	StringBuffer url = new StringBuffer();
    	url.append("http://bookstore.example/clientServer.htm?method=getBookTypes&");
    	// Queued with task_id1 so that onResult treats the reply as the category list.
    	HttpUtil.AddTaskToQueueHead(url.toString(), BookCityActivity.task_id1, null, this);
    	setViewStatus(LOADING);
    }
	
	private void getLeibiebooksData(String cId,int pageNum){
		// The right pane shows its loading overlay for every page, including scroll-triggered
		// ones.
		setViewRightStatus(LOADING);
    	StringBuffer url = new StringBuffer();
    	url.append("http://bookstore.example/clientServer.htm?method=getBooksByTypeId&").append("maxPageSize=10").append("&pageNum=")
    	.append(pageNum).append("&typeId=").append(cId);
    	// Pages of ten books are requested. cId travels with the task and comes back as
    	// entityObject, so the reply is filed under its category even after the selection changed.
    	HttpUtil.AddTaskToQueueHeadWithObject(url.toString(), BookCityActivity.task_id2, null, this, cId);
    }
	
	/**
	 * 
	 * 左侧类别导航
	 *
	 */
	public class LeibieAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;

		private ArrayList<LeibieBean>  LeibieBeanList;
		public LeibieAdapter(Context context){
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Keeps the caller's list itself, so selection flags set on LeibieBuilder's list show up
		 * after notifyDataSetChanged.
		 */
		public void setDataList(ArrayList<LeibieBean> mData){
			this.LeibieBeanList = mData;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return LeibieBeanList!=null?LeibieBeanList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return LeibieBeanList.size()>position?LeibieBeanList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			// A fresh Holder is made on each call but replaced by the tagged one when a recycled
			// row is reused.
			Holder holder = new Holder();
			if (convertView==null) {
				convertView = mInflater.inflate(R.layout.paihang_item, null);
				holder.titleTxt = (TextView) convertView.findViewById(R.id.title_txt);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			
			LeibieBean bean = (LeibieBean) getItem(position);
			
			if(bean!=null){
				holder.titleTxt.setText(bean.cName);
			}
			
			// A selected category gets the highlight text color and background; the else branch
			// resets recycled rows that were highlighted before.
			if(bean.isSelected){
				holder.titleTxt.setTextColor(mContext.getResources().getColor(R.color.pic_navigation_selecte_color));
				convertView.setBackgroundResource(R.drawable.sub_more_list_item_selected);
			}else{
				holder.titleTxt.setTextColor(mContext.getResources().getColor(R.color.pic_navigation_unselecte_color));
				convertView.setBackgroundResource(R.drawable.more_sub_item_layout);
			}
			return convertView;
		}
		
		private class Holder {
			TextView titleTxt;
		}
	}
	
	/**
	 * 
	 * 类别书籍信息
	 *
	 */
	
	public class LeiBieBookAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;

		private ArrayList<BookBean>  mDataList;
		
		public LeiBieBookAdapter(Context context){
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setDataList(ArrayList<BookBean> mData){
			this.mDataList = mData;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Each row shows two books, so the count is the book count halved and rounded up: 7
			// books give 3 + 1 = 4 rows.
			int count = 0;
			if(mDataList!=null){
				int yushu = mDataList.size()%2;
				if(yushu==0){
					count = mDataList.size()/2;
				}else if(yushu>=0){
					count = mDataList.size()/2+1;
				}else{
					count = mDataList.size() / 2 + 2;
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns null past the end, which setInfo turns into a blank slot; with 7 books, row
			// 3 asks for indexes 6 and 7, so its second slot is empty.
			return mDataList.size()>position?mDataList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {	
			BookHolder holder = new BookHolder();
			if (convertView==null) {
				convertView = mInflater.inflate(R.layout.jingpin_item, null);
				holder.Holder1.jingpinLayout = (LinearLayout) convertView.findViewById(R.id.jingpin_layout1);
				holder.Holder2.jingpinLayout = (LinearLayout) convertView.findViewById(R.id.jingpin_layout2);
				holder.Holder3.jingpinLayout = (LinearLayout) convertView.findViewById(R.id.jingpin_layout3);
				// The layout's third slot is hidden, leaving two books per row.
				holder.Holder3.jingpinLayout.setVisibility(View.GONE);
				
				holder.Holder1.bookTitle = (TextView) holder.Holder1.jingpinLayout.findViewById(R.id.book_title);
				holder.Holder1.bookImg = (ImageView) holder.Holder1.jingpinLayout.findViewById(R.id.book_img);
				
				holder.Holder2.bookTitle = (TextView) holder.Holder2.jingpinLayout.findViewById(R.id.book_title);
				holder.Holder2.bookImg = (ImageView) holder.Holder2.jingpinLayout.findViewById(R.id.book_img);
				convertView.setTag(holder);
			}else {
				holder = (BookHolder) convertView.getTag();
			}
			
			// Row p shows books 2p and 2p+1.
			BookBean bookBean = (BookBean) getItem(position*2);
			setInfo(bookBean,holder.Holder1);
			
			bookBean = (BookBean) getItem(position*2+1);
			setInfo(bookBean,holder.Holder2);
				
			return convertView;
		}
		
		private class BookHolder {
			Holder Holder1 = new Holder();
			Holder Holder2 = new Holder();
			Holder Holder3 = new Holder();
		}
		
		private class Holder {
			LinearLayout jingpinLayout;
			TextView bookTitle;
			ImageView bookImg;
		}
		
		/**
		 * A filled slot is sized, titled, given its cover and a click that opens the detail
		 * screen. An empty slot is made INVISIBLE, so it still takes up space and the first book
		 * keeps its position.
		 */
		private void setInfo(final BookBean bookBean,Holder holder){
			if(bookBean!=null){
				setImageViewScale(holder.bookImg);
				holder.jingpinLayout.setVisibility(View.VISIBLE);
				
				holder.bookTitle.setText(bookBean.bookName);
				ImageFetcher.getInstance(mContext).loadImage(bookBean.cover, holder.bookImg);
				holder.jingpinLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.jumpToBookDetail(mContext, bookBean);
					}
				});
			}else{
				holder.jingpinLayout.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	
	/**
	 * Sizes a cover to a third of the screen width minus the margin, with height 3/2 of the width:
	 * a 1080 px screen and a 60 px margin give 340 x 510. mContext must be an Activity.
	 */
	private void setImageViewScale(View imView){
		ViewGroup.LayoutParams layoutParams = imView.getLayoutParams();
		int screenWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth(); 
		int margin = Utility.dip2pix(mContext, BookShelfFragment.dValue);
		int width = (screenWidth-margin)/3;
		layoutParams.height = width*3/2;
		layoutParams.width = width;
		imView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Left-pane overlays: LOADING shows the spinner, FAILLOUDING shows the retry view, and SUCCESS
	 * hides both.
	 */
	private void setViewStatus(int status){
		switch (status) {
		case LOADING:{
			mView.findViewById(R.id.fullscreen_loading).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.fullscreen_failloading).setVisibility(View.GONE);
		}
			break;
		case FAILLOUDING:{
			mView.findViewById(R.id.fullscreen_loading).setVisibility(View.GONE);
			mView.findViewById(R.id.fullscreen_failloading).setVisibility(View.VISIBLE);
		}
			break;
		case SUCCESS:{
			mView.findViewById(R.id.fullscreen_loading).setVisibility(View.GONE);
			mView.findViewById(R.id.fullscreen_failloading).setVisibility(View.GONE);
		}
		default:
			break;
		}
	}
	
	/**
	 * The same scheme for the right pane, whose failure view retries the current category.
	 */
	private void setViewRightStatus(int status){
		switch (status) {
		case LOADING:{
			mView.findViewById(R.id.fullscreen_loading1).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.fullscreen_failloading1).setVisibility(View.GONE);
			}
				break;
		case FAILLOUDING:{
				mView.findViewById(R.id.fullscreen_loading1).setVisibility(View.GONE);
				mView.findViewById(R.id.fullscreen_failloading1).setVisibility(View.VISIBLE);
			}
				break;
		case SUCCESS:{
				mView.findViewById(R.id.fullscreen_loading1).setVisibility(View.GONE);
				mView.findViewById(R.id.fullscreen_failloading1).setVisibility(View.GONE);
			}
		default:
			break;
		}
	}
}
