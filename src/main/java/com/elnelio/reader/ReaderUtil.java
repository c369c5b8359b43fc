/*
 * Static state and helpers shared by the reader. initRootPath must run before any code builds book
 * paths from rootPath, such as MainReaderFragment and resetCommonCSS. ingoreEncryptMediaMap is
 * filled by the reader's image loading and lives as long as the process unless it is cleared.
 * Dates are written and shifted in one fixed pattern, and an instance only carries extra CSS for
 * rewriting a book's stylesheet.
 */
package com.elnelio.reader;

import com.elnelio.BaseApplication;
import com.elnelio.unity.FileAcessUtil;
import com.elnelio.unity.PreferenceUtil;
import com.wlx.common.util.DirectoryUtil;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 阅读相关的路径、时间与文本工具
 */
public class ReaderUtil {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String BOOKS_DIR = "books";
	/** 默认的公共样式 */
	private static final String BASE_CSS = "body{margin:8px;line-height:1.6;color:#333333;background:#FFFFFF;}\nimg{max-width:100%;}\n";

	/** 下载图书存放目录：<bookId>.zip 及解压后的 <bookId>/ */
	public static String rootPath;
	/** 阅读时的临时媒体目录（按 bookId 分子目录），可作为缓存清除 */
	public static String onlineTempPath;
	/** 当前图书已解析到本地文件的媒体：文中路径 -> 文件路径，退出阅读时清空 */
	public static Map<String, String> ingoreEncryptMediaMap = new HashMap<String, String>();

	/**
	 * Appended after BASE_CSS when the stylesheet is written.
	 */
	private String css;

	/**
	 * @param css 追加到公共样式后的样式，"" 为默认样式
	 */
	public ReaderUtil(String css) {
		this.css = css;
	}

	/**
	 * 按存储位置设置（download_select：0 本机存储，n 第n张存储卡）初始化图书目录
	 *
	 * @return 所选存储卡不可用时返回 false
	 */
	public static boolean initRootPath() {
		int select = PreferenceUtil.getInstance(BaseApplication.getAppContext()).getInt(PreferenceUtil.DOWNLOAD_SELECT, 0);
		DirectoryUtil directoryUtil = DirectoryUtil.getInstance();
		if (directoryUtil != null) {
			// Without DirectoryUtil this keeps its earlier value, null at first, and mediaFlush
			// then does nothing.
			onlineTempPath = directoryUtil.getCustomDirectory("online").getAbsolutePath();
		}
		File dir;
		if (select == 0) {
			dir = directoryUtil != null ? directoryUtil.getPublicPath(153)
					: new File(BaseApplication.getAppContext().getExternalFilesDir(null), BOOKS_DIR);
		} else {
			List<String> paths = FileAcessUtil.getExtSDCardPaths();
			// select counts cards from 1. Example: select 2 with one card gives 2 > 1 and returns
			// false, leaving rootPath as it was.
			if (select > paths.size() || !new File(paths.get(select - 1)).canWrite()) {
				return false;
			}
			dir = new File(paths.get(select - 1), BOOKS_DIR);
		}
		dir.mkdirs();
		rootPath = dir.getAbsolutePath();
		return true;
	}

	public static String getDateFromat(long time) {
		// A new formatter on each call avoids sharing a SimpleDateFormat, which is not
		// thread-safe.
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date(time));
	}

	/**
	 * 修改时间：在原时间上加一秒，使修改后的记录晚于原记录；格式不对时原样返回
	 */
	public static String addTime(String time) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
			// Example: 10:00:59 becomes 10:01:00. A null or unparseable value is logged and
			// returned unchanged.
			return format.format(new Date(format.parse(time).getTime() + 1000));
		} catch (Exception e) {
			e.printStackTrace();
			return time;
		}
	}

	/**
	 * 供搜索用的文本：换行、制表符和 &nbsp; 替换为 replacement
	 */
	public static String createStringForSearch(String content, String replacement) {
		if (content == null) {
			return "";
		}
		// Each \r and \n is replaced on its own, so a CRLF with " " becomes two spaces, and
		// "a&nbsp;b" becomes "a b".
		return content.replaceAll("[\\r\\n\\t]|&nbsp;", replacement);
	}

	/**
	 * 删除该书阅读时产生的临时媒体文件
	 */
	public static void mediaFlush(String bookId) {
		if (onlineTempPath != null && bookId != null) {
			FileAcessUtil.deleteFile(new File(onlineTempPath, bookId));
		}
	}

	/**
	 * 用公共样式重写图书目录下的 common.css
	 */
	public void resetCommonCSS(String bookId) {
		File dir = new File(rootPath, bookId);
		// Does nothing for a book that isn't unpacked yet.
		if (!dir.isDirectory()) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(new File(dir, "common.css"));
			// FileWriter truncates the file, so afterwards it holds only these two parts.
			writer.write(BASE_CSS + css);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
