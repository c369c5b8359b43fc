/*
 * Shows one e-book's details and lets a signed-in user favorite it, start a trial read, buy it,
 * and read or post comments. onCreate takes eisbn and goodId from the launching Intent. Each
 * onResume shows a progress dialog and fetches the book's basic info. That callback fills the
 * views and stores the server's flags in the TextViews hasFavor, isTryRead, isOwner and isComment,
 * which onClick later reads back. Every request posts the JSON-serialized params as one "json"
 * form field through BookShopUtil.sendToServer. Comments are paged five at a time through offset,
 * isLoad, isClearList and isRefreshing, which the pull-to-refresh listener, the scroll listener
 * and the list callback all share.
 */
package com.taldabex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taldabex.adapter.BookCommentListAdapter;
import com.taldabex.bean.AddGoodsCommentParams;
import com.taldabex.bean.AddGoodsFavorParams;
import com.taldabex.bean.AddTryReadParams;
import com.taldabex.bean.BookBasicInfoParams;
import com.taldabex.bean.BookBasicInfoResult;
import com.taldabex.bean.BookCommentListParams;
import com.taldabex.bean.BookCommentListResult;
import com.taldabex.bean.BookShopBaseResult;
import com.taldabex.bean.CommentsInfo;
import com.taldabex.bean.ProfileImages;
import com.taldabex.custom.PersionalMenu;
import com.taldabex.custom.view.CustomProgressDialog;
import com.taldabex.custom.view.RefreshableView;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.R;
import com.elnelio.unity.PreferenceUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 电子书详细介绍页面
 */
public class BookShopDetailActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener{

	private ImageView bookImg;
	private TextView bookName;
	private TextView bookAuthor;
	private TextView bookFileSize;
	private TextView price;
	private TextView discountPrice;
	private TextView gift;
	private TextView  giftLb;
	private Button clickBuy;
	private Button freeRead;
	private Button favor;
	private TextView bookShelf;
	private TextView search;
	private TextView persional;
	private TextView jianjie;
	private TextView pinglun;
	private RefreshableView pinglunLy;
	private ScrollView jianjieLy;
	private ListView pinglunList;
	private	RelativeLayout commentLayout;
	private LinearLayout profileImagesLy;
	private EditText pinglunContent;  //添加评论时内容
	private Button sendPinglun;
	/**
	 * These four TextViews keep the flags from the last basic-info response as text, and the click
	 * handlers read them back as state instead of from fields.
	 */
	private TextView hasFavor;
	private TextView isTryRead;
	private TextView isOwner;
	private TextView isComment;
	private TextView bodyText;
	private HorizontalScrollView horizontalScrollView;
	/**
	 * Shown or hidden together with horizontalScrollView, depending on whether the book has any
	 * profile images.
	 */
	private View underLine;

