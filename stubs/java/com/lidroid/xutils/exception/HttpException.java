/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, not served): a failed request (network error or a
 * non-2xx status).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(Throwable cause) {
		super(cause);
	}
}
