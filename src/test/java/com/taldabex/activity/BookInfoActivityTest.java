package com.taldabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.AppTesting;
import com.elnelio.BookBean;
import com.elnelio.R;
import com.elnelio.bookcity.CommentActivity;
import com.elnelio.bookcity.MyTryReadActivity;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BookInfoActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTesting.newInstall();
	}

	public static BookInfoActivity open(String eisbn, String id) throws Exception {
		return opened(eisbn, id).get();
	}

	/** The detail of this book, once its basic info is shown. */
	static ActivityController<BookInfoActivity> opened(String eisbn, String id) throws Exception {
		final ActivityController<BookInfoActivity> c = Robolectric.buildActivity(BookInfoActivity.class,
				new Intent().putExtra("EISBN", eisbn).putExtra("bookId", id)).setup();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(c.get(), R.id.tv_book_name).length() > 0;
			}
		});
		return c;
	}

	public static void until(Callable<Boolean> c) throws Exception {
		AppTesting.waitFor("the screen", c);
	}

	public static ListView rows(final View root, final int id, final int min) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = (ListView) root.findViewById(id);
				return l != null && l.getAdapter() != null && l.getAdapter().getCount() >= min;
			}
		});
		return (ListView) root.findViewById(id);
	}

	public static String text(Object v, int id) {
		View root = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The book's row is stored on this device (the shelf's list). */
	public static boolean stored(Activity a, String id) {
		for (BookBean b : DBAdapter.getInstance(a).getBookBeansData()) {
			if (b.bookId.equals(id)) {
				return true;
			}
		}
		return false;
	}

	public static Intent next(Activity a) {
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsBasicInfoAndRelatedBooksThatOpenTheirDetail() throws Exception {
		AppTesting.login("student02", "123456");
		ActivityController<BookInfoActivity> first = opened("9787117000011", "1001");
		final BookInfoActivity a = first.get();
		assertEquals("人体解剖学", text(a, R.id.tv_book_name));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) a.findViewById(R.id.gvvp)).getChildCount() > 0;
			}
		});
		GridView g = (GridView) ((ViewGroup) a.findViewById(R.id.gvvp)).getChildAt(0);
		Shadows.shadowOf(g).performItemClick(0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		Intent related = next(a);
		assertEquals("1002", related.getStringExtra("bookId"));
		BookInfoActivity b = Robolectric.buildActivity(BookInfoActivity.class, related).setup().get();
		first.destroy();// the tapped detail goes only after the related one has opened
		assertSame(b, DownloadManager.getInstance().getView());// which still shows its book's download
	}

	@Test
	public void favourAddThenCancel() throws Exception {
		AppTesting.login("teacher01", "654321");
		BookInfoActivity a = open("9787117000035", "1003");
		a.findViewById(R.id.rl_collection).performClick();
		AppTesting.waitToast("收藏成功");
		assertEquals(a.getString(R.string.shop_al_shoucang), text(a, R.id.tv_collection));
		a.findViewById(R.id.rl_collection).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos).performClick();
		AppTesting.waitToast("已取消收藏");
		assertEquals(a.getString(R.string.shop_shoucang), text(a, R.id.tv_collection));
	}

	/** Tries the book in this detail; returns once the reader of that book is started. */
	static void tryRead(final BookInfoActivity a, final String id) throws Exception {
		a.findViewById(R.id.try_read).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				Intent n = next(a);
				return n != null && n.getComponent().getClassName().endsWith("ReaderActivity") && id.equals(n.getStringExtra("bookId"));
			}
		});
	}

	@Test
	public void tryReadStoresTheBookAndOpensItOnceDownloaded() throws Exception {
		AppTesting.login("student02", "123456");
		BookInfoActivity a = open("9787117000035", "1003");
		tryRead(a, "1003");
		assertTrue(stored(a, "1003"));
		View list = Robolectric.buildActivity(MyTryReadActivity.class).setup().get().getWindow().getDecorView();
		ListView l = rows(list, R.id.list_my_try_read, 1);
		assertEquals("医学统计学入门", text(l.getAdapter().getView(0, null, l), R.id.shop_book_title));
		tryRead(open("9787117000028", "1002"), "1002"); // the first detail, still open, doesn't react to this book
		for (Intent n = next(a); n != null; n = next(a)) {
			assertNotEquals("1003", n.getStringExtra("bookId"));
		}
	}

	/** Only a holder of the book may comment: the entry says so and the comment screen gets the flag. */
	@Test
	public void commentEntryDependsOnHoldingTheBook() throws Exception {
		AppTesting.login("student02", "123456");
		assertEquals("更多评论", text(open("9787117000011", "1001"), R.id.comment_more));
		AppTesting.login("testuser01", "123456");
		BookInfoActivity a = open("9787117000011", "1001");
		assertEquals("我要评论", text(a, R.id.comment_more));
		a.findViewById(R.id.comment_more).performClick();
		Intent i = next(a);
		assertEquals(CommentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("Y", i.getStringExtra("iscomment"));
	}

	@Test
	public void privilegeListOpensTheDetail() throws Exception {
		AppTesting.login("student02", "123456");
		BookPrivilegeActivity a = Robolectric.buildActivity(BookPrivilegeActivity.class).setup().get();
		final RecyclerView list = (RecyclerView) a.findViewById(R.id.item_content);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1;
			}
		});
		list.getChildAt(0).performClick();
		assertEquals("1002", next(a).getStringExtra("bookId"));
	}
}
