/*
 * Shows the settings screen, measures how much disk space the app's cached data takes, and deletes
 * it on request. onCreate resolves the app data directory and starts a GetCaching thread. That
 * thread sizes the files and cache folders, the reader's online temp path when one is set, and
 * DirectoryUtil's public path for 2, adding one FormatItem per folder to clearItems. Tapping the
 * cache row starts ClearCaching, which empties the same folders. Both threads post SHOW_PROGRESS
 * first and REFRESH_Items last to mHandler, which runs on the main looper and is where tvClean
 * gets its text. The other rows open PersionCenterFragmentActivity with a flag extra, or
 * StatementActivity.
 */
package com.elnelio.bookcity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BaseActivity;
import com.elnelio.R;
import com.elnelio.persionalcenter.PersionCenterFragmentActivity;
import com.elnelio.persionalcenter.PersionCenterUtil;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.StatementActivity;
import com.wlx.common.util.DirectoryUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private static final int REFRESH_Items = 1;
	private static final int SHOW_PROGRESS = 2;
	private RelativeLayout deviceManger;
	private RelativeLayout deviceCache;
	private RelativeLayout changePassworld;
	private RelativeLayout feedBack;
	private RelativeLayout stateMent;
	private RelativeLayout aboutUs;
	private RelativeLayout versionRank;
	private TextView tvClean;
	private TextView tvTitle;
	private RelativeLayout goBack;
	private String InerPath;
	/**
	 * Filled by GetCaching with one entry per measured folder, then summed and emptied by the
	 * REFRESH_Items handler; ClearCaching empties it before its refresh, so the shown total
	 * becomes 0B.
	 */
	private List<FormatItem> clearItems = new ArrayList<FormatItem>();
	private static final String FILES_ITEM = "files";
	private static final String CACHE_ITEM = "cache";
	/**
	 * Chooses which SHOW_PROGRESS text appears; it is set to true when the cache row is tapped and
	 * is not set back to false in this class.
	 */
	private boolean isDelete;
	@SuppressWarnings("static-access")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			long size = 0;
			switch (msg.what) {
			case REFRESH_Items:
				// Adds up every FormatItem length, then clears the list so a later refresh starts
				// from zero; with an empty list size stays 0 and FormetFileSize returns "0B".
				for (int i = 0; i < clearItems.size(); i++) {
					long sizeItem = clearItems.get(i).length;
					size += sizeItem;
				}
				clearItems.clear();
				String text = FormetFileSize(size);
				tvClean.setText(String.format(getString(R.string.clean_cache),
						text));
				break;
			case SHOW_PROGRESS:
				// Deleting text when isDelete is set, reading text otherwise.
				if (isDelete) {
					tvClean.setText("正在删除缓存，请稍等！");
				} else
					tvClean.setText("正在读取缓存，请稍等！");
				break;
			}
		};
	};

	/**
	 * Pairs a label with a byte count; the size string is formatted once in the constructor, and
	 * the handler reads only length.
	 */
	class FormatItem {
		private String name;
		private String size;
		private long length;

		public FormatItem(String name, long length) {
			super();
			this.name = name;
			this.length = length;
			this.size = FormetFileSize(length);
		}
	}

	/** 指定路径的，缓存文件大小获取和加载到集合中， **/
	private void getFileSizeByPath(String pathFile, String name) {

		// A missing path still adds an item, with length 0, rather than being skipped.
		long size = getAutoFileOrFilesSize(pathFile);
		FormatItem filesItem = new FormatItem(name, size);
		clearItems.add(filesItem);
	}

	/**
	 * 删除指定目录下的所有文件
	 * */
	public static boolean delAllFile(String path) {
		// Returns true only when at least one subdirectory was removed; a missing path, a plain
		// file, or a directory holding only files returns false even after files were deleted, and
		// the directory at path itself is kept.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when the path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Subfolders are emptied first because File.delete removes a directory only when
				// it is empty.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 在删除
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 删除文件夹
	 * */
	public static void delFolder(String folderPath) {
		try {
			// The folder is emptied before its own delete, whose boolean result is ignored;
			// exceptions are printed and not rethrown.
			delAllFile(folderPath); // 删除完里面所有内容
			java.io.File myFilePath = new java.io.File(folderPath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 清除缓存的线程 **/
	class ClearCaching extends Thread {
		@Override
		public void run() {
			// The progress message goes first so the deleting text shows while the folders are
			// walked.
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			delAllFile(InerPath + "/" + FILES_ITEM);
			delAllFile(InerPath + "/" + CACHE_ITEM);
			// The reader's online temp folder is handled only when ReaderUtil has set a non-empty
			// path.
			if (!TextUtils.isEmpty(ReaderUtil.onlineTempPath)) {
				delAllFile(ReaderUtil.onlineTempPath);
			}
			delAllFile(DirectoryUtil.getInstance()
					.getPublicPath(2)
					.getAbsolutePath());
			// Dropping the measured items makes the following refresh report 0B instead of the old
			// total.
			clearItems.clear();
			mHandler.sendEmptyMessage(REFRESH_Items);
		}
	}

	/** 获取缓存的线程 **/
	class GetCaching extends Thread {
		public void run() {
			// Folders are sized in the same order ClearCaching deletes them; the single
			// REFRESH_Items at the end sums all of them.
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			getFileSizeByPath(InerPath + "/" + FILES_ITEM, FILES_ITEM);
			getFileSizeByPath(InerPath + "/" + CACHE_ITEM, CACHE_ITEM);
			if (!TextUtils.isEmpty(ReaderUtil.onlineTempPath)) {
				getFileSizeByPath(ReaderUtil.onlineTempPath, "online");
			}
			getFileSizeByPath(
					DirectoryUtil.getInstance().getPublicPath(
							2).getAbsolutePath(),
					"picutreCache");
			mHandler.sendEmptyMessage(REFRESH_Items);
		}
	}

	/** 获取单个文件大小，文件不存在时创建 **/
	private long getFileSize(java.io.File f) throws Exception {
		// Takes the byte count from FileInputStream.available; for a path that does not exist it
		// creates an empty file and returns 0.
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			try {
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			f.createNewFile();
		}
		return size;
	}

	/** 获取文件夹大小 **/
	private long getFileSizes(File f) throws Exception {
		// Recurses into subdirectories and sums file sizes; a folder with a 2048-byte file and a
		// subfolder holding a 1024-byte file yields 3072.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);

			} else {

				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	/** 自动获取文件夹／文件的大小 **/
	public long getAutoFileOrFilesSize(String filePath) {

		File file = new File(filePath);
		long blockSize = 0;

		// A nonexistent path returns 0, and if sizing throws, the exception is printed and
		// blockSize keeps its initial 0.
		if (file.exists()) {
			try {
				if (file.isDirectory()) {
					blockSize = getFileSizes(file);
				} else {
					blockSize = getFileSize(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return blockSize;
	}

	/** 转换文件大小 **/
	private String FormetFileSize(long fileS) {
		// Thresholds are powers of 1024 and "#.00" always prints two decimals: 1536 falls in the
		// KB branch as 1.5 and becomes "1.50KB", while 500 becomes "500.00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0) {
			return "0B";
		}
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The parent of the files directory is the app's private data directory, which holds the
		// files and cache folders; it must be set before GetCaching starts.
		InerPath = getApplicationContext().getFilesDir().getParentFile()
				.getAbsolutePath();
		// Sizing runs off the main thread because it walks whole directory trees.
		new GetCaching().start();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void findView() {
		tvTitle = (TextView) findViewById(R.id.title_text);
		goBack = (RelativeLayout) findViewById(R.id.rl_goback);
		tvTitle.setText(R.string.setting);
		deviceManger = (RelativeLayout) findViewById(R.id.device_manger);
		deviceCache = (RelativeLayout) findViewById(R.id.device_cache);
		tvClean = (TextView) findViewById(R.id.tv_cache);
		changePassworld = (RelativeLayout) findViewById(R.id.change_passworld);
		feedBack = (RelativeLayout) findViewById(R.id.feed_back);
		stateMent = (RelativeLayout) findViewById(R.id.persioncenter_description);
		aboutUs = (RelativeLayout) findViewById(R.id.about_us);
		versionRank = (RelativeLayout) findViewById(R.id.version_rank);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_goback:
			finish();
			break;
		case R.id.device_manger:
			// These four rows open the same activity and differ only in the value of the flag
			// extra.
			Intent intent = new Intent(SettingActivity.this,
					PersionCenterFragmentActivity.class);
			intent.putExtra("flag", PersionCenterUtil.DEVICE_MANAGER);
			startActivity(intent);
			break;
		case R.id.device_cache:
			// Set before the thread starts so its first SHOW_PROGRESS shows the deleting text.
			isDelete = true;
			new ClearCaching().start();
			break;
		case R.id.change_passworld:
			Intent changePassworldIntent = new Intent(SettingActivity.this,
					PersionCenterFragmentActivity.class);
			changePassworldIntent.putExtra("flag", PersionCenterUtil.CHANGE_PASSWORD);
			startActivity(changePassworldIntent);
			break;
		case R.id.feed_back:
			Intent feedBackIntent = new Intent(SettingActivity.this,
					PersionCenterFragmentActivity.class);
			feedBackIntent.putExtra("flag", PersionCenterUtil.FEED_BACK);
			startActivity(feedBackIntent);
			break;
		case R.id.persioncenter_description:
			Intent descriptionIntent = new Intent(SettingActivity.this,
					StatementActivity.class);
			startActivity(descriptionIntent);
			break;
		case R.id.about_us:
			Intent aboutUsIntent = new Intent(SettingActivity.this,
					PersionCenterFragmentActivity.class);
			aboutUsIntent.putExtra("flag", PersionCenterUtil.ABOUT_US);
			startActivity(aboutUsIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void setListener() {
		// versionRank is looked up in findView but gets no listener here, so its taps never reach
		// onClick.
		goBack.setOnClickListener(this);
		deviceManger.setOnClickListener(this);
		changePassworld.setOnClickListener(this);
		stateMent.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		deviceCache.setOnClickListener(this);
		feedBack.setOnClickListener(this);

	}

}
