package com.elnelio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnelio.AppTesting;
import com.elnelio.BookShelfFragment;
import com.elnelio.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		assertEquals(BookShelfFragment.userBean.message, ShadowToast.getTextOfLatestToast());
		assertNull(DBAdapter.getInstance(screen).getUserInfoData());
		assertFalse(screen.isFinishing());
	}
}
