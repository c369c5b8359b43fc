/*
 * Singleton that runs book downloads on a three-thread pool and mirrors each task's state into the
 * database and a single UI listener. startDownload registers a DownloadTask in taskMap and in the
 * in-memory list. The task's RangeDownload writes the file on a worker thread, while every state
 * change, database write and callback is posted to the main thread through DownloadTask.post,
 * which drops the work once the task is cancelled. Stop, pause and remove all go through
 * cancelTask. A finished download is handed to an UnzipFileThread. The synchronized methods guard
 * taskMap and downloadList.
 */
package com.elnelio.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.login.UserBean;
import com.elnelio.unity.PreferenceUtil;
import com.wlx.common.util.ConnectionUtil;
import com.wlx.common.util.Logg;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图书下载管理（单例）。文件先下载到 <fileSavePath>.tmp（用 Range 续传），下载完成后改名为 fileSavePath，
 * 再用 UnzipFileThread 解压。下载状态保存在 t_user_download，书籍状态（downstatus）保存在 t_down_book。
 * 进度在主线程中回调给唯一的 DownloadViewInterface。
 */
public class DownloadManager {

	// 下载状态，与书架的 downstatus 相同
	public static final int STATE_NONE = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_WAITING = 2;
	public static final int STATE_STOP = 3;// 用户暂停或下载出错
	public static final int STATE_WIFI_PAUSE = 4;// 非WiFi网络暂停
	public static final int STATE_UNZIP = 6;// 已下载，待解压

	/**
	 * Core and maximum pool sizes are equal, so at most three downloads run at once and the rest
	 * wait in the unbounded queue in submission order.
	 */
	private static final int MAX_DOWNLOAD_THREAD = 3;

	private static DownloadManager instance;

	/** 解压线程，按 bookId 保存 */
	public Map<String, UnzipFileThread> zipMap = new ConcurrentHashMap<String, UnzipFileThread>();

