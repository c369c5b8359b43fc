package com.elnelio;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.elnelio.db.DBAdapter;
import com.elnelio.login.NewLoginActivity;
import com.elnelio.server.TextbookServer;
import com.wlx.common.http.HttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** What the job tests share: the stand-in server, waiting for the app's worker threads, and the login job. */
public final class AppTesting {

	private static TextbookServer server;

	private AppTesting() {
	}

	/** The stand-in server, started once for the test run (its state carries over between tests). */
	public static synchronized TextbookServer server() throws Exception {
		if (server == null) {
			server = TextbookServer.start();
		}
		return server;
	}

	/**
	 * Starts a test from a new install: Robolectric gives each test a new app and data folder, but the app's
	 * singletons are static, so the database handle and the logged-in user of the last test are dropped here.
	 */
	public static void newInstall() throws Exception {
		// the last test's requests still queued in HttpUtil are answered first, so that their replies (and toasts)
		// don't land in this test
		Field worker = HttpUtil.class.getDeclaredField("WORKER");
		worker.setAccessible(true);
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) worker.get(null);
		waitFor("the last test's requests", new Callable<Boolean>() {
			public Boolean call() {
				return requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
			}
		});
		Field db = DBAdapter.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		for (Class<?> c : new Class<?>[] {com.elnelio.login.SyncDataUtil.class, com.elnelio.reader.log.DataSendUtil.class,
				com.elnelio.downloadvideo.DownloadVideoManager.class, com.elnelio.download.DownloadManager.class}) { // 阅读页、书架用到的单例
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		for (String f : new String[] {"instance", "mPreference"}) { // prefs of the last test's app
			Field p = com.elnelio.unity.PreferenceUtil.class.getDeclaredField(f);
			p.setAccessible(true);
			p.set(null, null);
		}
		BookShelfFragment.userBean = null;
		BookShelfFragment.systemNoReadMessageCount = 0;
	}

	/** Runs the main looper until the condition holds (the app answers requests on worker threads). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits until this toast is the latest one. */
	public static void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Logs in through the login screen, as a user does; returns the screen once the login reply is handled. */
	public static NewLoginActivity login(String name, String password) throws Exception {
		server();
		newInstall();
		final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.name_edit)).setText(name);
		((EditText) login.findViewById(R.id.mima_edit)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		waitFor("the login reply", new Callable<Boolean>() {
			public Boolean call() {
				return BookShelfFragment.userBean != null;
			}
		});
		return login;
	}
}
