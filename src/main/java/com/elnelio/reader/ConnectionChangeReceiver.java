/*
 * Nothing happens while offline, so pausing is decided only when a connection exists. Each
 * broadcast reads the wifi-only preference again, so a change to that setting takes effect on the
 * next network change.
 */
package com.elnelio.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnelio.BaseApplication;
import com.elnelio.download.DownloadManager;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.downloadvideo.VideoBean;
import com.elnelio.unity.PreferenceUtil;
import com.wlx.common.util.ConnectionUtil;

/**
 * 网络变化（CONNECTIVITY_ACTION，BookShelfFragment 注册）：设置了仅WiFi下载而当前不是WiFi时暂停下载，
 * 否则有网络时继续下载任务和解压（BaseApplication.startTask）
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectionUtil.isConnected(context)) {
			return;
		}
		// 0 表示 WiFi 网络
		if (PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", false)
				&& ConnectionUtil.getNetworkType() != 0) {
			DownloadManager.getInstance().allWifiPause();
			VideoBean downloadingBean = DownloadVideoManager.getInstance().getDownloadingBean();
			if (downloadingBean != null) {
				// The current video is set back to waiting, keyed by its key string, rather than
				// left downloading.
				DownloadVideoManager.getInstance().setWaitingDownload(downloadingBean.getKeyString());
			}
		} else {
			BaseApplication.getInstance().startTask();
		}
	}
}
