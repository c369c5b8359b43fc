/*
 * Runs a one-at-a-time download queue for book videos. The in-memory queue and the single running
 * VideoThread are guarded by this singleton's lock, and each status change is also written to the
 * database. A thread reports back through finish(), which saves the final status and starts the
 * next queued video. UI callbacks are always posted to the main looper and go to whichever
 * UpdateViewInterface was registered last. Pausing or clearing only empties memory:
 * restartDownloading() rebuilds the queue from the database rows that are not finished.
 */
package com.elnelio.downloadvideo;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.RangeDownload;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.util.Logg;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 视频下载队列（单例）：同时只下载一个，其余等待。任务保存在 t_jy_video_tasks，
 * 视频下载到 <rootPath>/<serviceBookId>/<path>（先写 .tmp，用 Range 续传）。
 */
public class DownloadVideoManager {

	// t_jy_video_tasks.download_state
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_ERROR = 3;
	public static final int STATUS_FINISHED = 4;

	/**
	 * 阅读页的视频显示（ReaderActivity 实现），在主线程中回调
	 */
	public interface UpdateViewInterface {
		/** 视频下载状态或进度变化 */
		void notifyVideoCatalog(VideoBean bean);

		/** 该书的视频是否已全部下载 */
		void notifyUpdateAllCheck(boolean isAllCheck);

		/** 视频下载完成，重新显示引用它的文章 */
		void notifyReloadVideo(String videoId, String videoPath, String state);

		void notifyVideoCatalogDelete(VideoBean bean);
	}

	private static DownloadVideoManager instance;
	/**
	 * A video is either the running thread's bean or an entry here; isQueued checks both places so
	 * one key is never queued twice.
	 */
	private final LinkedList<VideoBean> waitingList = new LinkedList<VideoBean>();
	/**
	 * Holds at most one running thread. A null value means the next startNext() may launch a
	 * download.
	 */
	private VideoThread downloadThread;
	private UpdateViewInterface updateViewInterface;
	/**
	 * Bound to the main looper, so the view callbacks run on the UI thread whichever thread posts
	 * them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized DownloadVideoManager getInstance() {
		if (instance == null) {
			instance = new DownloadVideoManager();
		}
		return instance;
	}

	private DownloadVideoManager() {
	}

	private static DBAdapter db() {
		return DBAdapter.getInstance(BaseApplication.getAppContext());
	}

	public synchronized void setUpdateViewInterface(UpdateViewInterface updateViewInterface) {
		this.updateViewInterface = updateViewInterface;
	}

	/** 正在下载的视频，没有时为 null */
	public synchronized VideoBean getDownloadingBean() {
		return downloadThread == null ? null : downloadThread.bean;
	}

	/**
	 * 从数据库取出当前用户所有未下载完的视频排队，并开始下载
	 */
	public synchronized void restartDownloading() {
		List<VideoBean> list = db().getVideoBeanList(null, true);
		for (VideoBean bean : list) {
			// Videos already queued or running are skipped, so repeated calls do not duplicate
			// work. The others are reset to WAITING both in memory and in the database.
			if (!isQueued(bean.getKeyString())) {
				bean.downLoadStatus = STATUS_WAITING;
				db().updateVideoStatusData(bean.serviceBookId, bean.path, STATUS_WAITING);
				waitingList.add(bean);
				notifyCatalog(bean);
			}
		}
		startNext();
	}

	/**
	 * 正在下载的视频（key）停下来回到等待队列的最前面，不开始下一个（非WiFi网络时）
	 */
	public synchronized void setWaitingDownload(String key) {
		if (downloadThread != null && TextUtils.equals(downloadThread.bean.getKeyString(), key)) {
			VideoBean bean = stopThread(STATUS_WAITING);
			// startNext is not called, so the video waits at the head of the queue until
			// restartDownloading starts the queue again.
			waitingList.addFirst(bean);
		}
	}