	/**
	 * Both come from the Intent extras and are sent unchanged in every request; they stay null
	 * when the Intent carries no extras.
	 */
	private String eisbn;
	private String goodId;
	private LayoutInflater mInflater;
	private PersionalMenu persionalMenu=null;
	private BookCommentListAdapter bookCommentListAdapter;
	/**
	 * One dialog serves every loading state: startProgressDialog creates it when null, and
	 * stopProgressDialog dismisses it and sets it back to null.
	 */
	private CustomProgressDialog progressDialog = null;
	/**
	 * The adapter is built over this exact list instance, so the callbacks must clear and append
	 * in place; opening the comments tab swaps in a new list and a new adapter together.
	 */
	private List<CommentsInfo> commentsInfoList=new ArrayList<CommentsInfo>();
	/**
	 * List position of the last visible row, counting the comment-box header when present;
	 * compared with view.getCount() - 1 to detect the end of the list.
	 */
	private int visibleLastIndex = 0;   //最后的可视项索引 
	private int visibleItemCount;       // 当前窗口可见项总数 
	/**
	 * Zero-based page index sent as pageIndex; raised before each next-page request and lowered
	 * again when that page fails or comes back empty.
	 */
	private int offset;     //开始序号 
	/**
	 * Acts as a lock: it is false while a page request is pending, and it also stays false once
	 * the server returns an empty or failed page, which stops further paging.
	 */
	private boolean isLoad=true;   	//分页是否继续
	/**
	 * When true, a successful response replaces the list instead of appending to it; it is true
	 * for the first page and for pull-to-refresh.
	 */
	private boolean isClearList=true; 	//分页是否清空在重新加载
	/**
	 * Set only by pull-to-refresh, so the list callback knows to call finishRefreshing exactly
	 * once and then clear it.
	 */
	private boolean isRefreshing=false;
	/**
	 * Used for the comment's addTime: a 24-hour time with seconds.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.shop_book_detailed);
        Intent intent=getIntent();
        // With no extras, eisbn and goodId remain null and are sent as null in later requests.
        if(intent.getExtras()!=null){
        	eisbn=intent.getExtras().getString("eisbn");
        	goodId=intent.getExtras().getString("goodId");
        }
        init();
	}
	
	//初始化
	private void init(){
		mInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		profileImagesLy=(LinearLayout)findViewById(R.id.jianjieImgLy);
		bookImg=(ImageView)findViewById(R.id.book_Img);
		bookName=(TextView)findViewById(R.id.bookName);
		bookAuthor=(TextView)findViewById(R.id.bookAuthor);
		bookFileSize=(TextView)findViewById(R.id.bookFileSize);
		discountPrice=(TextView)findViewById(R.id.discountprice);
		price=(TextView)findViewById(R.id.price);
		giftLb=(TextView)findViewById(R.id.giftLb);
		gift=(TextView)findViewById(R.id.gift);
		clickBuy=(Button)findViewById(R.id.clickBuy);
		freeRead=(Button)findViewById(R.id.freeRead);
		favor=(Button)findViewById(R.id.favor);
		bookShelf=(TextView)findViewById(R.id.bookShelf);
		search=(TextView)findViewById(R.id.search);
		persional=(TextView)findViewById(R.id.persional);
		jianjie=(TextView)findViewById(R.id.jianjie);
		pinglun=(TextView)findViewById(R.id.pinglun);
		pinglunLy=(RefreshableView)findViewById(R.id.pinglunLy);
		jianjieLy=(ScrollView)findViewById(R.id.profileImagesLy);
		hasFavor=(TextView)findViewById(R.id.hasfavor);
		isTryRead=(TextView)findViewById(R.id.istryread);
		isOwner=(TextView)findViewById(R.id.isowner);
		isComment=(TextView)findViewById(R.id.isComment);
		bodyText =(TextView)findViewById(R.id.bodyText);
		horizontalScrollView=(HorizontalScrollView)findViewById(R.id.horizontalScrollView);
		underLine=findViewById(R.id.underLine);
		pinglunList=(ListView)findViewById(R.id.pinglunList);
		// RefreshableView gets the list's touch events this way, so it can detect the pull-down
		// gesture while the list handles scrolling.
		pinglunList.setOnTouchListener(pinglunLy);
		// This activity receives the list's scroll callbacks, which drive next-page loading in
		// onScrollStateChanged.
		pinglunList.setOnScrollListener(this);
		
		BookShopUtil.setImageLayoutParams(bookImg, 4, 10, 7, 0, 0);
		bookShelf.setText(getResources().getString(R.string.shop_return));
		
		search.setOnClickListener(this);
		clickBuy.setOnClickListener(this);
		freeRead.setOnClickListener(this);
		favor.setOnClickListener(this);
		bookShelf.setOnClickListener(this);
		jianjie.setOnClickListener(this);
		pinglun.setOnClickListener(this);
		persional.setOnClickListener(this);
		
		// Pull-to-refresh restarts paging: page 0, loading allowed, replace rather than append,
		// and mark the request as a refresh so its callback ends the refresh animation.
		pinglunLy.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				offset=0;
         		isLoad=true;
         		isClearList=true;
         		isRefreshing=true;
				getBookCommentList("0", eisbn);
			}
		});
	}
	
	public void onClick(View v){
		int viewId=v.getId();
		switch(viewId){
			case R.id.favor: {
				// Without a user name, only a dialog is shown and nothing is sent.
				if(BookShopUtil.isEmpty(BookShopUtil.getUserName()) && !this.isFinishing()){
					BookShopUtil.messageDialog(this,"请先登录，再进行该操作" , false);
					break;
				}
				// Reads the flag stored by getBookBasicInfo; only "0" sends a request, so "1" or
				// an empty value from before the info arrives makes the tap do nothing.
				String favorFlg=hasFavor.getText() .toString();
				if("0".equals(favorFlg)){
					startProgressDialog("处理中...");
					AddGoodsFavorParams addFavorParams=new AddGoodsFavorParams();
					addFavorParams.setEisbn(eisbn);
					addFavorParams.setGoodId(goodId);
					addFavorParams.setUserName(BookShopUtil.getUserName());
					addFavorParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
		        	NameValuePair pa=new BasicNameValuePair("json",JSON.toJSONString(addFavorParams));
		        	String url="http://shop.example/books/mobile.zaction?command=addGoodsFavor";
		        	Log.d("add_favor_param",JSON.toJSONString(addFavorParams));
		        	Log.d("add_favor_URL",url);
		        	BookShopUtil.sendToServer(url,pa, new RequestCallBack<String>() {
		        		@Override
		        		public void onFailure(HttpException error, String msg) {
		        			stopProgressDialog() ;
		        			if(!isFinishing())
		        				BookShopUtil.messageDialog(BookShopDetailActivity.this,"网络连接异常，请确认" , false);
		        			Log.d("error", msg);
		        		}
		        		@Override
		        		public void onSuccess(ResponseInfo<String> responseInfo) {
		        			Log.d("add_favor_result",responseInfo.result);
		        			BookShopBaseResult baseResult = BookShopUtil.parseResult(responseInfo.result, BookShopBaseResult.class);
		        			// An unparsable response goes through onFailure with the raw text as
		        			// msg, so the progress dialog still closes and the network error
		        			// dialog is shown.
		        			if(baseResult==null){
		        				onFailure(null, responseInfo.result);
		        				return;
		        			}
		        			stopProgressDialog() ;
		        			if(!isFinishing()){
		        				// Result "1" means success: the local flag becomes "1" and the
		        				// button is disabled, so a second tap sends nothing even before
		        				// the info is reloaded; both branches show the server's
		        				// getImagesInfo text.
		        				if("1".equals(baseResult.getResult())){
		        					BookShopUtil.messageDialog(BookShopDetailActivity.this,baseResult.getImagesInfo() , false);
		        					hasFavor.setText("1");
		        					favor.setClickable(false);
		        					favor.setBackgroundResource(R.drawable.botton_gray);
		        					favor.setText(getResources().getString(R.string.shop_al_shoucang));
		        				}else{
		        					BookShopUtil.messageDialog(BookShopDetailActivity.this,baseResult.getImagesInfo() , false);
		        				}
		        			}
		        		}
		        	});
				}
				break;
			}
			case R.id.freeRead: {
				if(BookShopUtil.isEmpty(BookShopUtil.getUserName())){
					BookShopUtil.messageDialog(this,"请先登录，再进行该操作" , false);
					break;
				}
				String isTryReadFlg=isTryRead.getText() .toString();
				// A trial request is sent only when the stored flag is "Y"; getBookBasicInfo also
				// disables the button unless the user does not own the book and a trial is
				// allowed.
				if("Y".equals(isTryReadFlg)){
					startProgressDialog("处理中...");
					AddTryReadParams addTryReadParams=new AddTryReadParams();
					addTryReadParams.setEisbn(eisbn);
					addTryReadParams.setGoodId(goodId);
					addTryReadParams.setUserName(BookShopUtil.getUserName());
					addTryReadParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
		        	NameValuePair pa=new BasicNameValuePair("json",JSON.toJSONString(addTryReadParams));
		        	String url="http://shop.example/books/mobile.zaction?command=addTryRead";
		        	Log.d("add_tryread_param",JSON.toJSONString(addTryReadParams));
		        	Log.d("add_tryread_URL",url);
		        	BookShopUtil.sendToServer(url,pa, new RequestCallBack<String>() {
		        		@Override
		        		public void onFailure(HttpException error, String msg) {
		        			stopProgressDialog() ;
		        			BookShopUtil.messageDialog(BookShopDetailActivity.this,"网络连接异常，请确认" , false);
		        			Log.d("error", msg);
		        		}
		        		@Override
		        		public void onSuccess(ResponseInfo<String> responseInfo) {
		        			Log.d("add_tryread_result",responseInfo.result);
		        			BookShopBaseResult baseResult = BookShopUtil.parseResult(responseInfo.result, BookShopBaseResult.class);
		        			if(baseResult==null){
		        				onFailure(null, responseInfo.result);
		        				return;
		        			}
		        			stopProgressDialog() ;
		        			if(!isFinishing()){
		        				// On success only the button is disabled; the isTryRead text stays
		        				// "Y" until the next basic-info reload replaces it.
		        				if("1".equals(baseResult.getResult())){
		        					BookShopUtil.messageDialog(BookShopDetailActivity.this,baseResult.getMessage() , false);
		        					freeRead.setClickable(false);
		        					freeRead.setBackgroundResource(R.drawable.botton_gray);
		         				}else{
		         					BookShopUtil.messageDialog(BookShopDetailActivity.this,baseResult.getMessage() , false);
		        				}
		        			}
		        		}
		        	});
				}
				break;
			}
			case R.id.jianjie:
				// Acts only when the intro panel is hidden, so tapping the active tab again keeps
				// the loaded content.
				if(jianjieLy.getVisibility()!=View.VISIBLE){
					jianjie.setTextAppearance(this, R.style.shopChoiseLfStyle);
					jianjie.setBackgroundResource(R.drawable.intro_choise_left);
					pinglun.setTextAppearance(this, R.style.shopNotChoiseRtStyle);
					pinglun.setBackgroundResource(R.drawable.intro_not_choise_right);
					jianjieLy.setVisibility(View.VISIBLE);
					pinglunLy.setVisibility(View.GONE);
				}
				break;
			case R.id.pinglun:
				// Each time the comments tab becomes visible, the comments are reloaded from page
				// 0 into a fresh list and a fresh adapter.
				if(pinglunLy.getVisibility()!=View.VISIBLE){
					jianjie.setTextAppearance(this, R.style.shopNotChoiseLfStyle);
					jianjie.setBackgroundResource(R.drawable.intro_not_choise_left);
					pinglun.setTextAppearance(this, R.style.shopChoiseRtStyle);
					pinglun.setBackgroundResource(R.drawable.intro_choise_right);
					String isCommentStr=isComment.getText().toString();
					commentsInfoList=new ArrayList<CommentsInfo>();//清空数据
					offset=0;
					isLoad=true;
					// The comment-box header is added once when isComment is "Y" and removed when
					// it is "N"; any other value leaves the header as it is.
					if("Y".equals(isCommentStr) && commentLayout==null){
						commentLayout=(RelativeLayout)mInflater.inflate(R.layout.shop_send_comment, null);
						pinglunContent=(EditText)commentLayout.findViewById(R.id.pinglunContent);
						sendPinglun=(Button)commentLayout.findViewById(R.id.sendPinglun);
						sendPinglun.setOnClickListener(this);
						// The header counts as a list position, so view.getCount() in
						// onScrollStateChanged includes it.
						pinglunList.addHeaderView(commentLayout);
					}else if("N".equals(isCommentStr) && commentLayout!=null){
						pinglunList.removeHeaderView(commentLayout);
						commentLayout=null;
					}
					// addHeaderView runs before setAdapter, which older Android versions require
					// for a header to appear.
					bookCommentListAdapter=new BookCommentListAdapter(commentsInfoList,this);
					pinglunList.setAdapter(bookCommentListAdapter);
					getBookCommentList("0", eisbn);
					jianjieLy.setVisibility(View.GONE);
					pinglunLy.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.sendPinglun: {
				if(BookShopUtil.isEmpty(BookShopUtil.getUserName())){
					BookShopUtil.messageDialog(this,"请先登录，再进行该操作" , false);
					break;
				}
				// pinglunContent exists only while the header is inflated, which is the only time
				// the send button can be tapped.
				String content=pinglunContent.getText().toString();
				if(BookShopUtil.isEmpty(content)){
					BookShopUtil.messageDialog(BookShopDetailActivity.this,"请输入评论内容" ,false);
					break;
				}
				AddGoodsCommentParams addGoodsCommentParams =new AddGoodsCommentParams();
				addGoodsCommentParams.setUserName(BookShopUtil.getUserName());
				addGoodsCommentParams.setGoodId(goodId);
				addGoodsCommentParams.setEisbn(eisbn);
				addGoodsCommentParams.setContent(content);
				// The client's current time, in format's pattern, is sent as the comment time.
				addGoodsCommentParams.setAddTime(format.format(new Date()));
				addGoodsCommentParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
	        	NameValuePair pa=new BasicNameValuePair("json",JSON.toJSONString(addGoodsCommentParams));
	        	String url="http://shop.example/books/mobile.zaction?command=addGoodsComment";
	        	Log.d("add_goodsComment_param",JSON.toJSONString(addGoodsCommentParams));
	        	Log.d("add_goodsComment_URL",url);
	        	// This request shows no progress dialog, so the two failure paths only show a
	        	// message.
	        	BookShopUtil.sendToServer(url,pa, new RequestCallBack<String>() {
	        		@Override
	        		public void onFailure(HttpException error, String msg) {
	        			if(!isFinishing()){
	        				BookShopUtil.messageDialog(BookShopDetailActivity.this,"网络连接异常，请确认" , false);
	        			}
	        			Log.d("error", msg);
	        		}
	        		@Override
	        		public void onSuccess(ResponseInfo<String> responseInfo) {
	        			Log.d("add_goodsCommen_result",responseInfo.result);
	        			BookShopBaseResult baseResult = BookShopUtil.parseResult(responseInfo.result, BookShopBaseResult.class);
	        			if(baseResult==null){
	        				onFailure(null, responseInfo.result);
	        				return;
	        			}
	        			if(!isFinishing()){
	        				if("1".equals(baseResult.getResult())){
	        					// After a successful post, the input header is removed, so no
	        					// second comment can be sent until the tab is reopened with
	        					// isComment still "Y".
	        					if(commentLayout!=null){
      								pinglunList.removeHeaderView(commentLayout);
      								commentLayout=null;
      							}
     							BookShopUtil.messageDialog(BookShopDetailActivity.this,baseResult.getMessage() , false);
	        				}else{
	        					BookShopUtil.messageDialog(BookShopDetailActivity.this,baseResult.getMessage() , false);
	        				}
	        			}
	        		}
	        	});
				break;
			}
			case R.id.bookShelf:
				this.finish();
				break;
			case R.id.clickBuy:
				if(BookShopUtil.isEmpty(BookShopUtil.getUserName())  && !this.isFinishing()){
					BookShopUtil.messageDialog(this,"请先登录，再进行该操作" , false);
					break;
				} 
				// BookShopUtil.getOrderInfo reports its outcome as a Message to mHandler, which is
				// where this progress dialog is closed.
				startProgressDialog("创建订单中...");
				BookShopUtil.getOrderInfo(goodId,eisbn,this,mHandler);
				break;
			case R.id.search:
				Intent searchIntent=new Intent(this,BookShopSearchActivity.class);
				startActivity(searchIntent);
				break;
			case R.id.persional:
				// A new PersionalMenu is built only when none exists or the current one is not
				// showing, so taps while it is shown do not stack another.
				if(persionalMenu==null || !persionalMenu.isShowing())
					persionalMenu=new PersionalMenu(this, persional);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 获取图书基本信息
	 */
	private void getBookBasicInfo() {
		BookBasicInfoParams bookBasicInfo=new BookBasicInfoParams();
		bookBasicInfo.setEisbn(eisbn);
		// The site id comes from BasicConfig, and the user name is sent even when empty.
		bookBasicInfo.setSiteId(BasicConfig.SITE_ID);
		bookBasicInfo.setUserName(BookShopUtil.getUserName());
		bookBasicInfo.setDeviceInfo(BookShopUtil.getDeviceInfo());
    	NameValuePair pa=new BasicNameValuePair("json",JSON.toJSONString(bookBasicInfo));
    	String url="http://shop.example/books/mobile.zaction?command=bookBasicInfo";
       	Log.d("detail_params",JSON.toJSONString(bookBasicInfo));
       	Log.d("detail_URL",url);
    	BookShopUtil.sendToServer(url,pa, new RequestCallBack<String>() {
    		//请求异常后的回调方法
    		@Override
    		public void onFailure(HttpException error, String msg) {
    			stopProgressDialog() ;
    			if(!isFinishing()){
    				BookShopUtil.messageDialog(BookShopDetailActivity.this,"网络连接异常，请确认" , true);
    			}
    			Log.d("error", msg);
    		}
    		//请求成功后的回调方法
    		@Override
    		public void onSuccess(ResponseInfo<String> responseInfo) {
    			Log.d("BookDetail_result",responseInfo.result);
    			BookBasicInfoResult bookBasicInfoResult = BookShopUtil.parseResult(responseInfo.result, BookBasicInfoResult.class);
     			// Views are updated only for result "1"; otherwise they keep their earlier
     			// content, and the dialog is still closed below.
     			if(bookBasicInfoResult!=null && "1".equals(bookBasicInfoResult.getResult())){
     				BookShopUtil.showAsUrlToImageView(bookBasicInfoResult.getCoverPage(), bookImg) ;
     				bookName.setText(bookBasicInfoResult.getTitle());
     				bookAuthor.setText(bookBasicInfoResult.getAuthor());
     				if(BookShopUtil.isNotEmpty(bookBasicInfoResult.getBookSize()))
     					bookFileSize.setText(bookBasicInfoResult.getBookSize()+"M");
     				String priceStr=BookShopUtil.formatMoney(bookBasicInfoResult.getPrice());
     				String discountPriceStr=BookShopUtil.formatMoney(bookBasicInfoResult.getDiscountPrice());
     				// The formatted strings are compared: equal prices hide the original price,
     				// and different ones show it struck through beside the discounted price.
     				if(priceStr.equals(discountPriceStr)){
     					price.setVisibility(View.GONE);
     				}else{
     					price.setText(priceStr);
     					price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
     					price.setVisibility(View.VISIBLE);
     				}
     			 	discountPrice.setText(discountPriceStr);
     				// These copies are what the favor, trial and comment handlers read later.
     				hasFavor.setText(bookBasicInfoResult.getHasFavor()); 
     				isTryRead.setText(bookBasicInfoResult.getIsTryread());
     				isOwner.setText(bookBasicInfoResult.getIsOwner());
     				isComment.setText(bookBasicInfoResult.getIsComment());
     				
     				//收藏
     				if("1".equals(bookBasicInfoResult.getHasFavor())){
     					favor.setClickable(false);
 						favor.setBackgroundResource(R.drawable.botton_gray);
 						favor.setText(getResources().getString(R.string.shop_al_shoucang));
 					}else{
 						favor.setClickable(true);
 						favor.setBackgroundResource(R.drawable.blue_btn_selector);
 						favor.setText(getResources().getString(R.string.shop_shoucang));
 					}
     				//试读
     				if("N".equals(bookBasicInfoResult.getIsOwner()) && "Y".equals(bookBasicInfoResult.getIsTryread())){
     					freeRead.setClickable(true);
 						freeRead.setBackgroundResource(R.drawable.blue_btn_selector);
 					}else{
 						freeRead.setClickable(false);
 						freeRead.setBackgroundResource(R.drawable.botton_gray);
 					}
     				 //是否购买过
     				if(!"N".equals(bookBasicInfoResult.getIsOwner())){
     					clickBuy.setClickable(false);
     					clickBuy.setBackgroundResource(R.drawable.botton_gray);
     					clickBuy.setText(getResources().getString(R.string.shop_is_owner));
     				}
     				/*
     				 * 是否是赠品
     				 */
     				if("1".equals(bookBasicInfoResult.getIsGift())){
     					giftLb.setVisibility(View.VISIBLE);
         				gift.setVisibility(View.VISIBLE);
         				gift.setText(bookBasicInfoResult.getGiftInfo());
     				}else{
     					giftLb.setVisibility(View.GONE);
         				gift.setVisibility(View.GONE);
     				}
     				
     				/**
     				 * 动态图书内容简介图片
     				 */
     				List<ProfileImages> profileImagesList=bookBasicInfoResult.getProfileImages();
     				if(profileImagesList!=null&&profileImagesList.size()!=0){
     					horizontalScrollView.setVisibility(View.VISIBLE);
     					underLine.setVisibility(View.VISIBLE);
     					// The strip is emptied first because this runs on every onResume, so the
     					// images would otherwise repeat.
     					profileImagesLy.removeAllViews();
     					for(ProfileImages profileImage:profileImagesList){
     						profileImagesLy.addView(addImg(profileImage.getPath()));
     						profileImagesLy.invalidate();
     					}
         			}else{
         				horizontalScrollView.setVisibility(View.GONE);
         				underLine.setVisibility(View.GONE);
         			};
         			
         			/*
         			 * 简介内容
         			 */
         			 bodyText.setText(bookBasicInfoResult.getBodyText());
     			}
     			// Runs for every parsed or unparsed response, so the loading dialog never outlives
     			// the request.
     			stopProgressDialog() ;
    		}
    	});
	}
	
