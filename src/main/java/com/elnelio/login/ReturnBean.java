/*
 * Holds the plain result and message fields of a server response.
 */
package com.elnelio.login;

/**
 * 服务器返回的结果 {result, message}
 */
public class ReturnBean {
	public boolean result;
	public String message;
}
