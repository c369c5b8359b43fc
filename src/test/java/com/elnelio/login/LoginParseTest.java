package com.elnelio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginParseTest {

	@Test
	public void loginReplyBecomesTheUserThatIsStored() {
		UserBean user = new LoginParse().parseData1("{\"result\":1,\"message\":\"ok\",\"UID\":7,\"UserName\":\"zhang\","
				+ "\"RealName\":\"张三\",\"Mobile\":\"13800000000\",\"Role\":\"2\",\"LogoFile\":\"a.png\",\"Password\":\"K\"}");
		assertTrue(user.result);
		assertEquals("7", user.ticket);
		assertEquals("zhang", user.name);
		assertEquals("K", user.token);
		assertEquals("http://files.example/a.png", user.logoFile);
	}
}
