package com.taldabex.activity;

import static com.taldabex.activity.BookInfoActivityTest.next;
import static com.taldabex.activity.BookInfoActivityTest.rows;
import static com.taldabex.activity.BookInfoActivityTest.text;
import static com.taldabex.activity.BookInfoActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnelio.AppTesting;
import com.elnelio.R;
import com.elnelio.login.NewLoginActivity;
import com.taldabex.bean.GoodsInfo;
import com.taldabex.custom.ShopChangeCardPop;
import com.taldabex.fragment.ShopRankingFragment;
import com.taldabex.fragment.ShopSpecialPriceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** The old web shop (com.taldabex): nothing in the app starts it, but it works when started. */
@RunWith(RobolectricTestRunner.class)
public class BookShopTest {

	@Before
	public void setUp() throws Exception {
		AppTesting.newInstall();
	}

	static void dialog(final String message) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && message.equals(String.valueOf(Shadows.shadowOf(d).getMessage()));
			}
		});
	}

	static BookShopDetailActivity detail(String eisbn, String id) throws Exception {
		final BookShopDetailActivity a = Robolectric.buildActivity(BookShopDetailActivity.class,
				new Intent().putExtra("eisbn", eisbn).putExtra("goodId", id)).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.bookName).length() > 0;
			}
		});
		return a;
	}

	/** Shows the shop's tab of this item and returns the view of its fragment of exactly this type. */
	static View tab(BookShopMainActivity main, int item, Class<?> type) {
		((ViewPager) main.findViewById(R.id.shop_tab_pager)).setCurrentItem(item);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.getClass() == type) {
				return f.getView();
			}
		}
		throw new AssertionError("no tab " + type);
	}

	@Test
	public void specialTabListsDiscountedBooksAndRankingLeadsWithTheMostViewed() throws Exception {
		AppTesting.login("student02", "123456");
		BookShopMainActivity main = Robolectric.buildActivity(BookShopMainActivity.class).setup().get();
		assertEquals(2, rows(tab(main, 1, ShopSpecialPriceFragment.class), R.id.shop_goods_list, 2).getCount()); // not the free book
		ListView ranking = rows(tab(main, 3, ShopRankingFragment.class), R.id.shop_goods_list, 4);
		GoodsInfo most = (GoodsInfo) ranking.getItemAtPosition(1), least = (GoodsInfo) ranking.getItemAtPosition(3);
		for (int views = Integer.parseInt(least.getHitCount()); views <= Integer.parseInt(most.getHitCount()); views++) {
			detail(least.getEisbn(), least.getId());
		}
		main = Robolectric.buildActivity(BookShopMainActivity.class).setup().get();
		ranking = rows(tab(main, 3, ShopRankingFragment.class), R.id.shop_goods_list, 4);
		assertEquals(least.getId(), ((GoodsInfo) ranking.getItemAtPosition(1)).getId());
	}

	@Test
	public void classifyTabOpensACatalogWhoseRowOpensTheDetail() throws Exception {
		AppTesting.login("student02", "123456");
		BookShopMainActivity main = Robolectric.buildActivity(BookShopMainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.shop_tab_pager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		ListView cats = rows(pager, R.id.shop_classify_list, 1);
		assertEquals("医学基础", ((TextView) cats.getAdapter().getView(0, null, cats)).getText().toString());
		Shadows.shadowOf(cats).performItemClick(0);
		Intent list = next(main);
		assertEquals("000011", list.getStringExtra("catalogInnerCode"));
		BookShopCatalogGoodsListActivity goods = Robolectric.buildActivity(BookShopCatalogGoodsListActivity.class, list).setup().get();
		Shadows.shadowOf(rows(goods.getWindow().getDecorView(), R.id.commonList, 3)).performItemClick(1);
		Intent i = next(goods);
		assertEquals(BookShopDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("9787117000028", i.getStringExtra("eisbn"));
		assertEquals("1002", i.getStringExtra("goodId"));
	}

	@Test
	public void holderFavoursAndComments() throws Exception {
		AppTesting.login("testuser01", "123456");
		final BookShopDetailActivity a = detail("9787117000011", "1001");
		a.findViewById(R.id.favor).performClick();
		dialog("收藏成功");
		assertEquals(a.getString(R.string.shop_al_shoucang), text(a, R.id.favor));
		a.findViewById(R.id.pinglun).performClick();
		((EditText) a.findViewById(R.id.pinglunContent)).setText("内容清楚");
		a.findViewById(R.id.sendPinglun).performClick();
		dialog("评论成功");
		assertNull(a.findViewById(R.id.sendPinglun));
	}

	@Test
	public void commentsPageOnWhenTheListIsScrolledToItsEnd() throws Exception {
		AppTesting.login("testuser01", "123456");
		for (int k = 0; k < 6; k++) {
			final BookShopDetailActivity a = detail("9787117000011", "1001");
			a.findViewById(R.id.pinglun).performClick();
			((EditText) a.findViewById(R.id.pinglunContent)).setText("第" + k + "条");
			a.findViewById(R.id.sendPinglun).performClick();
			until(new Callable<Boolean>() {
				public Boolean call() {
					return a.findViewById(R.id.sendPinglun) == null;
				}
			});
		}
		BookShopDetailActivity a = detail("9787117000011", "1001");
		a.findViewById(R.id.pinglun).performClick();
		ListView l = rows(a.getWindow().getDecorView(), R.id.pinglunList, 6);
		assertEquals(6, l.getAdapter().getCount());// the holder's comment box and a page of 5
		l.setSelection(5);
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{0, 120}, {2, 100}, {2, 20}, {1, 20}}) {
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		rows(a.getWindow().getDecorView(), R.id.pinglunList, 7);
	}

	@Test
	public void withNoUserTheShopAsksForALoginThatItsMenuOpens() throws Exception {
		BookShopMainActivity main = Robolectric.buildActivity(BookShopMainActivity.class).setup().get();
		BookShopDetailActivity a = detail("9787117000028", "1002");
		a.findViewById(R.id.clickBuy).performClick();
		dialog("请先登录，再进行该操作");
		main.findViewById(R.id.persional).performClick();
		Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shopLogin).performClick();
		Intent login = next(main);
		assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
		AppTesting.login(login, "student02", "123456");
		a.findViewById(R.id.favor).performClick();
		dialog("收藏成功");
	}

	@Test
	public void pricedBookGoesToTheBillingService() throws Exception {
		AppTesting.login("student02", "123456");
		BookShopDetailActivity a = detail("9787117000028", "1002");
		a.findViewById(R.id.clickBuy).performClick();
		dialog(a.getString(R.string.pay_failed));
		PayTask.answerPaidForTest(true);
		try {
			a.findViewById(R.id.clickBuy).performClick();
			dialog("支付成功。");
		} finally {
			PayTask.answerPaidForTest(false);
		}
		assertEquals(a.getString(R.string.shop_is_owner), text(a, R.id.clickBuy));
	}

	@Test
	public void freeBookBoughtIsOwnedAtOnceAndLeadsTheSales() throws Exception {
		AppTesting.login("teacher01", "654321");
		BookShopDetailActivity a = detail("9787117000035", "1003");
		a.findViewById(R.id.clickBuy).performClick();
		dialog("支付成功。");
		assertEquals(a.getString(R.string.shop_is_owner), text(a, R.id.clickBuy));
		View tab = tab(Robolectric.buildActivity(BookShopMainActivity.class).setup().get(), 3, ShopRankingFragment.class);
		final ListView ranking = rows(tab, R.id.shop_goods_list, 4);
		final Object byViews = ranking.getItemAtPosition(1);
		tab.findViewById(R.id.shop_rank_sale).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ranking.getItemAtPosition(1) != byViews;
			}
		});
		assertEquals("1003", ((GoodsInfo) ranking.getItemAtPosition(1)).getId()); // the only book paid for
	}

	@Test
	public void exchangeCardFromThePersonalMenu() throws Exception {
		AppTesting.login("teacher01", "654321");
		BookShopMainActivity main = Robolectric.buildActivity(BookShopMainActivity.class).setup().get();
		main.findViewById(R.id.persional).performClick();
		Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shopChangeCard).performClick();
		final PopupWindow pop = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(pop instanceof ShopChangeCardPop);
		final View v = pop.getContentView();
		((EditText) v.findViewById(R.id.changeCardNo)).setText("CARD20160001");
		v.findViewById(R.id.btn_change).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return v.findViewById(R.id.sureChangeLy).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("生理学", text(v, R.id.bookName));
		v.findViewById(R.id.btn_sure_change).performClick();
		dialog("兑换成功");
		assertFalse(pop.isShowing());
	}
}
