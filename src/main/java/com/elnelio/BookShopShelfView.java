/*
 * Builds the book shop page as a LinearLayout: a pull-to-refresh list of books, a banner carousel,
 * search and privilege-zone entries, and buying. If BookShelfFragment.userBean exists at
 * construction, the first book page and the carousel are requested; otherwise notifyDataView
 * starts them later. Requests are queued through HttpUtil with this view as listener, and
 * onResult/onError dispatch by task id. A buy tap creates an order, whose response opens the
 * payment UI; the outcome arrives through mHandler.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.activity.BookInfoActivity;
import com.taldabex.activity.BookPrivilegeActivity;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.PayUtils;
import com.elnelio.banner.ADInfo;
import com.elnelio.banner.ImageCycleView;
import com.elnelio.bookcity.BookParse;
import com.elnelio.bookcity.SearchActivity;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.Logg;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BookShopShelfView extends LinearLayout implements TaskEntity.OnResultListener{

	private Context mContext;
	private View layoutView;
	private PtrClassicFrameLayout refresh;
	private BookShelfFragment mFragment;
	private AlertDialog messagedialog;
	private RelativeLayout rlSearch,rlPriviledge;
	private TextView tvPriviledge;
	private RecyclerView lvBookList;
	private BookShopAdapter bookAdapter;
	/**
	 * Remembered at the buy tap so showPaySuccess can find rows with the same book id after
	 * payment succeeds.
	 */
	private ShopBookBean buyItemBean;
	private ImageCycleView mAdView;
	
	private ProgressDialog progressDialog;
	/**
	 * The same list object the adapter holds. A refresh or initial result clears it; a load-more
	 * result appends to it.
	 */
	private  List<ShopBookBean> mdata = new ArrayList<>();
	/**
	 * Starts with one empty ADInfo so the carousel has an item before the server answers; the same
	 * fallback is used when the response has no images.
	 */
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * Zero-based page sent as PageIndex. Pull-down resets it to 0 and pull-up increments it; a
	 * failed load-more decrements it. For example, with pages 0 and 1 loaded, a pull-up requests
	 * 2; if that fails the index returns to 1, so the next pull-up asks for 2 again.
	 */
	private int currentIndex = 0;
	/**
	 * Stays true until the first result or error arrives. Only an error arriving first triggers
	 * the one retry in onError.
	 */
	private boolean isFirstIntentView = true;
	private boolean isShowProgress = false;//显示进度条的页面
	private boolean isRefresh = true;//刷新页面
	/**
	 * notifyDataView loads only while this is true. Both that call and the first book-page result
	 * clear it, so later notifyDataView calls do nothing.
	 */
	private boolean isGetData = true; //更新页面
	private boolean canLoadMore = true;
	/**
	 * Tells the GET_SHOP_BOOKS result whether to append the page (pull-up) or replace the list.
	 */
	private boolean drapUpToLoad = false;//上拉加载
	private static final int PageSize = 10;
	private static final int GET_SHOP_BOOKS = 1;
	private static final int GET_CAROUSEL_BOOK_IMAGE = 2;
	private static final int CREATE_GOOD_ORDER = 3;
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int postion, View imageView) {
			// Only banners of type "book" react to taps: they open the detail page with the
			// banner's point as EISBN.
			if (info.type.equals("book")) {
				Intent intent = new Intent(mContext, BookInfoActivity.class);
				intent.putExtra("EISBN", info.point);
				mContext.startActivity(intent);
			}
		}


		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// 单张图片展示回调
			if (!TextUtils.isEmpty(imageURL)) {
				ImageLoader.getInstance().displayImage(imageURL, imageView);
			}
		}
	};
	/**
	 * Passed to PayUtils.startAliPayUi with the order. Success opens the purchase dialog; failure
	 * and error show a toast with msg.obj appended.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BookShopConstants.RQF_PAY_SUCCESS: {
				Logg.d("success",  TextUtils.isEmpty((String) msg.obj) ? "" : (String) msg.obj);
				showPaySuccess();
				break;
			}

			case BookShopConstants.RQF_PAY_FAILURE: {
				Logg.d("failure",  TextUtils.isEmpty((String) msg.obj) ? "" : (String) msg.obj);
				Toast.makeText(mContext, mContext.getString(R.string.pay_failed) + msg.obj, Toast.LENGTH_LONG).show();
				break;
			}

			case BookShopConstants.RQF_PAY_ERR: {
				Logg.d("error", TextUtils.isEmpty((String) msg.obj) ? "" : (String) msg.obj);
				Toast.makeText(mContext, mContext.getString(R.string.pay_failed) + msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
			}
		};
	};

	/**
	 * The order matters: initView builds layoutView and the adapter, the layout is attached, and
	 * only then can initData start requests whose results update those views.
	 */
	public BookShopShelfView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
		addView(layoutView);
		initData();
	}

	public BookShopShelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
		addView(layoutView);
		initData();
	}

	public BookShopShelfView(Context context) {
		super(context);
		this.mContext = context;
		initView();
		addView(layoutView);
		initData();
	}

	/**
	 * With no user nothing is requested. The message dialog is created on every call, replacing
	 * any earlier instance.
	 */
	private void initData() {
		if (BookShelfFragment.userBean != null) {// 没有用户时等 notifyDataView
			showProgressDialog(getResources().getString(R.string.loading));
			getShopBooks();
			getCarouselImage();
		}
		messagedialog=new AlertDialog(mContext);
	}

	public void setFragment(BookShelfFragment fragment) {
		mFragment = fragment;
	}

	//更新页面
	public void notifyDataView() {
		Log.i("ydtest", "" + isGetData);
		// Once a user exists, only the first call loads data, because isGetData is then cleared.
		if (isGetData && BookShelfFragment.userBean != null) {
			isRefresh = true;
			initData();
			isGetData = false;
		}
	}

	/**
	 * Sends the user name, page index, page size 10 and device info as JSON, encrypted with
	 * AESCrypt and URL-encoded into the json parameter. The request is queued at the head of
	 * HttpUtil's queue under GET_SHOP_BOOKS. If building the parameter throws, the trace is
	 * printed and the URL is queued without it.
	 */
	private void getShopBooks() {
		String url = "http://textbooks.example/books/textbooks_mobile.zaction?command=getCatlogBooksInNumTeach";

		JSONObject branchObj = new JSONObject();

		try {
			branchObj.put("UserName", BookShelfFragment.userBean.name);
			branchObj.put("PageIndex", String.valueOf(currentIndex));
			branchObj.put("PageSize", String.valueOf(PageSize));
			branchObj.put("deviceinfo", Utils.getDeviceInfo());
			url  += "&json="
					+ URLEncoder.encode(AESCrypt.getInstance(
							"AES_KEY_PLACEHOLDER").encrypt(branchObj.toString())
							);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.AddTaskToQueueHead(url, GET_SHOP_BOOKS, null,
				this);

	}

	/**
	 * Works like getShopBooks, with AppType in place of paging; the answer is handled under
	 * GET_CAROUSEL_BOOK_IMAGE.
	 */
	private void getCarouselImage(){
		String url = "http://textbooks.example/books/textbooks_mobile.zaction?command=indexPageImagePlayer";

		JSONObject carouselObj = new JSONObject();
		try {
			carouselObj.put("UserName", BookShelfFragment.userBean.name);
			carouselObj.put("AppType", "appmr");
			carouselObj.put("deviceinfo", Utils.getDeviceInfo());
			url  += "&json="
					+ URLEncoder.encode(AESCrypt.getInstance(
							"AES_KEY_PLACEHOLDER").encrypt(carouselObj.toString())
							);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.AddTaskToQueueHead(url, GET_CAROUSEL_BOOK_IMAGE, null,
				this);
	}
	
	private void initView() {
		// 初始化控件 设置页面监听

		layoutView = inflate(mContext, R.layout.view_shoop_book_shelf_layout,
				null);
		refresh = (PtrClassicFrameLayout) layoutView.findViewById(R.id.refreshView);
		refresh.setDurationToClose(-300);
		refresh.setDurationToCloseHeader(1000);
		refresh.setPullToRefresh(false);
		refresh.setKeepHeaderWhenRefresh(true);

		refresh.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler2.checkContentCanBePulledDown(frame,
						content, header);
			}
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame,
					View content, View footer) {
				// Load-more needs both the library's own check and canLoadMore, which every
				// pull-down sets true again.
				return super.checkCanDoLoadMore(frame, content, footer) && canLoadMore;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 刷新页数
				currentIndex = 0;
				canLoadMore = true;
				isRefresh = true;
				getShopBooks();
				getCarouselImage();
			}
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// 加载更多
				currentIndex++;
				isRefresh = false;
				drapUpToLoad = true;
				getShopBooks();
				getCarouselImage();
			}	
		});

		rlSearch = (RelativeLayout) layoutView.findViewById(R.id.rl_search);//全网搜索
		rlSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 跳转到门户搜索页面
				Intent intent = new Intent(mContext, SearchActivity.class);
				mContext.startActivity(intent);

			}
		});

		rlPriviledge = (RelativeLayout) layoutView.findViewById(R.id.rl_favorable_tip);
		tvPriviledge = (TextView) layoutView.findViewById(R.id.favorable_hint_2);
		lvBookList = (RecyclerView) layoutView.findViewById(R.id.list_items);  //设置书架显示图书
		lvBookList.setHasFixedSize(true);
		lvBookList.setNestedScrollingEnabled(false);
		lvBookList.setLayoutManager(new LinearLayoutManager(mContext));
		((SimpleItemAnimator)lvBookList.getItemAnimator()).setSupportsChangeAnimations(false);
		lvBookList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				switch (newState) {
				// The image loader is paused while the list is dragged or settling and resumed
				// when scrolling stops. Exceptions from the loader are printed and ignored.
				case RecyclerView.SCROLL_STATE_IDLE:
					try {
						ImageLoader.getInstance().resume();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:

					try {
						ImageLoader.getInstance().pause();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case RecyclerView.SCROLL_STATE_SETTLING:
					try {
						ImageLoader.getInstance().pause();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		});
		bookAdapter = new BookShopAdapter(mContext);
		bookAdapter.setOnItemClickListener(new OnItemClickListener<ShopBookBean>() {
			@Override
			public void onItemClick(int position, ShopBookBean itemBean, View v) {
				// A row tap (goBuy false) opens the detail page with EISBN and bookId. A buy tap
				// remembers the bean and creates an order.
				if (!itemBean.isGoBuy()) {
					Intent intent = new Intent(mContext, BookInfoActivity.class);
					intent.putExtra("EISBN", itemBean.getEisbn());
					intent.putExtra("bookId", itemBean.getBookId());
					mContext.startActivity(intent);
					return;
				}
				buyItemBean = itemBean;
				createOrder(itemBean);
			}
		});
		lvBookList.setAdapter(bookAdapter);
		rlPriviledge.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// 跳到特惠专区
				Intent intent = new Intent(mContext,BookPrivilegeActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		mAdView = (ImageCycleView)layoutView.findViewById(R.id.ad_view);
		// Gives the carousel one empty entry until the server's banners arrive.
		infos.add(new ADInfo());
		mAdView.setImageResources(infos, mAdCycleViewListener);
		mAdView.setVisibility(View.VISIBLE);
	}

	private void showProgressDialog(String message) {
		// Reuses one dialog: only the message is updated, and show is called only when it is
		// hidden, so repeated calls never stack dialogs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResult(Object result) {
		// Cleared on any callback, even a null one, so a later onError no longer retries.
		isFirstIntentView = false;
		if (result == null) return;
		switch (((TaskEntity) result).taskId) {

		case GET_SHOP_BOOKS:
			// When outObject is null this returns before the dialog and refresh header are closed.
			if (((TaskEntity) result).outObject == null) return;
			dismissProgressDialog();
			isGetData = false;
			isRefresh =false;
			if (drapUpToLoad) {
				drapUpToLoad = false;
			}else {
				mdata.clear();
			}
			// The parsed page is added to mdata, and the adapter gets the same list back, followed
			// by a full refresh.
			List<ShopBookBean> moreData = BookParse.getInstance().parseShopBooks(((TaskEntity) result).outObject);
			mdata.addAll(moreData);
			bookAdapter.setData(mdata);
			bookAdapter.notifyDataSetChanged();
			refresh.refreshComplete();
			break;

		case GET_CAROUSEL_BOOK_IMAGE:
			if (((TaskEntity) result).outObject == null) return;
			try {
				JSONObject jsonObject = new JSONObject((String) ((TaskEntity) result).outObject);
				int resultCode = jsonObject.getInt("result");
				// Any result other than 1 returns early, so the previous banners and privilege tip
				// stay as they were.
				if (resultCode != 1) return;
				// Missing discount leaves the privilege tip's visibility and text unchanged.
				if (jsonObject.has("discount")) {
					String discount = jsonObject.getString("discount");
					rlPriviledge.setVisibility(View.VISIBLE);
					tvPriviledge.setText(discount);
				}
				
				JSONArray datas = null;
				if (jsonObject.has("imagesInfo")) {
					 String bookStrs = jsonObject.getString("imagesInfo");
					 datas = new JSONArray(bookStrs);
				}
				
				// Rebuilt from scratch. A missing or empty imagesInfo yields one empty ADInfo. If
				// parsing throws midway, the entries already added are still passed to the
				// carousel below.
				infos.clear();
				if (datas == null || datas.length() == 0) {
					infos.add(new ADInfo());
				}else {
					for (int i = 0; i < datas.length(); i++) {
						ADInfo info = new ADInfo();
						JSONObject jsCarousel = datas.getJSONObject(i);
						if (jsCarousel.has("title")) {
							info.setTitle(jsCarousel.getString("title"));
						}
						
						if (jsCarousel.has("path")) {
							// The server sends a relative path, so the server root is prefixed to
							// it.
							info.setPath("http://textbooks.example/" +  jsCarousel.getString("path"));
						}
						
						if (jsCarousel.has("type")) {
							info.setType(jsCarousel.getString("type"));
						}
						
						if (jsCarousel.has("point")) {
							info.setPoint(jsCarousel.getString("point"));
						}
						infos.add(info);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mAdView.setImageResources(infos, mAdCycleViewListener);
			break;
			
		case CREATE_GOOD_ORDER:
			if (((TaskEntity) result).outObject == null) return;
			dismissProgressDialog();
			JSONObject couthor = new JSONObject();
			try {
				JSONObject dataObj = new JSONObject((String) ((TaskEntity) result).outObject);
				// Result 0 shows the server's message. Otherwise the order fields are mapped onto
				// the payment request: total_fee becomes price, seller_id becomes seller_email,
				// and privatekey goes into payinfo. mContext is cast to MainActivity, so this view
				// must be hosted in one.
				if (dataObj.getInt("result") == 0) {
					Toast.makeText(BaseApplication.getInstance(), dataObj.getString("message"), Toast.LENGTH_SHORT).show();
				}else {
					couthor.put("partner", dataObj.getString("partner"));
					couthor.put("out_trade_no", dataObj.getString("out_trade_no"));
					couthor.put("subject", dataObj.getString("subject"));
					couthor.put("price", dataObj.getString("total_fee"));
					couthor.put("notify_url", dataObj.getString("notify_url"));
					couthor.put("seller_email", dataObj.getString("seller_id"));

					JSONObject payinfo = new JSONObject();
					payinfo.put("alipay_key", dataObj.getString("privatekey"));

					PayUtils.startAliPayUi(couthor, payinfo, (MainActivity)mContext,mHandler);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}


			break;
		}
	}

	public void  showPaySuccess(){
		
		// The dialog is rebuilt on every success before its title, message and buttons are set.
		messagedialog.builder();
		messagedialog.setTitle(getResources().getString(R.string.buy_success_title));
		messagedialog.setMsg(getResources().getString(R.string.buy_success_content));
		messagedialog.setNegativeButton(getResources().getString(R.string.buy_success_left), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				messagedialog.hide();
				// Marks every row with the bought book's id as owned ("0") and refreshes each one,
				// which makes the adapter hide its buy button.
				for (int i = 0; i < mdata.size(); i++) {
					if (mdata.get(i).getBookId().equals(buyItemBean.getBookId())) {
						mdata.get(i).setOwnertype("0");
						bookAdapter.notifyItemChanged(i);
					}
				}
			}
		}).setPositiveButton(getResources().getString(R.string.buy_success_right), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				messagedialog.hide();
				//跳转到书架模式
				mFragment.SHELF_MODE = BookShelfFragment.SHELF_CLOUD;
				mFragment.notifyShelfMode();
			}
		}).show();
	}

	@Override
	public void onError(Object result) {
		// Only an error that arrives before any result retries initData, and that retry requests
		// data only if a user exists.
		if (isFirstIntentView) {
			isFirstIntentView = false;
			initData();
		}
		// a failed load-more asks for the same page again next time
		if (((TaskEntity) result).taskId == GET_SHOP_BOOKS && drapUpToLoad) {
			drapUpToLoad = false;
			currentIndex--;
		}
		// Every error closes the loading dialog and the refresh header, whichever request failed.
		dismissProgressDialog();
		refresh.refreshComplete();
	}

	@SuppressLint("NewApi")
	private void createOrder(ShopBookBean itemBean) {
		showProgressDialog(getResources().getString(R.string.loading));
		String url = "http://textbooks.example/books/textbooks_mobile.zaction?command=orderGenerate";
		JSONObject branchObj = new JSONObject();
		try {

			branchObj.put("UserName", BookShelfFragment.userBean.name);
			branchObj.put("goodslist", getGoodsInfo(itemBean));
			branchObj.put("deviceinfo", Utils.getDeviceInfo());
			Logg.d("MY_BRANCH_NOTE", "params: json: " + branchObj.toString());
			url  += "&json="
					+ URLEncoder.encode(AESCrypt.getInstance(
							"AES_KEY_PLACEHOLDER").encrypt(branchObj.toString())
							);

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.AddTaskToQueueHead(url, CREATE_GOOD_ORDER, null,
				this);


	}

	/**
	 * Returns a one-element array holding GoodID (the book id) and EISBN. If putting the values
	 * fails, the array may come back empty.
	 */
	public JSONArray getGoodsInfo(ShopBookBean itemBean) {
		JSONObject goodsInfo = new JSONObject();
		JSONArray ja = new JSONArray();
		try {
			goodsInfo.put("GoodID", itemBean.getBookId());
			goodsInfo.put("EISBN", itemBean.getEisbn());
			ja.put(goodsInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ja;

	}

}
