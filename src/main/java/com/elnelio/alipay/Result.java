/*
 * Parses a pay result string of the form key={value};key={value} and keeps the resultStatus and
 * result values. An empty input leaves both fields null, and so does a missing key.
 */
package com.elnelio.alipay;

import android.text.TextUtils;

/**
 * 解析支付宝 pay() 的返回串：resultStatus={..};memo={..};result={..}
 */
public class Result {

	private String resultStatus;
	private String result;

	public Result(String payResult) {
		if (TextUtils.isEmpty(payResult)) {
			return;
		}
		resultStatus = getValue(payResult, "resultStatus");
		result = getValue(payResult, "result");
	}

	/** 取出 key={value} 中的 value */
	private static String getValue(String content, String key) {
		// Example: for "resultStatus={A};memo={};result={ok}" and key "result", start lands after
		// "result={". No "};" follows, so end falls back to the last "}" and the value is "ok".
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = content.indexOf("};", start);
		if (end < 0) {
			end = content.lastIndexOf("}");
		}
		// When no "}" follows the value, lastIndexOf finds an earlier brace or -1, both before
		// start, so null is returned instead of a substring error.
		if (end < start) {
			return null;
		}
		return content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
