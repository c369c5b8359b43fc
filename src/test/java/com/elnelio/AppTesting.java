/*
 * Holds helpers shared by the Robolectric tests. They start one TextbookServer for the whole run,
 * reset the app's static singletons so each test starts like a fresh install, and poll the main
 * looper until a condition holds. They also match toasts and log in through the real login screen.
 * waitFor underlies the other helpers; newInstall must run before a test builds its activities,
 * and login calls it first.
 */
package com.elnelio;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;
import com.elnelio.login.NewLoginActivity;
import com.elnelio.server.TextbookServer;
import com.wlx.common.http.HttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** What the tests share: the stand-in server, waiting for the app's worker threads, and logging in. */
public final class AppTesting {

	/**
	 * Created on first use and never stopped, so changes that one test makes on the server are
	 * seen by later tests.
	 */
	private static TextbookServer server;

	private AppTesting() {
	}

	/** The stand-in server, started once for the test run (its state carries over between tests). */
	public static synchronized TextbookServer server() throws Exception {
		if (server == null) {
			server = TextbookServer.start();
		}
		// The system property is set to this server's port on every call, not only when the server
		// is first started.
		System.setProperty("http.proxyPort", String.valueOf(server.port())); // a test may have pointed it elsewhere
		return server;
	}

	/**
	 * Starts a test from a new install: Robolectric gives each test a new app and data folder, but the app's
	 * singletons are static, so the database handle and the logged-in user of the last test are dropped here.
	 */
	public static void newInstall() throws Exception {
		server();
		// the last test's requests, downloads and unzips end first, with its singletons, so that their replies, rows
		// and toasts don't land in this test: done when nothing ran across one idle
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) field(HttpUtil.class, "WORKER", null);
		// Work is -1 while either pool has a running or queued task or a zip is still pending, and
		// otherwise the sum of completed tasks. The wait ends when two polls in a row give the
		// same sum. Example: polls giving 5, -1, 7, 7 end on the fourth. Since last starts at -2,
		// the first poll can never end the wait.
		waitFor("the last test's requests and downloads", new Callable<Boolean>() {
			long last = -2;
			public Boolean call() throws Exception {
				DownloadManager books = (DownloadManager) field(DownloadManager.class, "instance", null);
				// Until DownloadManager has an instance, the request pool is checked again in its
				// place.
				ThreadPoolExecutor loads = books == null ? requests : (ThreadPoolExecutor) field(DownloadManager.class, "executor", books);
				long work = busy(requests) || busy(loads) || books != null && !books.zipMap.isEmpty() ? -1
						: requests.getCompletedTaskCount() + loads.getCompletedTaskCount();
				boolean quiet = work >= 0 && work == last;
				last = work;
				return quiet;
			}
		});
		Field bus = EventBus.class.getDeclaredField("defaultInstance"); // a new process's EventBus: old screens hear no more
		bus.setAccessible(true);
		bus.set(null, null);
		// Toasts already shown count as seen, so waitToast only looks at toasts shown after this
		// point.
		lastToast = ShadowToast.getLatestToast();
		// Each listed class keeps its singleton in a static field named instance, and setting that
		// field to null drops the last test's object.
		for (Class<?> c : new Class<?>[] {DBAdapter.class, com.elnelio.login.SyncDataUtil.class,
				com.elnelio.reader.log.DataSendUtil.class, com.elnelio.downloadvideo.DownloadVideoManager.class, DownloadManager.class}) { // 阅读页、书架用到的单例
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
		BookShelfFragment.bookJson = null; // 上一个用户的图书有效期
		BookShelfFragment.systemNoReadMessageCount = 0;
	}

	private static Object field(Class<?> c, String name, Object of) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	private static boolean busy(ThreadPoolExecutor e) {
		return e.getActiveCount() > 0 || !e.getQueue().isEmpty();
	}

	/** Runs the main looper until the condition holds (the app answers requests on worker threads). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Fails the test with the description after 15 seconds. Each round idles the main looper
		// so replies posted from worker threads are handled, then sleeps 20 ms. One last idle runs
		// whatever the final successful check left posted.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	private static Toast lastToast;

	/** Waits for this toast among those shown since the last one waited for (a later toast may cover it). */
	public static void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<Toast> shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
				// The search starts just after the last matched toast. If that toast is no longer
				// in the list, as after ShadowToast.reset, indexOf gives -1 and the search starts
				// at 0.
				for (int i = shown.indexOf(lastToast) + 1; i < shown.size(); i++) {
					// ShadowToast's text field is private, so its value is read by reflection.
					if (text.equals(field(ShadowToast.class, "text", Shadows.shadowOf(shown.get(i))))) {
						lastToast = shown.get(i);
						return true;
					}
				}
				return false;
			}
		});
	}

	/** The start button on the last page of the guide (FirstView) shown in this container. */
	public static View guideStartButton(ViewGroup guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumping to the last page and idling lays that page out. Neighbouring pages can also be
		// children of the pager, so only a visible step_start counts as the button.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View s = pager.getChildAt(i).findViewById(R.id.step_start);
			if (s != null && s.getVisibility() == View.VISIBLE) {
				return s;
			}
		}
		throw new AssertionError("no start button");
	}

	/** Logs in through the login screen, as a user does; returns the screen once the login reply is handled. */
	public static NewLoginActivity login(String name, String password) throws Exception {
		newInstall();
		return login(null, name, password);
	}

	/** Logs in on the login screen that this intent starts. */
	public static NewLoginActivity login(Intent intent, String name, String password) throws Exception {
		final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.name_edit)).setText(name);
		((EditText) login.findViewById(R.id.mima_edit)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		// Login counts as handled once BookShelfFragment.userBean is set; newInstall has already
		// cleared it, so an earlier login cannot satisfy this check.
		waitFor("the login reply", new Callable<Boolean>() {
			public Boolean call() {
				return BookShelfFragment.userBean != null;
			}
		});
		return login;
	}
}
