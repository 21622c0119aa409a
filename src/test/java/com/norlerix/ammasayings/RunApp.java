package com.norlerix.ammasayings;

import static com.norlerix.ammasayings.AppDriver.awaitRedraw;
import static com.norlerix.ammasayings.AppDriver.shown;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Shadows;

/**
 * Starts the app in Robolectric, its host, as the launcher does, prints what the screen shows as
 * the show runs, posts the saying on screen to Twitter, then leaves with Back. Not part of the
 * test run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		// With 2 s per entry the five printed screens take about 8 s.
		AppDriver.setScreenTime("2");
		ActivityController<InitialSayingsActivity> app = AppDriver.launch();
		System.out.println("splash showing: " + ShadowDialog.getLatestDialog().isShowing());
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("splash showing: " + ShadowDialog.getLatestDialog().isShowing());
		for (int step = 0; step < 5; step++) {
			// The first print shows the opening screen without waiting for a redraw.
			if (step > 0) {
				awaitRedraw(app.get());
			}
			System.out.println("picture | saying | text colour: " + shown(app.get()));
		}
		// Twitter: against stubs/twitter/TwitterStandIn.java, where it is running (see README.md)
		AppDriver.menu(app.get(), R.id.twitter);
		Intent browser = Shadows.shadowOf(app.get()).getNextStartedActivity();
		if (browser == null) {
			System.out.println("Twitter: no sign-in page; is the stand-in running?");
		} else {
			// This hands over the callback link as the browser would, through the activity's new
			// intent.
			app.newIntent(AppDriver.browse(browser));
			System.out.println("Twitter: " + ShadowToast.getTextOfLatestToast());
		}
		AppDriver.back(app);
		System.out.println("left with Back");
	}
}
