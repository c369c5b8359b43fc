/*
 * Stand-in for the maker's common library com.wlx.common (not served): holds the application context for
 * helpers that take none (ConnectionUtil).
 */
package com.wlx.common.util;

import android.content.Context;

public class ContextUtil {

	private static Context sAppContext;

	public static void setAppContext(Context context) {
		sAppContext = context;
	}

	public static Context getAppContext() {
		return sAppContext;
	}
}
