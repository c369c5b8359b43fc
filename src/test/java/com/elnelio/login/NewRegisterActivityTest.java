/*
 * Tests NewRegisterActivity. Each test starts from a running test server, a new install and a
 * freshly built screen, registers with name and password or with a phone number and texted code,
 * and then logs in with the new account.
 */
package com.elnelio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.elnelio.AppTesting;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewRegisterActivityTest {

	private NewRegisterActivity screen;

	@Before
	public void open() throws Exception {
		AppTesting.server();
		AppTesting.newInstall();
		screen = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
	}

	/**
	 * Fills the EditText with the given id.
	 */
	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void registeredUserCanLogIn() throws Exception {
		type(R.id.ed_user_name, "newuser7");
		type(R.id.edt_passworld, "abc123");
		type(R.id.edt_passworld_confirm, "abc123");
		type(R.id.edt_email, "new7@example.com");
		type(R.id.edt_phone_nomal, "17712345678");
		screen.findViewById(R.id.nomal_btn).performClick();
		AppTesting.waitToast("注册成功，请登录");
		assertTrue(screen.isFinishing());
		AppTesting.login("newuser7", "abc123");
		assertTrue(BookShelfFragment.userBean.result);
	}

	@Test
	public void phoneRegistrationWithTheTextedCode() throws Exception {
		screen.findViewById(R.id.phone_register).performClick();
		type(R.id.phone_number, "13912340000");
		screen.findViewById(R.id.get_yanzheng).performClick();
		AppTesting.waitToast(screen.getString(R.string.get_code_success));
		type(R.id.edt_phone_confirm, "x");
		type(R.id.edt_setting_passworld, "pass123");
		screen.findViewById(R.id.phone_btn).performClick();
		// The code "x" is rejected, and the screen must stay open.
		AppTesting.waitToast("验证码错误");
		assertFalse(screen.isFinishing());
		// smsCode returns the code the server sent to this number.
		type(R.id.edt_phone_confirm, AppTesting.server().smsCode("13912340000"));
		screen.findViewById(R.id.phone_btn).performClick();
		// Success shows the same get_code_success text as sending the code did, and the screen
		// then finishes.
		AppTesting.waitToast(screen.getString(R.string.get_code_success));
		assertTrue(screen.isFinishing());
		AppTesting.login("13912340000", "pass123");
		assertEquals("13912340000", BookShelfFragment.userBean.name);
	}
}
