/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask; a billing service): no payment is
 * made, so pay() answers that the user cancelled (resultStatus 6001) in the SDK's result format
 * "resultStatus={..};memo={..};result={..}". Only a test may switch it to answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String STATUS_PAID = "9000";
	private static final String STATUS_CANCELLED = "6001";

	private static volatile boolean sAnswerPaid = false;

	public PayTask(Activity activity) {
	}

	/** 仅供测试：让 pay() 回答已支付 */
	public static void answerPaidForTest(boolean paid) {
		sAnswerPaid = paid;
	}

	/** orderInfo 为签名后的订单串；isShowPayLoading 在此无界面，不起作用 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (sAnswerPaid) {
			return "resultStatus={" + STATUS_PAID + "};memo={};result={" + orderInfo
					+ "&success=\"true\"}";
		}
		return "resultStatus={" + STATUS_CANCELLED + "};memo={用户中途取消};result={}";
	}
}
