/*
 * Stand-in for the maker's common library com.wlx.common (not served): debug logging that can be
 * switched off (BaseApplication sets Show_Log from BasicConfig.IS_LOG_ON).
 */
package com.wlx.common.util;

import android.util.Log;

public class Logg {

	public static boolean Show_Log = false;

	public static void d(String tag, String msg) {
		if (Show_Log) {
			Log.d(tag, msg);
		}
	}
}
