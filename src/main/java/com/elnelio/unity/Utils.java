/*
 * Static helpers for the app: request URLs that carry an AES-encrypted JSON payload with device
 * info, device and network identification, storage discovery, date comparison, view sizing, toasts
 * and the flow that opens a book. openBook checks the book's access in the in-memory
 * BookShelfFragment.bookJson, in the encrypted copy in preferences keyed by the user's ticket, or
 * after a fresh getCloudBooks request. After a successful request, getCloudBooks re-enters
 * openBook. Access values are either "true" or a '#'-separated time record that isEffective
 * checks.
 */
package com.elnelio.unity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.BookBean;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.bookcity.BookParse;
import com.elnelio.db.DBAdapter;
import com.elnelio.login.UserBean;
import com.elnelio.reader.ReaderActivity;
import com.elnelio.reader.WebActivity;
import com.taldabex.activity.BookInfoActivity;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.ConnectionUtil;
import com.wlx.common.util.DeviceUtil;
import com.wlx.common.util.DirectoryUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Key for every AESCrypt call here. The request payloads, the cached access JSON in
	 * preferences and the stored password are all read or written with it.
	 */
	private static final String AES_KEY = "AES_KEY_PLACEHOLDER";

	/**
	 * 获取书籍下载地址
	 *
	 * @param bookId
	 * @param eisbn
	 * @return
	 */
	public static String getDownUrl(String bookId, String eisbn) {
		StringBuffer url = new StringBuffer();
		// Two URL forms. With IS_FINAL_HOST, an encrypted JSON payload of user, EISBN and device
		// info is appended as is, being URL-safe Base64. Otherwise the plain bookId is sent, plus
		// the ticket when there is one. If the payload cannot be built, for example with no stored
		// user, the exception is caught and an empty string is returned.
		if (BasicConfig.IS_FINAL_HOST) {
			try {
				JSONObject loginObj = new JSONObject();
				loginObj.put("UserName",
						DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData().name);
				loginObj.put("EISBN", eisbn);
				loginObj.put("deviceinfo", getDeviceInfo());
				url.append(BasicConfig.BOOKDOWN_URL).append("&json="
						+ AESCrypt.getInstance(AES_KEY).encrypt(loginObj.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			url.append(BasicConfig.BOOKDOWN_URL).append("&bookId=").append(bookId);
			if (BookShelfFragment.userBean != null
					&& !TextUtils.isEmpty(BookShelfFragment.userBean.ticket)) {
				url.append("&ticket=").append(BookShelfFragment.userBean.ticket);
			}
		}
		return url.toString();
	}

	public static String getbookId(String eurl) {
		String bookId = "-1";
		// Takes the value of the second '&'-separated part. For example, "x?a=1&bookId=42&t=9"
		// gives "42", and a URL without '&' gives "-1".
		String[] keys = eurl.split("&");
		if (keys.length > 1) {
			String[] pair = keys[1].split("=");
			bookId = pair[1];
		}
		return bookId;
	}

	/**
	 * 跳转到书籍详情
	 *
	 * @param mContext
	 * @param bookBean
	 */
	public static void jumpToBookDetail(Context mContext, BookBean bookBean) {
		Intent intent = new Intent(mContext, BookInfoActivity.class);
		intent.putExtra("EISBN", bookBean.eisbn);
		intent.putExtra("bookId", bookBean.bookId);
		mContext.startActivity(intent);
	}

	/**
	 * @param context
	 * @return android设备唯一标识
	 */
	public static String getImei(Context context) {
		String imei = "";
		try {
			// 实例化TelephonyManager对象
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// 获取IMEI号
			imei = tm.getDeviceId();
			// When there is no device id, a random UUID is written once to a fixed file in the
			// TEMP directory and read back on later runs. This keeps the value stable. Any
			// exception, such as a SecurityException when the phone-state permission is missing,
			// gives an empty string.
			if (imei == null) {
				File tmpInfo = new File(DirectoryUtil.getInstance()
						.getCustomDirectory("TEMP").getAbsolutePath() + "/"
						+ "a1b2c3");
				if (tmpInfo == null || !tmpInfo.exists()) {// 没有随机数的情况
					imei = UUID.randomUUID().toString();
					//实例化FileWriter对象，并指定写入文件的路径
					FileWriter fw = new FileWriter(
							DirectoryUtil.getInstance().getCustomDirectory(
									"TEMP")
									+ "/a1b2c3");

					//把字符串写入缓冲区中
					fw.write(imei, 0, imei.length());

					//刷新缓冲区，缓冲区的数据就会被写到文件中
					fw.flush();
				} else {
					imei = Utils.getFileContent(tmpInfo);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			imei = "";
		}
		return imei;
	}

	/**
	 * @param file 文件
	 * @return 读取文件内容
	 * @throws Exception
	 */
	public static String getFileContent(File file) throws Exception {
		FileReader reader = new FileReader(file);
		// The buffer is sized by the byte length, which equals the character count for the ASCII
		// UUID that getImei writes.
		int fileLen = (int) file.length();
		char[] chars = new char[fileLen];
		reader.read(chars);
		return String.valueOf(chars);
	}

	/**
	 * @param file
	 * @return 读取文件（二进制）
	 */
	public static byte[] getFileBytes(File file) {
		byte[] buffer = null;

		try {
			FileInputStream fin = new FileInputStream(file);
			ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
			// Copies in 1000-byte chunks. Any I/O failure returns null instead of partial bytes.
			byte[] b = new byte[1000];
			int n;
			while ((n = fin.read(b)) != -1) {
				bout.write(b, 0, n);
			}

			fin.close();
			bout.close();
			buffer = bout.toByteArray();

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}
		return buffer;
	}

	/**
	 * 字符串编码转换
	 *
	 * @param str        要转换的字符串
	 * @param newCharset 目标编码
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String changeCharset(String str, String newCharset)
			throws UnsupportedEncodingException {
		// Encodes with the platform default charset and decodes the same bytes as newCharset. Null
		// input gives null.
		if (str != null) {
			// 用默认字符编码解码字符串。
			byte[] bs = str.getBytes();
			// 用新的字符编码生成字符串
			return new String(bs, newCharset);

		}
		return null;
	}



	/**
	 * 获取设备信息
	 *
	 * @return 包含一个设备信息对象的数组
	 */

	public static JSONArray getDeviceInfo() {
		JSONObject contentJo = new JSONObject();
		JSONArray ja = new JSONArray();
		try {

			// One object in a one-element array, sent as "deviceinfo" in every request payload
			// built here and in DataSendUtil. A JSONException leaves the fields put so far.
			if (isPad()) {
				contentJo.put("AppId", BasicConfig.APPID_PAD);
			} else {
				contentJo.put("AppId", BasicConfig.APPID_PHONE);
			}

			contentJo.put("AppType", BasicConfig.APP_TYPE);

			contentJo.put("AppVersion", BaseApplication.VERSION_NAME);

			contentJo.put("TerminalType", "Android");

			contentJo.put("SysVersion", Build.VERSION.SDK);

			// The "Mac" field carries getImei's value.
			contentJo.put("Mac", getImei(BaseApplication.getInstance()));

			contentJo.put("NetType", getNetType(BaseApplication.getInstance()));

			contentJo.put("TerminalModel", Build.PRODUCT);

			contentJo.put("SiteID", BasicConfig.SITE_ID);

			contentJo.put("Resolution", DeviceUtil.SCREEN_WIDTH + "*"
					+ DeviceUtil.SCREEN_HEIGHT);

			ja.put(contentJo);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ja;
	}



	/**
	 * 获取网络类型
	 *
	 * @param mContext
	 * @return
	 */
	public static String getNetType(Context mContext) {
		String type = null;
		ConnectivityManager conMan = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager or no active network gives "outofnetwork". A mobile subtype not
		// listed, such as LTE, or another transport such as Ethernet, leaves type null, and that
		// becomes "exception".
		if (conMan == null)
			type = "outofnetwork";
		else {
			NetworkInfo info = conMan.getActiveNetworkInfo();
			if (info != null) {

				switch (info.getType()) {
					case ConnectivityManager.TYPE_MOBILE:
						switch (info.getSubtype()) {
							case TelephonyManager.NETWORK_TYPE_UNKNOWN:
								type = "UNKOWN";
								break;
							case TelephonyManager.NETWORK_TYPE_GPRS:
								type = "GPRS";
								break;
							case TelephonyManager.NETWORK_TYPE_EDGE:
								type = "EDGE";
								break;
							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_HSPA:
							case TelephonyManager.NETWORK_TYPE_HSPAP:
								type = "WCDMA";
								break;
							case TelephonyManager.NETWORK_TYPE_CDMA:
								type = "CDMA";
								break;
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
								type = "EVDO_0";
								break;
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
								type = "EVDO_A";
								break;
							case TelephonyManager.NETWORK_TYPE_1xRTT:
								type = "1xRTT";
								break;
							default:
								break;
						}
						break;
					case ConnectivityManager.TYPE_WIFI:
						type = "wifi";
						break;
					default:
						break;
				}
			} else
				type = "outofnetwork";

			if (type == null) {
				type = "exception";
			}
		}

		return type;
	}

	/**
	 * 获取存储卡路径
	 *
	 * @return
	 */
	public static List<String> getExtSDCardPaths() {
		List<String> paths = new ArrayList<String>();
		String extFileStatus = Environment.getExternalStorageState();
		File extFile = Environment.getExternalStorageDirectory();
		// The primary external storage comes first when it is mounted and writable. Further
		// volumes are parsed from the output of the mount command.
		if (extFileStatus.equals(Environment.MEDIA_MOUNTED)
				&& extFile.exists() && extFile.isDirectory()
				&& extFile.canWrite()) {
			paths.add(extFile.getAbsolutePath());
		}
		try {
			Runtime runtime = Runtime.getRuntime();
			Process proc = runtime.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			String line;
			BufferedReader br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				// Keeps lines naming fat, fuse or storage and drops system and app-private mounts
				// by keyword. In a line such as "/dev/fuse /storage/sdcard1 fuse rw", column 1
				// "/storage/sdcard1" is the path.
				if (line.contains("fat") || line.contains("fuse")
						|| line.contains("storage")) {
					if (line.contains("secure"))
						continue;
					if (line.contains("asec"))
						continue;
					if (line.contains("firmware"))
						continue;
					if (line.contains("shell"))
						continue;
					if (line.contains("obb"))
						continue;
					if (line.contains("legacy"))
						continue;
					if (line.contains("data"))
						continue;

					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						String mountPath = columns[1];
						if (!mountPath.contains("/")) {
							continue;
						}
						if (mountPath.contains("data")
								|| mountPath.contains("Data")) {
							continue;
						}
						File mountRoot = new File(mountPath);
						if (!mountRoot.exists() || !mountRoot.isDirectory()
								|| !mountRoot.canWrite())
							continue;
						boolean equalsToPrimarySD = mountPath.equals(extFile
								.getAbsolutePath());
						// Skipped so the primary volume added above is not listed twice.
						if (equalsToPrimarySD) {
							continue;
						}
						paths.add(mountPath);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return paths;
	}

	public static boolean isPad() {
		return BaseApplication.getInstance().isPad();

	}

	/**
	 * 获取系统时间
	 *
	 * @return
	 */
	public static String getSystemDate() {
		// Local time, formatted as year-month-day hour:minute:second, as sent in the search and
		// video logs.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	/**
	 * 按pad屏幕密度来算，按Grid六列显示
	 *
	 * @param imgView
	 */
	public static void setImageViewScale(View imgView) {
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) imgView
				.getLayoutParams();
		// Width is 16% of the screen and height is width*10/7, so 1600 px gives 256 by 365. The
		// view must have RelativeLayout params, or the cast throws.
		layoutParam.width = DeviceUtil.SCREEN_WIDTH * 16 / 100;
		layoutParam.height = layoutParam.width * 10 / 7;
		imgView.setLayoutParams(layoutParam);
	}
	/**
	 * 按手机屏幕宽度来算，宽为屏宽的2/9
	 *
	 * @param imgView
	 */
	public static void setImageViewScalePhone(View imgView) {
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) imgView
				.getLayoutParams();
		// Width is 2/9 of the screen, so 1080 px gives 240 by 342 with the same 10:7 height.
		layoutParam.width = DeviceUtil.SCREEN_WIDTH * 2 / 9;
		layoutParam.height = layoutParam.width * 10 / 7;
		imgView.setLayoutParams(layoutParam);
	}

	/**
	 * Toast
	 *
	 * @param activity
	 * @param message
	 */
	public static void showToastInMainThread(final Activity activity,
											 final String message) {
		// Posts to the UI thread, so callers such as HTTP callbacks may run on worker threads.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Toast
	 *
	 * @param activity
	 * @param message
	 */
	public static void showToastInMainThreadInLongTime(final Activity activity,
													   final String message) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static String getVersionInfo(Context mContext) {
		String versionStr = "";
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			// Formats R.string.appversion with versionName. An unknown package gives an empty
			// string.
			versionStr = String.format(mContext.getString(R.string.appversion),
					pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionStr;
	}

	/**
	 * Transparent fill with a 3 px border in the given color.
	 */
	public static Drawable getShape(int color) {
		int border_width = 3;
		int fillColor = BaseApplication.getInstance().getResources()
				.getColor(R.color.transparent);// 内部填充颜色
		// 创建一个GradientDrawable对象
		GradientDrawable gd = new GradientDrawable();
		// 为控件设置填充颜色和边框宽度和颜色
		gd.setColor(fillColor);
		gd.setStroke(border_width, color);
		return gd;
	}

	/**
	 * 调用外部图书app，失败时改用网页搜索
	 *
	 * @param mQuery
	 * @param mContext
	 */
	public static void startMedbooksIpmph(String mQuery, Context mContext) {
		String userName = "";
		String password = "";
		String token = "";
		UserBean userBean = DBAdapter.getInstance(mContext).getUserInfoData();
		if (userBean != null) {
			userName = userBean.name;
			password = userBean.password;
			try {
				// If decryption throws, password keeps the stored value as it was.
				password = AESCrypt.getInstance(
						AES_KEY).decrypt(password, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			token = userBean.token;
		}

		try {
			//调用APP
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("MedbooksIpmph://"));
			// The user name, search word and password are Base64-encoded into the extras of a
			// custom-scheme intent.
			intent.putExtra("userName", Base64.encodeToString(
					userName.getBytes(), Base64.DEFAULT));
			intent.putExtra("SearchWord", Base64.encodeToString(
					mQuery.getBytes(), Base64.DEFAULT));
			intent.putExtra("ChinaOrMedical", "WestMedBook");
			intent.putExtra("password", Base64.encodeToString(
					password.getBytes(), Base64.DEFAULT));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(intent);

		} catch (Exception e) {
			// Reached when no app handles the scheme. Offline, only a toast is shown. Online, the
			// same query opens as a web search in WebActivity.
			e.printStackTrace();
			if(!ConnectionUtil.isConnected(mContext)){
				Toast.makeText(mContext,R.string.internet_not_connect,Toast.LENGTH_SHORT).show();
			}else {
				//调用WEB
				String LoginIpmphUrl = "https://sso.publisher.example/doLogin?";

				try {
					// %26 keeps the '&' signs inside the Referer value. The query is encoded three
					// times, so a space becomes "+", then "%2B", then "%252B".
					LoginIpmphUrl += ("UserName=" + URLEncoder.encode(userName) + "&Password="
							+ URLEncoder.encode(password) + "&Referer="
							+ "http://books.publisher.example/medical/medbooks/"
							+ "resource/search.zhtml?AccureType=%26SearchType=1"
							+ "%26SType=WestMedBook%26querys="
							+ URLEncoder.encode(URLEncoder.encode(URLEncoder.encode(mQuery)))
					);

					Intent intent = new Intent(mContext,WebActivity.class);
					intent.putExtra("url",LoginIpmphUrl);
					mContext.startActivity(intent);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}

		}

	}

	public static boolean isNightMode(Context mContext) {
		// Night mode is off unless the preference was saved.
		return PreferenceUtil.getInstance(mContext).getBoolean(PreferenceUtil.IS_NIGHT_MODE, false);
	}

	/**
	 * 设置屏幕亮度
	 *
	 * @param num
	 * @param activity
	 * @param seekBar
	 */
	public static void setScreenBrightness(float num, Activity activity, SeekBar seekBar) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Applies to this window only and does not change the system setting. The SeekBar shows 0
		// to 255, so 0.5 becomes 127.
		lp.screenBrightness = num;
		activity.getWindow().setAttributes(lp);
		if (seekBar != null) {
			seekBar.setProgress((int) (num * 255));
		}
	}

	/**
	 * 获取屏幕亮度
	 *
	 * @param activity
	 * @return
	 */
	public static float getScreenBrightness(Activity activity) {
		ContentResolver contentResolver = activity.getContentResolver();
		int defVal = 0;
		try {
			// The system value runs from 0 to 255, so 128 gives about 0.502. A missing setting
			// gives 0.
			defVal = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS);

		} catch (Settings.SettingNotFoundException e) {

		}
		return (float) (defVal / 255.0);
	}

	/**
	 * 对比时间大小
	 *
	 * @param d1
	 * @param d2
	 * @param datePattern
	 * @return
	 */
	public static boolean compareDate(String d1, String d2, String datePattern) {
		SimpleDateFormat df = new SimpleDateFormat(datePattern);
		boolean result = false;
		try {
			Date date1 = df.parse(d1);
			Date date2 = df.parse(d2);
			// True only when d1 is strictly later. Equal dates or a parse failure give false.
			if (date1.getTime() > date2.getTime()) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;

	}

	public static void openBook(BookBean bookBean, Context mContext) {
		//在本地有记录且有权限的情况，直接打开
		if (BookShelfFragment.bookJson != null && BookShelfFragment.bookJson.has(bookBean.bookId)
				&& "true".equals(BookShelfFragment.bookJson.optString(bookBean.bookId))) {
			Intent intent = new Intent(mContext, ReaderActivity.class);
			intent.putExtra("bookId", bookBean.bookId);
			intent.putExtra("eisbn", bookBean.eisbn);
			intent.putExtra("fileType", bookBean.fileType);
			mContext.startActivity(intent);
		} else if (ConnectionUtil.isConnected(mContext)) {
			// Online with a table in memory, the time record is checked. Without a table, the
			// books are fetched first, and getCloudBooks re-runs openBook afterwards.
			if (BookShelfFragment.bookJson != null) {
				checkEffective(BookShelfFragment.bookJson.optString(bookBean.bookId), bookBean, mContext);
			} else {
				//获取最新的书籍信息后，再处理
				getCloudBooks(true, bookBean, mContext, null);
			}
		} else if (BookShelfFragment.bookJson != null) {
			checkEffective(BookShelfFragment.bookJson.optString(bookBean.bookId), bookBean, mContext);
		} else {
			try {
				// Offline with no table in memory, the encrypted copy in preferences under the
				// user's ticket is decrypted. A book missing from it is not opened, and nothing is
				// shown.
				String json = PreferenceUtil.getInstance(mContext).getString(BookShelfFragment.userBean.ticket,"");
				json = AESCrypt.getInstance(AES_KEY).decrypt(json, true);
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has(bookBean.bookId)) {
					if ("true".equals(jsonObject.optString(bookBean.bookId))) {
						Intent intent = new Intent(mContext, ReaderActivity.class);
						intent.putExtra("bookId", bookBean.bookId);
						intent.putExtra("eisbn", bookBean.eisbn);
						intent.putExtra("fileType", bookBean.fileType);
						mContext.startActivity(intent);
					} else {
						checkEffective(jsonObject.optString(bookBean.bookId), bookBean, mContext);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void checkEffective(String timeInfo, BookBean bookBean, Context mContext) {
        // A true result from isEffective means the book's time has run out: the error toast is
        // shown instead of opening.
        if(isEffective(timeInfo)){
			Toast.makeText(mContext,R.string.effective_error,Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(mContext, ReaderActivity.class);
			intent.putExtra("bookId", bookBean.bookId);
			intent.putExtra("eisbn", bookBean.eisbn);
			intent.putExtra("fileType", bookBean.fileType);
			mContext.startActivity(intent);
		}
	}

	public static boolean isEffective(String timeInfo){
		boolean isEffective = false;
		// timeInfo is "effective#server#cached", each part yyyyMMdd. When the local date L is
		// after the cached date C, the check uses the server date S only if S is after L, and L
		// otherwise. When L is not after C, as with a clock turned back, it uses the later of S
		// and C. The result is true when that date is after the effective date, and "true" always
		// gives false.
		if (!"true".equals(timeInfo)) {
			String[] times = timeInfo.split("#");
			String effectiveTime = times[0];//有效时间
			String serverTime = times[1];//当前服务器时间
			String getInfoTime = times[2];//数据缓存时间（利用本地时间记录,每次获取最新信息时记录时间）
			String sim = new SimpleDateFormat("yyyyMMdd").format(new Date());
			String timeTemp = sim;
			if(Utils.compareDate(sim, getInfoTime, "yyyyMMdd")){//调整系统时间的情况,取最大值
				//serverTime>sim
				if(Utils.compareDate(serverTime, sim, "yyyyMMdd")){
					timeTemp = serverTime;
				}
			}else {//没有调整系统时间的情况
				if(Utils.compareDate(serverTime, getInfoTime, "yyyyMMdd")){
					timeTemp = serverTime;
				}else{
					timeTemp = getInfoTime;
				}
			}
			if(Utils.compareDate(timeTemp, effectiveTime, "yyyyMMdd")){
				isEffective = true;
			}
		}
		return isEffective;
	}

	public static void getCloudBooks(final boolean openBook, final BookBean bookBean,  final Context mContext, final Handler mHandler) {
		String url = BasicConfig.SIMULTUSERRBOOKS_URL;
		// PageSize 10000 with PageIndex 0 asks for all of the user's books in one page. This form
		// is URL-encoded, unlike getDownUrl's. The other host form sends only the user id.
		if (BasicConfig.IS_FINAL_HOST) {
			JSONObject loginObj = new JSONObject();
			try {
				loginObj.put("UserName",
						DBAdapter.getInstance(mContext).getUserInfoData().name);
				loginObj.put("PageSize", 10000);
				loginObj.put("PageIndex", 0);
				loginObj.put("deviceinfo", getDeviceInfo());
				url += ("&json=" + URLEncoder.encode(AESCrypt.getInstance(
						AES_KEY).encrypt(
						loginObj.toString())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			url += ("&userid=" + String.valueOf(DBAdapter.getInstance(mContext).getUserInfoData().id));
		}

		HttpUtil.AddTaskToQueueHead(url.toString(), BasicConfig.TASK_ID3, null,
				new TaskEntity.OnResultListener() {
					@Override
					public void onError(Object obj) {
						// When the request fails and a book was being opened, access is decided
						// from the encrypted copy in preferences.
						if (openBook) {
							try {
                                String json = PreferenceUtil.getInstance(mContext).getString(BookShelfFragment.userBean.ticket,"");
                                json = AESCrypt.getInstance(AES_KEY).decrypt(json, true);
                                JSONObject jsonObject = new JSONObject(json);
                                if (jsonObject.has(bookBean.bookId)) {
                                    if ("true".equals(jsonObject.optString(bookBean.bookId))) {
                                        Intent intent = new Intent(mContext, ReaderActivity.class);
                                        intent.putExtra("bookId", bookBean.bookId);
                                        intent.putExtra("eisbn", bookBean.eisbn);
                                        intent.putExtra("fileType", bookBean.fileType);
                                        mContext.startActivity(intent);
                                    } else {
                                        checkEffective(jsonObject.optString(bookBean.bookId), bookBean, mContext);
                                    }
                                }else{//本地没有记录时默认放行
                                    Intent intent = new Intent(mContext, ReaderActivity.class);
                                    intent.putExtra("bookId", bookBean.bookId);
                                    intent.putExtra("eisbn", bookBean.eisbn);
                                    intent.putExtra("fileType", bookBean.fileType);
                                    mContext.startActivity(intent);
                                }

                            } catch (Exception e) {
								e.printStackTrace();
							}
                        }
					}

					@Override
					public void onResult(Object obj) {
						if (obj != null) {
							TaskEntity task = (TaskEntity) obj;
							if (task.taskId == BasicConfig.TASK_ID3 && task.outObject != null) {
								// The reply is parsed only for this task id and a non-null body.
								BookParse.getInstance().parseCloudBookBean1(task.outObject);
							}
							if(openBook){
								// openBook runs again from the top, now reading whatever state the
								// parse left.
								Utils.openBook(bookBean, mContext);
							} else if(mHandler!=null) {
                                Message msg = Message.obtain();
                                // arg1 2 tells the waiting handler that the book list has been
                                // refreshed.
                                msg.arg1 = 2;
                                mHandler.sendMessage(msg);
                            }
						}

					}
				});
	}

	/**
	 * 判断邮箱合法性
	 * @param mail
	 * @return
     */
	public  static boolean isValidEmail(String mail) {
		// The whole string must match: at least two characters before '@', then one domain label
		// without dots and a 2 to 4 letter suffix. Domains with more than one dot are rejected.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9][\\w\\._]*[a-zA-Z0-9]+@[A-Za-z0-9-_]+\\.([A-Za-z]{2,4})");
		Matcher mc = pattern.matcher(mail);
		return mc.matches();
	}

	public static final String StringPattern(String date, String oldPattern, String newPattern) {
		// Any null argument gives an empty string.
		if (date == null || oldPattern == null || newPattern == null)
			return "" ;
		SimpleDateFormat sdf1 = new SimpleDateFormat(oldPattern);
		SimpleDateFormat sdf2 = new SimpleDateFormat(newPattern) ;
		Date d = null ;
		try{
			d = sdf1.parse(date);
		}catch(Exception e){
			e.printStackTrace();
		}
		return sdf2.format(d) ;
	}
}
