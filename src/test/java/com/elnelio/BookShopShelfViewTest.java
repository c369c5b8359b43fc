/*
 * Checks the shop list on the main screen after logging in as testuser01. It covers the row
 * contents and the detail intent, the special-price label on a reused row, the reported failure of
 * an unpaid order, the banner opening a book, and a paid order switching to the shelf. Before each
 * test, setUp logs in anew through AppTesting.login, which resets the app's singletons. It then
 * waits until the list shows three rows and resets toasts, so only toasts from the test itself are
 * seen.
 */
package com.elnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.taldabex.activity.BookInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BookShopShelfViewTest {

	private MainActivity main;
	private RecyclerView list;

	@Before
	public void setUp() throws Exception {
		AppTesting.login("testuser01", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (RecyclerView) main.findViewById(R.id.shop_view).findViewById(R.id.list_items);
		AppTesting.waitFor("the shop list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 3;
			}
		});
		ShadowToast.reset();
	}

	private View row(String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only rows that are currently laid out are searched, so the book must be on screen
			// for its row to be found.
			if (title.equals(((TextView) row.findViewById(R.id.tv_book_name)).getText().toString())) return row;
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void listsTheShopAndOpensABook() throws Exception {
		assertEquals(View.GONE, row("人体解剖学").findViewById(R.id.rl_buy).getVisibility());
		assertEquals(View.GONE, row("人体解剖学").findViewById(R.id.tv_privilege).getVisibility()); // no special price
		row("生理学").performClick();
		Intent info = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(BookInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("9787117000028", info.getStringExtra("EISBN"));
		assertEquals("1002", info.getStringExtra("bookId"));
		// a row without a special price used again for a book with one, as the list does on scrolling
		RecyclerView.ViewHolder reused = list.getChildViewHolder(row("人体解剖学"));
		// Binding the holder of a row without a special price to the position of a book that has
		// one checks that binding shows a label the holder had hidden.
		list.getAdapter().bindViewHolder(reused, list.getChildAdapterPosition(row("生理学")));
		assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.tv_privilege).getVisibility());
	}

	@Test
	public void unpaidOrderIsReported() throws Exception {
		row("生理学").findViewById(R.id.rl_buy).performClick();
		AppTesting.waitToast(main.getString(R.string.pay_failed));
	}

	@Test
	public void bannerOpensItsBook() throws Exception {
		final ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
		AppTesting.waitFor("the banner", new Callable<Boolean>() {
			public Boolean call() {
				// The banner counts as ready when its adapter has three pages and at least one
				// page view exists to click.
				return ((ViewPager) pager).getAdapter().getCount() == 3 && pager.getChildCount() > 0;
			}
		});
		pager.getChildAt(0).performClick();
		Intent info = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(BookInfoActivity.class.getName(), info.getComponent().getClassName());
		// The check accepts any EISBN of this form rather than one particular book.
		assertTrue(info.getStringExtra("EISBN").matches("97871170000\\d\\d"));
	}

	@Test
	public void paidOrderOffersTheShelf() throws Exception {
		// The paid answer is switched back in finally, so a failed wait does not leave later tests
		// with paid orders.
		PayTask.answerPaidForTest(true);
		try {
			row("生理学").findViewById(R.id.rl_buy).performClick();
			AppTesting.waitFor("the success dialog", new Callable<Boolean>() {
				public Boolean call() {
					// The latest dialog having a positive button is taken as the sign that the
					// success dialog is showing.
					return ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos) != null;
				}
			});
		} finally {
			PayTask.answerPaidForTest(false);
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos).performClick();
		// Pressing the positive button should show the cloud shelf and hide the shop view.
		assertEquals(View.VISIBLE, main.findViewById(R.id.cloud_view).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.shop_view).getVisibility());
	}
}