	/** 当前用户的下载任务（未完成的） */
	private final List<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();
	/** 正在下载或等待下载的任务 */
	private final Map<String, DownloadTask> taskMap = new HashMap<String, DownloadTask>();
	private final ThreadPoolExecutor executor;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private DownloadViewInterface downloadViewInterface;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	private DownloadManager() {
		executor = new ThreadPoolExecutor(MAX_DOWNLOAD_THREAD, MAX_DOWNLOAD_THREAD, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// Core threads may time out after 60 idle seconds, so the pool holds no threads while
		// nothing is downloading.
		executor.allowCoreThreadTimeOut(true);
	}

	private static DBAdapter db() {
		// The adapter is looked up on every call rather than cached here.
		return DBAdapter.getInstance(BaseApplication.getAppContext());
	}

	public synchronized void setDownloadViewInterface(DownloadViewInterface viewInterface) {
		// Only one view is notified at a time: a new one replaces the old, and null silences all
		// callbacks.
		downloadViewInterface = viewInterface;
	}

	public synchronized DownloadViewInterface getView() {
		return downloadViewInterface;
	}

	/**
	 * 开始（或继续）下载；已在下载或等待中的任务不重复开始
	 */
	public synchronized void startDownload(DownloadInfo info) {
		// A start for an id that is already queued or running is ignored, so repeated taps never
		// submit a second task.
		if (taskMap.containsKey(info.getDownloadId())) {
			return;
		}
		// Replaces any stale list entry for the same id with the caller's object, so the list and
		// the task share one instance.
		removeFromList(info.getDownloadId());
		downloadList.add(info);
		final DownloadTask task = new DownloadTask(info);
		taskMap.put(info.getDownloadId(), task);
		// 状态在主线程中保存，排在调用者随后保存书籍（saveBookBeanData）之后
		task.post(new Runnable() {
			@Override
			public void run() {
				// Resets fileDownloadState to 0 and marks the task WAITING. The task posts its
				// DOWNLOADING update only after it starts on a pool thread, and the main looper
				// runs the two in posting order.
				task.info.setState(STATE_WAITING);
				task.info.setFileDownloadState(0);
				db().saveUserDownLoadData(task.info);
				db().updataBookStatusData(task.info.getDownloadId(), STATE_WAITING);
				DownloadViewInterface view = getView();
				if (view != null) {
					view.onWaiting(task.info);
				}
			}
		});
		// cancel() works even before future is assigned, because it sets the cancelled flag first
		// and the task checks that flag.
		task.future = executor.submit(task);
	}

	/**
	 * 用户暂停
	 */
	public synchronized void stopDownload(DownloadInfo info) {
		// Uses the list's instance if there is one, so the saved state is written on the same
		// object the UI and the task hold.
		DownloadInfo stored = findInfo(info.getDownloadId());
		cancelTask(stored != null ? stored : info, STATE_STOP, false, true);
	}

	/**
	 * 暂停所有下载（用户暂停）
	 */
	public synchronized void stopAllDownload() {
		// Iterates over a copy because cancelTask removes entries from taskMap.
		for (DownloadTask task : new ArrayList<DownloadTask>(taskMap.values())) {
			cancelTask(task.info, STATE_STOP, false, true);
		}
	}

	/**
	 * 非WiFi网络（或退出登录）时暂停所有下载，之后可由 restartAllWifiPause 继续
	 */
	public synchronized void allWifiPause() {
		for (DownloadTask task : new ArrayList<DownloadTask>(taskMap.values())) {
			// Marked WIFI_PAUSE rather than STOP, so restartAllWifiPause and restartAllDownload
			// pick these tasks up later.
			cancelTask(task.info, STATE_WIFI_PAUSE, true, true);
		}
	}

	/**
	 * 继续因非WiFi网络暂停的下载
	 */
	public synchronized void restartAllWifiPause() {
		// A copy is needed because startDownload removes and re-adds list entries. Only entries
		// whose state is still WIFI_PAUSE resume, and user-stopped ones stay stopped.
		for (DownloadInfo info : new ArrayList<DownloadInfo>(downloadList)) {
			if (info.getState() == STATE_WIFI_PAUSE) {
				startDownload(info);
			}
		}
	}

	/**
	 * 继续未完成的下载（下载中、等待中、非WiFi暂停的；用户暂停的不继续）
	 */
	public synchronized void restartAllDownload() {
		for (DownloadInfo info : new ArrayList<DownloadInfo>(downloadList)) {
			int state = info.getState();
			// A task saved as DOWNLOADING, WAITING or WIFI_PAUSE is restarted, while one at STOP,
			// NONE or UNZIP is left as it is. Tasks already in taskMap are skipped inside
			// startDownload.
			if (state == STATE_DOWNLOADING || state == STATE_WAITING || state == STATE_WIFI_PAUSE) {
				startDownload(info);
			}
		}
	}

	/**
	 * 从数据库重新读取当前用户的下载列表
	 */
	public synchronized void refreshDownloadList() {
		UserBean userBean = BaseApplication.getInstance().getLoginUserData();
		// When no user is logged in, the list becomes empty.
		List<DownloadInfo> list = userBean == null ? new ArrayList<DownloadInfo>() : db().getUserDownLoadData(userBean);
		downloadList.clear();
		for (DownloadInfo info : list) {
			DownloadTask task = taskMap.get(info.getDownloadId());
			// For ids that are running, the live task's object is kept, so later state changes
			// still reach the instance the task changes.
			downloadList.add(task != null ? task.info : info);
		}
	}

	/**
	 * 删除下载任务及其记录（文件由调用者删除）
	 */
	public synchronized void removeDownload(DownloadInfo info) throws DbException {
		DownloadInfo stored = findInfo(info.getDownloadId());
		// STATE_NONE means nothing is saved before the record is deleted. onCancelled is posted
		// only when a live task was actually stopped.
		cancelTask(stored != null ? stored : info, STATE_NONE, false, taskMap.containsKey(info.getDownloadId()));
		removeFromList(info.getDownloadId());
		db().deleteFinished(info);
	}

	/**
	 * 清空内存中的下载列表（停止所有任务，不再通知界面）
	 */
	public synchronized void clearDownloadList() {
		// Unlike the other stop paths, this saves no state and posts no onCancelled. Work already
		// posted by each task is dropped because its cancelled flag is now set.
		for (DownloadTask task : taskMap.values()) {
			task.cancel();
		}
		taskMap.clear();
		downloadList.clear();
	}

	public void removeAllZipThread() {
		// Only drops the references held here; nothing is called on the threads themselves.
		zipMap.clear();
	}

	/**
	 * 正在下载或等待下载的任务，没有时为 null
	 */
	public synchronized DownloadInfo getDownloadInfo(String downloadId, String fileSavePath) {
		// Both the id and the save path must match, so a task with the same id but a different
		// file gives null.
		DownloadTask task = taskMap.get(downloadId);
		if (task != null && TextUtils.equals(task.info.getFileSavePath(), fileSavePath)) {
			return task.info;
		}
		return null;
	}

	/**
	 * 是否可以下载：设置了仅WiFi下载且当前不是WiFi网络时提示并返回 false
	 */
	public boolean wifiCheck() {
		// The preference defaults to false, so unless it is turned on, downloads are always
		// allowed.
		if (PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", false)) {
			// 0 表示 WiFi 网络
			if (ConnectionUtil.getNetworkType() != 0) {
				Toast.makeText(BaseApplication.getInstance(), R.string.wifi_download_promption, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	private DownloadInfo findInfo(String downloadId) {
		// Linear search by id that returns the first match, or null.
		for (DownloadInfo info : downloadList) {
			if (TextUtils.equals(info.getDownloadId(), downloadId)) {
				return info;
			}
		}
		return null;
	}

	private void removeFromList(String downloadId) {
		DownloadInfo info = findInfo(downloadId);
		if (info != null) {
			downloadList.remove(info);
		}
	}

	/**
	 * 停止任务；state 不为 STATE_NONE 时保存状态，notify 时在主线程回调 onCancelled
	 */
	private void cancelTask(final DownloadInfo info, final int state, final boolean isWifiPause, boolean notify) {
		// Removing the task from taskMap first makes finishTask fail for it, so a late completion
		// posted by its thread cannot overwrite the state saved here.
		DownloadTask task = taskMap.remove(info.getDownloadId());
		if (task != null) {
			task.cancel();
		}
		// removeDownload passes STATE_NONE because it deletes the record afterwards instead of
		// saving a state.
		if (state != STATE_NONE) {
			info.setState(state);
			db().saveUserDownLoadData(info);
			db().updataBookStatusData(info.getDownloadId(), state);
		}
		if (notify) {
			// Posted through mHandler directly rather than task.post, because the task is already
			// cancelled and task.post would drop the callback.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					DownloadViewInterface view = getView();
					if (view != null) {
						view.onCancelled(info, new Callback.CancelledException(isWifiPause ? "wifi pause" : "cancelled"), isWifiPause);
					}
				}
			});
		}
	}

	/** 下载完成（或服务器返回错误）后任务结束，从 taskMap 中移除 */
	private synchronized boolean finishTask(DownloadTask task, boolean removeFromList) {
		// Returns false when the task was cancelled or replaced, and the caller then skips all
		// state updates. Example: stopping and quickly restarting cancels the old task and puts a
		// new one in taskMap, so the old thread's result is ignored.
		if (task.cancelled || taskMap.get(task.info.getDownloadId()) != task) {
			return false;
		}
		taskMap.remove(task.info.getDownloadId());
		if (removeFromList) {
			// Completed or refused tasks leave the in-memory list, while failed ones stay in it so
			// the restart methods can find them again.
			downloadList.remove(task.info);
		}
		return true;
	}

	private void startUnzip(String bookId) {
		// Any earlier thread stored under the same book id is replaced in the map.
		UnzipFileThread zipThread = new UnzipFileThread(bookId, BaseApplication.getAppContext());
		zipMap.put(bookId, zipThread);
		zipThread.start();
	}

	/**
	 * 一个下载任务，在线程池中运行；各状态在主线程中保存并通知界面
	 */
	private class DownloadTask implements Runnable {
		final DownloadInfo info;
		/**
		 * Declared volatile because the pool thread reads it while main-thread code sets it.
		 */
		volatile boolean cancelled = false;
		Future<?> future;

		DownloadTask(DownloadInfo info) {
			this.info = info;
		}

		void cancel() {
			cancelled = true;
			if (future != null) {
				// Passing false means a running thread is not interrupted; it stops at the next
				// isCancelled check between buffer reads.
				future.cancel(false);
			}
		}

		/** 在主线程中执行，任务已停止时不再执行 */
		void post(final Runnable r) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The flag is checked when the runnable executes, not when it is posted, so
					// work queued just before a cancel is still dropped.
					if (!cancelled) {
						r.run();
					}
				}
			});
		}

		@Override
		public void run() {
			// A task cancelled while it waited in the queue exits without touching the file.
			if (cancelled) {
				return;
			}
			post(new Runnable() {
				@Override
				public void run() {
					info.setState(STATE_DOWNLOADING);
					db().updateUserDownloadData(info);
					db().updataBookStatusData(info.getDownloadId(), STATE_DOWNLOADING);
					DownloadViewInterface view = getView();
					if (view != null) {
						view.onStarted(info);
					}
				}
			});
			// 同一文件同时只有一个线程写（刚停止的任务可能还在写最后一块）
			synchronized (info.getFileSavePath().intern()) {
				// The interned string gives one lock per distinct path. A thread waiting here
				// still occupies one of the three pool threads.
				download();
			}
		}

		private void download() {
			final File file = new File(info.getFileSavePath());
			try {
				// download returns false both when it is cancelled mid-transfer and when onRefused
				// has already handled the reply; in either case nothing more happens here.
				if (!new RangeDownload() {
					@Override
					protected boolean isCancelled() {
						return cancelled;
					}

					@Override
					protected void onRefused(int code, HttpURLConnection conn) throws IOException {
						// 服务器返回的是错误信息（JSON）而不是文件
						final String errorString = readText(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
						// An empty body gives the UI no message, so it is treated as a plain
						// failure: the exception reaches the catch below and the task ends in
						// STATE_STOP.
						if (TextUtils.isEmpty(errorString)) {
							throw new IOException("HTTP " + code);
						}
						post(new Runnable() {
							@Override
							public void run() {
								if (!finishTask(DownloadTask.this, true)) {
									return;
								}
								// A refusal resets the book to NONE, deletes the download record,
								// and reports through onSuccess with a null file and the error
								// text.
								info.setState(STATE_NONE);
								db().deleteFinished(info);
								db().updataBookStatusData(info.getDownloadId(), STATE_NONE);
								DownloadViewInterface view = getView();
								if (view != null) {
									view.onSuccess(info, null, errorString);
								}
							}
						});
					}

					@Override
					protected void onProgress(boolean report) {
						if (!report) {
							return;
						}
						// The sizes are copied now because the downloader keeps updating its
						// fields while this runnable waits in the queue.
						final long total = totalSize, current = completeSize;
						post(new Runnable() {
							@Override
							public void run() {
								db().updataBookBeanData(info.getDownloadId(), total, current);
								DownloadViewInterface view = getView();
								if (view != null) {
									view.onLoading(info, total, current);
								}
							}
						});
					}
				}.download(info.getUrl(), file, true, "download")) {
					return;
				}
				Logg.d("DownloadLog", "download finished " + file.getAbsolutePath());
				post(new Runnable() {
					@Override
					public void run() {
						if (!finishTask(DownloadTask.this, true)) {
							return;
						}
						// The record is deleted because the file is complete. The book moves to
						// UNZIP with both sizes set to the final file length, and then unzipping
						// starts on its own thread.
						info.setState(STATE_UNZIP);
						info.setFileDownloadState(1);
						db().deleteFinished(info);
						db().updataBookBeanData(info.getDownloadId(), file.length(), file.length());
						db().updataBookStatusData(info.getDownloadId(), STATE_UNZIP);
						DownloadViewInterface view = getView();
						if (view != null) {
							view.onSuccess(info, file, null);
						}
						startUnzip(info.getDownloadId());
					}
				});
			} catch (final Exception e) {
				e.printStackTrace();
				// A cancelled task ends silently, since the stop path has already saved its state.
				if (cancelled) {
					return;
				}
				post(new Runnable() {
					@Override
					public void run() {
						if (!finishTask(DownloadTask.this, false)) {
							return;
						}
						// Errors end in STOP, the same state as a user pause, so
						// restartAllDownload does not retry them automatically.
						info.setState(STATE_STOP);
						db().saveUserDownLoadData(info);
						db().updataBookStatusData(info.getDownloadId(), STATE_STOP);
						DownloadViewInterface view = getView();
						if (view != null) {
							view.onError(info, e, false);
						}
					}
				});
			}
		}
	}

	private static String readText(InputStream in) throws IOException {
		// A missing stream gives "", and any stream that is given is closed in every case.
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
			}
			// The text is trimmed, so a body of only whitespace counts as empty for the caller's
			// check.
			return out.toString("UTF-8").trim();
		} finally {
			in.close();
		}
	}
}
