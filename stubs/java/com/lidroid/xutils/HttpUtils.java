/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, not served): sends a request through the HttpUtil
 * stand-in (com.wlx.common.http), which runs it on its worker thread; the RequestCallBack is
 * called on the main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;

public class HttpUtils {

	/** POST 以表单发送 params 的 body 参数；GET 原样请求 url */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		TaskEntity.OnResultListener listener = new TaskEntity.OnResultListener() {
			@Override
			public void onResult(Object result) {
				callBack.onSuccess(new ResponseInfo<String>((String) ((TaskEntity) result).outObject));
			}

			@Override
			public void onError(Object result) {
				Exception cause = (Exception) ((TaskEntity) result).outObject;
				callBack.onFailure(new HttpException(cause), cause.getMessage());
			}
		};
		if (method == HttpRequest.HttpMethod.GET) {
			HttpUtil.AddTaskToQueueHead(url, 0, null, listener);
		} else {
			HttpUtil.AddTaskToQueueHead(url, params.getBodyParams(), 0, null, listener);
		}
	}
}
