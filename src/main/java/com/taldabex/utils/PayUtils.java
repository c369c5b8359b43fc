/*
 * Starts an Alipay payment from an order JSON and a pay-info JSON. The order becomes a quoted
 * key=value string, which is signed with RSA using the key from payinforesult and handed to
 * PayTask on a worker thread. The outcome comes back only as a Message on the caller's Handler:
 * RQF_PAY_SUCCESS, RQF_PAY_FAILURE with the raw result, or RQF_PAY_ERR if the string cannot be
 * built or signed.
 */
package com.taldabex.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.elnelio.alipay.Result;
import com.elnelio.alipay.Rsa;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {
	public static void startAliPayUi(JSONObject paraOrder,final JSONObject payinforesult, Activity mContext, Handler mHandler) {
		try {
			String info = getNewOrderInfo(paraOrder);
			// The signature covers the unsigned string. It is URL-encoded and appended with
			// sign_type after all signed fields, so the signed text is exactly what comes before
			// them.
			String sign = Rsa.sign(info, payinforesult.getString("alipay_key"));
			sign = URLEncoder.encode(sign);
			info += "&sign=\"" + sign + "\"&" + getSignType();
			Log.d("click_buy","start pay");
			Log.d("click_buy","info = " + info);
			// start the pay.
			final String orderInfo = info;
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(mContext);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(orderInfo, true);
					Log.d("click_buy","result = " + result);
					Result resultObj = new Result(result);
					Message msg = new Message();
					if (BookShopConstants.PAY_SUCCESS_CODE.equals(resultObj
							.getResultStatus())) {
						msg.what = BookShopConstants.RQF_PAY_SUCCESS;
						// Success carries an empty obj, unlike the text BookShopUtil sends, so
						// callers cannot rely on obj for this code.
						msg.obj = "";
					} else {
						msg.what = BookShopConstants.RQF_PAY_FAILURE;
						msg.obj = resultObj.getResult();
					}
					mHandler.sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Only failures before the thread starts land here, such as a missing JSON key; errors
			// inside the pay thread do not reach this block. The message is posted only while the
			// Activity is alive.
			if (!mContext.isFinishing()) {
				Message msg = new Message();
				msg.what = BookShopConstants.RQF_PAY_ERR;
				mHandler.sendMessage(msg);
			}
		}
	}

	private static String getNewOrderInfo(JSONObject paraOrder)
			throws JSONException {
		// getString throws JSONException on any missing key, which startAliPayUi turns into
		// RQF_PAY_ERR. The body repeats the subject, total_fee comes from price, seller_id comes
		// from seller_email, and it_b_pay is fixed at "10d".
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(paraOrder.getString("partner"));
		sb.append("\"&out_trade_no=\"");
		sb.append(paraOrder.getString("out_trade_no"));
		sb.append("\"&subject=\"");
		sb.append(paraOrder.getString("subject"));
		sb.append("\"&body=\"");
		sb.append(paraOrder.getString("subject"));
		sb.append("\"&total_fee=\"");
		sb.append(paraOrder.getString("price"));
		sb.append("\"&notify_url=\"");
		sb.append(URLEncoder.encode(paraOrder.getString("notify_url")));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(paraOrder.getString("seller_email"));
		sb.append("\"&it_b_pay=\"");
		sb.append("10" + "d");// 未付款交易的超时时间
		sb.append("\"");
		return new String(sb);
	}

	private static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
