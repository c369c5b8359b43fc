package com.elnelio.reader;

import static org.junit.Assert.*;

import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.elnelio.AppTesting;
import com.elnelio.BasicConfig;
import com.elnelio.BookBean;
import com.elnelio.MainActivity;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.downloadvideo.VideoBean;
import com.elnelio.login.SyncDataUtil;
import com.elnelio.parse.ShareDetailParse;
import com.elnelio.unity.AESCrypt;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Reader jobs on book 1001, downloaded and unpacked by the app's own download before each test. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

	private DBAdapter db;
	private ActivityController<ReaderActivity> controller;
	private ReaderActivity reader;

	@Before
	public void setUp() throws Exception {
		AppTesting.login("testuser01", "123456");
		db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
		BookBean book = new BookBean();
		book.bookId = "1001";
		book.eisbn = "9787117000011";
		book.bookName = "人体解剖学";
		DownloadManager.getInstance().startDownload(book.getDownloadInfo());
		db.saveBookBeanData(book);
		AppTesting.waitFor("the book unpacked", () -> db.getBookBeanData("1001").downstatus == 7);
	}

	private void open(int fileType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
				.putExtra("bookId", "1001").putExtra("eisbn", "9787117000011").putExtra("fileType", fileType);
		controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		reader = controller.get();
	}

	private String text(int id) {
		return ((TextView) reader.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		reader.findViewById(id).performClick();
	}

	private ListView catalog(int tab) {
		click(tab);
		return (ListView) reader.findViewById(R.id.lv_catalog);
	}

	private void pick(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Selects text on the page and returns the selection menu the reader fills. */
	private Menu select(int start, int end) {
		TextView content = (TextView) reader.findViewById(R.id.tv_article_content);
		Selection.setSelection((Spannable) content.getText(), start, end);
		Menu[] menu = new Menu[1];
		content.startActionMode(new ActionMode.Callback() {
			public boolean onCreateActionMode(ActionMode mode, Menu m) {
				menu[0] = m;
				return true;
			}

			public boolean onPrepareActionMode(ActionMode mode, Menu m) {
				return false;
			}

			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			public void onDestroyActionMode(ActionMode mode) {
			}
		});
		return menu[0];
	}

	/** Highlights the first two characters of the page. */
	private void highlight() {
		select(0, 2).performIdentifierAction(0, 0);
	}

	@Test
	public void turnsPagesKeepsThePlaceAndSendsTheReadingLog() throws Exception {
		open(0);
		assertEquals("1/4", text(R.id.tv_reader_page));
		assertTrue(text(R.id.tv_article_content).contains("本书供医学院校本科生使用"));
		View page = reader.findViewById(R.id.sv_reader);// a tap on the right third turns the page
		int[] at = new int[2];
		page.getLocationInWindow(at);
		float x = at[0] + page.getWidth() * 0.9f, y = at[1] + page.getHeight() / 2f;
		reader.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("2/4", text(R.id.tv_reader_page));
		assertTrue(text(R.id.tv_article_content).contains("人体解剖学是研究正常人体形态结构的科学"));
		controller.pause().stop().destroy();
		AppTesting.waitFor("the reading log sent", () -> db.getLogList("testuser01").isEmpty());
		open(0);
		assertEquals("2/4", text(R.id.tv_reader_page));
		click(R.id.tv_reader_prev);
		assertEquals("1/4", text(R.id.tv_reader_page));
	}

	@Test
	public void catalogOpensAChapterAndListsBookmarks() throws Exception {
		open(0);
		click(R.id.tv_reader_catalog);
		assertEquals("关闭目录", text(R.id.tv_reader_catalog));
		pick(catalog(R.id.tv_tab_catalog), 2);
		assertEquals("3/4", text(R.id.tv_reader_page));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("目录", text(R.id.tv_reader_catalog));
		assertTrue(text(R.id.tv_article_content).contains("解剖学属于形态学范畴"));
		click(R.id.tv_reader_bookmark);
		ListView marks = catalog(R.id.tv_tab_bookmark);
		assertEquals(1, marks.getAdapter().getCount());
		click(R.id.tv_reader_next);
		pick(marks, 0);
		assertEquals("3/4", text(R.id.tv_reader_page));
		click(R.id.tv_reader_bookmark);
		assertEquals(0, marks.getAdapter().getCount());
	}

	@Test
	public void tryReadStaysInPreviewChapters() throws Exception {
		open(1);
		pick(catalog(R.id.tv_tab_catalog), 3);
		assertEquals("试读版不能阅读该章节", ShadowToast.getTextOfLatestToast());
		assertEquals("1/4", text(R.id.tv_reader_page));
		pick(catalog(R.id.tv_tab_catalog), 2);
		click(R.id.tv_reader_next);
		assertEquals("3/4", text(R.id.tv_reader_page));
	}

	@Test
	public void highlightIsSavedListedAndUploadedOnClose() throws Exception {
		open(0);
		highlight();
		TextView content = (TextView) reader.findViewById(R.id.tv_article_content);
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, 2, BackgroundColorSpan.class).length);
		((MenuItemImpl) select(4, 6).getItem(1)).invoke();// a note with text
		View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.et_reader_note)).setText("重点");
		pop.findViewById(R.id.tv_reader_note_save).performClick();
		ListView list = catalog(R.id.tv_tab_note);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("重点", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_catalog_info)).getText());
		click(R.id.tv_reader_next);
		pick(list, 0);
		assertEquals("1/4", text(R.id.tv_reader_page));
		controller.pause().stop().destroy();
		AppTesting.waitFor("the notes uploaded", () -> db.getNoteList("testuser01").isEmpty());
		// the server gives the note back in the shape ShareDetailParse reads
		String q = new JSONObject().put("UserName", "testuser01").put("EISBN", "9787117000011").toString();
		Object[] got = new Object[1];
		HttpUtil.AddTaskToQueueHead(BasicConfig.DOWNLOAD_NOTE_URL + "&json="
				+ URLEncoder.encode(AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(q), "UTF-8"), 1,
				new ShareDetailParse(), new TaskEntity.OnResultListener() {
					public void onResult(Object r) {
						got[0] = ((TaskEntity) r).outObject;
					}

					public void onError(Object r) {
						got[0] = r;
					}
				});
		AppTesting.waitFor("the notes downloaded", () -> got[0] != null);
		List<NoteBean> notes = (List<NoteBean>) got[0];
		NoteBean note = notes.get(notes.size() - 1);// the newest
		assertEquals("本书", note.selectedText);
		assertEquals("重点", note.noteContent);
		assertEquals("CHP1", note.pageIndex);
		assertFalse(note.isHighLight);
	}

	@Test
	public void notesMadeOfflineAreUploadedWhenTheReaderOpensAgain() throws Exception {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");// nothing answers there
		try {
			open(0);
			highlight();
			controller.pause().stop().destroy();
			Field busy = SyncDataUtil.class.getDeclaredField("uploadingNotes");
			busy.setAccessible(true);
			AppTesting.waitFor("the upload failed", () -> busy.get(SyncDataUtil.getInstance(reader)) == null);
			assertEquals(1, db.getNoteList("testuser01").size());
			assertEquals(1, db.getLogList("testuser01").size());// the reading log is kept
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		open(0);
		AppTesting.waitFor("the notes uploaded", () -> db.getNoteList("testuser01").isEmpty());
		Robolectric.buildActivity(MainActivity.class).setup();// the shelf sends the kept logs
		AppTesting.waitFor("the reading log sent", () -> db.getLogList("testuser01").isEmpty());
	}

	@Test
	public void searchesTheBookAndKeepsTheHistory() throws Exception {
		open(0);
		click(R.id.tv_reader_search);
		TextView input = (TextView) reader.findViewById(R.id.vedio_search_input);
		input.setText("解剖学");
		click(R.id.tv_search);
		assertEquals(1, db.getLogList("testuser01").size());
		ListView results = (ListView) reader.findViewById(R.id.lv_search);
		assertEquals(3, results.getAdapter().getCount());
		pick(results, 1);
		assertEquals("3/4", text(R.id.tv_reader_page));
		click(R.id.tv_reader_search);
		input.setText("心脏");// no match: a toast
		click(R.id.tv_search);
		assertEquals(reader.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		input.requestFocus();
		assertEquals(2, ((ListView) reader.findViewById(R.id.lv_search_history)).getAdapter().getCount());
		AppTesting.waitFor("the search log sent", () -> db.getLogList("testuser01").isEmpty());
	}

	@Test
	public void showsVideoDownloadProgress() throws Exception {
		VideoBean video = new VideoBean();
		video.serviceBookId = "1001";
		video.path = "intro.mp4";
		video.name = "绪论视频";
		video.isbn = "9787117000011";
		db.saveVideoData(video);
		open(0);
		ListView videos = catalog(R.id.tv_tab_video);
		DownloadVideoManager.getInstance().restartDownloading();
		CheckBox all = (CheckBox) reader.findViewById(R.id.cb_video_all);
		AppTesting.waitFor("the video downloaded", () -> all.isChecked());
		TextView info = (TextView) videos.getAdapter().getView(0, null, videos).findViewById(R.id.tv_catalog_info);
		assertEquals("已下载", info.getText().toString());
	}
}
