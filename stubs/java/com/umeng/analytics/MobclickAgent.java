/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent; an analytics service):
 * does nothing, so no usage data leaves the app.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String userId) {
	}

	public static void onProfileSignOff() {
	}
}
