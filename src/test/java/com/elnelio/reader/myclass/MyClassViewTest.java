package com.elnelio.reader.myclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnelio.AppTesting;
import com.elnelio.MainActivity;
import com.elnelio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyClassViewTest {

	private View myClass;

	@Before
	public void setUp() throws Exception {
		AppTesting.login("testuser01", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_shucheng).performClick();
		myClass = main.findViewById(R.id.my_class);
		AppTesting.waitFor("my class", new Callable<Boolean>() {
			public Boolean call() {
				return row(myClass, "teacher01") != null;
			}
		});
		ShadowToast.reset();
	}

	/** the list row that shows this user name */
	private static View row(View v, String name) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = g.getChildAt(i);
				if (c.findViewById(R.id.tv_name) != null && name.equals(((TextView) c.findViewById(R.id.tv_name)).getText().toString())
						&& c.findViewById(R.id.tv_follow) != null) return c;
				View r = row(c, name);
				if (r != null) return r;
			}
		}
		return null;
	}

	private void click(View v, String toast) throws Exception {
		v.performClick();
		AppTesting.waitToast(toast);
	}

	@Test
	public void showsMyClassAndFollowsAClassmate() throws Exception {
		assertEquals("2015级临床医学一班", ((TextView) myClass.findViewById(R.id.tv_branch_name)).getText().toString());
		assertNotNull(row(myClass, "student02"));
		View teacher = row(myClass, "teacher01");
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.tv_follow).getVisibility());
		click(teacher.findViewById(R.id.tv_follow), myClass.getContext().getString(R.string.add_pay_attention_note_success));
		teacher = row(myClass, "teacher01");
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.tv_cancel_follow).getVisibility());
		click(teacher.findViewById(R.id.tv_cancel_follow), myClass.getContext().getString(R.string.cancel_pay_attention_note_success));
		assertEquals(View.VISIBLE, row(myClass, "teacher01").findViewById(R.id.tv_follow).getVisibility());
	}

	@Test
	public void refreshWithoutNetworkClosesItsHeader() throws Exception {
		final View content = ((ViewGroup) myClass.findViewById(R.id.refreshView)).getChildAt(0);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");// nothing answers there
		try {
			myClass.getRootView().findViewById(R.id.tv_class_refresh).performClick();
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			AppTesting.waitFor("the refresh header closed", new Callable<Boolean>() {
				public Boolean call() {
					ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
					return content.getTranslationY() == 0;
				}
			});
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void cancelsAndSharesMyNotes() throws Exception {
		TextView share = (TextView) myClass.findViewById(R.id.tv_share_note);
		assertEquals(myClass.getContext().getString(R.string.class_share_note_cancel), share.getText().toString());
		click(share, myClass.getContext().getString(R.string.cancel_share_note_success));
		assertEquals(myClass.getContext().getString(R.string.class_share_note), share.getText().toString());
		click(share, myClass.getContext().getString(R.string.share_note_to_branch_success));
		assertEquals(myClass.getContext().getString(R.string.class_share_note_cancel), share.getText().toString());
	}
}
