/*
 * Shows one expandable list of video downloads, grouped by book, for the video management screen.
 * The groups and their rows are rebuilt from the database on every refresh, which repeats each
 * second while the screen is resumed, so progress text follows the running download. Single and
 * bulk deletes go through a confirmation dialog and then DownloadVideoManager, and each is
 * followed by another reload.
 */
package com.elnelio.downloadvideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elnelio.BaseActivity;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频管理：按书分组列出下载中和已下载的视频，可删除一个或全部
 */
public class DownLoadVideoActivity extends BaseActivity {

	private TextView tvBack;
	private TextView tvDeleteAll;
	private ExpandableListView lvVideo;
	private TextView tvEmpty;
	private VideoAdapter adapter;

	/** 分组：组名与该组的视频 */
	private final List<String> groupNames = new ArrayList<String>();
	/**
	 * Kept index for index with groupNames, so groupVideos.get(i) holds the rows shown under
	 * groupNames.get(i).
	 */
	private final List<List<VideoBean>> groupVideos = new ArrayList<List<VideoBean>>();

	private final Handler mHandler = new Handler();
	/** 界面打开时每秒刷新，各行跟随下载进度 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			loadData();
			// The runnable re-posts itself, so the refresh loops every second until onPause
			// removes it.
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_video);
	}

	@Override
	protected void findView() {
		tvBack = (TextView) findViewById(R.id.tv_video_back);
		tvDeleteAll = (TextView) findViewById(R.id.tv_video_delete_all);
		lvVideo = (ExpandableListView) findViewById(R.id.lv_video);
		tvEmpty = (TextView) findViewById(R.id.tv_video_empty);
		adapter = new VideoAdapter();
		lvVideo.setAdapter(adapter);
		lvVideo.setEmptyView(tvEmpty);
	}

	@Override
	protected void setListener() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm(getString(R.string.video_manage_delete_all_confirm), new Runnable() {
					@Override
					public void run() {
						deleteAll();
					}
				});
			}
		});
	}

	@Override
	protected void initData() {
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.postDelayed(refreshRunnable, 1000);// initData 已读过一次
	}

	@Override
	protected void onPause() {
		// Removing the callback here stops the one-second loop, so a paused screen does not keep
		// querying the database.
		mHandler.removeCallbacks(refreshRunnable);
		super.onPause();
	}

	/**
	 * 第一组为下载中（未下载完）的视频，其后每本书一组已下载的视频
	 */
	private void loadData() {
		DBAdapter dbAdapter = DBAdapter.getInstance(this);
		groupNames.clear();
		groupVideos.clear();
		List<VideoBean> downloading = dbAdapter.getVideoBeanList(null, true);
		// The downloading group is added only when it has rows, so group 0 is a book group
		// whenever nothing is unfinished.
		if (!downloading.isEmpty()) {
			groupNames.add(getString(R.string.video_manage_downloading));
			groupVideos.add(downloading);
		}
		for (VideoBean book : dbAdapter.getBookNameList(DownloadVideoManager.STATUS_FINISHED)) {
			List<VideoBean> videos = dbAdapter.getVideoBeanList(book.serviceBookId, false);
			if (!videos.isEmpty()) {
				groupNames.add(book.bookName);
				groupVideos.add(videos);
			}
		}
		// The adapter is notified before the groups are expanded so that the new group indexes
		// exist. Every group is expanded again on each one-second refresh, so a group the user
		// collapses opens again.
		adapter.notifyDataSetChanged();
		for (int i = 0; i < groupNames.size(); i++) {
			lvVideo.expandGroup(i);
		}
		// The delete-all button is hidden when no group is listed.
		tvDeleteAll.setVisibility(groupNames.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void deleteAll() {
		// Pausing first stops the running thread and empties the queue, so deleteVideo sees no
		// running download and starts no other one while the loop deletes videos.
		DownloadVideoManager.getInstance().pauseDownload();
		for (List<VideoBean> videos : groupVideos) {
			for (VideoBean bean : videos) {
				DownloadVideoManager.getInstance().deleteVideo(bean);
			}
		}
		DBAdapter.getInstance(this).deleteAllVideos();
		loadData();
	}

	private void confirm(String message, final Runnable onCertain) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.promption)
				.setMessage(message)
				.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCertain.run();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}

	private String getStateText(VideoBean bean) {
		switch (bean.downLoadStatus) {
		case DownloadVideoManager.STATUS_DOWNLOADING:
			// The multiplication is done in long before dividing. For example, 31457280 of
			// 125829120 bytes gives 25. A videoSize of 0 shows 0% instead of dividing by zero.
			int percent = bean.videoSize > 0 ? (int) (bean.completeSize * 100 / bean.videoSize) : 0;
			return getString(R.string.video_status_downloading, percent);
		case DownloadVideoManager.STATUS_PAUSE:
			return getString(R.string.video_status_pause);
		case DownloadVideoManager.STATUS_ERROR:
			return getString(R.string.video_status_error);
		case DownloadVideoManager.STATUS_FINISHED:
			File file = new File(ReaderUtil.rootPath + File.separator + bean.serviceBookId + File.separator + bean.path);
			// The size is read from the finished file on disk and shown in MB. For example,
			// 5242880 bytes shows 5.0, and a missing file shows 0.0.
			return getString(R.string.video_status_finished, file.length() / 1024f / 1024f);
		default:
			// STATUS_WAITING and any unknown status value both end up here.
			return getString(R.string.video_status_waiting);
		}
	}

	private class VideoAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groupNames.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupVideos.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupNames.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupVideos.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// IDs are plain positions and are not stable, because the lists are rebuilt on every
			// refresh.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DownLoadVideoActivity.this).inflate(R.layout.item_download_video_book, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_video_book_name)).setText(groupNames.get(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DownLoadVideoActivity.this).inflate(R.layout.item_download_video, parent, false);
			}
			// The bean is captured for the delete listener, which is set again on each bind
			// because convertView may be reused for another row.
			final VideoBean bean = groupVideos.get(groupPosition).get(childPosition);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_video_name);
			TextView tvState = (TextView) convertView.findViewById(R.id.tv_video_state);
			TextView tvDelete = (TextView) convertView.findViewById(R.id.tv_video_delete);
			// 下载中的组里注明所属的书
			tvName.setText(groupPosition == 0 && bean.downLoadStatus != DownloadVideoManager.STATUS_FINISHED
					? bean.name + "（" + bean.bookName + "）" : bean.name);
			tvState.setText(getStateText(bean));
			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirm(getString(R.string.video_manage_delete_confirm), new Runnable() {
						@Override
						public void run() {
							DownloadVideoManager.getInstance().deleteVideo(bean);
							loadData();
						}
					});
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are not selectable, so a video can only be deleted through its tvDelete button.
			return false;
		}
	}
}
