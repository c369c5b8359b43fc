/*
 * Runs a two-step exchange-card redemption in a centred popup that shows itself on construction.
 * The first button sends the entered card number with device info to the queryCardsInfo command.
 * If the card is reported unredeemed, it fills in the book's title, author and cover and swaps the
 * entry layout for a confirmation layout. The confirm button sends the user name, the stored
 * cardNo and device info to exchangeCardsGoods, then dismisses the popup and shows a success or
 * failure dialog. Both requests wrap the serialised params in a single json form value through
 * BookShopUtil.sendToServer, and results arrive in asynchronous callbacks.
 */
package com.taldabex.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taldabex.bean.BookShopBaseResult;
import com.taldabex.bean.ExchangeCardsGoodsParams;
import com.taldabex.bean.QueryCardsInfoParams;
import com.taldabex.bean.QueryCardsInfoResult;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopChangeCardPop extends PopupWindow implements View.OnClickListener {

	private Context context;
	private EditText changeCardNo;
	private Button btnChange;
	private RelativeLayout sureChangeLy;
	private RelativeLayout changeCardLy;
	private ImageView bookImg;
	private TextView bookName;
	private TextView bookAuthor;
	private Button btnSureChange;
	
	/**
	 * Set on each query click and reused by the confirm step, so confirmation sends the number
	 * read at the latest query click even if the text field has changed since.
	 */
	private String cardNo;
	
	public ShopChangeCardPop(Context context, View parent){
		super(context);
		this.context= context;
		
		View view = View.inflate(this.context, R.layout.shop_change_card, null);

		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击
		this.setFocusable(true);
	
		// 设置点击窗体外边窗体消失
		this.setOutsideTouchable(true);
		
		// 设置弹出窗体显示的视图
		this.setContentView(view);
		
		// 设置窗体的位置
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// ADJUST_PAN pans the window when the soft keyboard opens, so the card-number field is not
		// covered.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
		// 刷新状态窗体
		this.update();
	
		changeCardNo = (EditText)view.findViewById(R.id.changeCardNo);
		btnChange = (Button)view.findViewById(R.id.btn_change);
		btnChange.setOnClickListener(this);
		
		changeCardLy = (RelativeLayout)view.findViewById(R.id.changeCardLy);
		sureChangeLy = (RelativeLayout)view.findViewById(R.id.sureChangeLy);
		
		bookName = (TextView)view.findViewById(R.id.bookName);
		bookAuthor = (TextView)view.findViewById(R.id.bookAuthor);
		
		bookImg = (ImageView)view.findViewById(R.id.bookImg);
		
		btnSureChange = (Button)view.findViewById(R.id.btn_sure_change);
		btnSureChange.setOnClickListener(this);
			
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_change:
				
				cardNo = changeCardNo.getText().toString();
				// Checks run in order: empty card number first, then login; a request is made only
				// when both pass.
				if (BookShopUtil.isEmpty(cardNo)) {
					BookShopUtil.messageDialog(context, "请输入兑换卡号", false);
					
				} else if(BookShopUtil.isEmpty(BookShopUtil.getUserName())) {
					BookShopUtil.messageDialog(context, "请先登录，再进行该操作", false);
					
				} else {
					QueryCardsInfoParams queryCardParams = new QueryCardsInfoParams();
					queryCardParams.setCardNo(cardNo);
					queryCardParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
					// The whole params object becomes one form value named json.
					NameValuePair pa = new BasicNameValuePair("json",
							JSON.toJSONString(queryCardParams));
					String url = "http://bookstore.example/books/mobile.zaction?command=queryCardsInfo";
					BookShopUtil.sendToServer(url, pa, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// Failures are only logged; the user sees no dialog, and the popup
							// stays on the entry layout.
							Log.d("error", msg);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							Log.d("queryCard_result", responseInfo.result);
							
							// The body is parsed to a JSONObject and then mapped to
							// QueryCardsInfoResult; a null result falls through to the
							// invalid-card message.
							QueryCardsInfoResult queryCardResult = 
									JSON.toJavaObject(JSON.parseObject(responseInfo.result), 
											QueryCardsInfoResult.class);
							// The card state string picks the branch: unredeemed shows the book,
							// redeemed or expired give their own messages, and any other value,
							// including null, is treated as invalid.
							if (null != queryCardResult && "未兑换".equals(queryCardResult.getIsChage())) {
								
								bookName.setText(queryCardResult.getTitle());
								bookAuthor.setText(queryCardResult.getAuthor());
								
								// Sizes the cover view before loading the image from the returned
								// cover address.
								BookShopUtil.setImageLayoutParams(bookImg, 
										5, 4,
										3, 0, 0);
								BookShopUtil.showAsUrlToImageView(queryCardResult.getCoverPage(), bookImg);
								
								// Swapping the two layouts moves the popup from card entry to
								// confirmation.
								sureChangeLy.setVisibility(View.VISIBLE);
								changeCardLy.setVisibility(View.GONE);
								
							} else if (null != queryCardResult && "已兑换".equals(queryCardResult.getIsChage())) {
								
								BookShopUtil.messageDialog(context, "该兑换卡已经兑换了，请重新输入未兑换卡号", false);
								
								
							} else if (null != queryCardResult && "已过期".equals(queryCardResult.getIsChage())) {
								
								BookShopUtil.messageDialog(context, "该兑换卡已经过期了，请重新输入未兑换卡号", false);
								
							} else {
								
								BookShopUtil.messageDialog(context, "该兑换卡无效了，请重新输入有效的兑换卡号", false);
								
							}
							
						}
					});
				}
				break;
				
			case R.id.btn_sure_change:
				
				// Unlike the query step, no empty checks run here: the user name is read fresh and
				// cardNo is the value kept from the query click.
				ExchangeCardsGoodsParams exchangeCardParams = new ExchangeCardsGoodsParams();
				exchangeCardParams.setUserName(BookShopUtil.getUserName());
				exchangeCardParams.setCardNo(cardNo);
				exchangeCardParams.setDeviceInfo(BookShopUtil.getDeviceInfo());
				NameValuePair pa = new BasicNameValuePair("json",
						JSON.toJSONString(exchangeCardParams));
				String url = "http://bookstore.example/books/mobile.zaction?command=exchangeCardsGoods";
				BookShopUtil.sendToServer(url, pa, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// As with the query, a failed request is only logged and the popup stays
						// open.
						Log.d("error", msg);
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						Log.d("queryCard_result", responseInfo.result);
						
						BookShopBaseResult result = 
								JSON.toJavaObject(JSON.parseObject(responseInfo.result), 
										BookShopBaseResult.class);
						// Only a result of exactly "1" counts as success; any other value,
						// including null, shows the failure message.
						if ("1".equals(result.getResult())) {
							// Both branches dismiss before the dialog, so any response that
							// reaches onSuccess closes the popup whatever the outcome.
							ShopChangeCardPop.this.dismiss();
							BookShopUtil.messageDialog(context, "兑换成功", false);
						} else {
							ShopChangeCardPop.this.dismiss();
							BookShopUtil.messageDialog(context, "兑换失败", false);
						}
						
					}
				});
				
				
				break;
			
		}
	}

}
