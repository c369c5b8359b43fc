/*
 * Runs the app's launcher activity under Robolectric with native graphics against a local
 * TextbookServer, and follows the one activity the launcher starts, if there is one. It then draws
 * the window that is shown into a PNG file and prints its visible texts. The server is stopped in
 * finally, so a failure while drawing or saving still shuts it down.
 */
package com.elnelio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnelio.server.TextbookServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (see README): runs the stand-in server, launches the launcher activity through BaseApplication,
 * opens what it starts (the login screen when no user is stored), saves the screen as target/start-screen.png
 * and prints the texts it shows. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TextbookServer server = TextbookServer.start();
		try {
			Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Idling the main looper runs work the launcher has posted, so any activity start it
			// makes has happened before getNextStartedActivity is checked.
			ShadowLooper.idleMainLooper();
			Intent next = Shadows.shadowOf(shown).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				// The started class is loaded by name from the intent's component and built with
				// that same intent, so its extras reach the new activity.
				Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				shown = Robolectric.buildActivity(started, next).setup().get();
				ShadowLooper.idleMainLooper();
			}
			View root = shown.getWindow().getDecorView();
			// Both sizes are at least 1 because createBitmap rejects a size of zero, which an
			// unmeasured window would report.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen: " + shown.getClass().getName() + ", saved as " + png.getAbsolutePath());
			printTexts(root);
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// Hidden views are skipped along with all their children. A TextView prints its text, or
		// its hint in brackets when the text is empty, and groups are walked depth first.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			} else if (hint != null && hint.length() > 0) {
				System.out.println("  (" + hint + ")");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