	/*
	 * 动态添加图书简介信息   
	 */
	private View addImg(String imgUrl){
		// Inflates one image item, sizes it with the two dimension resources truncated to int
		// pixels, and starts loading the URL; the caller attaches the returned view.
		View view=mInflater.inflate(R.layout.shop_book_detailed_img_item, null);
		ImageView image=(ImageView)view.findViewById(R.id.bookImg);
		float margin=getResources().getDimension(R.dimen.shop_index_ly_margin);
		float profileImgMargin=getResources().getDimension(R.dimen.shop_profile_images_margin);
		BookShopUtil.setImageLayoutParams(image, 3, 4, 5, (int)margin, (int)profileImgMargin);
		BookShopUtil.showAsUrlToImageView(imgUrl, image) ;
		return view;
 	}
	
	/**
	 * 获取图书评论列表
	 * @param pageIndex
	 * @param eisbn
	 */
	private void getBookCommentList(String pageIndex,String eisbn){
		// Requests one page of five comments for all users (onlyMine "N"); pageIndex is offset as
		// a string.
		BookCommentListParams bookCommentListParams=new BookCommentListParams();
		bookCommentListParams.setPageIndex(pageIndex);
		bookCommentListParams.setPageSize("5");
		bookCommentListParams.setEsibn(eisbn);
		bookCommentListParams.setOnlyMine("N");
		bookCommentListParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
    	NameValuePair pa=new BasicNameValuePair("json",JSON.toJSONString(bookCommentListParams));
    	String url="http://shop.example/books/mobile.zaction?command=bookCommentList";
       	Log.d("bookComment_params",JSON.toJSONString(bookCommentListParams));
       	Log.d("bookComment_URL",url);
    	BookShopUtil.sendToServer(url,pa, new RequestCallBack<String>() {
    		//请求异常后的回调方法
    		@Override
    		public void onFailure(HttpException error, String msg) {
    			if(!isFinishing()){
    				BookShopUtil.messageDialog(BookShopDetailActivity.this,"网络连接异常，请确认" , false);
    			}
    			// The adapter must already exist; it is created when the comments tab opens,
    			// before any page is requested.
    			bookCommentListAdapter.notifyDataSetChanged();
    			if(isRefreshing){
    				pinglunLy.finishRefreshing();
    				isRefreshing=false;
    			}
    			// The failed page is given back, so the next scroll asks for it again; for
    			// example, if page 2 fails, offset drops to 1 and the next load raises it back to
    			// 2.
    			if(offset!=0){
    				offset--;// 没取到的这一页下次再取
    			}
    			isLoad=true;
    			Log.d("error", msg);
    		}
    		//请求成功后的回调方法
    		@Override
    		public void onSuccess(ResponseInfo<String> responseInfo) {
    			Log.d("bookComment_result",responseInfo.result);
    			BookCommentListResult bookCommentListResult = BookShopUtil.parseResult(responseInfo.result, BookCommentListResult.class);
     			if(bookCommentListResult!=null && "1".equals(bookCommentListResult.getResult())){
     				// For the first page or a refresh, the old comments are dropped only now that
     				// new data has arrived, so a failed refresh keeps the current list.
     				if(isClearList){
     					commentsInfoList.clear();
     					bookCommentListAdapter.notifyDataSetChanged();
     				}
     				// An empty page means the end: offset steps back and paging stops until a
     				// refresh or a reopened tab sets isLoad again.
     				if(bookCommentListResult.getCommentsInfo()==null || bookCommentListResult.getCommentsInfo().size()==0){
	   					if(offset!=0) offset--;
	   					isLoad=false;
         			}else{
         				// Non-empty pages are appended and paging is allowed again.
         				commentsInfoList.addAll(bookCommentListResult.getCommentsInfo());
     					bookCommentListAdapter.notifyDataSetChanged();
     					isLoad=true;
         			}
     			}else{
     				// A failed or unparsable result also stops paging, unlike a network failure,
     				// which allows a retry.
     				if(offset!=0) offset--;
       				isLoad=false;
     			}
     			if(isRefreshing){
     				pinglunLy.finishRefreshing();
     				isRefreshing=false;
     			}
    		}
    	});
	}
	
