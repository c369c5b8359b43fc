/*
 * Reader screen that shows one catalog entry's article at a time, draws saved notes as background
 * colors, and handles page turns, bookmarks, notes, in-book search and in-text videos. Every way
 * of moving through the book ends in showCatalogAt: start-up, taps, flings, search hits and
 * catalog picks. showCatalogAt sets currentIndex and currentArticle, renders, and records reading
 * history. render rebuilds the whole text from HTML and the database each time, so other changes
 * only need another render. Touches, selection menus and popup positions come from outside through
 * mGestureDetector, createActionMenu and setPopPosXAndY, and state changes reach the host through
 * ReaderFragmentInterface.
 */
package com.elnelio.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BookBean;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.db.DBTable;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.downloadvideo.VideoBean;
import com.elnelio.parse.ArticleParse;
import com.elnelio.reader.catalog.BookMarkBean;
import com.elnelio.reader.catalog.CatalogBean;
import com.elnelio.reader.catalog.CatalogFragment;
import com.elnelio.reader.log.DataSendUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 阅读页。图书解压在 <ReaderUtil.rootPath>/<bookId>/：catalog.xml 为目录（CatalogParse），
 * 每个目录项的 file_name 为文章文件（ArticleParse.readFromXml(in, type)），按目录项 id 取文章。
 * 左右三分之一处点击翻页，左右滑动切换章节；选中文字后可加高亮或笔记。
 * 文中的视频是指向书中 mp4 文件的链接（<a href="intro.mp4">名称</a>），点击后下载，下载完再点击播放。
 */