	/**
	 * 暂停下载：停止正在下载的视频，清空内存中的队列（数据库中的任务由 restartDownloading 继续）
	 */
	public synchronized void pauseDownload() {
		if (downloadThread != null) {
			stopThread(STATUS_PAUSE);
		}
		// Only the memory queue is cleared; the database rows keep their status, so
		// restartDownloading picks them up again.
		waitingList.clear();
	}

	public synchronized void clearDownloaders() {
		pauseDownload();
	}

	/**
	 * 删除一本书的视频任务（数据库记录和文件由调用者删除）
	 */
	public synchronized void removeVideoByBookId(String bookId) {
		for (Iterator<VideoBean> it = waitingList.iterator(); it.hasNext(); ) {
			if (TextUtils.equals(it.next().serviceBookId, bookId)) {
				it.remove();
			}
		}
		if (downloadThread != null && TextUtils.equals(downloadThread.bean.serviceBookId, bookId)) {
			downloadThread.cancelled = true;
			// The cancelled thread's later finish() call is ignored, so no status is written for
			// it; a queued video from another book starts in its place.
			downloadThread = null;
			startNext();
		}
	}

	/**
	 * 删除一个视频：移出队列（正在下载的停止），删除记录和文件，通知阅读页
	 */
	public synchronized void deleteVideo(final VideoBean bean) {
		String key = bean.getKeyString();
		for (Iterator<VideoBean> it = waitingList.iterator(); it.hasNext(); ) {
			if (TextUtils.equals(it.next().getKeyString(), key)) {
				it.remove();
			}
		}
		// Only when the deleted video was the running one is another download started, after its
		// record and files are removed.
		boolean wasRunning = downloadThread != null && TextUtils.equals(downloadThread.bean.getKeyString(), key);
		if (wasRunning) {
			downloadThread.cancelled = true;
			downloadThread = null;
		}
		db().deleteVideo(bean.serviceBookId, bean.path);
		File file = new File(ReaderUtil.rootPath + File.separator + bean.serviceBookId + File.separator + bean.path);
		file.delete();
		// The partial .tmp file used for Range resume is deleted along with the finished file.
		new File(file.getPath() + ".tmp").delete();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UpdateViewInterface view = getView();
				if (view != null) view.notifyVideoCatalogDelete(bean);
			}
		});
		if (wasRunning) {
			startNext();
		}
	}

	private boolean isQueued(String key) {
		if (downloadThread != null && TextUtils.equals(downloadThread.bean.getKeyString(), key)) {
			return true;
		}
		for (VideoBean bean : waitingList) {
			if (TextUtils.equals(bean.getKeyString(), key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The caller must make sure downloadThread is not null. The thread is cancelled, the slot is
	 * freed and the given status is saved in memory and in the database, but no next download is
	 * started.
	 */
	private VideoBean stopThread(int status) {
		VideoBean bean = downloadThread.bean;
		downloadThread.cancelled = true;
		downloadThread = null;
		bean.downLoadStatus = status;
		db().updateVideoStatusData(bean.serviceBookId, bean.path, status);
		notifyCatalog(bean);
		return bean;
	}

	/**
	 * Called only from synchronized methods, so the busy check and the launch happen under the
	 * manager's lock.
	 */
	private void startNext() {
		if (downloadThread != null || waitingList.isEmpty()) {
			return;
		}
		VideoBean bean = waitingList.removeFirst();
		bean.downLoadStatus = STATUS_DOWNLOADING;
		db().updateVideoStatusData(bean.serviceBookId, bean.path, STATUS_DOWNLOADING);
		notifyCatalog(bean);
		downloadThread = new VideoThread(bean);
		downloadThread.start();
	}

	/** 下载线程结束：保存状态，开始下一个 */
	private synchronized void finish(VideoThread thread, int status) {
		// Results from cancelled or replaced threads are dropped, so they cannot free the slot of
		// a newer thread or overwrite a status set by stopThread or deleteVideo.
		if (thread.cancelled || downloadThread != thread) {
			return;
		}
		downloadThread = null;
		final VideoBean bean = thread.bean;
		bean.downLoadStatus = status;
		db().updateVideoStatusData(bean.serviceBookId, bean.path, status);
		notifyCatalog(bean);
		if (status == STATUS_FINISHED) {
			boolean allFinished = true;
			// Every video of the book in the database is checked, not just the queued ones, to
			// decide whether the book's videos are all finished.
			for (VideoBean video : db().getVideoBeanData(bean.serviceBookId)) {
				if (video.downLoadStatus != STATUS_FINISHED) {
					allFinished = false;
				}
			}
			final boolean isAllCheck = allFinished;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					UpdateViewInterface view = getView();
					if (view != null) {
						// A null sn is passed as an empty string to the reading page.
						view.notifyReloadVideo(bean.sn == null ? "" : bean.sn, bean.path, String.valueOf(bean.downLoadStatus));
						view.notifyUpdateAllCheck(isAllCheck);
					}
				}
			});
		}
		startNext();
	}

	private synchronized UpdateViewInterface getView() {
		return updateViewInterface;
	}

	private void notifyCatalog(final VideoBean bean) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UpdateViewInterface view = getView();
				if (view != null) view.notifyVideoCatalog(bean);
			}
		});
	}

	/** VIDEO_URL + json=AES({UserName, EISBN, deviceinfo, path})，与图书下载地址的格式相同 */
	private static String getVideoUrl(VideoBean bean) throws Exception {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("UserName", BaseApplication.getInstance().getLoginUserData().name);
		jsonObj.put("EISBN", bean.isbn);
		jsonObj.put("deviceinfo", Utils.getDeviceInfo());
		jsonObj.put("path", bean.path);
		return BasicConfig.VIDEO_URL + "json="
				+ URLEncoder.encode(AESCrypt.getInstance("AES_KEY_16_BYTES").encrypt(jsonObj.toString()), "UTF-8");
	}

	private class VideoThread extends Thread {
		final VideoBean bean;
		/**
		 * Written by the manager under its lock and read through isCancelled() by the download, so
		 * volatile makes the stop visible to the worker thread.
		 */
		volatile boolean cancelled = false;

		VideoThread(VideoBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			File file = new File(ReaderUtil.rootPath + File.separator + bean.serviceBookId + File.separator + bean.path);
			// The status starts as ERROR, so any exception reaches finish() with STATUS_ERROR.
			int status = STATUS_ERROR;
			// 同一文件同时只有一个线程写
			synchronized (file.getPath().intern()) {
				try {
					RangeDownload rangeDownload = new RangeDownload() {
						@Override
						protected boolean isCancelled() {
							return cancelled;
						}

						@Override
						protected void onRefused(int code, HttpURLConnection conn) throws IOException {
							throw new IOException("video download refused: HTTP " + code);
						}

						@Override
						protected void onStart() {
							bean.videoSize = totalSize;
						}

						@Override
						protected void onProgress(boolean report) {
							bean.completeSize = completeSize;
							// Memory is updated on every progress call, but the database and the
							// UI are updated only when report is set.
							if (report) {
								db().updateVideoBeanData(bean.serviceBookId, bean.path, totalSize, completeSize);
								notifyCatalog(bean);
							}
						}
					};
					// On a false result, the sizes reached so far are saved for a later Range
					// resume, and run returns without calling finish.
					if (!rangeDownload.download(getVideoUrl(bean), file, false, "video download")) {
						db().updateVideoBeanData(bean.serviceBookId, bean.path, rangeDownload.totalSize, rangeDownload.completeSize);
						return;
					}
					// Once the download completes, both sizes are taken from the final file
					// length.
					bean.videoSize = file.length();
					bean.completeSize = file.length();
					db().updateVideoBeanData(bean.serviceBookId, bean.path, bean.videoSize, bean.completeSize);
					Logg.d("DownloadVideo", "finished " + file.getAbsolutePath());
					status = STATUS_FINISHED;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			finish(this, status);
		}
	}
}
