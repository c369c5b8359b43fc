/*
 * Stand-in for the maker's common library com.wlx.common (not served): network state.
 */
package com.wlx.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {

	/** getNetworkType 的返回值 */
	private static final int TYPE_WIFI = 0;
	private static final int TYPE_MOBILE = 1;
	private static final int TYPE_NONE = -1;

	/** 0 = Wi-Fi，1 = 其它网络，-1 = 无网络（用 ContextUtil 保存的应用 Context） */
	public static int getNetworkType() {
		NetworkInfo info = activeNetwork(ContextUtil.getAppContext());
		if (info == null || !info.isConnected()) {
			return TYPE_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
