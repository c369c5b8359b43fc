/*
 * Stand-in for the maker's common library com.wlx.common (not served): screen size, density and a stable
 * device id.
 */
package com.wlx.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

public class DeviceUtil {

	/** 屏幕宽高（像素），由 initDeviceInfo 填写 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	private static float sDensity = 1f;

	private static final String PREFS = "wlx_device";
	private static final String KEY_DEVICE_ID = "device_id";

	public static void initDeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		sDensity = dm.density;
	}

	public static int px2dip(int px) {
		return (int) (px / sDensity + 0.5f);
	}

	/** ANDROID_ID；没有时用一次生成并保存在 SharedPreferences 中的 id，之后每次相同 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		synchronized (DeviceUtil.class) {
			id = sp.getString(KEY_DEVICE_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString(KEY_DEVICE_ID, id).commit();
			}
		}
		return id;
	}
}
