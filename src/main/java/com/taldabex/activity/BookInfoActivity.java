/*
 * Shows one book's detail page and drives favoriting, trial reading, ordering and downloading of
 * that book. onCreate reads the EISBN and bookId extras and registers this page as both the
 * download progress view and an EventBus subscriber. initData and onResume then queue encrypted
 * JSON requests, each tagged with a task id, and onResult routes every reply by that id to parse
 * it and update views. Flags set from the book info reply, the local database and download
 * callbacks (isbought, isHaveLoad, isLoading, isToGetTryRead) decide what the buy and trial
 * buttons do. Download callbacks and setAppState share bookBean, whose downstatus picks the
 * visible download panel, and onDestroy undoes both registrations.
 */
package com.taldabex.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.adapter.CommentAdapter;
import com.taldabex.bean.BookCommentBean;
import com.taldabex.bean.BookRefrenceInfo;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.taldabex.utils.PayUtils;
import com.elnelio.AlertDialog;
import com.elnelio.BaseActivity;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.BookBean;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.bookcity.BookParse;
import com.elnelio.bookcity.CatlogActivity;
import com.elnelio.bookcity.CommentActivity;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.BookEvent;
import com.elnelio.download.DownloadInfo;
import com.elnelio.download.DownloadManager;
import com.elnelio.download.DownloadViewInterface;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.elnelio.widget.GVViewPager;
import com.elnelio.widget.RoundProgressBar;
import com.elnelio.widget.TextViewExpandableAnimation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.Logg;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Serves as its own HTTP result listener, back-button click listener and download progress view,
 * so all three kinds of callbacks arrive on this instance and change the same fields.
 */
public class BookInfoActivity extends BaseActivity implements TaskEntity.OnResultListener, View.OnClickListener, DownloadViewInterface{
	
	/**
	 * Passed to AESCrypt.getInstance by every request builder; each builder encrypts its JSON body
	 * with it and URL-encodes the result into the json query parameter.
	 */
	private static final String AES_KEY = "REPLACE_WITH_KEY";
	/**
	 * Sent with the comment request as page 0 of size 2, so at most two comments are listed here;
	 * the comment_more link opens CommentActivity for the rest. Both are static, so every instance
	 * of this page shares them.
	 */
	private static String PageSize = "2";
	private static String PageIndex = "0";
	private Context mContext;
	private RelativeLayout collectionRL;
	private TextViewExpandableAnimation FolderTextView;
	private RelativeLayout catlogRL;
	private GVViewPager gvViewpager;
	private ListView commentList;
	private CommentAdapter commentAdapter;
	private TextView commentMore;
	private RelativeLayout tryReadBook;
	private TextView tvBuyStsate;
	private ImageView collectionImage;
	private TextView collectionTV;
	private RelativeLayout rlGoback;
	private RelativeLayout goBuyBook;
	/**
	 * Mirrors the server's favorite state, set from hasfavor in the book info reply and from
	 * successful add or remove replies; the collection button reads it to choose between adding
	 * and asking to remove.
	 */
	private boolean isCollected = false;
	private LinearLayout relatedView;
	private String mEISBN;
	/**
	 * Starts as the intent extra but is overwritten by the id in a successful book info reply, and
	 * every later request, local lookup and download match uses the overwritten value.
	 */
	private String bookId;
	private TextView tvTitle;
	private RelativeLayout tryRead;
	private View empty;

	/*reltation*/
	/*basic info*/
	private TextView publication;
	private TextView publicTime;
	private TextView tvBookprivilege;
	private RelativeLayout share;
	private ProgressDialog progressDialog;
	/**
	 * Reused for every comment reply; it is cleared before parsing so a new reply never appends to
	 * the previous one.
	 */
	private List<BookCommentBean> mData = new ArrayList<BookCommentBean>();
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private RelativeLayout tryReadDownLoad;
	private RoundProgressBar loadingView;
	private ImageView stopIcon;
	private RelativeLayout DownLoading;
	private LinearLayout DownLoadUnzip;
	private RelativeLayout DownLoadWaiting;
	private LinearLayout DownLoadOpen;
	private ImageView logoCorverge;
	/**
	 * Message code handled by the handler below; the handler is given to gvViewpager in findView.
	 */
	private final int START_DETIAL_ACTIVITY = 1;
	/**
	 * The same list instance is handed to gvViewpager in findView and again after each
	 * related-books reply, which refills it in place.
	 */
	private ArrayList<BookRefrenceInfo> mReferenceData = new ArrayList<BookRefrenceInfo>();

