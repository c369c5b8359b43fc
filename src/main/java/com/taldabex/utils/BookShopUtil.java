/*
 * Client helpers for the book shop gather device and user details, wrap a request bean as one JSON
 * form field, post it with xUtils and hand the reply to a callback. An order goes from
 * getOrderInfo to the server, then either straight to a success message for a free order or on to
 * pay, which runs the Alipay task on a worker thread. Every order outcome reaches the caller only
 * as a Message on the Handler it passed in. Smaller helpers format money, size images, show
 * dialogs and parse replies.
 */
package com.taldabex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alipay.sdk.app.PayTask;
import com.taldabex.bean.DeviceInfo;
import com.taldabex.bean.GoodList;
import com.taldabex.bean.IndexPageImagePlayerParams;
import com.taldabex.bean.IndexRecommendListParams;
import com.taldabex.bean.OrderGenerateParams;
import com.taldabex.bean.OrderGenerateResult;
import com.taldabex.custom.view.GuideGallery;
import com.taldabex.server.callback.BookShopIndexCallBack;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.R;
import com.elnelio.alipay.Result;
import com.elnelio.db.DBAdapter;
import com.elnelio.login.NewLoginActivity;
import com.elnelio.login.UserBean;
import com.elnelio.unity.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wlx.common.util.DeviceUtil;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookShopUtil {
    /**
     * 
     * @description 获取当前设备的信息
     * @return
     */
    public static DeviceInfo[] getDeviceInfo() {
	// Filled from application-wide state, so the values are whatever BaseApplication and
	// DeviceUtil hold at call time. The resolution is width*height, e.g. 720*1280.
	DeviceInfo deviceinfo = new DeviceInfo();
	deviceinfo.setAppVersion(BaseApplication.VERSION_NAME);
	deviceinfo.setMac(Utils.getImei(BaseApplication.getInstance()));
	deviceinfo.setNetType(Utils.getNetType(BaseApplication.getInstance()));
	deviceinfo.setResolution(DeviceUtil.SCREEN_WIDTH + "*"
		+ DeviceUtil.SCREEN_HEIGHT);
	deviceinfo.setSiteId(BasicConfig.SITE_ID);
	deviceinfo.setSysVersion(android.os.Build.VERSION.SDK);
	deviceinfo.setTerminalModel(android.os.Build.PRODUCT);
	deviceinfo.setTerminalType("Android");

	// Returned as a one-element array because the request beans take device info as an array.
	DeviceInfo[] deArr = { deviceinfo };
	return deArr;
    }

    public static String getUserName() {
	UserBean user = DBAdapter.getInstance(BaseApplication.getInstance())
		.getUserInfoData();
	// With no stored user the name is an empty string, and the request beans send that empty name
	// as is.
	return user == null ? "" : user.name;
    }

    public static String getUserId() {
	// Call only while a user is stored; the result of getUserInfoData is read directly.
	return String.valueOf(DBAdapter.getInstance(BaseApplication.getInstance())
		.getUserInfoData().id);
    }

    /**
     * 
     * @description 以服务器地址为前缀加载图片
     * @param url
     * @param imageView
     */
    public static void showAsUrlToImageView(String url, ImageView imageView) {
	// url must be relative to the server base and have no leading slash, since the base already
	// ends in one.
	url = BookShopConstants.SERVER_BASE_PATH + url;
	ImageLoader.getInstance().displayImage(url, imageView,
		BaseApplication.getInstance().options);
    }

    /**
     * 
     *@description 向服务器发送请求
     * @param url
     * @param nameValuePair
     * @param requestCallBack
     */
    public static void sendToServer(String url,
	    NameValuePair nameValuePair,
	    RequestCallBack<String> requestCallBack) {
	// Uses a new HttpUtils on each call. The whole payload is one POST body field, and the reply,
	// success or failure, goes to requestCallBack.
	HttpUtils httpUtils = new HttpUtils();
	RequestParams params = new RequestParams();
	params.addBodyParameter(nameValuePair);
	httpUtils.send(HttpRequest.HttpMethod.POST, url, params, requestCallBack);
    }

    /**
     * 
     * @description 获取首页的轮播图片数据
     * @param imagesGa
     * @param context
     */
    public static void getIndexImagePlayer(GuideGallery imagesGa, Context context) {
	// Full literal address of the IMAGE_PLAYER_URL command. The reply goes to
	// BookShopIndexCallBack, which is given the gallery and context.
	String url = "http://bookstore.example/books/mobile.zaction?command=indexPageImagePlayer";
	IndexPageImagePlayerParams indexParams = new IndexPageImagePlayerParams();
	indexParams.setImageCode(BookShopConstants.IMAGE_CODE);
	indexParams.setDeviceInfo(getDeviceInfo());
	NameValuePair pa = new BasicNameValuePair("json",
		JSON.toJSONString(indexParams));
	sendToServer(url, pa, new BookShopIndexCallBack(imagesGa, context));
    }

    /**
     * 
     * @description 获取首页推荐书籍
     * @param dataType
     * @param pageIndex
     * @param pageSize
     * @param callBack
     */
    public static void getIndexRecommendList(String dataType, String pageIndex,
	    String pageSize, RequestCallBack<String> callBack) {
	// The paging values pass through as strings, e.g. TYPE_RECOMMEND with PAGE_INDEX and
	// RECOMMEND_PAGESIZE. The current user name, empty when none is stored, goes along.
	IndexRecommendListParams indexRecommendList = new IndexRecommendListParams();
	indexRecommendList.setDataType(dataType);
	indexRecommendList.setPageIndex(pageIndex);
	indexRecommendList.setPageSize(pageSize);
	indexRecommendList.setDeviceInfo(getDeviceInfo());
	indexRecommendList.setUserName(BookShopUtil.getUserName());
	NameValuePair pa = new BasicNameValuePair("json",
		JSON.toJSONString(indexRecommendList));
	String url = "http://bookstore.example/books/mobile.zaction?command=indexRecommendList";
	sendToServer(url, pa, callBack);
    }

    /**
     * 
     * @description 判断字符是否为空
     * @param str
     * @return
     */
    public static boolean isEmpty(Object str) {

	// Only null or a String equal to "" counts as empty; "  " or any non-String object is not
	// empty.
	if (str == null || "".equals(str)) {
	    return true;
	} else {
	    return false;
	}
    }

    public static boolean isNotEmpty(Object str) {

	// Exact negation of isEmpty.
	if (str != null && !"".equals(str)) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * 
     * @description 显示信息的对话框
     * @param mContext
     * @param message
     */
    public static void messageDialog(final Context mContext, String message,
	    final boolean isClose) {
	new AlertDialog.Builder(mContext)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
				    int which) {
				// With isClose the context must be an Activity, because it is cast. The Activity
				// is finished before the dialog is dismissed, and is skipped if it is already
				// finishing.
				if (isClose) {
				    if (!((Activity) mContext).isFinishing()) {
					((Activity) mContext).finish();
				    }
				}
				dialog.dismiss();
			    }
			}).show();
    }

    /**
     * 
     * @description 设置imageView的layout
     * @param imageView
     * @param per
     */
    public static void setImageLayoutParams(ImageView imageView, int per,
	    int sw, int pw, int leftMargin, int border) {
	// Usable width is the screen minus both margins and both borders. It is split into per columns
	// and scaled by sw/pw with integer division. Example: width 720, leftMargin 10, border 5, per
	// 3, sw 4, pw 3 gives 690, then 230 wide and 920/3 = 306 high.
	int screenWidth = BaseApplication.getInstance().getScreenWidth()
		- (leftMargin * 2) - (border * 2);
	int imageWidth = screenWidth / per;
	int imageHeight = (imageWidth * sw) / pw;
	// Only existing layout params are edited; a view without params keeps its size.
	if (imageView.getLayoutParams() != null) {
	    imageView.getLayoutParams().width = imageWidth;
	    imageView.getLayoutParams().height = imageHeight;
	}
    }

    public static void startLoginLayout(Context context) {
	context.startActivity(new Intent(context, NewLoginActivity.class));
    }

    /**
     * 
     * @description 生成订单，免费订单直接通知支付成功
     * @param goodId
     * @param eisbn
     */
    public static void getOrderInfo(String goodId, String eisbn, Activity mContext, Handler mHandler) {
	// The order holds a single good, identified by goodId and eisbn, under the stored user name.
	OrderGenerateParams paraOrder = new OrderGenerateParams();
	GoodList good = new GoodList();
	good.setEisbn(eisbn);
	good.setGoodId(goodId);
	GoodList[] goods = { good };
	paraOrder.setGoodLists(goods);
	paraOrder.setUserName(getUserName());
	paraOrder.setDeviceInfo(getDeviceInfo());
	String url = "http://bookstore.example/books/mobile.zaction?command=orderGenerate";
	NameValuePair pa = new BasicNameValuePair("json",
		JSON.toJSONString(paraOrder));
	Log.d("orderGenerate_params", JSON.toJSONString(paraOrder));
	Log.d("orderGenerate_url", url);
	sendToServer(url, pa, new RequestCallBack<String>() {

	    @Override
	    public void onFailure(HttpException error, String msg) {
		// A network failure shows a dialog and, while the Activity is alive, posts a message with
		// what 4.
		messageDialog(mContext, "网络连接异常，请确认", false);
		if (!mContext.isFinishing()) {
		    Message msgChange = new Message();
		    msgChange.what = 4;
		    mHandler.sendMessage(msgChange);
		}
		Log.d("error", msg);
	    }

	    @Override
	    public void onSuccess(ResponseInfo<String> responseInfo) {
		Log.d("orderGenerate_result", responseInfo.result);
		OrderGenerateResult orderResult = JSON.toJavaObject(
			JSON.parseObject(responseInfo.result),
			OrderGenerateResult.class);
		// Only result "1" goes on. Any other result posts what 4, with no dialog, if the Activity
		// is not finishing.
		if (BookShopConstants.RESULT_SUCCESS_ONE
			.equals(orderResult.getResult())) {
		    // A free order is detected by the exact text "0.0"; "0" or "0.00" would still go to
		    // pay.
		    if ("0.0".equals(orderResult.getTotalMoney())) {
			Message msg = new Message();
			msg.what = BookShopConstants.RQF_PAY_SUCCESS;
			msg.obj = "支付成功。";
			mHandler.sendMessage(msg);
		    } else {
			pay(orderResult, mContext, mHandler);
		    }
		} else {

		    if (!mContext.isFinishing()) {
			Message msg = new Message();
			msg.what = 4;
			mHandler.sendMessage(msg);
		    }
		}
	    }
	});
    }

    /**
     * @description 收费订单交给支付宝（同 PayUtils），结果发给 mHandler
     */
    private static void pay(OrderGenerateResult orderResult, final Activity mContext, final Handler mHandler) {
	// The order string is the reply's fields followed by sign_type.
	final String orderInfo = getNewOrderInfo(orderResult) + "&" + getSignType();
	// PayTask.pay blocks until the payment screen returns, so it runs on a new thread and the
	// outcome comes back only through mHandler.
	new Thread(new Runnable() {

	    @Override
	    public void run() {
		Result resultObj = new Result(new PayTask(mContext).pay(orderInfo, true));
		Message msg = new Message();
		// Any status other than PAY_SUCCESS_CODE becomes RQF_PAY_FAILURE, with the localized
		// failure text followed by the raw result.
		if (BookShopConstants.PAY_SUCCESS_CODE.equals(resultObj.getResultStatus())) {
		    msg.what = BookShopConstants.RQF_PAY_SUCCESS;
		    msg.obj = "支付成功。";
		} else {
		    msg.what = BookShopConstants.RQF_PAY_FAILURE;
		    msg.obj = mContext.getString(R.string.pay_failed) + resultObj.getResult();
		}
		mHandler.sendMessage(msg);
	    }
	}).start();
    }

    /**
     * 
     * @description
     * @param paraOrder
     */
    public static String getNewOrderInfo(OrderGenerateResult paraOrder) {
	// Builds key="value" pairs joined by &. The values come from the server reply unchanged,
	// except notify_url, which is URL-encoded.
	StringBuilder sb = new StringBuilder();
	sb.append("partner=\"");
	sb.append(paraOrder.getPartner());
	sb.append("\"&out_trade_no=\"");
	sb.append(paraOrder.getOutTradeNo());
	sb.append("\"&subject=\"");
	sb.append(paraOrder.getSubject());
	sb.append("\"&body=\"");
	sb.append(paraOrder.getBody());
	sb.append("\"&total_fee=\"");
	sb.append(paraOrder.getTotalMoney());
	sb.append("\"&notify_url=\"");
	// 网址需要做URL编码
	sb.append(URLEncoder.encode(paraOrder.getNotifyUrl()));
	sb.append("\"&service=\"mobile.securitypay.pay");
	sb.append("\"&_input_charset=\"UTF-8");
	sb.append("\"&payment_type=\"1");
	sb.append("\"&seller_id=\"");
	sb.append(paraOrder.getSellerId());
	sb.append("\"&it_b_pay=\"");
	// The timeout gets a day suffix, e.g. ItBPay 15 becomes it_b_pay="15d".
	sb.append(paraOrder.getItBPay() + "d");// 未付款交易的超时时间
	sb.append("\"");
	return new String(sb);
    }

    public static String getSignType() {
	return "sign_type=\"RSA\"";
    }

    public static String formatMoney(String pendingMoney) {
	final String pattern = "￥##.#";
	NumberFormat nf = new DecimalFormat(pattern);

	// Raising the minimum fraction digits to 2 also raises the pattern's maximum of 1, so "12.5"
	// formats as ￥12.50 and "3" as ￥3.00. Null or non-numeric input throws from parseDouble.
	nf.setMinimumFractionDigits(2);
	double dou = Double.parseDouble(pendingMoney);
	return nf.format(dou);
    }

    /**
     * @description 将字符串"null"转为空字符串
     * @param text
     * @return
     */
    public static String filterString(String text) {
	// Only the exact text "null" is replaced; a null reference is returned unchanged.
	return "null".equals(text) ? "" : text;
    }

    public static void setTextViewFormat(TextView textView, String content) {
	// The view's current text is the format pattern, e.g. "Author: %s" with "Lu" becomes "Author:
	// Lu". After one call the placeholder is gone, so a repeat call needs the pattern restored
	// first.
	String contentPrefix = textView.getText().toString();
	String contentTextStr = String.format(contentPrefix, content);
	textView.setText(contentTextStr);
    }

    /**
     * 解析服务器返回的结果；内容为空或不是 JSON 时为 null
     */
    public static <T> T parseResult(String result, Class<T> type) {
	// Only fastjson's JSONException is caught and logged; other exceptions reach the caller.
	try {
	    return JSON.toJavaObject(JSON.parseObject(result), type);
	} catch (JSONException e) {
	    e.printStackTrace();
	    return null;
	}
    }
}