	/* 滚动监听 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		 // With firstVisibleItem 3 and 4 visible rows, visibleLastIndex becomes 6.
		 this.visibleItemCount = visibleItemCount;  
	     visibleLastIndex = visibleItemCount+firstVisibleItem-1; 
   	}
	//页面滑动停止时监听
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
 		// With the header and 5 comments, getCount() is 6, so the last index is 5.
 		int itemsLastIndex = view.getCount() - 1;// 含评论框表头
 		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            // The next page loads only when scrolling stops with the last row visible and no
            // request pending; for example, offset 0 becomes 1 and page "1" is requested.
            if (visibleLastIndex == itemsLastIndex && isLoad){  
             	offset++;
             	isLoad=false;// 这一页回来之前不再加载下一页
             	// Next pages are appended, and as non-refresh requests they leave the refresh
             	// animation alone.
             	isClearList=false;
             	isRefreshing=false;
 				getBookCommentList(String.valueOf(offset), eisbn);
              }  
 		}
	}
	
	/**
	 * 展示进度
	 */
	private void startProgressDialog(String message) {
		// An open dialog is reused, so its message is the one from when it was created; a later
		// call with a different message does not change it.
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}
	/**
	 * 停止进度
	 */
	private void stopProgressDialog() {
 		if (progressDialog != null){
			progressDialog.dismiss();
			// Setting the field to null makes the next startProgressDialog build a new dialog with
			// the new message.
			progressDialog = null;
		}
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, for example after returning from search or payment, so the flags
		// and buttons reflect the server's current state.
		startProgressDialog("正在加载中...");
		getBookBasicInfo();
		super.onResume();
	}
	
