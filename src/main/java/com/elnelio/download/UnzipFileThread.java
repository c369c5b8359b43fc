/*
 * Extracts a book's downloaded archive on a background thread, then marks the book as readable in
 * the database, deletes the archive and posts a BookEvent over EventBus. DownloadManager.zipMap
 * holds the thread while it runs, and isRuning() tells callers whether an unzip is still in
 * progress. Every exit path goes through the finally block, which clears the flag and drops the
 * map entry.
 */
package com.elnelio.download;

import android.content.Context;

import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.ZipUtils;
import com.wlx.common.util.Logg;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 解压线程。书籍状态：6 待解压，7 可阅读。
 * 由 DownloadManager.zipMap 按 bookId 保存，结束后从中移除。
 */
public class UnzipFileThread extends Thread {
	String bookId = null;
	private Context mContext;
	private boolean isRuning = false;

	public UnzipFileThread(String bookId, Context context) {
		this.bookId = bookId;
		this.mContext = context;
	}

	public boolean isRuning() {
		return isRuning;
	}

	@Override
	public synchronized void start() {
		// The flag is set before the thread is started, so isRuning() already returns true when
		// start() returns, even if run() has not begun.
		isRuning = true;
		super.start();
	}

	public void run() {
		super.run();
		try {
			// The archive is expected at rootPath/<bookId>.zip and is extracted into
			// rootPath/<bookId>. If it is missing, the thread ends and the status stays 6.
			String zipFilename = bookId + ".zip";
			File zipFile = new File(ReaderUtil.rootPath + File.separator
					+ zipFilename);
			if (zipFile.exists()) {
				String outputDirectory = ReaderUtil.rootPath
						+ File.separator + bookId;
				Logg.d("sumirrowu",
						"file->unzip" + zipFile.getAbsolutePath());
				ZipUtils.upZipFile(zipFile, outputDirectory);

				// The status-7 write happens before the event is posted, so subscribers that
				// re-read the database see the book as readable.
				DBAdapter
						.getInstance(mContext)
						.updataBookStatusData(
								bookId, 7);

				// The archive is deleted only after extraction and the status-7 write have
				// both finished.
				zipFile.delete();

				EventBus.getDefault().post(new BookEvent(7, bookId));
			}
		} catch (Exception e) {
			// Any failure keeps status 6, so the next BaseApplication.startTask starts the unzip
			// again.
			DBAdapter
					.getInstance(mContext)
					.updataBookStatusData(
							bookId, DownloadManager.STATE_UNZIP);
			e.printStackTrace();
		} finally {
			isRuning = false;
			// This two-argument remove only drops the entry while it still maps to this thread, so
			// a newer thread registered under the same bookId stays in the map.
			DownloadManager.getInstance().zipMap.remove(bookId, this);
		}
	}

}
