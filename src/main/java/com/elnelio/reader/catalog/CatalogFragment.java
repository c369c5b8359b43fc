/*
 * Sidebar of the reading screen. Four tabs share one ListView and one CatalogAdapter, and
 * currentTab decides which of the four backing lists the adapter reads. The lists are loaded in
 * onCreate from catalog.xml and from DBAdapter, and the reader host then pushes changes through
 * setCatalogBean, the refresh methods and the notifyVideo methods. Clicks on catalog, bookmark and
 * note rows go to the host only when it implements CatalogFragmentInterface.
 */
package com.elnelio.reader.catalog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.downloadvideo.VideoBean;
import com.elnelio.login.UserBean;
import com.elnelio.parse.CatalogParse;
import com.elnelio.reader.NoteBean;
import com.elnelio.reader.ReaderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页侧边栏：目录、书签、笔记、视频四个列表
 */
public class CatalogFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Implemented by the host activity and picked up in onAttach. Without it, item clicks are
	 * ignored.
	 */
	public interface CatalogFragmentInterface {
		void clickCatalog(CatalogBean catalog);

		void clickNote(NoteBean note);
	}

	/**
	 * These values are indices into the tabs array built in onCreateView, so the order there must
	 * match them.
	 */
	private static final int TAB_CATALOG = 0;
	private static final int TAB_BOOKMARK = 1;
	private static final int TAB_NOTE = 2;
	private static final int TAB_VIDEO = 3;

	private String bookId;
	/**
	 * When fileType is 1, a catalog click on an entry whose isPreview is not 1 only shows a toast.
	 */
	private int fileType;// 1:试读
	private CatalogFragmentInterface mListener;

	private ArrayList<CatalogBean> catalogList = new ArrayList<CatalogBean>();
	private ArrayList<BookMarkBean> bookMarkList = new ArrayList<BookMarkBean>();
	private ArrayList<NoteBean> noteList = new ArrayList<NoteBean>();
	private List<VideoBean> videoList = new ArrayList<VideoBean>();
	/**
	 * The chapter the reader shows. It is highlighted in red and matched by id and type in
	 * isCurrent.
	 */
	private CatalogBean currentCatalog;
	private int currentTab = TAB_CATALOG;

	private TextView[] tabs;
	private ListView listView;
	private TextView tvEmpty;
	private CheckBox cbVideoAll;
	private CatalogAdapter adapter;

	public CatalogFragment() {
	}

	/**
	 * The values also go into the arguments Bundle, because a recreated fragment comes back
	 * through the empty constructor and onCreate reads them from there.
	 */
	public CatalogFragment(String bookId, int fileType) {
		Bundle args = new Bundle();
		args.putString("bookId", bookId);
		args.putInt("fileType", fileType);
		setArguments(args);
		this.bookId = bookId;
		this.fileType = fileType;
	}

	/**
	 * 读取图书目录 <rootPath>/<bookId>/catalog.xml，没有时返回空列表
	 */
	public static ArrayList<CatalogBean> readCatalog(String bookId) {
		// Any failure, such as a missing file or a parse error, is printed and turned into an
		// empty list, so callers never get null.
		ArrayList<CatalogBean> list = null;
		try {
			InputStream in = new FileInputStream(new File(ReaderUtil.rootPath + File.separator + bookId, "catalog.xml"));
			list = CatalogParse.getInstance().readFromXml(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list == null ? new ArrayList<CatalogBean>() : list;
	}

	/** 当前用户名（笔记按用户名保存） */
	public static String getUserName(Context context) {
		// Returns an empty name when no user is stored, so notes are then queried under that empty
		// name.
		UserBean user = DBAdapter.getInstance(context).getUserInfoData();
		return user == null ? "" : user.name;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof CatalogFragmentInterface) {
			mListener = (CatalogFragmentInterface) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are the only source of these values after the fragment is recreated.
		bookId = getArguments().getString("bookId");
		fileType = getArguments().getInt("fileType");
		catalogList = readCatalog(bookId);
		// The adapter is still null here, so these calls only load data and refreshList skips the
		// notify.
		refreshBookMarkList();
		refreshNoteList();
		videoList = DBAdapter.getInstance(getActivity()).getVideoBeanData(bookId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_catalog, container, false);
		// The order must match TAB_CATALOG through TAB_VIDEO, because onClick passes the array
		// index to selectTab.
		tabs = new TextView[]{(TextView) layoutView.findViewById(R.id.tv_tab_catalog),
				(TextView) layoutView.findViewById(R.id.tv_tab_bookmark),
				(TextView) layoutView.findViewById(R.id.tv_tab_note),
				(TextView) layoutView.findViewById(R.id.tv_tab_video)};
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		cbVideoAll = (CheckBox) layoutView.findViewById(R.id.cb_video_all);
		tvEmpty = (TextView) layoutView.findViewById(R.id.tv_catalog_empty);
		listView = (ListView) layoutView.findViewById(R.id.lv_catalog);
		// tvEmpty appears whenever the list of the current tab has no entries.
		listView.setEmptyView(tvEmpty);
		adapter = new CatalogAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// currentTab outlives view recreation, so the previously chosen tab is restored here.
		selectTab(currentTab);
		return layoutView;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is found by identity, and its index becomes the tab number.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				selectTab(i);
			}
		}
	}

	/**
	 * Marks the chosen tab red and the others dark gray. The all-videos checkbox shows only on the
	 * video tab. The notify at the end makes the adapter switch to that tab's list.
	 */
	private void selectTab(int tab) {
		currentTab = tab;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == tab);
			tabs[i].setTextColor(i == tab ? Color.RED : Color.DKGRAY);
		}
		cbVideoAll.setVisibility(tab == TAB_VIDEO ? View.VISIBLE : View.GONE);
		refreshList();
	}

	/**
	 * Guarded because the refresh and notify methods can run before onCreateView has created the
	 * adapter.
	 */
	private void refreshList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener == null) {
			return;
		}
		switch (currentTab) {
		case TAB_CATALOG:
			// The position indexes catalogList directly, because the list has no header rows.
			CatalogBean catalog = catalogList.get(position);
			// 试读版只能看可试读的章节
			if (fileType == 1 && catalog.isPreview != 1) {
				Toast.makeText(getActivity(), R.string.reader_not_preview, Toast.LENGTH_SHORT).show();
			} else {
				mListener.clickCatalog(catalog);
			}
			break;
		case TAB_BOOKMARK:
			BookMarkBean bookMark = bookMarkList.get(position);
			// Only id and type are filled. All other fields of this CatalogBean stay null or 0.
			CatalogBean markCatalog = new CatalogBean();
			markCatalog.id = bookMark.articleId;
			markCatalog.type = bookMark.articleType;
			mListener.clickCatalog(markCatalog);
			break;
		case TAB_NOTE:
			// Video rows have no case, so clicking them does nothing.
			mListener.clickNote(noteList.get(position));
			break;
		}
	}

	/** 长按笔记：确认后删除 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed on the other tabs.
		if (currentTab != TAB_NOTE) {
			return false;
		}
		final NoteBean note = noteList.get(position);
		new AlertDialog.Builder(getActivity()).setMessage(R.string.reader_note_delete)
				.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The row is deleted by note userId, bookId, uuid and createdAt, and the
						// list is then reloaded from the database.
						DBAdapter.getInstance(getActivity()).deleteNote(note.userId, bookId, note.uuid, note.createdAt);
						refreshNoteList();
					}
				}).setNegativeButton(R.string.cancel, null).show();
		return true;
	}

	/** 标记阅读页当前显示的章节 */
	public void setCatalogBean(CatalogBean catalogBean) {
		// Repaints the highlight first. The loop does not break, so with several matching entries
		// the last one is scrolled to.
		currentCatalog = catalogBean;
		refreshList();
		if (listView != null && currentTab == TAB_CATALOG) {
			for (int i = 0; i < catalogList.size(); i++) {
				if (isCurrent(catalogList.get(i))) {
					listView.setSelection(i);
				}
			}
		}
	}

	public void refreshBookMarkList() {
		// Replaces the list with a fresh database read, then repaints if the view exists.
		bookMarkList = DBAdapter.getInstance(getActivity()).getBookMarkList(bookId);
		refreshList();
	}

	public void refreshNoteList() {
		// Notes are filtered by both the current user name and this book.
		noteList = DBAdapter.getInstance(getActivity()).getNoteList(getUserName(getActivity()), bookId);
		refreshList();
	}

	/** 视频下载状态变化：更新列表中的该视频 */
	public void notifyUpdateVideoCatalog(VideoBean bean) {
		// Videos are matched by path. A known video is replaced in place. An unknown one is added
		// only when its serviceBookId equals this book, so other books' downloads are ignored.
		int index = indexOfVideo(bean);
		if (index >= 0) {
			videoList.set(index, bean);
		} else if (bookId != null && bookId.equals(bean.serviceBookId)) {
			videoList.add(bean);
		}
		refreshList();
	}

	/** 该书视频是否已全部下载 */
	public void notifyUpdateVideoAllCheck(boolean isAllCheck) {
		// Null until onCreateView has run; updates before that are dropped.
		if (cbVideoAll != null) {
			cbVideoAll.setChecked(isAllCheck);
		}
	}

	public void notifyVideoDelete(VideoBean bean) {
		int index = indexOfVideo(bean);
		if (index >= 0) {
			// A video that is not in the list is simply ignored.
			videoList.remove(index);
		}
		refreshList();
	}

	private int indexOfVideo(VideoBean bean) {
		for (int i = 0; i < videoList.size(); i++) {
			// TextUtils.equals treats two null paths as equal, so a bean without a path matches
			// the first row that also has none.
			if (TextUtils.equals(videoList.get(i).path, bean.path)) {
				return i;
			}
		}
		return -1;
	}

	private boolean isCurrent(CatalogBean bean) {
		return currentCatalog != null && TextUtils.equals(bean.id, currentCatalog.id) && bean.type == currentCatalog.type;
	}

	/**
	 * getCount and getView must switch on currentTab the same way, or positions would index the
	 * wrong list.
	 */
	private class CatalogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			switch (currentTab) {
			case TAB_BOOKMARK:
				return bookMarkList.size();
			case TAB_NOTE:
				return noteList.size();
			case TAB_VIDEO:
				return videoList.size();
			default:
				return catalogList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled across tabs, so color, padding, text and info visibility are
				// all set again below on every call.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_reader_catalog, parent, false);
			}
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_catalog_title);
			TextView tvInfo = (TextView) convertView.findViewById(R.id.tv_catalog_info);
			String title;
			// Catalog rows keep info null, which hides tvInfo.
			String info = null;
			int indent = 0;
			boolean current = false;
			switch (currentTab) {
			case TAB_BOOKMARK:
				BookMarkBean bookMark = bookMarkList.get(position);
				title = bookMark.title;
				info = bookMark.createAt;
				break;
			case TAB_NOTE:
				NoteBean note = noteList.get(position);
				title = note.selectedText;
				// Shows the note text, or the creation time when the note text is empty.
				info = TextUtils.isEmpty(note.noteContent) ? note.createdAt : note.noteContent;
				break;
			case TAB_VIDEO:
				VideoBean video = videoList.get(position);
				title = video.name;
				// Progress percent is completeSize*100/videoSize; for example 3,000,000 of
				// 12,000,000 gives 25. A videoSize of 0 shows 0 so the division is skipped.
				info = video.downLoadStatus == DownloadVideoManager.STATUS_FINISHED ? getString(R.string.reader_video_done)
						: getString(R.string.reader_video_progress,
								video.videoSize > 0 ? (int) (video.completeSize * 100 / video.videoSize) : 0);
				break;
			default:
				CatalogBean catalog = catalogList.get(position);
				title = catalog.content;
				// Layer 1 gets no indent. Layer 3 gives 2 steps, and 2*40 = 80 px of left padding.
				indent = Math.max(0, catalog.layer - 1);
				current = isCurrent(catalog);
				break;
			}
			tvTitle.setText(title);
			tvTitle.setTextColor(current ? Color.RED : Color.DKGRAY);
			tvTitle.setPadding(indent * 40, 0, 0, 0);
			tvInfo.setText(info);
			tvInfo.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
