package com.norlerix.ammasayings;

import static com.norlerix.ammasayings.AppDriver.awaitRedraw;
import static com.norlerix.ammasayings.AppDriver.shown;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Shadows;

/**
 * Starts the app in Robolectric, its host, as the launcher does, prints what the screen shows as
 * the show runs, then leaves with Back. Not part of the test run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws InterruptedException {
		AppDriver.setScreenTime("2");
		ActivityController<InitialSayingsActivity> app = AppDriver.launch();
		System.out.println("splash showing: " + ShadowDialog.getLatestDialog().isShowing());
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("splash showing: " + ShadowDialog.getLatestDialog().isShowing());
		for (int step = 0; step < 5; step++) {
			System.out.println("picture | saying | text colour: " + shown(app.get()));
			awaitRedraw(app.get());
		}
		AppDriver.back(app);
		System.out.println("left with Back");
	}
}
