package com.elnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elnelio.login.NewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsTheShelfAndAsksForLoginWhenNoUserIsStored() throws Exception {
		AppTesting.server();
		AppTesting.newInstall();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getApplication() instanceof BaseApplication);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof BookShelfFragment);
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
