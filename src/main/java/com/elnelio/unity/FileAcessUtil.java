/*
 * Finds the app's directories on removable storage and deletes downloaded book folders below
 * ReaderUtil.rootPath, using a recursive delete that empties each directory before removing it.
 */
package com.elnelio.unity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.support.v4.content.ContextCompat;

import com.elnelio.BaseApplication;
import com.elnelio.reader.ReaderUtil;

/**
 * 存储卡路径与下载图书目录的操作
 */
public class FileAcessUtil {

	/**
	 * 外置存储卡上本应用可写的目录（不含内置存储），没有时返回空列表
	 */
	public static List<String> getExtSDCardPaths() {
		List<String> paths = new ArrayList<String>();
		// An entry can be null when a volume is not available, so such entries are skipped below.
		File[] dirs = ContextCompat.getExternalFilesDirs(BaseApplication.getAppContext(), null);
		// 第一个是内置存储，其后为可移除的存储卡
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] != null) {
				paths.add(dirs[i].getAbsolutePath());
			}
		}
		return paths;
	}

	/**
	 * 删除某本图书解压后的目录
	 */
	public static void removeBookDirById(String bookId) {
		deleteFile(new File(ReaderUtil.rootPath, bookId));
	}

	/**
	 * 删除所有已下载的图书
	 */
	public static void removeDownloadBookDir() {
		// Only the contents are removed; the rootPath directory itself stays.
		File[] files = new File(ReaderUtil.rootPath).listFiles();
		if (files != null) {
			for (File file : files) {
				deleteFile(file);
			}
		}
	}

	/** 删除文件或目录（含其中所有文件） */
	public static void deleteFile(File file) {
		// Children go first, because a directory is deleted only when it is empty. For a plain
		// file listFiles returns null, so the file is deleted at once. Failures are not reported.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
