/*
 * Lists the signed-in user's book orders and lets the user delete an order or pay again for one.
 * All three requests follow one pattern: a JSON parameter object is encrypted, URL-encoded into
 * the "json" query value and queued through HttpUtil with a task id. Every reply comes back to
 * onResult, which branches on that id. A successful list load fills mData and hands it to the
 * adapter, whose delete callback leads to deleteOrder through a confirm dialog and whose buy
 * callback leads to continueTobuy. A pay reply opens the Alipay UI, whose outcome returns through
 * mHandler.
 */
package com.elnelio.bookcity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.adapter.MyOrderFirstAdapter;
import com.taldabex.bean.MyOrderGoodItems;
import com.taldabex.bean.MyOrderItems;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.PayUtils;
import com.elnelio.AlertDialog;
import com.elnelio.BaseActivity;
import com.elnelio.BaseApplication;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.Logg;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements TaskEntity.OnResultListener {
	/**
	 * These task ids tag each queued request so that onResult and onError can tell which reply
	 * they hold, so they must stay distinct.
	 */
	private static final int GET_ORDER_LIST = 1;
	private static final int DELETE_ORDER_ITEM = 2;
	private static final int GET_ORDER_PAY = 3;
	private TextView tvTitle;
	private RelativeLayout goBack;
	private TextView emptyList;
	private ListView myOrderList;
	private Context mContext;
	
	/**
	 * The page fields are never reassigned, so the list always asks for page "0" with up to "10"
	 * orders.
	 */
	private String PageIndex="0";
	private String PageSize="10";
	private List<MyOrderItems> mData = new ArrayList<MyOrderItems>();
	private MyOrderFirstAdapter myOrderAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		mContext = MyOrderActivity.this;
	}

	@Override
	protected void findView() {
		tvTitle = (TextView) findViewById(R.id.title_text);
		goBack = (RelativeLayout) findViewById(R.id.rl_goback);

		tvTitle.setText(R.string.my_orders);
		emptyList = (TextView) findViewById(R.id.empty_page);
		myOrderList = (ListView) findViewById(R.id.list_my_order);
		
		myOrderAdapter = new MyOrderFirstAdapter(this);
		myOrderList.setAdapter(myOrderAdapter);
		
	}

	@Override
	protected void setListener() {
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void initData() {
		getOrdersInfo();
		// This one dialog serves both the delete confirmation and the pay-success prompt, and each
		// of those calls builder() before filling it in.
		messagedialog=new AlertDialog(this);
	}
	
	/**
	 * Shows the loading dialog and queues the user-order request. The dialog is dismissed in
	 * onResult when a list reply with a body arrives, or in onError.
	 */
	private void getOrdersInfo() {
		showProgressDialog(getResources().getString(R.string.loading));
		String url = "http://shop.example/books/textbooks_mobile.zaction?command=userOrder";
		JSONObject orderObj = new JSONObject();
		try {
			orderObj.put("PageIndex", PageIndex);
			orderObj.put("PageSize", PageSize);
			orderObj.put("UserName", BookShelfFragment.userBean.name);
			orderObj.put("deviceinfo", Utils.getDeviceInfo());
			Logg.d("MY_BRANCH_NOTE", "params: json: " + orderObj.toString());
			// parameters are sent AES-encrypted in the "json" query value
			url += "&json=" + URLEncoder.encode(AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(orderObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If building or encrypting the parameters throws, the exception is only printed and the
		// request is still queued without a json value.
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_ORDER_LIST, null,
				MyOrderActivity.this);
	}

	@Override
	public void onResult(Object result) {
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			// Only a list reply with a non-null body dismisses the loading dialog and clears
			// mData.
			if (entity.taskId == GET_ORDER_LIST && null != entity.outObject) {
				dismissProgressDialog();
				mData.clear();
				try {
					JSONObject orderListJs = new JSONObject((String) (entity.outObject));
					// Any "result" other than 1 shows the server's "message" and leaves the list
					// views as they were.
					if(orderListJs.getInt("result")!=1){
						Toast.makeText(BaseApplication.getInstance(),orderListJs.getString("message"),Toast.LENGTH_SHORT).show();
						
					}else{
						if(orderListJs.has("data")){
							JSONArray orders = new JSONArray(orderListJs.getString("data"));
							// Orders and their goods copy only the keys that are present, so a
							// missing key leaves that bean field at its default. Note that
							// "goodspricecount" goes to price and "goodsamount" goes to
							// historyPrice.
							for(int i=0;i<orders.length();i++){
								MyOrderItems order = new MyOrderItems();
								JSONObject jsOrder = orders.getJSONObject(i);
								if(jsOrder.has("orderno")){
									order.orderNo=jsOrder.getString("orderno");
								}
								if(jsOrder.has("paymentstatusname")){
									order.paymentStatus=jsOrder.getString("paymentstatusname");
								}
								if(jsOrder.has("addtime")){
									order.addTime=jsOrder.getString("addtime");
								}
								if(jsOrder.has("orderid")){
									order.orderId=jsOrder.getString("orderid");
								}
								if(jsOrder.has("orderamount")){
									order.Orderamount=jsOrder.getString("orderamount");
								}
								if(jsOrder.has("orderitem")){
									JSONArray goodItems=new JSONArray(jsOrder.getString("orderitem"));
									for (int j = 0; j < goodItems.length(); j++) {
										MyOrderGoodItems goods=new MyOrderGoodItems();
										JSONObject goodsJs=goodItems.getJSONObject(j);
										if(goodsJs.has("goodsname")){
											goods.goodsName=goodsJs.getString("goodsname");
										}
										if(goodsJs.has("serialnum")){
											goods.serialnum=goodsJs.getString("serialnum");
										}
										if(goodsJs.has("goodspricecount")){
											goods.price=goodsJs.getString("goodspricecount");
										}
										if(goodsJs.has("goodsamount")){
											goods.historyPrice=goodsJs.getString("goodsamount");
										}
										if(goodsJs.has("id")){
											goods.id=goodsJs.getString("id");
										}
										if(goodsJs.has("logofile")){
											goods.logofile=goodsJs.getString("logofile");
										}
										order.goodsList.add(goods);
										}
									}
							mData.add(order);
							}
						}
						// The listeners are set again on every successful load. The delete
						// callback reads the clicked view's tag as the order id, which reaches
						// deleteOrder once the user confirms.
						myOrderAdapter.setOndeleteListener(new OnDeleteListener() {
							
							@Override
							public void onDelete(View view) {
								showMessageDialog(getResources().getString(R.string.delete_order_context),getResources().getString(R.string.certain),getResources().getString(R.string.cancel), (String)view.getTag());
							}
						});
						myOrderAdapter.setOnbuyListener(new OnbuyListener() {
							
							@Override
							public void onbuy(MyOrderItems order) {
							continueTobuy(order);
								
							}
						});
						// With zero orders, only the empty page is shown and the adapter is not
						// handed the cleared list. Otherwise the adapter receives this same mData
						// instance and redraws.
						if(mData.size()==0){
							emptyList.setVisibility(View.VISIBLE);
							myOrderList.setVisibility(View.GONE);
						}else{
							emptyList.setVisibility(View.GONE);
							myOrderList.setVisibility(View.VISIBLE);
							myOrderAdapter.setData(mData);
							myOrderAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					// A parse failure is only printed, and the views and adapter keep what they
					// showed before.
					e.printStackTrace();
				}
			} else if(entity.taskId == DELETE_ORDER_ITEM && null != entity.outObject){
				try {
					JSONObject deleteResult = new JSONObject((String) (entity.outObject));
					// Whatever the result value, the server's "Status" text is shown and the list
					// is fetched again, so the screen follows the server's state after the delete
					// attempt.
					if(deleteResult.getInt("result")!=1){
						Toast.makeText(BaseApplication.getInstance(),deleteResult.getString("Status"),Toast.LENGTH_SHORT).show();
						getOrdersInfo();
					}else{
						Toast.makeText(BaseApplication.getInstance(),deleteResult.getString("Status"),Toast.LENGTH_SHORT).show();
						getOrdersInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(entity.taskId == GET_ORDER_PAY && null != entity.outObject){
				try {
					JSONObject dataObj= new JSONObject((String) (entity.outObject));
					// A "result" of 0 shows "message" and starts no payment; any other value is
					// read as payment data.
					if(dataObj.getInt("result")==0){
						Toast.makeText(BaseApplication.getInstance(),dataObj.getString("message"),Toast.LENGTH_SHORT).show();
					}else{
						// Server fields are renamed for the payment call: "total_fee" becomes
						// "price", "seller_id" becomes "seller_email", and "privatekey" goes into
						// a separate object as "alipay_key". A missing field throws JSONException,
						// and then no payment UI opens.
						JSONObject paymentInfo = new JSONObject();
						paymentInfo.put("partner", dataObj.getString("partner"));
						paymentInfo.put("out_trade_no", dataObj.getString("out_trade_no"));
						paymentInfo.put("subject", dataObj.getString("subject"));// 商品名称
						paymentInfo.put("price", dataObj.getString("total_fee"));// 应付金额
						paymentInfo.put("notify_url", dataObj.getString("notify_url"));
						paymentInfo.put("seller_email", dataObj.getString("seller_id"));// 卖家帐号
						JSONObject payinfo=new JSONObject();
						payinfo.put("alipay_key", dataObj.getString("privatekey"));// 商家秘钥
						// The payment outcome arrives later as a message to mHandler, not through
						// onResult.
						PayUtils.startAliPayUi(paymentInfo, payinfo, this, mHandler);
						
					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Asks the server to reopen payment for an existing order, sending its id, number and amount
	 * with the payment type fixed to "Alipay". The reply is handled as GET_ORDER_PAY.
	 */
	protected void continueTobuy(MyOrderItems order) {
		
		String url = "http://shop.example/books/textbooks_mobile.zaction?command=continuePayOrder";
		JSONObject orderObj = new JSONObject();
		try {
			orderObj.put("UserName", BookShelfFragment.userBean.name);
			orderObj.put("PaymentType", "Alipay");
			orderObj.put("OrderId", order.getOrderId());
			orderObj.put("OrderNo", order.getOrderno());
			orderObj.put("Amount", order.getOrderamount());
			orderObj.put("deviceinfo", Utils.getDeviceInfo());
			Logg.d("MY_BRANCH_NOTE", "params: json: " + orderObj.toString());
			url += "&json=" + URLEncoder.encode(AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(orderObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_ORDER_PAY, null,
				MyOrderActivity.this);
		
	}
	/**
	 * The id is sent as "OrderIDs", and the reply, handled as DELETE_ORDER_ITEM, always triggers a
	 * list reload.
	 */
	private void deleteOrder(String orderId) {
		String url = "http://shop.example/books/textbooks_mobile.zaction?command=delOrder";
		JSONObject orderObj = new JSONObject();
		try {
			orderObj.put("OrderIDs", orderId);
			orderObj.put("UserName", BookShelfFragment.userBean.name);
			orderObj.put("deviceinfo", Utils.getDeviceInfo());
			Logg.d("MY_BRANCH_NOTE", "params: json: " + orderObj.toString());
			url += "&json=" + URLEncoder.encode(AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(orderObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.AddTaskToQueueHead(url.toString(), DELETE_ORDER_ITEM, null,
				MyOrderActivity.this);
		
	}

	@Override
	public void onError(Object result) {
		// The loading dialog is dismissed for any failed task, but only a failed list load shows a
		// message.
		dismissProgressDialog();
		if (((TaskEntity) result).taskId == GET_ORDER_LIST) {
			Toast.makeText(BaseApplication.getInstance(), R.string.load_order_faild, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Implemented in onResult, where the view's tag is cast to String and used as the order id to
	 * delete.
	 */
	public static interface OnDeleteListener{
		public void onDelete(View view);
	}
	public static interface OnbuyListener{
		public void onbuy(MyOrderItems order);
	}

	private AlertDialog messagedialog;
	/**
	 * Receives the payment outcome codes from PayUtils.startAliPayUi. msg.obj is cast to String,
	 * logged, and appended to the failure toasts.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A success opens a dialog instead of refreshing at once; the list reloads only if the
			// user picks the dialog's left button.
			case BookShopConstants.RQF_PAY_SUCCESS: {
				Logg.d("success", TextUtils.isEmpty((String) msg.obj) ? "":(String) msg.obj);
				showPaySuccess();
				break;
			}
			case BookShopConstants.RQF_PAY_FAILURE: {
				Logg.d("failure", TextUtils.isEmpty((String) msg.obj) ? "":(String) msg.obj);
				Toast.makeText(mContext, mContext.getString(R.string.pay_failed)+msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
			case BookShopConstants.RQF_PAY_ERR: {
				Logg.d("error", TextUtils.isEmpty((String) msg.obj) ? "":(String) msg.obj);
				Toast.makeText(mContext, mContext.getString(R.string.pay_failed)+msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
			default:
				break;
			}
		}

	};
	/**
	 * Relies on messagedialog having been created in initData. Cancel only hides the dialog, while
	 * confirm hides it and sends the delete for orderId.
	 */
	public void showMessageDialog(String content,String ture,String cancel, final String orderId) {
		messagedialog.builder();

		messagedialog.setTitle("");
		messagedialog.setMsg(content);
		messagedialog.setNegativeButton(cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messagedialog.hide();

			}
		});
		messagedialog.setPositiveButton(ture, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messagedialog.hide();
				deleteOrder(orderId);

			}
		});
		messagedialog.show();

	}
	public void showPaySuccess() {
		messagedialog.builder();

		messagedialog.setTitle(getResources().getString(R.string.buy_success_title));
		messagedialog.setMsg(getResources().getString(R.string.buy_success_content));
		// The left button reloads the orders so that a just-paid order shows its new payment
		// status; the right button only closes the dialog.
		messagedialog.setNegativeButton(getResources().getString(R.string.buy_success_left), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messagedialog.hide();
				getOrdersInfo();
			}
		});
		messagedialog.setPositiveButton(getResources().getString(R.string.buy_success_right), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messagedialog.hide();
			}
		});
		messagedialog.show();

	}
}
