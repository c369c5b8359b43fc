/*
 * Tests the shop screens on a new install, using the helpers next, open, rows, text and until from
 * BookInfoActivityTest together with its own start, row, gone and loadingEnds. The tests cover
 * loading dialogs closing with no network, search, unpaid orders and their deletion, collections,
 * the catalog, and comments with paging. Most steps run a click, wait for a toast or for a list
 * with the expected row count, then read row views built from the adapter.
 */
package com.elnelio.bookcity;

import static com.taldabex.activity.BookInfoActivityTest.next;
import static com.taldabex.activity.BookInfoActivityTest.open;
import static com.taldabex.activity.BookInfoActivityTest.rows;
import static com.taldabex.activity.BookInfoActivityTest.text;
import static com.taldabex.activity.BookInfoActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.AppTesting;
import com.elnelio.R;
import com.taldabex.activity.BookInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

	@Before
	public void setUp() throws Exception {
		AppTesting.newInstall();
	}

	static <T extends Activity> View start(Class<T> c, Intent i) {
		// The decor view is returned so that rows and findViewById can search the whole screen.
		return Robolectric.buildActivity(c, i).setup().get().getWindow().getDecorView();
	}

	static View row(ListView l, int i) {
		// Builds a fresh view from the adapter with no recycled view, so it shows the current data
		// even before the ListView lays out its rows.
		return l.getAdapter().getView(i, null, l);
	}

	static void gone(final View v) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Hidden means either GONE or INVISIBLE.
				return v.getVisibility() != View.VISIBLE;
			}
		});
	}

	/** Waits for the loading dialog that this screen showed to close. */
	static void loadingEnds(Activity a) throws Exception {
		// The latest dialog is checked to belong to this activity by unwrapping its context, so a
		// dialog left open by an earlier screen cannot satisfy the wait.
		final Dialog d = ShadowDialog.getLatestDialog();
		assertSame(a, ((ContextWrapper) d.getContext()).getBaseContext());// this screen's
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !d.isShowing();
			}
		});
	}

	@Test
	public void withNoNetworkEachScreenClosesItsLoadingDialog() throws Exception {
		AppTesting.login("student02", "123456");
		// One intent carries the extras every screen in the loop needs.
		Intent i = new Intent().putExtra("bookId", "1002").putExtra("EISBN", "9787117000028").putExtra("mEISBN", "9787117000028")
				.putExtra("iscomment", "N");
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");// nothing answers there
		try {
			// Screens are built one after another while no server answers. Each must still close
			// its own loading dialog.
			for (Class<? extends Activity> c : Arrays.asList(MyOrderActivity.class, MyCollectonsActivity.class, MyTryReadActivity.class,
					CatlogActivity.class, CommentActivity.class, BookInfoActivity.class)) {
				loadingEnds(Robolectric.buildActivity(c, i).setup().get());
			}
			// The order screen's failure toast must have been shown.
			AppTesting.waitToast("获取订单失败");
			SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
			((EditText) a.findViewById(R.id.edit_search)).setText("生理");
			a.findViewById(R.id.tv_search).performClick();
			loadingEnds(a);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void searchShowsMatchesWithoutMarkupOrTheEmptyText() throws Exception {
		AppTesting.login("student02", "123456");
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edit_search)).setText("生理");
		a.findViewById(R.id.tv_search).performClick();
		ListView l = rows(a.findViewById(R.id.list_my_search), R.id.list_my_search, 1);
		assertEquals("生理学", text(row(l, 0), R.id.shop_book_title));
		row(l, 0).performClick();
		assertEquals("9787117000028", next(a).getStringExtra("EISBN"));
		((EditText) a.findViewById(R.id.edit_search)).setText("没有这本书");
		a.findViewById(R.id.tv_search).performClick();
		// A query that matches nothing must hide the list and show the empty text.
		gone(l);
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty_tv).getVisibility());
	}

	@Test
	public void orderAnsweredUnpaidStaysUnpaidAndCanBeDeleted() throws Exception {
		AppTesting.login("student02", "123456");
		BookInfoActivity info = open("9787117000028", "1002");
		info.findViewById(R.id.rl_buy).performClick();
		AppTesting.waitToast(info.getString(R.string.pay_failed));
		// A fresh order screen shows the order the failed buy created.
		ListView l = rows(start(MyOrderActivity.class, null), R.id.list_my_order, 1);
		assertEquals("未支付", text(row(l, 0), R.id.shop_order_status));
		row(l, 0).findViewById(R.id.shop_order_pay).performClick();
		AppTesting.waitToast(info.getString(R.string.pay_failed));
		// Another fresh screen is built after the retry, to show the status now stored on the
		// server.
		final View again = start(MyOrderActivity.class, null);
		l = rows(again, R.id.list_my_order, 1);
		assertEquals("未支付", text(row(l, 0), R.id.shop_order_status));
		final String no = text(row(l, 0), R.id.shop_order_no);
		row(l, 0).findViewById(R.id.shop_order_delete).performClick();
		// The confirm dialog is a custom layout, so its positive button is found by id.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos).performClick();
		AppTesting.waitToast("订单已删除");
		until(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = (ListView) again.findViewById(R.id.list_my_order);
				// The delete has worked once the list is hidden or its first row holds a different
				// order number.
				return l.getVisibility() != View.VISIBLE || !no.equals(text(row(l, 0), R.id.shop_order_no));
			}
		});
	}

	@Test
	public void collectionListsFavouritesAndCancelsOne() throws Exception {
		AppTesting.login("teacher01", "654321");
		open("9787117000028", "1002").findViewById(R.id.rl_collection).performClick();
		AppTesting.waitToast("收藏成功");
		View a = start(MyCollectonsActivity.class, null);
		ListView l = rows(a, R.id.list_my_collection, 1);
		assertEquals("生理学", text(row(l, 0), R.id.shop_book_title));
		row(l, 0).findViewById(R.id.shop_book_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos).performClick();
		AppTesting.waitToast("已取消收藏");
		gone(l);
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty_page).getVisibility());
	}

	@Test
	public void catalogListsTheBooksContents() throws Exception {
		AppTesting.login("student02", "123456");
		ListView l = rows(start(CatlogActivity.class, new Intent().putExtra("bookId", "1001")), R.id.list_book_catlog, 4);
		// Row 2 is itself a TextView, the third entry of the four.
		assertEquals("第一节 解剖学的定义", ((TextView) row(l, 2)).getText().toString());
	}

	@Test
	public void commentIsRefusedEmptyOtherwiseListedFirstAndTheListPagesOn() throws Exception {
		AppTesting.login("student02", "123456");
		Intent i = new Intent().putExtra("bookId", "1002").putExtra("mEISBN", "9787117000028").putExtra("iscomment", "Y");
		final CommentActivity a = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		a.findViewById(R.id.tv_reply).performClick();
		assertEquals(a.getString(R.string.comment_no_empty), ShadowToast.getTextOfLatestToast());
		// 21 comments are sent, for k from 0 to 20. The toasts are reset each time so that
		// waitToast waits for this send's toast rather than an earlier one with the same text.
		for (int k = 0; k <= 20; k++) {
			ShadowToast.reset();
			((EditText) a.findViewById(R.id.et_reply)).setText("好书" + k);
			a.findViewById(R.id.tv_reply).performClick();
			AppTesting.waitToast("评论成功");
		}
		assertEquals(View.GONE, a.findViewById(R.id.rl_reply).getVisibility());
		final ListView l = rows(a.getWindow().getDecorView(), R.id.list_book_comment, 20);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(row(l, 0), R.id.shop_comment_content).equals("好书20");
			}
		});
		assertEquals("student02", text(row(l, 0), R.id.shop_comment_name));
		// The list shows only its first page of 20, newest first, although 21 comments exist.
		assertEquals(20, l.getAdapter().getCount());
		l.setSelection(19);
		ShadowLooper.idleMainLooper();
		View f = a.findViewById(R.id.refreshView);
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and a y position: down at 400, moves to 380 and 50, then up at
		// 50. This upward drag at the end of the list asks for the next page.
		for (int[] e : new int[][] {{0, 400}, {2, 380}, {2, 50}, {1, 50}}) {
			f.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// After the next page loads, all 21 rows are listed.
		rows(l, R.id.list_book_comment, 21);
		((EditText) a.findViewById(R.id.et_reply)).setText("好书21"); // after sending, the list starts again from its first page
		a.findViewById(R.id.tv_reply).performClick();
		AppTesting.waitToast("评论成功");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(row(l, 0), R.id.shop_comment_content).equals("好书21");
			}
		});
		// Sending resets the list to the first page, so the count falls back to 20.
		assertEquals(20, l.getAdapter().getCount());
	}
}