	/**
	 * Receives the payment outcome from BookShopUtil.getOrderInfo on the main thread; for the
	 * three result codes, msg.obj is cast to String and shown.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case BookShopConstants.RQF_PAY_SUCCESS:
					// After payment, trial and buy are disabled, and "is_book_new_buy" is stored
					// as true in the app's preferences.
					freeRead.setClickable(false);
					freeRead.setBackgroundResource(R.drawable.botton_gray);
					clickBuy.setClickable(false);
					clickBuy.setBackgroundResource(R.drawable.botton_gray);
					clickBuy.setText(getResources().getString(R.string.shop_is_owner));
					PreferenceUtil.getInstance(BaseApplication.getInstance()).putBoolean("is_book_new_buy", true);
					stopProgressDialog() ;
 					BookShopUtil.messageDialog(BookShopDetailActivity.this,(String)msg.obj , false);
					break;
				case BookShopConstants.RQF_PAY_FAILURE:
					stopProgressDialog() ;
					BookShopUtil.messageDialog(BookShopDetailActivity.this,(String)msg.obj , false);
					break;
				case BookShopConstants.RQF_PAY_ERR:
					stopProgressDialog() ;
					BookShopUtil.messageDialog(BookShopDetailActivity.this,(String)msg.obj , false);
					break;
				default:
					// Any other code only closes the progress dialog.
					stopProgressDialog() ;
			}
		}
	};
	
 }
