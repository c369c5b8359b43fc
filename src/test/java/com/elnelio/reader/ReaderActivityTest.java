/*
 * Robolectric tests of ReaderActivity on book 1001, which is reached either from MainActivity's
 * cloud shelf (open) or as a try-read from BookInfoActivity (tryRead). The first open() of a test
 * logs in, downloads the book and keeps main, shelf and db; later calls only tap the cover again,
 * and start() builds a new reader each time. The tests drive the page with simulated taps, the
 * catalog tabs and the text-selection menu. Closing the reader through controller triggers
 * uploads, and logsSent and notesSent count an upload as done when the local queues of testuser01
 * are empty. open() or start() must run before text, click, turn or select are used.
 */
package com.elnelio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.elnelio.AppTesting;
import com.elnelio.BookShelfFragment;
import com.elnelio.MainActivity;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.downloadvideo.DownLoadVideoActivity;
import com.elnelio.login.SyncDataUtil;
import com.taldabex.activity.BookInfoActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Reading book 1001, opened as the app opens it: from the cloud shelf, or as a try-read from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

	/**
	 * Set on the first open() of a test; the tests use it to read the local note, log and video
	 * tables.
	 */
	private DBAdapter db;
	/**
	 * The shelf activity, kept so the intents it starts can be read and its video manager opened.
	 */
	private MainActivity main;
	private RecyclerView shelf;
	/**
	 * Kept so a test can pause, stop and destroy the reader, which is what sends its logs and
	 * notes.
	 */
	private ActivityController<ReaderActivity> controller;
	private ReaderActivity reader;

	/** Shows the logged-in user's cloud shelf and waits for its list from the server. */
	private RecyclerView shelf() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_cloud).performClick();
		// Runs the work the tab switch posted, so the cloud view and its list exist before they
		// are looked up.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		final RecyclerView list = (RecyclerView) main.findViewById(R.id.cloud_view).findViewById(R.id.iRecyclerView);
		AppTesting.waitFor("the cloud shelf", new Callable<Boolean>() {
			public Boolean call() {
				// Needs items in the adapter and laid-out children, because callers use
				// getChildAt(0).
				return list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
			}
		});
		return list;
	}

	/** testuser01 opens his book 1001 from the cloud shelf: downloaded on the first open, then a tap on its cover. */
	private void open() throws Exception {
		// JUnit makes a new instance for each test, so main is null only on a test's first open():
		// that call logs in and downloads the book, and later calls just tap the cover.
		if (main == null) {
			AppTesting.login("testuser01", "123456");
			db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
			shelf = shelf();
			shelf.getChildAt(0).findViewById(R.id.rl_cloud).performClick();
			// Confirms the download dialog that the cloud button opens.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppTesting.waitFor("the book unpacked", new Callable<Boolean>() {
				public Boolean call() {
					View row = shelf.getChildAt(0);
					// The book is ready once the cloud button and the download and unzip progress
					// views are all hidden.
					return row.findViewById(R.id.rl_cloud).getVisibility() == View.GONE
							&& row.findViewById(R.id.down_layout1).getVisibility() == View.GONE
							&& row.findViewById(R.id.unzip_layout1).getVisibility() == View.GONE;
				}
			});
		}
		shelf.getChildAt(0).findViewById(R.id.book_img1).performClick();
		// The reader is built from the intent the shelf started, so it opens with the extras the
		// app gives it.
		start(Shadows.shadowOf(main).getNextStartedActivity());
	}

	/** student03 takes book 1001 as a try-read with its detail screen's button; returns the reader Intent the detail starts. */
	private Intent tryRead() throws Exception {
		// The password holds & and +, which the web-search test expects to be URL-encoded.
		AppTesting.login("student03", "12&34+56");
		final BookInfoActivity detail = Robolectric.buildActivity(BookInfoActivity.class,
				new Intent().putExtra("EISBN", "9787117000011").putExtra("bookId", "1001")).setup().get();
		detail.findViewById(R.id.try_read).performClick();
		// A one-element array, so the anonymous Callable can hand the intent out.
		final Intent[] read = new Intent[1];
		AppTesting.waitFor("the try-read opened", new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes the next started activity, skipping any that are not the reader
				// until the reader intent appears.
				read[0] = Shadows.shadowOf(detail).getNextStartedActivity();
				return read[0] != null && ReaderActivity.class.getName().equals(read[0].getComponent().getClassName());
			}
		});
		return read[0];
	}

	private void start(Intent intent) {
		controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		reader = controller.get();
	}

	private String text(int id) {
		return ((TextView) reader.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		reader.findViewById(id).performClick();
	}

	private void tap(float x, float y) {
		// DOWN at time 0 and UP at 10 ms at the same point make a tap, not a swipe.
		reader.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A tap on the right (forward) or left third of the page. */
	private void turn(boolean forward) {
		View page = reader.findViewById(R.id.sv_reader);
		int[] at = new int[2];
		page.getLocationInWindow(at);
		// Window coordinates, as dispatchTouchEvent expects. For example, a page at x 0 and 480
		// wide is tapped at 432 to go forward and at 48 to go back.
		tap(at[0] + page.getWidth() * (forward ? 0.9f : 0.1f), at[1] + page.getHeight() / 2f);
	}

	private ListView catalog(int tab) {
		click(tab);
		// Every tab fills the same list view, so the returned list shows whichever tab was clicked
		// last.
		return (ListView) reader.findViewById(R.id.lv_catalog);
	}

	private void pick(ListView list, int position) {
		// A real row view is built, so the item-click listener gets the view it would get in the
		// app.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Selects text on the page and returns the selection menu the reader fills. */
	private Menu select(int start, int end) {
		TextView content = (TextView) reader.findViewById(R.id.tv_article_content);
		Selection.setSelection((Spannable) content.getText(), start, end);
		final Menu[] menu = new Menu[1];
		// The callback only captures the menu; it stays null if the text view does not create an
		// action mode.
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
		// Runs the menu item with id 0 without opening the menu.
		select(0, 2).performIdentifierAction(0, 0);
	}

	private Callable<Boolean> logsSent() {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True once no reading log of testuser01 is left, and also when none was ever
				// queued.
				return db.getLogList("testuser01").isEmpty();
			}
		};
	}

	private Callable<Boolean> notesSent() {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True once no note of testuser01 is left, and also when none was ever queued.
				return db.getNoteList("testuser01").isEmpty();
			}
		};
	}

	@Test
	public void turnsPagesKeepsThePlaceAndSendsTheReadingLog() throws Exception {
		open();
		assertTrue(text(R.id.tv_article_content).contains("本书供医学院校本科生使用"));
		turn(true);
		assertTrue(text(R.id.tv_article_content).contains("人体解剖学是研究正常人体形态结构的科学"));
		// Closing the reader sends the reading log and saves the page, so the next open starts on
		// the second page.
		controller.pause().stop().destroy();
		AppTesting.waitFor("the reading log sent", logsSent());
		open();
		assertTrue(text(R.id.tv_article_content).contains("人体解剖学是研究正常人体形态结构的科学"));
		turn(false);
		assertTrue(text(R.id.tv_article_content).contains("本书供医学院校本科生使用"));
	}

	@Test
	public void catalogOpensAChapterAndListsBookmarks() throws Exception {
		open();
		// The catalog button's label changes while the catalog is open and changes back when a
		// chapter is chosen.
		click(R.id.tv_reader_catalog);
		assertEquals("关闭目录", text(R.id.tv_reader_catalog));
		pick(catalog(R.id.tv_tab_catalog), 2);
		// Lets the catalog's close finish before its label is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("目录", text(R.id.tv_reader_catalog));
		assertTrue(text(R.id.tv_article_content).contains("解剖学属于形态学范畴"));
		// Bookmarks the chapter's page, so the bookmark tab lists one entry.
		click(R.id.tv_reader_bookmark);
		ListView marks = catalog(R.id.tv_tab_bookmark);
		assertEquals(1, marks.getAdapter().getCount());
		turn(true);
		assertTrue(text(R.id.tv_article_content).contains("成人有206块骨"));
		pick(marks, 0);
		assertTrue(text(R.id.tv_article_content).contains("解剖学属于形态学范畴"));
		// A second click on the bookmarked page removes the bookmark, and the adapter already held
		// in marks shows the change.
		click(R.id.tv_reader_bookmark);
		assertEquals(0, marks.getAdapter().getCount());
	}

	@Test
	public void tryReadStaysInPreviewChapters() throws Exception {
		start(tryRead());
		// Catalog row 3 is outside the try-read: a toast refuses it and the first page stays
		// shown.
		pick(catalog(R.id.tv_tab_catalog), 3);
		assertEquals("试读版不能阅读该章节", ShadowToast.getTextOfLatestToast());
		assertTrue(text(R.id.tv_article_content).contains("本书供医学院校本科生使用"));
		pick(catalog(R.id.tv_tab_catalog), 2);
		turn(true);
		assertTrue(text(R.id.tv_article_content).contains("解剖学属于形态学范畴"));
	}

	@Test
	public void tryReadPastItsEndIsRefused() throws Exception {
		// Makes student03 the logged-in user with book 1001 on the shelf.
		tryRead();
		// Returns the previous end time, which finally restores, since the server is shared by the
		// other tests.
		String end = AppTesting.server().moveTryReadEnd("student03", "1001", "2016-01-01 00:00:00");
		try {
			RecyclerView list = shelf();
			list.getChildAt(0).findViewById(R.id.book_img1).performClick();
			// With the try-read over, a tap on the cover shows an error toast and starts no
			// activity.
			assertEquals(main.getString(R.string.effective_error), ShadowToast.getTextOfLatestToast());
			assertNull(Shadows.shadowOf(main).getNextStartedActivity());
			View row = list.getChildAt(0);
			assertEquals(View.VISIBLE, row.findViewById(R.id.im_overDue).getVisibility());
			BookShelfFragment.bookJson.remove("1001");// the row bound again to a book that the validity map does not list
			// Binds row 0 again, so the overdue mark is worked out once more from the changed map.
			list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 0);
			assertEquals(View.GONE, row.findViewById(R.id.im_overDue).getVisibility());
		} finally {
			AppTesting.server().moveTryReadEnd("student03", "1001", end);
		}
	}

	@Test
	public void highlightIsSavedListedAndUploadedOnClose() throws Exception {
		open();
		highlight();
		TextView content = (TextView) reader.findViewById(R.id.tv_article_content);
		// The highlight is drawn as a background span over the first two characters.
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, 2, BackgroundColorSpan.class).length);
		((MenuItemImpl) select(4, 6).getItem(1)).invoke();// a note with text
		View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.et_reader_note)).setText("重点");
		pop.findViewById(R.id.tv_reader_note_save).performClick();
		ListView list = catalog(R.id.tv_tab_note);
		// The note tab lists the highlight and the note, with the note's text in row 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("重点", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_catalog_info)).getText());
		turn(true);
		// Row 0 of the note tab, the highlight, brings back the first page after the turn.
		pick(list, 0);
		assertTrue(text(R.id.tv_article_content).contains("本书供医学院校本科生使用"));
		controller.pause().stop().destroy();
		AppTesting.waitFor("the notes uploaded", notesSent());
	}

	@Test
	public void noteDeletedInTheCatalogLeavesThePageAndIsSyncedAsDeleted() throws Exception {
		open();
		highlight();
		controller.pause().stop().destroy();
		AppTesting.waitFor("the note uploaded", notesSent());
		open();
		click(R.id.tv_reader_catalog);
		ListView list = catalog(R.id.tv_tab_note);
		// The long-click listener is called directly on row 0, which asks for confirmation.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getAdapter().getCount());
		click(R.id.tv_reader_catalog);
		// Closing the catalog returns to the page, which is drawn again without the deleted
		// highlight.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		TextView content = (TextView) reader.findViewById(R.id.tv_article_content);
		assertEquals(0, ((Spanned) content.getText()).getSpans(0, 2, BackgroundColorSpan.class).length);
		assertEquals(1, db.getNoteList("testuser01").size());// kept until the server has it as deleted
		controller.pause().stop().destroy();
		AppTesting.waitFor("the deletion uploaded", notesSent());
	}

	@Test
	public void notesMadeOfflineAreUploadedWhenTheReaderOpensAgain() throws Exception {
		open();
		String port = System.getProperty("http.proxyPort");
		// Changes only this property; the one saved from before is put back in finally.
		System.setProperty("http.proxyPort", "1");// nothing answers there
		try {
			highlight();
			controller.pause().stop().destroy();
			// A private field of SyncDataUtil that is read by reflection; null means no note
			// upload is running.
			final Field busy = SyncDataUtil.class.getDeclaredField("uploadingNotes");
			busy.setAccessible(true);
			AppTesting.waitFor("the upload failed", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return busy.get(SyncDataUtil.getInstance(reader)) == null;
				}
			});
			assertEquals(1, db.getNoteList("testuser01").size());
			assertEquals(1, db.getLogList("testuser01").size());// the reading log is kept
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Opening the reader again uploads the notes that were kept.
		open();
		AppTesting.waitFor("the notes uploaded", notesSent());
		Robolectric.buildActivity(MainActivity.class).setup();// the shelf sends the kept logs
		AppTesting.waitFor("the reading log sent", logsSent());
	}

	@Test
	public void searchesTheBookAndKeepsTheHistory() throws Exception {
		open();
		click(R.id.tv_reader_search);
		TextView input = (TextView) reader.findViewById(R.id.vedio_search_input);
		input.setText("解剖学");
		click(R.id.tv_search);
		// The search itself is logged as one entry.
		assertEquals(1, db.getLogList("testuser01").size());
		ListView results = (ListView) reader.findViewById(R.id.lv_search);
		// Three rows: the web search first, then two matches in the book.
		assertEquals(3, results.getAdapter().getCount());
		results.getAdapter().getView(0, null, results).performClick(); // 全网搜索: the publisher's site gets the stored password
		Intent site = Shadows.shadowOf(reader).getNextStartedActivity();
		// Skips started activities until the publisher's scheme comes up.
		while (!"MedbooksIpmph".equals(site.getScheme())) {
			site = Shadows.shadowOf(reader).getNextStartedActivity();
		}
		// The stored password is sent Base64-encoded.
		assertEquals("123456", new String(Base64.decode(site.getStringExtra("password"), Base64.DEFAULT)));
		pick(results, 1);
		assertTrue(text(R.id.tv_article_content).contains("解剖学属于形态学范畴"));
		click(R.id.tv_reader_search);
		input.setText("心脏");// no match: a toast
		click(R.id.tv_search);
		assertEquals(reader.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		input.requestFocus();
		// Focus on the input shows the history, which holds both searches, including the one with
		// no result.
		assertEquals(2, ((ListView) reader.findViewById(R.id.lv_search_history)).getAdapter().getCount());
		AppTesting.waitFor("the search log sent", logsSent());
	}

	@Test
	public void webSearchWithoutTheSiteAppSendsTheLoginEscaped() throws Exception {
		start(tryRead());
		// With checkActivities on, an intent that no installed app resolves cannot be started, so
		// the reader uses its web fallback.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // the publisher's app is not installed
		click(R.id.tv_reader_search);
		((TextView) reader.findViewById(R.id.vedio_search_input)).setText("解剖学");
		click(R.id.tv_search);
		ListView results = (ListView) reader.findViewById(R.id.lv_search);
		results.getAdapter().getView(0, null, results).performClick(); // 全网搜索 falls back to the site's login page
		Intent site = Shadows.shadowOf(reader).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), site.getComponent().getClassName());
		// The login is URL-encoded: & becomes %26 and + becomes %2B.
		assertTrue(site.getStringExtra("url").startsWith(
				"https://sso.publisher.example/doLogin?UserName=student03&Password=12%2634%2B56&Referer="));
	}

	@Test
	public void videoTappedInTheTextIsDownloadedPlayedAndManaged() throws Exception {
		open();
		turn(true);// 第一章 refers to its video
		TextView content = (TextView) reader.findViewById(R.id.tv_article_content);
		Spanned text = (Spanned) content.getText();
		// Offset of the first link in the page text.
		int at = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]);
		Layout layout = content.getLayout();
		int line = layout.getLineForOffset(at);
		int[] window = new int[2];
		content.getLocationInWindow(window);
		// One pixel right of the link's first character, at the middle of its line, in window
		// coordinates.
		float x = window[0] + content.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at) + 1;
		float y = window[1] + content.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		main.findViewById(R.id.rl_video_manage).performClick();// 视频管理 stays open while the video downloads
		DownLoadVideoActivity manage = Robolectric.buildActivity(DownLoadVideoActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		final ExpandableListView list = (ExpandableListView) manage.findViewById(R.id.lv_video);
		// The first tap on the link starts the video download and logs the click.
		tap(x, y);
		AppTesting.waitFor("the click log sent", logsSent());
		ListView videos = catalog(R.id.tv_tab_video);
		final CheckBox all = (CheckBox) reader.findViewById(R.id.cb_video_all);
		// Waits for the video tab's select-all box to be checked, which the test takes as the
		// download having finished.
		AppTesting.waitFor("the video downloaded", new Callable<Boolean>() {
			public Boolean call() {
				return all.isChecked();
			}
		});
		View row = videos.getAdapter().getView(0, null, videos);
		assertEquals("绪论视频", ((TextView) row.findViewById(R.id.tv_catalog_title)).getText().toString());
		assertEquals("已下载", ((TextView) row.findViewById(R.id.tv_catalog_info)).getText().toString());
		// A second tap on the same link plays the downloaded file.
		tap(x, y);
		Intent play = Shadows.shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		File file = new File(ReaderUtil.rootPath, "1001/intro.mp4");
		assertEquals(Uri.fromFile(file), play.getData());
		// The finished status shows the size in MB; for example, 2,097,152 bytes gives 2.0.
		final String done = manage.getString(R.string.video_status_finished, file.length() / 1024f / 1024f);
		AppTesting.waitFor("the managed row done", new Callable<Boolean>() {
			public Boolean call() {
				// Each poll idles the main looper for a second, so the manager's posted updates
				// reach its list.
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				return list.getExpandableListAdapter().getGroupCount() > 0 && done.equals(((TextView) list
						.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.tv_video_state)).getText());
			}
		});
		row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("绪论视频", ((TextView) row.findViewById(R.id.tv_video_name)).getText().toString());
		controller.pause().stop().destroy();// the video is deleted after the reader is closed
		row.findViewById(R.id.tv_video_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(file.exists());
		assertTrue(db.getVideoBeanData("1001").isEmpty());
		assertEquals(1, videos.getAdapter().getCount());// the closed reader's catalog is told nothing
	}
}
