/*
 * Stand-in for the maker's common library com.wlx.common (not served): the app's folders on external
 * storage, under <external storage>/<rootName>. Type 2 is the picture cache (ImageFetcher's disk
 * cache), type 153 the folder holding the downloaded books (each unpacked into <folder>/<bookId>).
 */
package com.wlx.common.util;

import android.os.Environment;

import java.io.File;

public class DirectoryUtil {

	private static final int TYPE_PICTURE_CACHE = 2;
	private static final int TYPE_BOOKS = 153;

	private static DirectoryUtil sInstance;

	private final File mRoot;

	private DirectoryUtil(String rootName) {
		mRoot = new File(Environment.getExternalStorageDirectory(), rootName);
		mRoot.mkdirs();
	}

	public static DirectoryUtil newInstance(String rootName) {
		sInstance = new DirectoryUtil(rootName);
		return sInstance;
	}

	public static DirectoryUtil getInstance() {
		return sInstance;
	}

	/** <root>/<name>，不存在时创建 */
	public File getCustomDirectory(String name) {
		File dir = new File(mRoot, name);
		dir.mkdirs();
		return dir;
	}

	public File getPublicPath(int type) {
		switch (type) {
		case TYPE_PICTURE_CACHE:
			return getCustomDirectory("picture");
		case TYPE_BOOKS:
			return getCustomDirectory("books");
		default:
			throw new IllegalArgumentException("unknown directory type " + type);
		}
	}

	/** 删除 type 目录下的 name（文件或整个文件夹） */
	public boolean deleteFile(int type, String name) {
		return delete(new File(getPublicPath(type), name));
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}
}
