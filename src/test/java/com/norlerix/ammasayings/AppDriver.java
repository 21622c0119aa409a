package com.norlerix.ammasayings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Drives the app in Robolectric as a user does, and reads what the screen shows. */
final class AppDriver {

	/**
	 * Screen time is a string preference in seconds: screenTimeRules shows "3" gives 3000 ms, "0"
	 * gives 5000 and an empty or unparsable value gives 8000.
	 */
	static void setScreenTime(String seconds) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("screenTimePreference", seconds).commit();
	}

	/** Starts the manifest's launcher activity with the launcher's intent, up to its first draw. */
	static ActivityController<InitialSayingsActivity> launch() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// This fails if the manifest's launcher stops being InitialSayingsActivity, so the tests
		// always start where a user starts.
		assertEquals(InitialSayingsActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<InitialSayingsActivity> controller =
				Robolectric.buildActivity(InitialSayingsActivity.class, intent).setup();
		ImageView image = controller.get().findViewById(R.id.image);
		// If setup() leaves the image without a drawable, wait for the first redraw so picture()
		// has something to read.
		if (image.getDrawable() == null) {
			awaitRedraw(controller.get());
		}
		return controller;
	}

	/** Launches the app and waits out the splash and the mover's first second. */
	static ActivityController<InitialSayingsActivity> start() throws InterruptedException {
		ActivityController<InitialSayingsActivity> controller = launch();
		// The splash runs on the main looper's clock, so fake time gets past it. The mover is a
		// real thread, so with a screen time of "1" it needs a real 1.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(1100);
		return controller;
	}

	/** Idles the main looper until the mover has redrawn the screen; false after ms milliseconds. */
	static boolean awaitRedraw(Activity a, long ms) throws InterruptedException {
		// A redraw is seen as a different view object under R.id.image, not as a new drawable.
		// Each pass idles the looper so work posted from the mover runs.
		Object before = a.findViewById(R.id.image);
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (a.findViewById(R.id.image) != before) {
				return true;
			}
		}
		return false;
	}

	static void awaitRedraw(Activity a) throws InterruptedException {
		assertTrue("no redraw", awaitRedraw(a, 5000));
	}

	static String picture(Activity a) {
		ImageView image = a.findViewById(R.id.image);
		// This gives the drawable's resource entry name, such as "navy".
		return a.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	static TextView saying(Activity a) {
		return a.findViewById(R.id.mysayings);
	}

	static String shown(Activity a) {
		TextView text = saying(a);
		// This gives, for example, "navy | <saying> | #ffffffff": the picture, the text, and the
		// ARGB colour in hex.
		return picture(a) + " | " + text.getText() + " | #" + Integer.toHexString(text.getCurrentTextColor());
	}

	/** Chooses an item of the options menu that the activity inflates. */
	static void menu(Activity a, int id) {
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// This fails if the activity does not handle the item.
		assertTrue(a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id)));
	}

	/** A swipe from fromX to toX, or a tap where both are the same. */
	static void swipe(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The height is fixed at 300. A tap sends no MOVE, and a swipe sends one MOVE at the
		// midpoint, so 400 to 100 moves through 250.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		if (fromX != toX) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	/** Plays the browser: opens the sign-in page, and returns the link that it redirects to. */
	static Intent browse(Intent browser) throws IOException {
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the callback link in Location is returned instead of
		// being fetched.
		page.setInstanceFollowRedirects(false);
		return new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))
				.addCategory(Intent.CATEGORY_BROWSABLE);
	}

	/** Leaves with Back as a user does, and lets the mover thread end. */
	static void back(ActivityController<InitialSayingsActivity> controller) throws InterruptedException {
		InitialSayingsActivity a = controller.get();
		// Down then up, as a real key press sends them.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		controller.pause().stop().destroy();
		// This wakes the mover from its wait so it sees the activity is gone. The join keeps its
		// thread from running on into the next test.
		synchronized (a.threadWait) {
			a.threadWait.notifyAll();
		}
		a.background.join();
	}
}
