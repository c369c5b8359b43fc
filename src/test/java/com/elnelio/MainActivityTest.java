/*
 * Exercises MainActivity end to end under Robolectric. setUp starts the test server and resets the
 * app to a new install; each test then logs in a seeded account where needed and builds the
 * activity with start. The tests cover the shelf tabs, the shop list, the drawer rows, the upgrade
 * offer, note sync, device unbind and logout. Results are read from started intents through next,
 * from toasts, from DBAdapter and from view visibility, with AppTesting.waitFor and waitToast used
 * where answers come later. Static fields such as BookShelfFragment.userBean and BaseApplication's
 * instance carry state between the activities built within one test.
 */
package com.elnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.elnelio.bookcity.SettingActivity;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;
import com.elnelio.downloadvideo.DownLoadVideoActivity;
import com.elnelio.login.NewLoginActivity;
import com.elnelio.login.UserBean;
import com.elnelio.reader.AboutActivity;
import com.elnelio.reader.NoteBean;
import com.elnelio.reader.StatementActivity;
import com.elnelio.unity.PreferenceUtil;

import org.junit.Before;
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

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTesting.server();
		AppTesting.newInstall();
	}

	private MainActivity start() {
		// Idling after setup lets work posted during creation run before the test reads any view.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static String next(MainActivity a) {
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		// Returns null once every started intent has been read, which is what the draining loops
		// below stop on.
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Waits for the shop's list of three books, got with no request that the server could not read. */
	private static void shopListed(MainActivity a) throws Exception {
		final RecyclerView list = (RecyclerView) a.findViewById(R.id.shop_view).findViewById(R.id.list_items);
		AppTesting.waitFor("the shop list", new Callable<Boolean>() {
			public Boolean call() {
				// Exactly 3 rows are expected: the number of books the server lists in the shop.
				return list.getChildCount() == 3;
			}
		});
		// showedToast looks at every toast shown so far, not only the latest, so a rejected
		// request earlier in the test also fails it.
		assertFalse(ShadowToast.showedToast("请求参数无法解析"));
	}

	@Test
	public void launcherShowsTheShelfAndAsksForLoginWhenNoUserIsStored() throws Exception {
		// The controller is kept so that the same activity can be paused and resumed after the
		// login.
		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = started.get();
		assertTrue(activity.getApplication() instanceof BaseApplication);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof BookShelfFragment);
		// With no stored user, the first screen started is the login screen.
		assertEquals(NewLoginActivity.class.getName(), next(activity));
		// 未登录时云书架要求先登录，书架停在商城
		activity.findViewById(R.id.ll_cloud).performClick();
		assertEquals(NewLoginActivity.class.getName(), next(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shop_view).getVisibility());
		// 登录后回到书架，商城才取列表
		AppTesting.login(new Intent(activity, NewLoginActivity.class), "testuser01", "123456");
		// Pausing and resuming replays onResume, where the shelf picks up the new user and the
		// shop fetches its list.
		started.pause().resume();
		shopListed(activity);
	}

	@Test
	public void storedUserGetsTheShopListOnAColdStart() throws Exception {
		AppTesting.login("testuser01", "123456");
		AppTesting.newInstall(); // a new process: only the stored user is left
		MainActivity a = start();
		shopListed(a);
	}

	@Test
	public void emptyCloudShelfEndsItsRefreshAndThenListsABoughtBook() throws Exception {
		AppTesting.login("student04", "123456");
		final MainActivity a = start();
		final View empty = a.findViewById(R.id.cloud_view).findViewById(R.id.tv_empty);
		final RecyclerView shop = (RecyclerView) a.findViewById(R.id.shop_view).findViewById(R.id.list_items);
		final RecyclerView cloud = (RecyclerView) a.findViewById(R.id.cloud_view).findViewById(R.id.iRecyclerView);
		a.findViewById(R.id.ll_cloud).performClick();
		// Idling 200 ms lets delayed posts from the tab switch run.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the shelf reloads the user's books
		AppTesting.waitFor("the empty shelf's text", new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		a.findViewById(R.id.ll_shop).performClick();
		AppTesting.waitFor("the shop list", new Callable<Boolean>() {
			public Boolean call() {
				return shop.getChildCount() == 3;
			}
		});
		for (int i = 0; i < shop.getChildCount(); i++) { // the free book is the user's once ordered
			if ("医学统计学入门".equals(((TextView) shop.getChildAt(i).findViewById(R.id.tv_book_name)).getText().toString())) {
				shop.getChildAt(i).findViewById(R.id.rl_buy).performClick();
			}
		}
		// The buy ends with the pay_failed toast, yet the book is still expected on the cloud
		// shelf. The test therefore checks the shelf, not the payment.
		AppTesting.waitToast(a.getString(R.string.pay_failed));
		a.findViewById(R.id.ll_cloud).performClick();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		AppTesting.waitFor("the book on the cloud shelf", new Callable<Boolean>() {
			public Boolean call() {
				return cloud.getChildCount() > 0
						&& "医学统计学入门".equals(((TextView) cloud.getChildAt(0).findViewById(R.id.tv_book_name)).getText().toString());
			}
		});
		// Once a book is listed, the empty-shelf text must be hidden again.
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void drawerShowsUnreadCountSwitchesTabsAndOpensItsScreens() throws Exception {
		AppTesting.login("teacher01", "654321");
		final MainActivity a = start();
		AppTesting.waitFor("unread count", new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.tv_noread).getVisibility() == View.VISIBLE;
			}
		});
		a.findViewById(R.id.persion_center).performClick();
		// teacher01 has 2 unread messages on the server, and the drawer shows that count.
		assertEquals("2", ((TextView) a.findViewById(R.id.message_count)).getText().toString());
		a.findViewById(R.id.ll_cloud).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.cloud_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.shop_view).getVisibility());
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i]. Building
		// that screen from the intent must leave it not finishing.
		int[] rows = {R.id.rl_about, R.id.rl_shengming, R.id.rl_video_manage, R.id.rl_storage};
		Class<?>[] screens = {AboutActivity.class, StatementActivity.class, DownLoadVideoActivity.class, SettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertFalse(Robolectric.buildActivity((Class<android.app.Activity>) screens[i], intent).setup().get().isFinishing());
		}
	}

	@Test
	public void newerVersionOnServerOffersTheDownload() throws Exception {
		// A version code of 0 makes any version on the server newer, so start offers the upgrade.
		BaseApplication.VERSION_CODE = 0;
		MainActivity a = start();
		AppTesting.waitFor("upgrade dialog", new Callable<Boolean>() {
			public Boolean call() {
				// ProgressDialog is itself an AlertDialog, so a loading dialog is skipped until
				// the real upgrade dialog is the latest one.
				return ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("首个版本", Shadows.shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent view = Shadows.shadowOf(a).getNextStartedActivity();
		while (!Intent.ACTION_VIEW.equals(view.getAction())) view = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals("http://app-server.example/files/app.apk", view.getDataString());
	}

	/** a new note of testuser01, stored on the device and not yet uploaded */
	private static NoteBean newNote() {
		NoteBean note = new NoteBean();
		note.uuid = UUID.randomUUID().toString();
		note.userId = "testuser01";
		note.mBookId = "1001";
		note.eisbn = "9787117000011";
		note.pageIndex = "CHP1";
		note.noteContent = "要点";
		// Status 2 marks a note not yet uploaded. The tests expect 3 after a successful upload.
		note.status = 2;
		DBAdapter.getInstance(RuntimeEnvironment.getApplication()).saveNoteBean(note);
		return note;
	}

	@Test
	public void syncNotesNowUploadsTheNewNotes() throws Exception {
		AppTesting.login("testuser01", "123456");
		MainActivity a = start();
		a.findViewById(R.id.rl_sync_note).performClick();
		// With no pending notes, the click shows sync_note_nothing at once, with no wait.
		assertEquals(a.getString(R.string.sync_note_nothing), ShadowToast.getTextOfLatestToast());
		NoteBean note = newNote();
		a.findViewById(R.id.rl_sync_note).performClick();
		AppTesting.waitToast(a.getString(R.string.sync_note_success));
		assertEquals(3, DBAdapter.getInstance(a).getNoteByUUID(note.uuid).status);
	}

	@Test
	public void shelfUploadsTheNotesOnItsOwnOnceTheDeviceIsFoundBound() throws Exception {
		AppTesting.login("testuser01", "123456");
		final NoteBean note = newNote();
		start();
		// No button is clicked here: opening the shelf alone must upload the note.
		AppTesting.waitFor("the note uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return DBAdapter.getInstance(RuntimeEnvironment.getApplication()).getNoteByUUID(note.uuid).status == 3;
			}
		});
	}

	@Test
	public void unbindThisDeviceLogsOutAndAStaleLoginIsSentBackToLogin() throws Exception {
		AppTesting.login("student02", "123456");
		// The user bean is kept so that the same login can be written back after the unbind.
		UserBean user = BookShelfFragment.userBean;
		// 书架已按登录用户打开（不再换新书架，旧书架的请求不会回到已移除的书架）
		BaseApplication.getInstance().isToRefreshHead = false;
		MainActivity a = start();
		a.findViewById(R.id.rl_unbind_device).performClick();
		// The unbind row asks for confirmation first; the positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTesting.waitToast(a.getString(R.string.unbind_success));
		assertNull(DBAdapter.getInstance(a).getUserInfoData());
		// 本机已解绑，库中残留的登录在书架打开时被清除并回到登录
		DBAdapter.getInstance(a).saveUserBeanData(user);
		final MainActivity b = start();
		AppTesting.waitToast(b.getString(R.string.unbind_to_login));
		// The login is cleared asynchronously, so the test waits for the database rather than
		// asserting right after the toast.
		AppTesting.waitFor("the stale login cleared", new Callable<Boolean>() { // the first shelf's own check may answer first
			public Boolean call() {
				return DBAdapter.getInstance(b).getUserInfoData() == null;
			}
		});
		String last = null;
		// All started intents are drained and only the last is kept, since the login screen must
		// be the final one started.
		for (String s; (s = next(b)) != null; ) last = s;
		assertEquals(NewLoginActivity.class.getName(), last);
	}

	@Test
	public void wifiToggleLogoutAndHelpGuide() throws Exception {
		AppTesting.login("testuser01", "123456");
		MainActivity a = start();
		// The toggle writes is_wifi_download to the preferences at once.
		a.findViewById(R.id.ct_wifi_setting).performClick();
		assertTrue(PreferenceUtil.getInstance(a).getBoolean("is_wifi_download", false));
		// 仅WiFi下载：非WiFi网络时拒绝开始下载
		assertFalse(DownloadManager.getInstance().wifiCheck());
		// A second, fresh activity reads the stored preference and shows the toggle checked.
		assertTrue(((CompoundButton) start().findViewById(R.id.ct_wifi_setting)).isChecked());

		a.findViewById(R.id.rl_help_tip).performClick();
		ViewGroup guide = (ViewGroup) a.findViewById(R.id.rl_first_view);
		AppTesting.guideStartButton(guide).performClick();
		// Pressing the guide's start button stores first_view_2.3 as false and removes the guide's
		// children.
		assertFalse(PreferenceUtil.getInstance(a).getBoolean("first_view_2.3", true));
		assertEquals(0, guide.getChildCount());

		while (next(a) != null) ;
		a.findViewById(R.id.rl_unlogin).performClick();
		assertEquals(a.getString(R.string.success_exit), ShadowToast.getTextOfLatestToast());
		assertNull(DBAdapter.getInstance(a).getUserInfoData());
		assertEquals(NewLoginActivity.class.getName(), next(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.shop_view).getVisibility());
	}
}
