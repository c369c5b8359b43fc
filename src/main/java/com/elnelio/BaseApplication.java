/*
 * Sets up process-wide state when the app process starts and gives other code a static handle to
 * it. onCreate stores the instance first, then prepares the storage root, logging, device and
 * context helpers, version fields, the image loader with its shared display options and xUtils.
 * Finally it measures the physical screen diagonal to choose the shelf and page sizes. The
 * logged-in user is loaded lazily from the database and cached until setUserBeanToNull clears it.
 * startTask resumes pending downloads and unzips, and startZcThread runs a one-shot countdown over
 * zcDefaultTime.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;
import com.elnelio.download.UnzipFileThread;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.login.UserBean;
import com.elnelio.unity.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.wlx.common.util.ContextUtil;
import com.wlx.common.util.DeviceUtil;
import com.wlx.common.util.DirectoryUtil;
import com.wlx.common.util.Logg;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.xutils.x;

@SuppressLint("NewApi")
public class BaseApplication extends Application{

	/**
	 * Filled from the package manager by initVersionInfo; if that lookup fails they keep "" and 0.
	 */
	public static String VERSION_NAME = "";
	public static int VERSION_CODE = 0;
	public static int VERSION_CODE1 = 1;

	/**
	 * Assigned in onCreate, so getInstance and getAppContext return or dereference null if called
	 * earlier.
	 */
	private static BaseApplication instance;

	private UserBean userBean;

	/**
	 * Starts true and is cleared only when the measured diagonal is 6.0 inches or less;
	 * shelfGridSize drops from 4 to 3 at the same time.
	 */
	private boolean isPad = true;

	private int screenWidth;
	private int shelfGridSize = 4;

	private String userName;
	public static boolean isUnLogin = false;

	/**
	 * Counted down once per second by startZcThread and restored to 60 when the countdown ends.
	 */
	public int zcDefaultTime=60;// 转场时间集
	public Thread zcThread;// 转场线程

	public static DisplayImageOptions options;
	private int pageSize;
	public boolean isToRefreshHead = false;//如果书架上的封面有改变，是否刷新暗影书店的头部，默认不刷新
	public boolean isGoShuJia = false;

	public DisplayImageOptions videoOptions;

	public static BaseApplication getInstance() {
		return instance;
	}
	/**
	 * Synchronized so concurrent first callers query the database once; if the query returns null
	 * nothing is cached and the next call queries again.
	 */
	public synchronized UserBean getLoginUserData(){
		if(userBean != null){
			return userBean;
		}
		userBean = DBAdapter.getInstance(BaseApplication.this).getUserInfoData();
		return userBean;
	}

	public void setUserBeanToNull(){
		userBean = null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any other step so helpers that call getInstance during initialisation already
		// see it.
		instance = this;
		initStorage();

		// Logg output follows BasicConfig.IS_LOG_ON, which is false in the shown configuration;
		// the Log.d in getScreenSizeOfDevice does not go through this switch.
		Logg.Show_Log = BasicConfig.IS_LOG_ON;
		DeviceUtil.initDeviceInfo(getApplicationContext());
		ContextUtil.setAppContext(getApplicationContext());
		initVersionInfo();
		initShopInfo();
		  x.Ext.init(this); 
		  x.Ext.setDebug(false);
		
		// Example: a 1080x1920 panel at 440 dpi measures 5.0 inches, so it is treated as a phone
		// with a shelf grid of 3.
		if (getScreenSizeOfDevice()<=6) {
			isPad = false;
			shelfGridSize = 3;
		}
		// pageSize comes from Utils.isPad, not from the diagonal-based isPad field, so the two can
		// disagree on the same device.
		if (Utils.isPad()) {
			pageSize = 4;
		} else {
			pageSize = 3;
		}
		
	}

	/**
	 * 初始化SD卡路径
	 */
	private void initStorage() {
		try {
			// Exceptions are only printed, so start-up continues even if the storage root was not
			// set up.
			DirectoryUtil.newInstance(getResources().getString(R.string.root_path));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initShopInfo() {
		initImageLoader(this);
		DisplayMetrics displayMetrics = getApplicationContext()
				.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		// Shared statically; RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving
		// bitmap memory at the cost of alpha.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.home_bg_default)
		.showImageForEmptyUri(R.drawable.home_bg_default)
		.showImageOnFail(R.drawable.home_bg_default)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		videoOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.video_default)
		.showImageForEmptyUri(R.drawable.video_default)
		.showImageOnFail(R.drawable.video_default)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public static void initImageLoader(Context context) {
		/** 设置imageloader的缓存机制 **/
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");

		// Three loader threads below normal priority, with LIFO order so the most recently
		// requested image is fetched first, for example when scrolling.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.threadPoolSize(3)
		.denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(cacheDir))
		.memoryCacheSize(2048).tasksProcessingOrder(QueueProcessingType.LIFO)
		.imageDownloader(new BaseImageDownloader(context, 5*1000, 30*1000))
		// connectTimeout(5s), readTimeout(30s)超时时间
		.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		// 全局初始化此配置
		ImageLoader.getInstance().init(config);
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	private void initVersionInfo() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_ACTIVITIES);
			VERSION_NAME = packageInfo.versionName;
			VERSION_CODE = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public boolean isPad() {
		return isPad;
	}
	public int getShelfGridSize() {
		return shelfGridSize;
	}
	
	/**
	 * Converts real pixel size to inches per axis and takes the hypotenuse: 1080/440 ≈ 2.45 and
	 * 1920/440 ≈ 4.36 give sqrt(25.07) ≈ 5.007, rounded half-up to one decimal, 5.0.
	 */
	public double getScreenSizeOfDevice() {

		Point point = new Point();
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		// getRealSize includes system bar areas, so the whole panel is measured.
		wm.getDefaultDisplay().getRealSize(point);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		double x = Math.pow(point.x/ dm.xdpi, 2);
		double y = Math.pow(point.y/ dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        double screenSize = new BigDecimal(screenInches).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue(); 
		Log.d("getScreenSizeOfDevice", "Screen inches : "+screenSize); 
		return screenSize;
		
	}
	/**
	 * 获取全局上下文*
	 */
	public static Context getAppContext() {

		return BaseApplication.getInstance().getApplicationContext();

	}
	/**
	 * The download list is refreshed before restarting so the restart works on current tasks;
	 * unzipping of already-downloaded books runs last.
	 */
	public  void startTask() {
		// 刷新下载任务列表
		DownloadManager.getInstance().refreshDownloadList();
		// 继续下载任务
		DownloadManager.getInstance().restartAllDownload();
		//暗影书店恢复下载
		DownloadVideoManager.getInstance().restartDownloading();
		// 解压 
		startUnzip();
	}



	/** 继续解压 */
	private void startUnzip() {
		ArrayList<BookBean> unzipBookBeansData = DBAdapter.getInstance(getAppContext()).getUnzipBookBeansData();
		if(unzipBookBeansData==null || unzipBookBeansData.size() <= 0){
			return;
		}
		
		for (BookBean bookBean : unzipBookBeansData) {
			// zipMap keyed by bookId makes the thread for a book reused instead of duplicated, and
			// isRuning keeps a running one from being started again.
			UnzipFileThread zipThread = DownloadManager.getInstance().zipMap.get(bookBean.bookId);
			if(zipThread == null){
				zipThread = new UnzipFileThread(bookBean.bookId,getAppContext());
				DownloadManager.getInstance().zipMap.put(bookBean.bookId,zipThread);
			}
			if(!zipThread.isRuning()){
				zipThread.start();
			}
		}
	}
	/**
	 * Only one countdown exists at a time: the thread nulls zcThread when finished. Starting at
	 * 60, zcDefaultTime is 60 after the first second, 59 after the next, down to 1, then reset to
	 * 60; an interrupt is printed and the loop continues.
	 */
	public void startZcThread() {
		if(zcThread==null){// 如果当前没有转场线程
			zcThread=new Thread(){
				public void run() {
					for (int i = zcDefaultTime; i > 0; i--) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						zcDefaultTime=i;
					}
					zcDefaultTime=60;
					zcThread=null;
				}
			};
			zcThread.start();
		}

	}

}
