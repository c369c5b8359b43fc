/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, not served): the reply handed to
 * RequestCallBack.onSuccess; result is the response body.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
