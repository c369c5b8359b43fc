/*
 * Keeps one private SharedPreferences file, named by SHARED_PREFERENCE_NAME and opened through the
 * application context, behind a lazily created singleton. Callers first call getInstance, then
 * read or write typed values under the key constants declared here. Each put opens a fresh editor
 * and commits it at once, so the value is written when the call returns. The preference handle is
 * static, so every caller shares it.
 */
package com.elnelio.unity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于存储的工具类
 * 
 */
public class PreferenceUtil {

	private static final String SHARED_PREFERENCE_NAME = "elnelio";
	/**
	 * Set by the constructor and filled again by getInstance if it is null; every accessor reads
	 * through it, so getInstance must have run before any get or put.
	 */
	private static SharedPreferences mPreference = null;
	private static PreferenceUtil instance = null;

	/**
	 * 用于保存用户点了下载那个radiobutton 0或1
	 */
	public static final String DOWNLOAD_SELECT = "download_select";
	/**
	 * 图书架灯光层数
	 */
	public static final String BOOK_LIGHT_NUM = "book_light_num";
	/**
	 * 朝阅读方向转换 提示过没
	 */
	public static final String FIRST_TIME = "first_time";
	/**
	 * 设置社团宣传页面通知 是否有更新
	 */
	public static final String OFFICE_NOTIFY = "office_notify";
	/**
	 * 图书馆 新书购买 提醒
	 */
	public static final String IS_BOOK_NEW_BUY = "is_book_new_buy";
	
	/**
	 * 2.3版本是否第一次进来
	 */
	public static final String FIRST_VIEW = "first_view_2.3";
	
	/**
	 * 是否是第一次打开我的课堂(登录用户)
	 */
	public static final String FIRST_TIME_MY_CLASS = "first_open_my_class";
	
	/**
	 * 设置页面 保存下载选项 Wi-Fi下载或全网下载
	 */
	public static final String IS_WIFI_DOWNLOAD = "is_wifi_download";
	
	/**
	 * 设置页面 夜间阅读模式
	 */
	public static final String IS_NIGHT_MODE = "is_night_mode";
	
	private PreferenceUtil(Context ctx) {
		mPreference = PreferenceUtil.getSharedPreferences(ctx);
	}

	/**
	 * 获取
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized PreferenceUtil getInstance(Context context) {
		// The method is synchronized, so concurrent first calls create only one instance; later
		// calls ignore their context unless the handle is null.
		if (instance == null) {
			instance = new PreferenceUtil(context);
		}

		if (mPreference == null) {
			mPreference = getSharedPreferences(context);
		}

		return instance;
	}
	
	/**
	 * 得到SharedPreferences实例
	 * @param context
	 * @return
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		// Going through the application context means the file opened does not depend on which
		// Activity or Service called first.
		return context.getApplicationContext().getSharedPreferences(
				SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	

	/**
	 * Returns a new editor each time; changes made on it are kept only if the caller commits or
	 * applies it.
	 */
	public SharedPreferences.Editor getEditor() {
		return mPreference.edit();
	}

	public void putString(String key, String value) {
		// commit writes synchronously and returns whether it succeeded; that result is dropped
		// here, as in the other put methods.
		mPreference.edit().putString(key, value).commit();
	}

	public String getString(String key, String defaultValue) {
		return mPreference.getString(key, defaultValue);
	}

	public void putInt(String key, int value) {
		mPreference.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defaultValue) {
		return mPreference.getInt(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		mPreference.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return mPreference.getBoolean(key, defaultValue);
	}
	
	public void putLong(String key, long value) {
		mPreference.edit().putLong(key, value).commit();
	}
	
	/**
	 * The primitive from getLong is boxed into a Long on return.
	 */
	public Long getLong(String key, long defaultValue) {
		return mPreference.getLong(key, defaultValue);
	}
	
	public void putFloat(String key,float value){
		mPreference.edit().putFloat(key, value).commit();
	}
	
	/**
	 * The second parameter is the default returned when the key is absent.
	 */
	public float getFloat(String key,float value){
		return mPreference.getFloat(key, value);
	}

	
	/** 
	 * 是否包含关键字
	 * @param key
	 * @return
	 */
    public boolean contain(String key ) { 
		return mPreference.contains(key);
    } 
	
	/**
	 * clean所有数据
	 */
	public void clear(){
		// Removes every key in the file, including keys not declared as constants in this class.
		getEditor().clear().commit();
	}
}
