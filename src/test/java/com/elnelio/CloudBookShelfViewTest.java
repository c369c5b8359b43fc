/*
 * Drives the cloud shelf of MainActivity under Robolectric for the account testuser01. setUp logs
 * in and opens the cloud tab, and each test then clicks rows of its RecyclerView and checks view
 * visibility, the stored BookBean rows, the unpacked files under ReaderUtil.rootPath and the
 * intents the activity starts. The helpers share the main and list fields, so openCloudShelf must
 * run before download, waitReadable or any row lookup. It also reassigns both fields when a test
 * rebuilds the activity. download followed by waitReadable is the common path to a downloaded
 * book.
 */
package com.elnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderActivity;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CloudBookShelfViewTest {

	private MainActivity main;
	private RecyclerView list;

	@Before
	public void setUp() throws Exception {
		// Logging in before the activity is built makes the shelf open for this user rather than
		// asking for a login.
		AppTesting.login("testuser01", "123456");
		openCloudShelf();
	}

	private void openCloudShelf() throws Exception {
		// setup() takes the activity through create, start, postCreate, resume and visible before
		// any click.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_cloud).performClick();
		// Idling 200 ms of main-looper time runs delayed posts from the tab switch. The list is
		// only looked up afterwards, inside cloud_view.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		list = (RecyclerView) main.findViewById(R.id.cloud_view).findViewById(R.id.iRecyclerView);
		// Both counts must be non-zero: the adapter can hold items before a row is laid out, and
		// later steps call getChildAt(0), which is null while no child exists.
		AppTesting.waitFor("the cloud shelf", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
			}
		});
	}

	/** downstatus of the first stored book, -1 when none is stored */
	private static int status() {
		// Uses the application context, so it still works after main is replaced. Only the first
		// book in getBookBeansData order is considered.
		List<BookBean> books = DBAdapter.getInstance(RuntimeEnvironment.getApplication()).getBookBeansData();
		return books.isEmpty() ? -1 : books.get(0).downstatus;
	}

	private void download() throws Exception {
		// The cloud button on the first row raises a confirm dialog. Its positive button starts
		// the download, and idling the looper runs whatever that click posted.
		list.getChildAt(0).findViewById(R.id.rl_cloud).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** waits until the first row shows a readable book: no cloud, progress or unzip overlay */
	private void waitReadable() throws Exception {
		AppTesting.waitFor("the book unzipped", new Callable<Boolean>() {
			public Boolean call() {
				View row = list.getChildAt(0);
				// A row counts as readable only when all three overlays are GONE; any one still
				// visible keeps the wait going.
				return row.findViewById(R.id.rl_cloud).getVisibility() == View.GONE && row.findViewById(R.id.down_layout1).getVisibility() == View.GONE
						&& row.findViewById(R.id.unzip_layout1).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void downloadsAndOpensABook() throws Exception {
		assertEquals("人体解剖学", ((TextView) list.getChildAt(0).findViewById(R.id.tv_book_name)).getText().toString());
		download();
		waitReadable();
		// 7 is the downstatus this test expects once the download has finished and the book is
		// unpacked.
		assertEquals(7, status());
		// The catalog file inside the folder named after bookId 1001 shows that the archive was
		// unpacked.
		assertTrue(new File(ReaderUtil.rootPath, "1001/catalog.xml").exists());
		list.getChildAt(0).findViewById(R.id.book_img1).performClick();
		ShadowLooper.idleMainLooper();
		// getNextStartedActivity removes and returns the oldest intent not yet read, so a click
		// that starts two screens would need two reads.
		Intent read = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("1001", read.getStringExtra("bookId"));
		assertEquals("9787117000011", read.getStringExtra("eisbn"));
	}

	@Test
	public void downloadedBookOpensOfflineAfterARestart() throws Exception {
		download();
		waitReadable();
		AppTesting.newInstall(); // a new process with no network: the validity map stored under the user's ticket decides
		// Proxied HTTP is pointed at port 1, where nothing answers, and the active network info is
		// cleared so the connectivity manager reports no network. The old port is put back in
		// finally so later tests reach the server again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			Shadows.shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			// Rebuilds main and list for the restarted process. The downloaded book must still be
			// listed and must open with no network.
			openCloudShelf();
			list.getChildAt(0).findViewById(R.id.book_img1).performClick();
			ShadowLooper.idleMainLooper();
			Intent read = Shadows.shadowOf(main).getNextStartedActivity();
			assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void deletesADownloadedBook() throws Exception {
		download();
		waitReadable();
		// This control switches the shelf into edit mode, which makes each row's delete icon
		// visible.
		main.findViewById(R.id.tv_bianji_delete).performClick();
		ShadowLooper.idleMainLooper();
		View delete = list.getChildAt(0).findViewById(R.id.delete_img1);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The cloud button reappears once the delete has finished. Only then are the database row
		// (status -1) and the book folder expected to be gone.
		AppTesting.waitFor("the cloud button back", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildAt(0).findViewById(R.id.rl_cloud).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(-1, status());
		assertFalse(new File(ReaderUtil.rootPath, "1001").exists());
	}

	@Test
	public void wifiOnlyDownloadWaitsForWifi() throws Exception {
		// With Wi-Fi-only downloads on and a mobile connection active, the download must be
		// refused with a toast and must store no book, so status stays -1.
		PreferenceUtil.getInstance(main).putBoolean("is_wifi_download", true);
		ShadowConnectivityManager net = Shadows.shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Arguments: no detailed state, type mobile, subtype 0, available, state CONNECTED.
		net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		download();
		assertEquals(main.getString(R.string.wifi_download_promption), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, status());
	}

	@Test
	public void syncedBookIsFoundByItsIsbn() throws Exception {
		DBAdapter db = DBAdapter.getInstance(main);
		BookBean book = new BookBean();
		book.bookId = "1001";
		book.bookName = "人体解剖学";
		book.eisbn = "9787117000011";
		// The bean is stored directly, with no server involved. The lookup by EISBN must return
		// the same bookId and eisbn.
		db.simultBookBeanData(book);
		BookBean found = db.getBookBeanDataByEisbn("9787117000011");
		assertNotNull(found);
		assertEquals("1001", found.bookId);
		assertEquals("9787117000011", found.eisbn);
	}

	@Test
	public void searchFiltersTheShelf() throws Exception {
		TextView search = (TextView) main.findViewById(R.id.vedio_search_input);
		search.setText("陈立");
		// Calling onEditorAction with IME_ACTION_SEARCH fires the field's editor listener as the
		// keyboard's search key would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.GONE, main.findViewById(R.id.tv_empty).getVisibility());
		search.setText("药理");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The second query matches nothing, so the adapter is empty and the empty text shows. The
		// clear button must hide that text again.
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty).getVisibility());
		main.findViewById(R.id.im_clear).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.tv_empty).getVisibility());
	}

	@Test
	public void switchesBetweenGridAndList() throws Exception {
		int grid = BaseApplication.getInstance().getShelfGridSize();
		// Grid mode keeps the item count a multiple of the grid size. With a size of 3, counts 3,
		// 6 or 9 pass and 4 fails.
		assertEquals(0, list.getAdapter().getItemCount() % grid);
		main.findViewById(R.id.im_list).performClick();
		ShadowLooper.idleMainLooper();
		// In list mode the title is in tv_title, not tv_book_name as in the grid rows.
		assertEquals("人体解剖学", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
	}
}