	/**
	 * Opens a fresh detail page for the related book carried in msg.obj, passing its isbn and id
	 * as the two extras onCreate reads.
	 */
	private Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case START_DETIAL_ACTIVITY: {
				BookRefrenceInfo bookRelated = (BookRefrenceInfo)msg.obj;
				Intent intent = new Intent(BookInfoActivity.this, BookInfoActivity.class);
				intent.putExtra("EISBN", bookRelated.isbn);
				intent.putExtra("bookId", bookRelated.id);
				startActivity(intent);
				// Finishing replaces this page instead of stacking detail pages, so back returns
				// to whatever opened the first one.
				finish();
			}
				break;
			}
		};
	};
	
	private boolean isHaveBook = false;
	/**
	 * True once a local copy is known to be finished (local status 7 or a BookEvent for this
	 * book); the buy button then opens the book instead of ordering.
	 */
	private boolean isHaveLoad = false;
	/**
	 * Set by the waiting, started, loading and success download callbacks and cleared on error,
	 * cancel or a finished event; while true and no local copy is finished, the buy button does
	 * nothing.
	 */
	private boolean isLoading = false;
	/**
	 * Chosen from ownertype; true makes the trial button request a trial with addTryRead, false
	 * makes it refresh the user's book list to start the download.
	 */
	private boolean isToGetTryRead= true;
	/**
	 * Set only when ownertype is "0"; when true, download callbacks change the buy label text,
	 * otherwise they show progress through setAppState.
	 */
	private boolean isbought = false;
	private boolean getlocalFailed = false;
	private TextView tvBookName;
	private TextView tvBookISBN;
	private TextView tvBookEditor;
	private TextView tvBookDiscountPrice;
	private TextView tvBookHistoryPrice;
	private TextView tvIsbn;
	/**
	 * Server's iscomment value, defaulting to "N"; it picks the comment link text and is forwarded
	 * to CommentActivity.
	 */
	private String iscomment ="N";
	/**
	 * Shared state for the download panels: the download callbacks, getLocalBookToRefresh and the
	 * REFRESH_TRY_READ reply all write it, and setAppState and Utils.openBook read it.
	 */
	private BookBean bookBean = new BookBean();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so it is already set for findView, setListener and
		// initData, which build the CommentAdapter, intents and dialogs from it.
		mContext = BookInfoActivity.this;
		super.onCreate(savedInstanceState);
		mEISBN = getIntent().getStringExtra("EISBN");
		bookId = getIntent().getStringExtra("bookId");
		// DownloadManager keeps a single view slot, so the most recently created detail page
		// receives all progress callbacks; onDestroy clears the slot only if it still points here.
		DownloadManager.getInstance().setDownloadViewInterface(this);// 下载进度条显示接口
		// Paired with the unregister in onDestroy; events arrive in onEventMainThread.
		EventBus.getDefault().register(this);
		setContentView(R.layout.layout_book_detail);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_goback:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void findView() {
		empty = findViewById(R.id.tv_get_failed);
		tvTitle = (TextView)findViewById(R.id.title_text);
		tvTitle.setText(R.string.book_info_title);
		rlGoback = (RelativeLayout)findViewById(R.id.rl_goback);
		logoCorverge = (ImageView)findViewById(R.id.logo_corverge);
		tvBookName = (TextView)findViewById(R.id.tv_book_name);
		tvBookISBN = (TextView)findViewById(R.id.tv_book_isbn);
		tvBookEditor = (TextView)findViewById(R.id.tv_book_author);
		tvBookDiscountPrice = (TextView)findViewById(R.id.tv_discount_price);
		tvBookHistoryPrice = (TextView)findViewById(R.id.tv_history_price);
		tvBookprivilege = (TextView)findViewById(R.id.tv_privilege);
		collectionRL = (RelativeLayout)findViewById(R.id.rl_collection);
		collectionImage = (ImageView)findViewById(R.id.iv_collection);
		collectionTV = (TextView)findViewById(R.id.tv_collection);
		FolderTextView = (TextViewExpandableAnimation)findViewById(R.id.tv_book_description);
		FolderTextView.resetState(true);
		catlogRL = (RelativeLayout)findViewById(R.id.rl_catalog_preview);
		commentList = (ListView)findViewById(R.id.commend_listview);
		commentAdapter = new CommentAdapter(mContext);
		commentList.setAdapter(commentAdapter);
		commentMore = (TextView)findViewById(R.id.comment_more);
		// related
		relatedView = (LinearLayout)findViewById(R.id.reltated);
		gvViewpager = (GVViewPager)findViewById(R.id.gvvp);
		gvViewpager.setHandler(handler);
		// Starts the pager on the still-empty related list; the GET_BOOK_RELATED_INFO reply fills
		// it later.
		gvViewpager.setDatas(mReferenceData, true);
		// basic
		publication = (TextView)findViewById(R.id.tv_publication);
		BookShopUtil.setTextViewFormat(publication, getResources().getString(R.string.public_factor));
		publicTime = (TextView)findViewById(R.id.tv_publication_time);
		tvIsbn =(TextView)findViewById(R.id.tv_isbn);
		tryRead =(RelativeLayout)findViewById(R.id.rl_probation);
		tryReadBook = (RelativeLayout)findViewById(R.id.try_read);
		tryReadDownLoad = (RelativeLayout)findViewById(R.id.rl_download);
		DownLoading = (RelativeLayout)findViewById(R.id.down_layout1);
		stopIcon = (ImageView)findViewById(R.id.im_stop);
		loadingView = (RoundProgressBar)findViewById(R.id.roundProgressBar1);
		DownLoadUnzip = (LinearLayout)findViewById(R.id.unzip_layout1);
		DownLoadWaiting = (RelativeLayout)findViewById(R.id.rl_waiting);
		DownLoadOpen = (LinearLayout)findViewById(R.id.open_layout);
		goBuyBook = (RelativeLayout)findViewById(R.id.rl_buy);
		imageBuy = (ImageView)findViewById(R.id.iv_money);
		tvBuyStsate = (TextView)findViewById(R.id.state_buy);
	}

	private ImageView imageBuy;
	@Override
	protected void setListener() {
		rlGoback.setOnClickListener(this);
		collectionRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A favored book first gets a confirmation dialog whose positive button calls
				// removeGoodsFavor; an unfavored one is added at once.
				if (isCollected) {
					showRemoveCollectionDialog(getResources().getString(R.string.my_collection_remove_tip), getResources().getString(R.string.certain), getResources().getString(R.string.cancel));
				}else {
					addGoodsFavor();
				}
			}
		});
		
		catlogRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent catlogIntent = new Intent(mContext, CatlogActivity.class);
				catlogIntent.putExtra("bookId", bookId);
				startActivity(catlogIntent);
			}
		});
		
		commentMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent commentIntent = new Intent(mContext, CommentActivity.class);
				commentIntent.putExtra("bookId", bookId);
				commentIntent.putExtra("mEISBN", mEISBN);
				commentIntent.putExtra("iscomment", iscomment);
				startActivity(commentIntent);
			}
		});
		
		tryReadBook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Before a trial exists the click requests one, and the ADD_TRY_READ reply then
				// calls refreshTryReadState itself; afterwards the click goes straight to the
				// refresh.
				if (isToGetTryRead) {
					addTryRead();
				}else {
					refreshTryReadState();
				}
			}
		});
		
		goBuyBook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With a finished local copy, an owned book opens and an unowned one is ordered.
				// Without one, an order is placed only when no download is running and the book is
				// not owned, so a click on an owned but undownloaded book, or during a download,
				// does nothing.
				if (isHaveLoad) {
					// Utils.openBook receives bookBean, so its eisbn is filled from the intent
					// value just before opening.
					bookBean.eisbn = mEISBN;
					if (isbought) {
						Utils.openBook(bookBean,mContext);
					}else {
						createOrder();
					}
				} else {
					if (!isLoading) {
						if (!isbought) {
							createOrder();
						}
					}
				}
			
			}
		});
	}

	@SuppressLint("NewApi")
	private void createOrder(){
		showProgressDialog(getResources().getString(R.string.loading));
		String url = "http://textbooks.example/books/textbooks_mobile.zaction?command=orderGenerate";
		JSONObject orderObj = new JSONObject();
		try {
			orderObj.put("UserName", BookShelfFragment.userBean.name);
			orderObj.put("goodslist", getGoodsInfo()); 
			orderObj.put("deviceinfo",Utils.getDeviceInfo());
			Logg.d("MY_BRANCH_NOTE", "params: json: "+ orderObj.toString());
			// The single-argument URLEncoder.encode uses the platform default charset. If building
			// or encrypting the body throws, the trace is printed and the bare command URL is
			// still queued.
			url = url + "&json=" + URLEncoder.encode(AESCrypt.getInstance(AES_KEY).encrypt(orderObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.AddTaskToQueueHead(url.toString(), CREATE_GOOD_ORDER, null, this);
	}
	
	/**
	 * Builds the goods list for an order as a one-element array holding this page's GoodID and
	 * EISBN.
	 */
	public JSONArray getGoodsInfo(){
		JSONObject goodsInfo = new JSONObject();
		JSONArray ja = new JSONArray();
		try {
			goodsInfo.put("GoodID", bookId);
			goodsInfo.put("EISBN", mEISBN);
			ja.put(goodsInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ja;
	}
	@Override
	protected void initData() {
		getBookInfo();
		getBookRelated();
		messagedialog = new AlertDialog(this);
	}
	
	/**
	 * Runs from fillDataToView after ownertype has set isbought, and syncs the buy label and
	 * download panels with the local database entry whose bookId matches this page.
	 */
	private void getLocalBookToRefresh(){
		List<BookBean> localList  = DBAdapter.getInstance(BaseApplication.getAppContext()).getBookBeansData();
		if (bookId!= null&&!TextUtils.isEmpty(bookId)) {
			for (int i = 0; i < localList.size(); i++) {
				if (bookId.equals(localList.get(i).bookId)) {
					isHaveBook = true;
					bookBean.bookId = bookId;
					bookBean.downstatus = localList.get(i).downstatus;

					// Status 7 counts as finished here: the book can be opened, and an unowned one
					// shows the open panel through setAppState.
					if (bookBean.downstatus == 7) {
						isLoading = false;
						isHaveLoad = true;
						if (isbought) {
							tvBuyStsate.setText(R.string.can_read);
						}else {
							setAppState(bookBean);
						}
					}else {
						isLoading = true;
						isHaveLoad = false;
						// Any other stored status is shown as downloading, using the saved sizes;
						// completeSize 40 of totalSize 200 puts the ring at 20.
						bookBean.downstatus = 1;
						bookBean.completeSize = localList.get(i).completeSize;
						bookBean.totalSize = localList.get(i).totalSize;
						if (isbought) {
							tvBuyStsate.setText(R.string.v_status_downloading);
						}else {
							setAppState(bookBean);
						}
					}
				}
			}
			// No local entry: an owned book is labeled as already bought and an unowned one shows
			// the default shopping label.
			if (!isHaveBook) {
				if (isbought) {
					tvBuyStsate.setText(R.string.v_already_buy);
				}else {
					tvBuyStsate.setText(R.string.default_shopping);
				}
			}
		} else {
			// With an empty or null bookId no lookup happens and the labels are left unchanged.
			getlocalFailed = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getBookInfo();
		getBookComments();
	}

	/**
	 * Shows the loading dialog; only the GET_BOOK_INFO reply or onError dismisses it.
	 */
	private void getBookInfo(){
		showProgressDialog(getResources().getString(R.string.loading));
		String url = "http://textbooks.example/books/textbooks_mobile.zaction?command=bookBasicInfo";
		JSONObject bookInfoObj = new JSONObject();
		try {
			bookInfoObj.put("EISBN", mEISBN);
			bookInfoObj.put("UserName",BookShelfFragment.userBean.name);
			bookInfoObj.put("deviceinfo", Utils.getDeviceInfo());
			Logg.d("MY_BRANCH_NOTE", "params: json: "+ bookInfoObj.toString());
			url = url + "&json=" + URLEncoder.encode(AESCrypt.getInstance(AES_KEY).encrypt(bookInfoObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_BOOK_INFO, null, this);
	}

	/**
	 * Asks for the first page of everyone's comments (OnlyMine "N") with the static paging values.
	 */
	private void getBookComments(){
		String url = "http://textbooks.example/books/textbooks_mobile.zaction?command=bookCommentList";
		JSONObject commentObj = new JSONObject();
		try {
			commentObj.put("EISBN", mEISBN);
			commentObj.put("OnlyMine", "N");
			commentObj.put("PageIndex", PageIndex);
			commentObj.put("PageSize", PageSize);
			commentObj.put("UserName",BookShelfFragment.userBean.name);
			commentObj.put("deviceinfo", Utils.getDeviceInfo());
			url = url + "&json=" + URLEncoder.encode(AESCrypt.getInstance(AES_KEY).encrypt(commentObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_BOOK_COMMENT_INFO, null,
				this);
	}

	private void getBookRelated(){
		String url = "http://textbooks.example/books/textbooks_mobile.zaction?command=relatedBooks";
		JSONObject relatedObj = new JSONObject();
		try {
			relatedObj.put("EISBN", mEISBN);
			relatedObj.put("UserName",BookShelfFragment.userBean.name);
			relatedObj.put("deviceinfo", Utils.getDeviceInfo());
			url = url + "&json=" + URLEncoder.encode(AESCrypt.getInstance(AES_KEY).encrypt(relatedObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_BOOK_RELATED_INFO, null,
				this);
	}
	
	private void addGoodsFavor(){
		String url = "http://textbooks.example/books/textbooks_mobile.zaction?command=addGoodsFavor";
		JSONObject collectionObject = new JSONObject();
		try {
			collectionObject.put("UserName", BookShelfFragment.userBean.name);
			collectionObject.put("EISBN", mEISBN);
			collectionObject.put("GoodID", bookId);
			collectionObject.put("deviceinfo", Utils.getDeviceInfo());
			url = url + "&json=" + URLEncoder.encode(AESCrypt.getInstance(AES_KEY).encrypt(collectionObject.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.AddTaskToQueueHead(url.toString(), ADD_GOODS_FAVOR, null,
				this);
	}
	
	/**
	 * Unlike adding, removal also sends the user's id along with the user name.
	 */
	private void removeGoodsFavor(){
		String url = "http://textbooks.example/books/textbooks_mobile.zaction?command=cancleGoodsFavor";
		JSONObject collectionRemove = new JSONObject();
		try {
			collectionRemove.put("UserID", BookShelfFragment.userBean.id);
			collectionRemove.put("UserName", BookShelfFragment.userBean.name);
			collectionRemove.put("EISBN", mEISBN);
			collectionRemove.put("GoodID", bookId);
			collectionRemove.put("deviceinfo", Utils.getDeviceInfo());
			url = url + "&json=" + URLEncoder.encode(AESCrypt.getInstance(AES_KEY).encrypt(collectionRemove.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.AddTaskToQueueHead(url.toString(), REMOVE_GOODS_FAVOR, null,
				this);
	}

	private void addTryRead(){
		String url = "http://textbooks.example/books/textbooks_mobile.zaction?command=addTryRead";
		JSONObject tryReadObj = new JSONObject();
		try {
			tryReadObj.put("UserName", BookShelfFragment.userBean.name);
			tryReadObj.put("EISBN", mEISBN);
			tryReadObj.put("deviceinfo", Utils.getDeviceInfo());
			url = url + "&json=" + URLEncoder.encode(AESCrypt.getInstance(AES_KEY).encrypt(tryReadObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.AddTaskToQueueHead(url.toString(), ADD_TRY_READ, null,
				this);
	}
	/**
	 * Tags that match each queued request to its branch in onResult; each value must stay
	 * distinct.
	 */
	private static final int GET_BOOK_INFO = 1;
	private static final int GET_BOOK_COMMENT_INFO = 2;
	private static final int GET_BOOK_RELATED_INFO = 3;
	private static final int ADD_GOODS_FAVOR = 4;
	private static final int REMOVE_GOODS_FAVOR = 5;
	private static final int ADD_TRY_READ = 6;
	private static final int REFRESH_TRY_READ = 7;
	private static final int CREATE_GOOD_ORDER = 8;

	@Override
	public void onResult(Object result) {
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == GET_BOOK_INFO && entity.outObject != null) {
				// A book info reply hides the failure view even if its result field reports
				// failure.
				empty.setVisibility(View.GONE);
				dismissProgressDialog();
				fillDataToView(entity);
			} else if (entity.taskId == GET_BOOK_COMMENT_INFO
					&& entity.outObject != null) {
				mData.clear();
				try {
					JSONObject commentObject = new JSONObject(
							(String) entity.outObject);
					// Result 1 means success; any other value shows the server's message and
					// leaves the cleared list unshown in the adapter.
					if (commentObject.getInt("result") == 1) {
						if (commentObject.has("commentsInfo")) {
							String objectStr = commentObject
									.getString("commentsInfo");
							JSONArray comments = new JSONArray(objectStr);
							for (int i = 0; i < comments.length(); i++) {
								BookCommentBean bean = new BookCommentBean();
								JSONObject jsBean = comments.getJSONObject(i);
								if (jsBean.has("content")) {
									bean.setCommentContent(jsBean
											.getString("content"));
								}
								if (jsBean.has("commentuser")) {
									bean.setCommentName(jsBean
											.getString("commentuser"));
								}
								if (jsBean.has("commentdate")) {
									bean.setCommentTime(jsBean
											.getString("commentdate"));
								}
								mData.add(bean);
							}
							// An empty comments array hides the list; otherwise the adapter gets
							// the new rows and the list is resized to fit them.
							if(mData.size() == 0){
								commentList.setVisibility(View.GONE);
							} else {
								commentList.setVisibility(View.VISIBLE);
								commentAdapter.setData(mData);
								commentAdapter.notifyDataSetChanged();
								setListViewHeightBasedOnChildren(commentList);
							}
						}
					} else {
						Toast.makeText(BaseApplication.getInstance(),
								commentObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (entity.taskId == GET_BOOK_RELATED_INFO
					&& entity.outObject != null) {
				try {
					JSONObject relatedObject = new JSONObject(
							(String) entity.outObject);
					// An explicit result 0 hides the related section. Otherwise the section is
					// rebuilt only when a data array is present, and left unchanged when it is
					// not.
					if(relatedObject.has("result") && relatedObject.getInt("result") == 0){
						relatedView.setVisibility(View.GONE);
					}else if (relatedObject.has("data")) {
						JSONArray relatedBooks = relatedObject
								.getJSONArray("data");
						mReferenceData.clear();
						for (int i = 0; i < relatedBooks.length(); i++) {
							BookRefrenceInfo bookRefrencr = new BookRefrenceInfo();
							JSONObject relatedItem = relatedBooks
									.getJSONObject(i);
							if (relatedItem.has("id")) {
								bookRefrencr.id = relatedItem.getString("id");
							}
							if (relatedItem.has("eisbn")) {
								bookRefrencr.isbn = relatedItem
										.getString("eisbn");
							}
							if (relatedItem.has("title")) {
								bookRefrencr.name = relatedItem
										.getString("title");
							}
							if (relatedItem.has("logofile")) {
								// Cover paths arrive relative and are prefixed with the server's
								// base address here, the same way fillDataToView builds the main
								// cover address.
								bookRefrencr.coverPage = "http://textbooks.example/"
										+ relatedItem.getString("logofile");
							}
							mReferenceData.add(bookRefrencr);
						}
						if (mReferenceData.size() != 0) {
							relatedView.setVisibility(View.VISIBLE);
						} else {
							relatedView.setVisibility(View.GONE);
						}
						gvViewpager.setDatas(mReferenceData, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (entity.taskId == ADD_GOODS_FAVOR
					&& entity.outObject != null) {
				JSONObject addObject = new JSONObject();
				try {
					addObject = new JSONObject((String) entity.outObject);
					// On success the flag, label and icon switch to favored; on failure only the
					// message is shown.
					if (addObject.getInt("result") == 1) {
						isCollected = true;
						Toast.makeText(BaseApplication.getInstance(),
								addObject.getString("message"),
								Toast.LENGTH_SHORT).show();
						collectionTV.setText(R.string.shop_al_shoucang);
						collectionImage.setImageDrawable(getResources().getDrawable(R.drawable.collection_allred));
					} else {
						Toast.makeText(BaseApplication.getInstance(),
								addObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (entity.taskId == REMOVE_GOODS_FAVOR
					&& entity.outObject != null) {
				JSONObject removeObject = new JSONObject();
				try {
					removeObject = new JSONObject((String) entity.outObject);
					if (removeObject.getInt("result") == 1) {
						isCollected = false;
						Toast.makeText(BaseApplication.getInstance(),
								removeObject.getString("message"),
								Toast.LENGTH_SHORT).show();
						collectionTV.setText(R.string.shop_shoucang);
						collectionImage.setImageDrawable(getResources().getDrawable(R.drawable.collection));
					} else {
						Toast.makeText(BaseApplication.getInstance(),
								removeObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else if (entity.taskId == ADD_TRY_READ
					&& entity.outObject != null) {
				// The message is shown whatever the result, and the book list is always refreshed
				// afterwards so a newly granted trial can start downloading.
				JSONObject tryReadObject = new JSONObject();
				try {
					tryReadObject = new JSONObject((String) entity.outObject);
					Toast.makeText(BaseApplication.getInstance(),
							tryReadObject.getString("message"),
							Toast.LENGTH_SHORT).show();
					refreshTryReadState();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else if (entity.taskId == REFRESH_TRY_READ
					&& entity.outObject != null) {
				// Looks for this book in the user's cloud list; with several matches the last one
				// wins.
				ArrayList<BookBean> moreData = BookParse.getInstance().parseCloudBookBean1(entity.outObject);
				if (moreData.size()!=0) {
					BookBean cloudBook = null;
					for (int i = 0; i < moreData.size(); i++) {
						if (moreData.get(i).bookId.equals(bookId)) {
							cloudBook = moreData.get(i);
						}
					}
					if (cloudBook != null) {
						// Replaces bookBean, so later callbacks, setAppState and openBook work on
						// the cloud entry.
						bookBean = cloudBook;
						List<BookBean> localList = DBAdapter.getInstance(BaseApplication.getAppContext()).getBookBeansData();
						boolean isHave = false;
						// isHave is set only for a local entry that is not finished; such an entry
						// is restarted at once. Any other case starts the download only when
						// wifiCheck returns true.
						for (int i = 0;i<localList.size();i++) {
							if (bookBean.bookId.equals(localList.get(i).bookId) ) {
								if (localList.get(i).downstatus != 7) {
									isHave = true;
									DownloadManager.getInstance().startDownload(bookBean.getDownloadInfo());
									DBAdapter.getInstance(BaseApplication.getAppContext()).saveBookBeanData(bookBean);
								}
							}
						}
						if (!isHave) {
							if (DownloadManager.getInstance().wifiCheck()) {
								DownloadManager.getInstance().startDownload(bookBean.getDownloadInfo());
								DBAdapter.getInstance(BaseApplication.getAppContext()).saveBookBeanData(bookBean);
							}
						}
					}
				}
			}else if (entity.taskId == CREATE_GOOD_ORDER
					&& entity.outObject != null) {
				dismissProgressDialog();
				JSONObject dataObj = new JSONObject();
				try {
					dataObj = new JSONObject((String) entity.outObject);
					// Result is compared as a string here, unlike the integer checks used by the
					// other replies.
					if ("1".equals(dataObj.getString("result"))) {
						JSONObject paymentInfo=new JSONObject();
						// Maps reply fields onto the names PayUtils expects: total_fee becomes
						// price and seller_id becomes seller_email.
						paymentInfo.put("partner", dataObj.getString("partner"));
						paymentInfo.put("out_trade_no", dataObj.getString("out_trade_no"));
						paymentInfo.put("subject", dataObj.getString("subject"));
						paymentInfo.put("price", dataObj.getString("total_fee"));
						paymentInfo.put("notify_url", dataObj.getString("notify_url"));
						paymentInfo.put("seller_email", dataObj.getString("seller_id"));
						JSONObject payinfo = new JSONObject();
						payinfo.put("alipay_key", dataObj.getString("privatekey"));
						// 启动支付
						PayUtils.startAliPayUi(paymentInfo,payinfo,this,mHandler);
						
					}else {
						Toast.makeText(BaseApplication.getInstance(),
								dataObj.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Receives payment outcomes posted by PayUtils: success opens the purchase dialog, while
	 * failure and error both show the pay_failed text followed by msg.obj.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
		    switch (msg.what) {
		    case BookShopConstants.RQF_PAY_SUCCESS:
		        Logg.d("success", TextUtils.isEmpty((String) msg.obj) ? "" : (String) msg.obj);
		        showPaySuccess();
		        break;
		    case BookShopConstants.RQF_PAY_FAILURE:
		        Logg.d("failure", TextUtils.isEmpty((String) msg.obj) ? "" : (String) msg.obj);
		        Toast.makeText(BookInfoActivity.this, getString(R.string.pay_failed) + msg.obj, Toast.LENGTH_LONG).show();
		        break;
		    case BookShopConstants.RQF_PAY_ERR:
		        Logg.d("error", TextUtils.isEmpty((String) msg.obj) ? "" : (String) msg.obj);
		        Toast.makeText(BookInfoActivity.this, getString(R.string.pay_failed) + msg.obj, Toast.LENGTH_LONG).show();
		        break;
		    }
		}
	};
	
	/**
	 * Measures every row at an unspecified size and sets the list height to their sum plus the
	 * dividers. For two rows of 120 px with a 2 px divider the height is 120 + 120 + 2 × 1 = 242.
	 * It is only called with at least one row; with zero rows the divider term would be negative.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter .getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}
	
	/**
	 * Parses the book info reply and fills the views; result 1 is required, and otherwise the
	 * server's message is shown and nothing changes.
	 */
	private void fillDataToView(TaskEntity entity) {
		try {
			JSONObject bookInfo = new JSONObject((String) entity.outObject);
			if (bookInfo.getInt("result") == 1) {
				if (bookInfo.has("id")) {
					bookId = bookInfo.getString("id");
				}
				if (bookInfo.has("title")) {
					tvBookName.setText(bookInfo.getString("title")) ;
					bookBean.bookName = bookInfo.getString("title");
				}
				if (bookInfo.has("eisbn")) {
					BookShopUtil.setTextViewFormat(tvBookISBN, bookInfo.getString("eisbn"));
					BookShopUtil.setTextViewFormat(tvIsbn, bookInfo.getString("eisbn"));
					bookBean.eisbn = bookInfo.getString("eisbn");
				}
				if (bookInfo.has("author")) {
					BookShopUtil.setTextViewFormat(tvBookEditor, bookInfo.getString("author"));
				}
				if (bookInfo.has("hasfavor")) {
					if (bookInfo.getString("hasfavor").equals("0")) {
						isCollected = false;
						collectionTV.setText(R.string.shop_shoucang);
						collectionImage.setImageDrawable(getResources().getDrawable(R.drawable.collection));
					}else {
						isCollected = true;
						collectionTV.setText(R.string.shop_al_shoucang);
						collectionImage.setImageDrawable(getResources().getDrawable(R.drawable.collection_allred));
					}
				}
				if (bookInfo.has("discountprice")) {
					String disCountPrice = bookInfo.getString("discountprice");
					BookShopUtil.setTextViewFormat(tvBookDiscountPrice, disCountPrice);
				}
				// Prices are compared as strings, so "20.00" and "20.00" hide the struck-through
				// old price while "20" and "20.00" would both be shown.
				if (bookInfo.has("price")) {
					String disCountPrice = bookInfo.getString("discountprice");
					String historyPrice = bookInfo.getString("price");
					BookShopUtil.setTextViewFormat(tvBookHistoryPrice, historyPrice);
					tvBookHistoryPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					if (disCountPrice.equals(historyPrice)) {
						tvBookHistoryPrice.setVisibility(View.GONE);
					}
				}
				// The privilege line is shown only when pridiscountprice is present and not "0".
				if (bookInfo.has("pridiscountprice")) {
					String pridiscountprice = bookInfo.getString("pridiscountprice");
					if (!pridiscountprice.equals("0")) {
						tvBookprivilege.setVisibility(View.VISIBLE);
						BookShopUtil.setTextViewFormat(tvBookprivilege, pridiscountprice);
					}else {
						tvBookprivilege.setVisibility(View.GONE);
					}
				}else {
					tvBookprivilege.setVisibility(View.GONE);
				}
				if (bookInfo.has("bodytext")) {
					FolderTextView.setText(bookInfo.getString("bodytext"));
				}
				if (bookInfo.has("iscomment")) {
					iscomment = bookInfo.getString("iscomment");
					// Any value other than "N" switches the link to the add-comment text.
					if (!iscomment.equals("N")) {
						commentMore.setText(R.string.comment_add);
					}else {
						commentMore.setText(R.string.comment_more);
					}
				}

				if (bookInfo.has("publishdate")) {
					BookShopUtil.setTextViewFormat(publicTime, bookInfo.getString("publishdate"));
				}
				if (bookInfo.has("coverpage")) {
					ImageLoader.getInstance().displayImage("http://textbooks.example/" + bookInfo.getString("coverpage"), logoCorverge);
				}
				// "1" disables new trial requests, "0" marks the book as owned and hides the trial
				// and price views, and any other value enables trial requests. The local database
				// is consulted only when ownertype is present, and only after isbought has been
				// decided.
				if (bookInfo.has("ownertype")) {
					String ownertype = bookInfo.getString("ownertype");
					if (ownertype.equals("1")) {
						isToGetTryRead = false;
					}
					else if (ownertype.equals("0")) {
						isbought = true;
						tryRead.setVisibility(View.GONE);
						imageBuy.setVisibility(View.GONE);
					}
					else {
						isToGetTryRead = true;
						tryReadBook.setVisibility(View.VISIBLE);
					}
					getLocalBookToRefresh();
				}
			} else {
				Toast.makeText(BaseApplication.getInstance(),
						bookInfo.getString("message"), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the user's whole book list in one page of size 10000, reading the user name from the
	 * local database. Here the request is queued inside the try, so a failure to build it sends
	 * nothing.
	 */
	private void refreshTryReadState(){
		String url = BasicConfig.SIMULTUSERRBOOKS_URL;
		JSONObject loginObj = new JSONObject();
		try {
			loginObj.put("UserName",DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().name);
			loginObj.put("PageSize",10000);
			loginObj.put("PageIndex",0);
			loginObj.put("deviceinfo",Utils.getDeviceInfo());
			url = url + "&json=" + URLEncoder.encode(AESCrypt.getInstance(AES_KEY).encrypt(loginObj.toString()));
			HttpUtil.AddTaskToQueueHead(url.toString(), REFRESH_TRY_READ, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onError(Object result) {
		dismissProgressDialog();
	}
	/**
	 * Created in initData and reused by both dialogs; builder is called before each use to reset
	 * it.
	 */
	private AlertDialog messagedialog;

	
	@Override
	public void onWaiting(DownloadInfo downloadInfo) {
		isLoading = true;
		bookBean.bookId = downloadInfo.getDownloadId();
		bookBean.downstatus = 2;
		if (isbought) {
			tvBuyStsate.setText(R.string.v_status_waiting);
		}
		setAppState(bookBean);
	}

	@Override
	public void onStarted(DownloadInfo downloadInfo) {
		isLoading = true;
		bookBean.bookId = downloadInfo.getDownloadId();
		bookBean.downstatus = 1;
		if (isbought) {
			tvBuyStsate.setText(R.string.v_status_downloading);
		}
		setAppState(bookBean);
	}

	@Override
	public void onLoading(DownloadInfo downloadInfo, long total, long current) {
		isLoading = true;
		bookBean.bookId = downloadInfo.getDownloadId();
		bookBean.downstatus = 1;
		bookBean.completeSize = current;
		bookBean.totalSize = total;
		if (isbought) {
			tvBuyStsate.setText(R.string.v_status_downloading);
		}
		setAppState(bookBean);
	}

	@Override
	public void onSuccess(DownloadInfo downloadInfo, File result,
						  String errorString) {
		isLoading = true;
		if (isbought) {
			tvBuyStsate.setText(R.string.unziping);
		}
		if (TextUtils.isEmpty(errorString)) {
			bookBean.bookId = downloadInfo.getDownloadId();
			bookBean.downstatus = 6;
			setAppState(bookBean);
		} else {
			bookBean.bookId = downloadInfo.getDownloadId();
			bookBean.downstatus = 0;
			setAppState(bookBean);
			try {
				Logg.d("error", "errorString:" + errorString);
				JSONObject obj = new JSONObject(errorString);
				Toast.makeText(mContext,
						String.format(mContext.getString(R.string.download_error_format), bookBean.bookName, obj.getString("message")),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(mContext,
						String.format(mContext.getString(R.string.download_error_format), bookBean.bookName, mContext.getString(R.string.download_error)),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onError(DownloadInfo downloadInfo, Throwable ex,
						boolean isOnCallback) {
		isLoading = false;
		if (isbought) {
			tvBuyStsate.setText(R.string.v_already_buy);
		}
		bookBean.bookId = downloadInfo.getDownloadId();
		bookBean.downstatus = 3;
		setAppState(bookBean);
		
	}

	@Override
	public void onCancelled(DownloadInfo downloadInfo,
							Callback.CancelledException cex, boolean isWifiPause) {
		isLoading = false;
		if (isbought) {
			tvBuyStsate.setText(R.string.v_already_buy);
		}
		setAppState(bookBean);
	}
	
	/**
	 * Confirms removal of the favorite; only the positive button calls removeGoodsFavor.
	 */
	public void showRemoveCollectionDialog(String content,String ture,String cancel) {
		messagedialog.builder();
		messagedialog.setTitle("");
		messagedialog.setMsg(content);
		messagedialog.setNegativeButton(cancel, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				messagedialog.hide();
			}
		});
		messagedialog.setPositiveButton(ture, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				messagedialog.hide();
				removeGoodsFavor();
			}
		});
		messagedialog.show();
	}

	/**
	 * Shown after a successful payment. The left button re-requests book info so the new ownertype
	 * updates the page, and the right one sets isGoShuJia on the application and closes this page.
	 */
	public void showPaySuccess() {
		messagedialog.builder();
		messagedialog.setTitle(getResources().getString(R.string.buy_success_title));
		messagedialog.setMsg(getResources().getString(R.string.buy_success_content));
		messagedialog.setNegativeButton(getResources().getString(R.string.buy_success_left), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				messagedialog.hide();
				getBookInfo();
			}
		});
		messagedialog.setPositiveButton(getResources().getString(R.string.buy_success_right), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				messagedialog.hide();
				BaseApplication.getInstance().isGoShuJia = true;
				BookInfoActivity.this.finish();
			}
		});
		messagedialog.show();
	}
	
	/**
	 * Switches the download panels for this page's book only. Status 0 restores the trial button,
	 * 1 shows progress, 2 waiting, 6 unzipping and 7 open; other values change nothing.
	 */
	private void setAppState(BookBean bookBean) {
		if (bookBean.bookId.equals(bookId)) {
			switch (bookBean.downstatus) {
				case 0:
					tryReadBook.setVisibility(View.VISIBLE);
					tryReadDownLoad.setVisibility(View.GONE);
					break;
				case 1:
					DownLoadWaiting.setVisibility(View.GONE);
					DownLoading.setVisibility(View.VISIBLE);
					DownLoadUnzip.setVisibility(View.GONE);
					DownLoadOpen.setVisibility(View.GONE);
					stopIcon.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					tryReadBook.setVisibility(View.GONE);
					tryReadDownLoad.setVisibility(View.VISIBLE);
					loadingView.setMax(100);
					// Guards the division; with completeSize 3500000 and totalSize 14000000 the
					// long product 350000000 divided by the total gives 25 before the int cast.
					if (bookBean.totalSize ==0) {
						loadingView.setProgress(0);
					}else {
						loadingView.setProgress((int) (bookBean.completeSize * 100 / bookBean.totalSize));
					}
					break;
				case 2:
					DownLoadWaiting.setVisibility(View.VISIBLE);
					DownLoading.setVisibility(View.GONE);
					DownLoadUnzip.setVisibility(View.GONE);
					DownLoadOpen.setVisibility(View.GONE);
					tryReadBook.setVisibility(View.GONE);
					break;
				case 6:
					DownLoadWaiting.setVisibility(View.GONE);
					DownLoading.setVisibility(View.GONE);
					DownLoadUnzip.setVisibility(View.VISIBLE);
					DownLoadOpen.setVisibility(View.GONE);
					tryReadBook.setVisibility(View.GONE);
					break;
				case 7:
					DownLoadWaiting.setVisibility(View.GONE);
					DownLoading.setVisibility(View.GONE);
					DownLoadUnzip.setVisibility(View.GONE);
					DownLoadOpen.setVisibility(View.VISIBLE);
					tryReadBook.setVisibility(View.GONE);
					tryReadDownLoad.setVisibility(View.VISIBLE);
					// The listener captures the object passed in, so a later replacement of the
					// bookBean field does not change what this click opens.
					tryReadDownLoad.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 开启阅读
							Utils.openBook(bookBean,mContext);
						}
					});

					break;

			}
		}
	}

	// 主线程中分发
	@Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BookEvent event) {
		// Ignores events for other books; TextUtils.equals also treats two nulls as a match.
		if (!TextUtils.equals(bookId, event.getBookId())) {
			return;
		}
		isLoading = false;
		// An unowned book is marked finished and opened at once, while an owned one only updates
		// its label.
		if (!isbought) {
			bookBean.eisbn = mEISBN;
			bookBean.downstatus = 7;
			setAppState(bookBean);
			isHaveLoad = true;
			Utils.openBook(bookBean,mContext);
		} else if (isbought){
			tvBuyStsate.setText(R.string.can_read);
			isHaveLoad = true;
		}
	}

	@Override
	protected void onDestroy() {
		if (DownloadManager.getInstance().getView() == this) {// 点了相关图书时，新的详情页已先换上自己
			DownloadManager.getInstance().setDownloadViewInterface(null);
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
