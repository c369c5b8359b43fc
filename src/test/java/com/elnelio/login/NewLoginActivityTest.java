/*
 * Tests NewLoginActivity through AppTesting.login, which returns the screen it used, checking
 * BookShelfFragment.userBean, the user stored in DBAdapter, whether the screen finishes, and the
 * find-password page.
 */
package com.elnelio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.elnelio.AppTesting;
import com.elnelio.BasicConfig;
import com.elnelio.R;
import com.elnelio.BookShelfFragment;
import com.elnelio.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

	@Test
	public void seededUserLogsInAndIsStored() throws Exception {
		NewLoginActivity screen = AppTesting.login("testuser01", "123456");
		assertTrue(BookShelfFragment.userBean.result);
		assertEquals("张明", BookShelfFragment.userBean.realName);
		UserBean stored = DBAdapter.getInstance(screen).getUserInfoData();
		assertEquals("testuser01", stored.name);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStoresNobody() throws Exception {
		NewLoginActivity screen = AppTesting.login("testuser01", "wrong");
		assertFalse(BookShelfFragment.userBean.result);
		// The toast shows the server's own message from the bean, not a fixed string.
		assertEquals(BookShelfFragment.userBean.message, ShadowToast.getTextOfLatestToast());
		assertNull(DBAdapter.getInstance(screen).getUserInfoData());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void findPasswordOpensTheServersPage() throws Exception {
		NewLoginActivity screen = Robolectric.setupActivity(NewLoginActivity.class);
		screen.findViewById(R.id.findPassword).performClick();
		// The intent the click started is used to build PassworldFindBack, whose WebView must have
		// loaded FORGET_PASSWORD_URL.
		PassworldFindBack page = Robolectric.buildActivity(PassworldFindBack.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals(BasicConfig.FORGET_PASSWORD_URL, shadowOf((WebView) page.findViewById(R.id.web_find_back)).getLastLoadedUrl());
	}
}