public class MainReaderFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach only when the host implements it; every call site skips the callback when
	 * there is none.
	 */
	public interface ReaderFragmentInterface {
		/** 当前显示的文章 */
		void loadArticle(String articleId, int type);

		void notifyBookMark();

		void notifyNoteList();

		void notifyOpenCatalog(boolean isExpend);
	}

	/**
	 * Built in onCreateView. Nothing here attaches it to a view, so page turns and video taps
	 * happen only when touch events are passed in.
	 */
	public GestureDetector mGestureDetector;
	public SearchView mSearchView;

	private String bookId;
	private String eisbn;
	private int fileType;// 1:试读
	private ReaderFragmentInterface mListener;

	private ArrayList<CatalogBean> catalogList = new ArrayList<CatalogBean>();
	private ArrayList<ArticleBean> articleList;// 全书文章，供搜索
	/**
	 * Stays -1 until an entry is shown. Methods that index catalogList with it either check it
	 * first or run only after showCatalogAt has set it.
	 */
	private int currentIndex = -1;
	private ArticleBean currentArticle;
	/**
	 * Changed only by refreshOpenSlidingMenuIcon; while it is true, canTurn ignores gestures.
	 */
	private boolean isCatalogOpen;
	/**
	 * Position for the note popup, set from outside and passed to showAtLocation unchanged.
	 */
	private int popX, popY;

	private ScrollView svContent;
	private TextView tvTitle, tvContent, tvBookMark, tvCatalog;

	/**
	 * The system recreates fragments through this constructor; the values then come from the
	 * arguments saved by the other constructor.
	 */
	public MainReaderFragment() {
	}

	public MainReaderFragment(String bookId, String eisbn, int fileType) {
		Bundle args = new Bundle();
		args.putString("bookId", bookId);
		args.putString("eisbn", eisbn);
		args.putInt("fileType", fileType);
		setArguments(args);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ReaderFragmentInterface) {
			mListener = (ReaderFragmentInterface) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read here rather than in the constructor, so a recreated fragment still gets them.
		bookId = getArguments().getString("bookId");
		eisbn = getArguments().getString("eisbn");
		fileType = getArguments().getInt("fileType");
		View layoutView = inflater.inflate(R.layout.fragment_main_reader, container, false);
		svContent = (ScrollView) layoutView.findViewById(R.id.sv_reader);
		tvTitle = (TextView) layoutView.findViewById(R.id.tv_reader_title);
		tvContent = (TextView) layoutView.findViewById(R.id.tv_article_content);
		tvBookMark = (TextView) layoutView.findViewById(R.id.tv_reader_bookmark);
		tvCatalog = (TextView) layoutView.findViewById(R.id.tv_reader_catalog);
		int[] clickIds = {R.id.tv_reader_back, R.id.tv_reader_catalog, R.id.tv_reader_bookmark,
				R.id.tv_reader_search};
		for (int id : clickIds) {
			layoutView.findViewById(id).setOnClickListener(this);
		}
		mSearchView = (SearchView) layoutView.findViewById(R.id.reader_search_view);
		mSearchView.setOnItemClickListener(new SearchView.OnItemClickListener() {
			@Override
			public void OnItemClick(ArticleBean bean, String mQuery) {
				mSearchView.setVisibility(View.GONE);
				// A hit whose id and type are not in the catalog gives -1, which showCatalogAt
				// ignores; the search view is already hidden by then.
				showCatalogAt(indexOfCatalog(bean.id, bean.type));
			}
		});
		mGestureDetector = new GestureDetector(getActivity(), new TurnPageListener());

		catalogList = CatalogFragment.readCatalog(bookId);
		// 从上次阅读的章节开始
		BookBean history = DBAdapter.getInstance(getActivity()).getBookBeanData(bookId);
		if (history != null) {
			tvTitle.setText(history.bookName);
		}
		// Example: readHistory 12 with 10 entries starts at 0. In trial mode, a start entry that
		// can't be previewed only shows a toast and leaves nothing displayed.
		int start = history != null && history.readHistory < catalogList.size() ? history.readHistory : 0;
		showCatalogAt(start);
		// Checked after showCatalogAt, which returns without touching the text when the list is
		// empty.
		if (catalogList.isEmpty()) {
			tvContent.setText(R.string.reader_no_content);
		}
		return layoutView;
	}

	@Override
	public void onPause() {
		super.onPause();
		DBAdapter.getInstance(getActivity()).updataBookLastReadTimeData(bookId, System.currentTimeMillis());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reader_back:
			getActivity().finish();
			break;
		case R.id.tv_reader_catalog:
			if (mListener != null) {
				// Only asks the host; isCatalogOpen changes when the host calls
				// refreshOpenSlidingMenuIcon.
				mListener.notifyOpenCatalog(!isCatalogOpen);
			}
			break;
		case R.id.tv_reader_bookmark:
			toggleBookMark();
			break;
		case R.id.tv_reader_search:
			if (articleList == null) {
				// Reads every article file on the first search only; later searches reuse this
				// list.
				articleList = readAllArticles();
			}
			mSearchView.setArticleList(articleList);
			mSearchView.setEisbn(eisbn);
			mSearchView.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void loadArticle(CatalogBean catalog) {
		showCatalogAt(indexOfCatalog(catalog.id, catalog.type));
	}

	/** 打开笔记所在文章并滚动到笔记处 */
	public void loadArticleAndScrollToUUID(CatalogBean catalog, String uuid) {
		loadArticle(catalog);
		NoteBean note = DBAdapter.getInstance(getActivity()).getNoteByUUID(uuid);
		if (note != null && !TextUtils.isEmpty(note.currentScreenY)) {
			// The saved value is the y computed in saveNote. The scroll is posted so it runs after
			// the new text is laid out and after showCatalogAt resets to the top.
			final int y = Integer.parseInt(note.currentScreenY);
			svContent.post(new Runnable() {
				@Override
				public void run() {
					svContent.scrollTo(0, y);
				}
			});
		}
	}

	public void refreshOpenSlidingMenuIcon(boolean isOpen) {
		isCatalogOpen = isOpen;
		tvCatalog.setSelected(isOpen);
		tvCatalog.setText(isOpen ? R.string.reader_close_catalog : R.string.reader_catalog);
		if (!isOpen) {
			render();// 目录中删除的笔记不再标出
		}
	}

	/** 搜索页关闭后重新显示当前文章 */
	public void refreshSearchHistoryView() {
		render();
	}

	/** 视频状态变化：当前文章引用了该视频时重新显示 */
	public void reloadVideo(String videoId, String videoPath, String state) {
		// Empty values are skipped because every string contains the empty string, which would
		// re-render on any video change.
		if (currentArticle != null && currentArticle.content != null
				&& ((!TextUtils.isEmpty(videoId) && currentArticle.content.contains(videoId))
						|| (!TextUtils.isEmpty(videoPath) && currentArticle.content.contains(videoPath)))) {
			render();
		}
	}

	/** 记录触摸点，弹窗显示在此处 */
	public void setPopPosXAndY(int x, int y) {
		popX = x;
		popY = y;
	}

	/** 选中正文文字时，在系统菜单中加入“高亮”“笔记” */
	public void createActionMenu(final ActionMode mode) {
		if (tvContent == null || !tvContent.hasSelection() || currentIndex < 0) {
			return;
		}
		// Selection bounds come back reversed when text is selected backwards, so they are put in
		// order here.
		final int start = Math.min(tvContent.getSelectionStart(), tvContent.getSelectionEnd());
		final int end = Math.max(tvContent.getSelectionStart(), tvContent.getSelectionEnd());
		mode.getMenu().add(R.string.reader_highlight).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				saveNote(start, end, true, "");
				mode.finish();
				return true;
			}
		});
		mode.getMenu().add(R.string.reader_note).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// start and end were already copied into finals, so the saved range doesn't depend
				// on the selection surviving finish().
				mode.finish();
				showNotePop(start, end);
				return true;
			}
		});
	}

	private void showNotePop(final int start, final int end) {
		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_reader_note, null);
		final EditText etNote = (EditText) popView.findViewById(R.id.et_reader_note);
		// Focusable so the EditText can take keyboard input. The note is saved only from the save
		// button; dismissing the popup any other way drops it.
		final PopupWindow pop = new PopupWindow(popView, svContent.getWidth() * 2 / 3,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popView.findViewById(R.id.tv_reader_note_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNote(start, end, false, etNote.getText().toString());
				pop.dismiss();
			}
		});
		pop.showAtLocation(svContent, Gravity.NO_GRAVITY, popX, popY);
	}

	private void saveNote(int start, int end, boolean isHighLight, String content) {
		CatalogBean catalog = catalogList.get(currentIndex);
		NoteBean note = new NoteBean();
		note.uuid = UUID.randomUUID().toString();
		note.userId = CatalogFragment.getUserName(getActivity());
		note.mBookId = bookId;
		note.eisbn = eisbn;
		note.pageIndex = catalog.id;
		note.articleType = catalog.type;
		note.title = currentArticle != null && currentArticle.title != null ? currentArticle.title : catalog.content;
		if (currentArticle != null) {
			note.belongTitle = currentArticle.belongTitle;
			note.identifier = currentArticle.identifier;
		}
		// Offsets are in the rendered text, the same space render uses when noteRange restores the
		// note.
		note.selectedText = tvContent.getText().subSequence(start, end).toString();
		note.noteContent = content;
		note.isHighLight = isHighLight;
		note.color = NoteBean.JY_COLOR_GREEN;
		note.createdAt = ReaderUtil.getDateFromat(System.currentTimeMillis());
		// Example: a selection from 120 to 135 is stored as "120,135".
		note.serializeSelection = start + "," + end;
		Layout layout = tvContent.getLayout();
		// Top of the line holding the start, shifted by tvContent's top inside the scroll view, so
		// scrolling to it brings that line to the top.
		int y = layout == null ? 0 : layout.getLineTop(layout.getLineForOffset(start));
		note.currentScreenY = String.valueOf(tvContent.getTop() + y);
		note.status = DBTable.STATUS_ADD;// 新建，未上传
		DBAdapter.getInstance(getActivity()).saveNoteBean(note);
		// Re-rendering draws the new note from the database at once.
		render();
		if (mListener != null) {
			mListener.notifyNoteList();
		}
	}

	private void toggleBookMark() {
		if (currentIndex < 0) {
			return;
		}
		CatalogBean catalog = catalogList.get(currentIndex);
		DBAdapter db = DBAdapter.getInstance(getActivity());
		// A bookmark is keyed by book, article id and type; the same tap adds it or removes it.
		if (db.isBookMark(bookId, catalog.id, catalog.type)) {
			db.deleteBookMark(bookId, catalog.id, String.valueOf(catalog.type));
		} else {
			BookMarkBean bookMark = new BookMarkBean();
			bookMark.bookId = bookId;
			bookMark.articleId = catalog.id;
			bookMark.articleType = catalog.type;
			bookMark.title = catalog.content;
			bookMark.createAt = ReaderUtil.getDateFromat(System.currentTimeMillis());
			bookMark.status = 1;
			db.addBookMark(bookMark);
		}
		refreshBookMarkIcon();
		if (mListener != null) {
			mListener.notifyBookMark();
		}
	}

	private void refreshBookMarkIcon() {
		// Assumes currentIndex is valid; it runs only after toggleBookMark's check or after
		// showCatalogAt has set the index.
		CatalogBean catalog = catalogList.get(currentIndex);
		boolean isBookMark = DBAdapter.getInstance(getActivity()).isBookMark(bookId, catalog.id, catalog.type);
		tvBookMark.setSelected(isBookMark);
		tvBookMark.setText(isBookMark ? R.string.reader_bookmark_added : R.string.reader_bookmark);
	}

	private int indexOfCatalog(String id, int type) {
		for (int i = 0; i < catalogList.size(); i++) {
			// Both id and type must match; returns -1 when no entry does.
			if (TextUtils.equals(catalogList.get(i).id, id) && catalogList.get(i).type == type) {
				return i;
			}
		}
		return -1;
	}

	/** 显示第 index 个目录项的文章 */
	private void showCatalogAt(int index) {
		// The bounds check makes previous on the first entry and next on the last do nothing.
		if (index < 0 || index >= catalogList.size()) {
			return;
		}
		CatalogBean catalog = catalogList.get(index);
		// 试读版只能看可试读的章节
		if (fileType == 1 && catalog.isPreview != 1) {
			Toast.makeText(getActivity(), R.string.reader_not_preview, Toast.LENGTH_SHORT).show();
			return;
		}
		// Index and article are set before render, which reads both. The index is also stored as
		// readHistory below, which onCreateView uses as the start index.
		currentIndex = index;
		currentArticle = readArticle(catalog);
		render();
		svContent.scrollTo(0, 0);
		refreshBookMarkIcon();
		if (mListener != null) {
			mListener.loadArticle(catalog.id, catalog.type);
		}
		DBAdapter.getInstance(getActivity()).updataBookReadHistoryData(bookId, index, catalog.content,
				System.currentTimeMillis());
	}

	/** 显示当前文章：笔记按颜色标底色 */
	private void render() {
		if (currentIndex < 0) {
			return;
		}
		CatalogBean catalog = catalogList.get(currentIndex);
		// A missing file or article shows the entry's title with the no-content message.
		if (currentArticle == null || currentArticle.content == null) {
			tvContent.setText(catalog.content + "\n" + getString(R.string.reader_no_content));
			return;
		}
		// Copying into a SpannableStringBuilder lets note spans be added on top of the HTML spans.
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(currentArticle.content, imageGetter, null));
		for (NoteBean note : DBAdapter.getInstance(getActivity()).getNoteList(
				CatalogFragment.getUserName(getActivity()), bookId, catalog.id, catalog.type)) {
			// Notes that can no longer be found in the text are skipped rather than failing the
			// render.
			int[] range = noteRange(note, text);
			if (range != null) {
				text.setSpan(new BackgroundColorSpan(parseColor(note.color)), range[0], range[1],
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tvContent.setText(text);
	}

	/** 笔记在正文中的位置：优先用保存的选区，否则查找所选文字 */
	private int[] noteRange(NoteBean note, CharSequence text) {
		if (note.selectedText == null) {
			return null;
		}
		// Example: "120,135" is used only if the text is long enough and characters 120 to 135
		// still equal selectedText. A missing value, bad number, negative start or reversed range
		// throws and falls through to the search below.
		try {
			String[] sel = note.serializeSelection.split(",");
			int start = Integer.parseInt(sel[0]);
			int end = Integer.parseInt(sel[1]);
			if (end <= text.length() && note.selectedText.equals(text.subSequence(start, end).toString())) {
				return new int[]{start, end};
			}
		} catch (Exception e) {
			// 没有或不匹配的选区，按文字查找
		}
		// Falls back to the first occurrence, so text that appears twice is marked at the first
		// place; an empty selection gives null.
		int index = text.toString().indexOf(note.selectedText);
		return index < 0 || note.selectedText.isEmpty() ? null : new int[]{index, index + note.selectedText.length()};
	}

	private int parseColor(String color) {
		try {
			// A null or unparseable string falls back to the default green.
			return Color.parseColor(color);
		} catch (Exception e) {
			return Color.parseColor(NoteBean.JY_COLOR_GREEN);
		}
	}

	/**
	 * 点击文中的视频：发送点击日志；已下载的交给播放器，否则保存为该书的视频任务（章节名、文章类型、路径）并开始下载
	 */
	private void onVideoClick(URLSpan link) {
		String path = link.getURL();
		// The click is logged on every tap, before any download check.
		DataSendUtil.getInstance(getActivity()).createVideoClickLogAndSend(eisbn, path);
		DBAdapter db = DBAdapter.getInstance(getActivity());
		// Looked up by book and link path, which is relative to the book folder.
		VideoBean video = db.getVideoBeanData(bookId, path);
		if (video != null && video.downLoadStatus == DownloadVideoManager.STATUS_FINISHED) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(bookDir(), path)), "video/*");
			startActivity(intent);
			return;
		}
		// A record that exists but isn't finished is left as it is; in both cases the download
		// queue is restarted.
		if (video == null) {
			Spanned text = (Spanned) tvContent.getText();
			CatalogBean catalog = catalogList.get(currentIndex);
			video = new VideoBean();
			video.serviceBookId = bookId;
			video.bookName = tvTitle.getText().toString();
			video.isbn = eisbn;
			// The video name is the link's visible text.
			video.name = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
			video.path = path;
			video.catalogName = catalog.content;
			video.articleType = catalog.type;
			db.saveVideoData(video);
		}
		DownloadVideoManager.getInstance().restartDownloading();
	}

	private File bookDir() {
		return new File(ReaderUtil.rootPath, bookId);
	}

	/** 读取目录项对应的文章，文件中没有同 id 的文章时取第一篇 */
	private ArticleBean readArticle(CatalogBean catalog) {
		ArrayList<ArticleBean> articles = readArticleFile(catalog);
		for (ArticleBean article : articles) {
			if (TextUtils.equals(article.id, catalog.id)) {
				return article;
			}
		}
		// With no matching id, the first article is used instead. An empty or unreadable file
		// gives null, which render shows as no content.
		return articles.isEmpty() ? null : articles.get(0);
	}

	private ArrayList<ArticleBean> readArticleFile(CatalogBean catalog) {
		ArrayList<ArticleBean> articles = null;
		if (catalog.fileName != null) {
			try {
				// Any read or parse failure is logged and yields an empty list.
				InputStream in = new FileInputStream(new File(bookDir(), catalog.fileName));
				articles = ArticleParse.getInstance().readFromXml(in, catalog.type);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return articles == null ? new ArrayList<ArticleBean>() : articles;
	}

	/** 全书文章（每个文章文件读一次），供书内搜索 */
	private ArrayList<ArticleBean> readAllArticles() {
		ArrayList<ArticleBean> all = new ArrayList<ArticleBean>();
		Set<String> files = new HashSet<String>();
		for (CatalogBean catalog : catalogList) {
			// Set.add returns false for a file already read. Entries that share one file therefore
			// add its articles once, parsed with the first such entry's type.
			if (catalog.fileName != null && files.add(catalog.fileName)) {
				all.addAll(readArticleFile(catalog));
			}
		}
		return all;
	}

	/** 文中图片从图书目录读取 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Shared static cache keyed by the source as written in the HTML.
			String path = ReaderUtil.ingoreEncryptMediaMap.get(source);
			if (path == null) {
				File file = new File(bookDir(), source);
				if (!file.isFile()) {
					// Missing files aren't cached, so they are checked again on the next render.
					return null;
				}
				path = file.getAbsolutePath();
				ReaderUtil.ingoreEncryptMediaMap.put(source, path);
			}
			Drawable drawable = Drawable.createFromPath(path);
			if (drawable != null) {
				// Without bounds the drawable would have no size in the text.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			return drawable;
		}
	};

	/** 正文区左右三分之一点击翻页（到头时换章），左右滑动换章；点在视频链接上时打开视频 */
	private class TurnPageListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (!canTurn(e)) {
				return false;
			}
			// Checked before the thirds, so a tap on a video link opens it wherever the link lies.
			URLSpan video = videoAt(e);
			if (video != null) {
				onVideoClick(video);
				return true;
			}
			int width = svContent.getWidth();
			// One line short of a full screen, so the last visible line stays on screen after the
			// turn. Example: height 1000 and line height 40 scroll by 960.
			int page = svContent.getHeight() - tvContent.getLineHeight();
			// Example: with width 900, taps below 300 turn back and taps above 600 turn forward.
			// The middle third does nothing but still consumes the tap. At the top or bottom of
			// the article, the turn moves to the previous or next entry instead.
			if (e.getX() < width / 3) {
				if (svContent.canScrollVertically(-1)) {
					svContent.scrollBy(0, -page);
				} else {
					showCatalogAt(currentIndex - 1);
				}
			} else if (e.getX() > width * 2 / 3) {
				if (svContent.canScrollVertically(1)) {
					svContent.scrollBy(0, page);
				} else {
					showCatalogAt(currentIndex + 1);
				}
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || !canTurn(e1)) {
				return false;
			}
			float dx = e2.getX() - e1.getX();
			// The fling must be mostly horizontal and longer than a fifth of the width. Example:
			// width 1000 with dx -250 and dy 100 passes, and because it moves left it opens the
			// next entry.
			if (Math.abs(dx) > 2 * Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > svContent.getWidth() / 5) {
				showCatalogAt(dx < 0 ? currentIndex + 1 : currentIndex - 1);
				return true;
			}
			return false;
		}

		/** 点击处文字上的视频链接，没有时为 null */
		private URLSpan videoAt(MotionEvent e) {
			Layout layout = tvContent.getLayout();
			int[] location = new int[2];
			tvContent.getLocationInWindow(location);
			// Event coordinates are treated as window coordinates here and in canTurn, so events
			// must arrive in that space.
			float x = e.getX() - location[0] - tvContent.getTotalPaddingLeft();
			float y = e.getY() - location[1] - tvContent.getTotalPaddingTop();
			if (layout == null || y < 0 || y >= layout.getHeight()) {
				return null;
			}
			int line = layout.getLineForVertical((int) y);
			// Taps in the blank space beside a short line don't count as being on a link.
			if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
				return null;
			}
			Spanned text = (Spanned) tvContent.getText();
			for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
				int start = text.getSpanStart(link);
				int end = text.getSpanEnd(link);
				int first = layout.getLineForOffset(start);
				int last = layout.getLineForOffset(end);
				// 链接所占的行内，首行从链接起点、末行到链接终点
				if (link.getURL().endsWith(".mp4") && line >= first && line <= last
						&& (line > first || x >= layout.getPrimaryHorizontal(start))
						&& (line < last || x <= layout.getPrimaryHorizontal(end))) {
					return link;
				}
			}
			return null;
		}

		/** 只处理正文区内、目录和搜索都未打开、没有选中文字时的手势 */
		private boolean canTurn(MotionEvent e) {
			// isShown is also false when a parent view is hidden.
			if (svContent == null || isCatalogOpen || mSearchView.isShown() || tvContent.hasSelection()) {
				return false;
			}
			int[] location = new int[2];
			svContent.getLocationInWindow(location);
			return e.getX() >= location[0] && e.getX() < location[0] + svContent.getWidth()
					&& e.getY() >= location[1] && e.getY() < location[1] + svContent.getHeight();
		}
	}
}
