/*
 * Robolectric tests that drive PersionCenterFragmentActivity, whose "flag" extra picks the section
 * it shows. The tests use 3 for the profile, 4 for feedback, 5 for messages, 6 for the password, 7
 * for the device manager and 8 for the note export. Each test logs in through AppTesting, opens a
 * screen into the shared field screen, then types, clicks and polls with AppTesting.waitFor until
 * server replies show as text, list rows or toasts. Every helper reads screen, so it must be set
 * by open or by direct assignment before any of them is called. Avatar tests also feed results
 * back with receiveResult.
 */
package com.elnelio.persionalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.AppTesting;
import com.elnelio.BaseApplication;
import com.elnelio.BookBean;
import com.elnelio.BookShelfFragment;
import com.elnelio.MainActivity;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.login.NewLoginActivity;
import com.elnelio.unity.Utils;
import com.wlx.common.util.DirectoryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PersionCenterFragmentActivityTest {

	/**
	 * The activity under test; open replaces it, and some tests assign it directly, for example
	 * after a recreate.
	 */
	private Activity screen;

	private void open(int flag) {
		// setup() takes the activity through create, start and resume, so its layout is inflated
		// before any findViewById.
		screen = Robolectric.buildActivity(PersionCenterFragmentActivity.class, new Intent().putExtra("flag", flag)).setup().get();
	}

	/**
	 * Returns null when the id is not in the current screen's layout, which is why waitText checks
	 * for null first.
	 */
	private View v(int id) {
		return screen.findViewById(id);
	}

	private void type(int id, String text) {
		((EditText) v(id)).setText(text);
	}

	/**
	 * Polls until the view exists and its whole text equals want, so a field that is filled only
	 * after an asynchronous reply is read after it is filled.
	 */
	private void waitText(final int id, final String want) throws Exception {
		AppTesting.waitFor(want, new Callable<Boolean>() {
			public Boolean call() {
				return v(id) != null && want.equals(((TextView) v(id)).getText().toString());
			}
		});
	}

	/**
	 * Waits until the list's adapter holds at least n rows (more rows also pass), then reads the
	 * adapter again, so the caller gets the one present after the wait.
	 */
	private ListAdapter rows(final int id, final int n) throws Exception {
		AppTesting.waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) v(id)).getAdapter().getCount() >= n;
			}
		});
		return ((ListView) v(id)).getAdapter();
	}

	@Test
	public void badPhoneRefusedThenProfileSaved() throws Exception {
		AppTesting.login("student02", "123456");
		open(3);
		waitText(R.id.et_real_name, "王芳");
		type(R.id.et_phone, "18,12345678");
		v(R.id.tv_commit).performClick();
		// The toast is read at once, without waiting, so the refusal happens inside the click
		// itself.
		assertEquals(screen.getString(R.string.input_right_phone), getTextOfLatestToast());
		type(R.id.et_phone, "17700000003");
		type(R.id.et_communication_address, "上海市1号");
		v(R.id.tv_commit).performClick();
		AppTesting.waitToast(screen.getString(R.string.change_userinfo_success));
		assertTrue(screen.isFinishing());
		// A new instance reloads the profile, so the address it shows must come from stored data
		// and not from the old screen's field.
		open(3);
		waitText(R.id.et_communication_address, "上海市1号");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the real picture, as the start does
	public void cameraPictureBecomesTheAvatar() throws Exception {
		AppTesting.login("testuser01", "123456");
		open(3);
		// The empty gallery pick comes first, so the camera path is shown to still work after a
		// pick that changed nothing.
		pickFromAGalleryWithoutFiles();
		// The result is delivered with the camera's own request intent so the request code
		// matches; the data is null because the photo is written to the EXTRA_OUTPUT file.
		Shadows.shadowOf(screen).receiveResult(cameraShot(), Activity.RESULT_OK, null);
		AppTesting.waitToast(screen.getString(R.string.change_head_success));
		// The stored user record carries the server's logo path, so the upload reply was saved
		// locally.
		assertTrue(DBAdapter.getInstance(screen).getUserInfoData().logoFile.startsWith("http://books.example/files/logo/"));
		final ImageView head = (ImageView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.persion_head);
		AppTesting.waitFor("the drawer's avatar", new Callable<Boolean>() {
			public Boolean call() {
				return head.getDrawable() instanceof BitmapDrawable; // in place of the head_default shape
			}
		});
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPictureComesBackToARecreatedCenter() throws Exception {
		AppTesting.login("testuser01", "123456");
		// The same flow runs for both center screens.
		for (Class<? extends Activity> center : Arrays.asList(PersionCenterActivity.class, PersionCenterPhoneActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(center).setup();
			screen = controller.get();
			pickFromAGalleryWithoutFiles();
			// The camera intent is taken before the recreate, because only the old instance has
			// the popup and the pending request.
			Intent camera = cameraShot();
			// The result goes to the new instance, so the success toast shows that the recreated
			// screen can finish the upload from the result alone.
			screen = controller.recreate().get(); // the system dropped the center while the camera was open
			Shadows.shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
			AppTesting.waitToast(screen.getString(R.string.change_head_success));
		}
	}

	/**
	 * A click on the avatar opens a popup window, found as the application's latest popup. The
	 * chosen option starts an activity for result, and its intent is returned so the test can
	 * answer it later.
	 */
	private Intent chooseOnTheAvatar(int option) {
		v(R.id.persion_head).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
		return Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** The gallery's pick gives no row here (no media provider): the screen goes on with its avatar as it was. */
	private void pickFromAGalleryWithoutFiles() {
		Intent gallery = chooseOnTheAvatar(R.id.take_picture_gallery);
		// The gallery result points to a content URI that no provider here can resolve.
		Shadows.shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** The camera's request, its photo taken. */
	private Intent cameraShot() throws Exception {
		Intent camera = chooseOnTheAvatar(R.id.take_picture_camera);
		// The photo goes where the camera was told to write it; the parent directories are created
		// because nothing else makes them here.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		// A 300x300 PNG (PNG ignores the quality argument) gives the screen a real image to decode
		// and upload.
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		return camera;
	}

	@Test
	public void unbindAnotherDeviceThenThisOne() throws Exception {
		AppTesting.login("teacher01", "654321");
		// The device id from the first login, used later to find the other device's row.
		String other = Utils.getImei(RuntimeEnvironment.getApplication());
		new File(DirectoryUtil.getInstance().getCustomDirectory("TEMP"), "a1b2c3").delete();
		AppTesting.login("teacher01", "654321");
		BaseApplication.getInstance().isToRefreshHead = false; // one shelf, opened for this user
		Robolectric.buildActivity(MainActivity.class).setup(); // the drawer greets the user and opens the device manager
		open(7);
		// Waits until both bound devices are listed.
		ListAdapter devices = rows(R.id.lv_device_manager, 2);
		for (int i = 0; i < devices.getCount(); i++) {
			final DevicemanagerItemBean d = (DevicemanagerItemBean) devices.getItem(i);
			// Unbinding another device needs no confirmation; the status is checked on the same
			// bean the adapter holds, so the reply changes that item in place.
			if (d.mac.equals(other)) {
				devices.getView(i, null, null).findViewById(R.id.tv_delete_bind).performClick();
				AppTesting.waitToast(screen.getString(R.string.unbind_success));
				assertEquals("DISABLE", d.status);
			}
		}
		for (int i = 0; i < devices.getCount(); i++) {
			// Unbinding this device asks first; confirming it logs the user out.
			if (((DevicemanagerItemBean) devices.getItem(i)).isMyDevice()) {
				devices.getView(i, null, null).findViewById(R.id.tv_delete_bind).performClick();
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
		}
		AppTesting.waitFor("the login screen", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals(NewLoginActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The logout also removes the stored user record.
		assertNull(DBAdapter.getInstance(screen).getUserInfoData());
		AppTesting.login("student02", "123456"); // the next user is greeted as himself
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The greeting is the welcome string followed directly by the user name, with no
		// separator.
		assertEquals(main.getString(R.string.wlecome) + "student02", ((TextView) main.findViewById(R.id.welcome_txt)).getText().toString());
	}

	@Test
	public void bookUpdateMessageRedownloadsThenAllMarkedRead() throws Exception {
		AppTesting.login("testuser01", "123456");
		BookBean book = new BookBean();
		book.bookId = "1001";
		book.eisbn = "9787117000011";
		book.fileVersion = "9";
		// Seeds the local copy of the book at fileVersion 9, so a message offering version 10
		// shows the update button.
		DBAdapter.getInstance(RuntimeEnvironment.getApplication()).saveBookBeanData(book);
		open(5);
		// The adapter is kept, and the all-read check later reads this same object, so the items
		// are expected to change in place.
		final ListAdapter messages = rows(R.id.lv_system_message, 2);
		((ListView) v(R.id.lv_system_message)).performItemClick(null, 0, 0);
		waitText(R.id.business_type, "更新图书消息");
		assertEquals(View.VISIBLE, v(R.id.tv_update).getVisibility()); // version 10 is newer than 9
		// Back returns to the message list, so the next row click works.
		v(R.id.rl_goback).performClick();
		((ListView) v(R.id.lv_system_message)).performItemClick(null, 1, 1);
		waitText(R.id.business_type, "系统公告");
		assertEquals(View.GONE, v(R.id.tv_update).getVisibility()); // a notice updates no book
		v(R.id.rl_goback).performClick();
		((ListView) v(R.id.lv_system_message)).performItemClick(null, 0, 0);
		waitText(R.id.business_type, "更新图书消息");
		v(R.id.tv_update).performClick();
		AppTesting.waitToast(screen.getString(R.string.update_now_toast));
		// After the update, the local record of the book carries the message's version.
		assertEquals("10", DBAdapter.getInstance(screen).getBookBeanDataByEisbn("9787117000011").fileVersion);
		v(R.id.rl_goback).performClick();
		// The title's right button marks every message read. The read status is "2", the list
		// keeps both rows, and the static unread count on the shelf falls to 0.
		v(R.id.title_right).performClick();
		AppTesting.waitFor("all read", new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(((SystemMessageBean) messages.getItem(0)).status);
			}
		});
		assertEquals(2, messages.getCount());
		assertEquals(0, BookShelfFragment.systemNoReadMessageCount);
	}

	@Test
	public void tooLongFeedbackRefusedThenSent() throws Exception {
		AppTesting.login("testuser01", "123456");
		open(4);
		ListAdapter feedback = rows(R.id.lv_feed_back, 1);
		// The seeded reply is in the last row, built with the list as parent so the row inflates
		// as in the app.
		View seeded = feedback.getView(feedback.getCount() - 1, null, (ListView) v(R.id.lv_feed_back));
		assertEquals("感谢建议，分组功能已列入下一版本的计划。", ((TextView) seeded.findViewById(R.id.reply_content)).getText().toString());
		// A 300-character string of 'a': a char array starts filled with NUL, and each NUL is
		// replaced.
		type(R.id.tv_edit, new String(new char[300]).replace('\0', 'a'));
		v(R.id.tv_commit).performClick();
		assertEquals(screen.getString(R.string.input_feedback_content_too_long), getTextOfLatestToast());
		type(R.id.tv_edit, "希望增加夜间模式");
		v(R.id.tv_commit).performClick();
		AppTesting.waitToast(screen.getString(R.string.commit_feedback_success));
		// The new feedback appears at row 0, so the newest entry is listed first.
		assertEquals("希望增加夜间模式", ((FeedBackBean) ((ListView) v(R.id.lv_feed_back)).getAdapter().getItem(0)).content);
	}

	@Test
	public void passwordChangeChecksConfirmAndOldPassword() throws Exception {
		AppTesting.login("student02", "123456");
		open(6);
		type(R.id.et_old_password, "999999");
		type(R.id.et_new_password, "123456");
		type(R.id.et_comfirm_password, "123457");
		v(R.id.tv_commit).performClick();
		assertEquals(screen.getString(R.string.input_comfirm_password), getTextOfLatestToast());
		type(R.id.et_comfirm_password, "123456");
		v(R.id.tv_commit).performClick();
		AppTesting.waitToast("原密码错误");
		type(R.id.et_old_password, "123456");
		v(R.id.tv_commit).performClick();
		AppTesting.waitToast(screen.getString(R.string.change_password_success));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void notesOfAllBooksAreExportedByEmail() throws Exception {
		AppTesting.login("testuser01", "123456");
		open(8);
		type(R.id.ed_email, "me@example.com");
		// Next, after an email address is typed, shows the list of books to export.
		v(R.id.tv_next).performClick();
		rows(R.id.lv_book_list, 1);
		((ListView) v(R.id.lv_book_list)).performItemClick(null, 0, 0);
		v(R.id.rl_booklist_back).performClick();
		v(R.id.tv_next).performClick(); // the list comes again, nothing chosen in it
		AppTesting.waitFor("the book list again", new Callable<Boolean>() {
			public Boolean call() {
				return v(R.id.rl_book_list).getVisibility() == View.VISIBLE;
			}
		});
		v(R.id.tv_export).performClick();
		// An export with no book chosen is refused at once.
		assertEquals(screen.getString(R.string.export_not_select_error), getTextOfLatestToast());
		// The all-check row selects every book before the export.
		v(R.id.rl_all_check).performClick();
		v(R.id.tv_export).performClick();
		AppTesting.waitToast("导出请求已提交，笔记将发送到 me@example.com");
		// The history row of the new export shows its exported state.
		View export = rows(R.id.lv_export_note, 1).getView(0, null, (ListView) v(R.id.lv_export_note));
		assertEquals("已导出", ((TextView) export.findViewById(R.id.export_state)).getText().toString());
	}

	@Test
	public void leavingBeforeTheBookListComes() throws Exception {
		AppTesting.login("testuser01", "123456");
		ActivityController<PersionCenterFragmentActivity> export = Robolectric.buildActivity(PersionCenterFragmentActivity.class,
				new Intent().putExtra("flag", 8)).setup();
		screen = export.get();
		// The loading dialog shown during setup; the test expects this same dialog to be shown
		// again for the book-list request.
		final Dialog loading = ShadowDialog.getLatestDialog();
		loaded(loading); // the export history
		type(R.id.ed_email, "me@example.com");
		v(R.id.tv_next).performClick();
		// The screen is destroyed while the book list is still on its way; the test passes if the
		// late reply throws nothing.
		export.pause().stop().destroy();
		loaded(loading); // the book list comes to a screen that is gone
	}

	/**
	 * Returns at once if the dialog is already hidden; otherwise it waits until a reply hides it.
	 */
	private void loaded(final Dialog loading) throws Exception {
		AppTesting.waitFor("the reply", new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
	}

	@Test
	public void padCenterShowsStatementPhoneCenterOpensAbout() throws Exception {
		AppTesting.login("testuser01", "123456");
		screen = Robolectric.setupActivity(PersionCenterActivity.class);
		v(R.id.rl_firstview).performClick(); // the guide's start button closes it here too
		AppTesting.guideStartButton((ViewGroup) v(R.id.rl_first_view)).performClick();
		// Closing the guide leaves its container with no children.
		assertEquals(0, ((ViewGroup) v(R.id.rl_first_view)).getChildCount());
		v(R.id.rl_shengming).performClick();
		waitText(R.id.tv_title, screen.getString(R.string.persioncenter_description));
		screen = Robolectric.setupActivity(PersionCenterPhoneActivity.class);
		v(R.id.rl_about).performClick();
		// The phone center starts the fragment activity for About; the test builds that activity
		// from the exact intent.
		screen = Robolectric.buildActivity(PersionCenterFragmentActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
		waitText(R.id.tv_title, screen.getString(R.string.about_us));
	}
}
