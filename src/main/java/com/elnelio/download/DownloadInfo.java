/*
 * Serializable record of one download task: its id, source URL, target path, state codes, file
 * type and owning user. DownloadManager changes state and fileDownloadState on the main thread and
 * saves the object through the database adapter. The same instance is shared by the download task
 * and the UI callbacks.
 */
package com.elnelio.download;

import java.io.Serializable;

/**
 * 一个图书下载任务（表 t_user_download）。
 * state 与书架的 downstatus 相同：0 未下载，1 下载中，2 等待，3 暂停/出错，4 非WiFi暂停，6 已下载待解压。
 * fileDownloadState：0 文件未下载完，1 文件已下载完。
 */
public class DownloadInfo implements Serializable {

	private String downloadId;
	private String url;
	private String fileSavePath;
	/**
	 * Holds one of DownloadManager's STATE_ constants, and the restart methods read it to decide
	 * which tasks resume.
	 */
	private int state;
	private int fileDownloadState;
	private int fileType;
	private String userId;

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getFileDownloadState() {
		return fileDownloadState;
	}

	public void setFileDownloadState(int fileDownloadState) {
		this.fileDownloadState = fileDownloadState;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
