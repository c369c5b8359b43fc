/*
 * Holds one video download task as stored in the task table, and builds the key that identifies
 * it.
 */
package com.elnelio.downloadvideo;

/**
 * 视频下载任务（表 t_jy_video_tasks），serviceBookId + path 确定一个视频
 */
public class VideoBean {
	public String id;
	public String serviceBookId;
	public String bookName;
	public String isbn;
	public String userId;
	public String name;
	public String path;// 视频在书中的路径，下载到 <rootPath>/<serviceBookId>/<path>
	public String poster;
	public String sn;
	public String videoType;
	public String catalogName;
	public int articleType;
	public int downLoadStatus;// 见 DownloadVideoManager.STATUS_*
	public long videoSize;
	public long completeSize;

	/**
	 * For example, book 12 with path v/a.mp4 gives "12|v/a.mp4".
	 */
	public String getKeyString() {
		return serviceBookId + "|" + path;
	}
}
