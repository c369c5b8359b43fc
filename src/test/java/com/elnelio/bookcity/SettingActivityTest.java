/*
 * Tests SettingActivity on a new install. The cache row reports the size of the files under the
 * app's cache directory and clears them, and each settings row starts
 * PersionCenterFragmentActivity with its own flag, or StatementActivity.
 */
package com.elnelio.bookcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.elnelio.AppTesting;
import com.elnelio.R;
import com.elnelio.persionalcenter.PersionCenterFragmentActivity;
import com.elnelio.reader.StatementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTesting.newInstall();
	}

	@Test
	public void showsTheCacheSizeAndClearsIt() throws Exception {
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class);
		final SettingActivity a = c.get();
		// The page is written before setup() so that the size computed when the screen opens
		// includes it. 3072 bytes is 3 × 1024, shown as 3.00KB.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pages");
		dir.mkdirs();
		File page = new File(dir, "p1.html");
		FileOutputStream out = new FileOutputStream(page);
		out.write(new byte[3072]);
		out.close();
		c.setup();
		final TextView size = (TextView) a.findViewById(R.id.tv_cache);
		AppTesting.waitFor("cache size", new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the text takes the clean_cache form, which begins with that prefix
				// once the size is known.
				return size.getText().toString().startsWith("清除缓存");
			}
		});
		assertEquals(a.getString(R.string.clean_cache, "3.00KB"), size.getText().toString());
		a.findViewById(R.id.device_cache).performClick();
		AppTesting.waitFor("cleared", new Callable<Boolean>() {
			public Boolean call() {
				// After clearing, the text must show 0B, and the file itself must be gone.
				return size.getText().toString().equals(a.getString(R.string.clean_cache, "0B"));
			}
		});
		assertFalse(page.exists());
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		int[] rows = {R.id.device_manger, R.id.change_passworld, R.id.feed_back, R.id.about_us};
		// flags is parallel to rows: each row must start the same screen, told apart only by the
		// int extra "flag".
		int[] flags = {7, 6, 4, 2};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
			assertEquals(PersionCenterFragmentActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(flags[i], intent.getIntExtra("flag", -1));
		}
		a.findViewById(R.id.persioncenter_description).performClick();
		assertEquals(StatementActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
