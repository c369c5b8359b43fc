/*
 * Callbacks a download screen implements to follow a task from waiting through started and
 * progress to success, error or cancellation. DownloadManager calls them on the main thread.
 */
package com.elnelio.download;

import org.xutils.common.Callback;

import java.io.File;

/**
 * 下载进度显示接口，DownloadManager 在主线程中回调
 */
public interface DownloadViewInterface {

	void onWaiting(DownloadInfo downloadInfo);

	void onStarted(DownloadInfo downloadInfo);

	/**
	 * total is 0 when the server sent no length, and current counts the bytes written so far,
	 * including any resumed part.
	 */
	void onLoading(DownloadInfo downloadInfo, long total, long current);

	/**
	 * errorString 为空表示文件已下载完成；否则为服务器返回的错误（JSON，含 message）
	 */
	void onSuccess(DownloadInfo downloadInfo, File result, String errorString);

	void onError(DownloadInfo downloadInfo, Throwable ex, boolean isOnCallback);

	/**
	 * isWifiPause 为 true 表示因非 WiFi 网络暂停，否则为用户停止或删除
	 */
	void onCancelled(DownloadInfo downloadInfo, Callback.CancelledException cex, boolean isWifiPause);
}
