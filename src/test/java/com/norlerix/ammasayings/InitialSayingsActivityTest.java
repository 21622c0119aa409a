/*
 * Robolectric tests of the launcher activity, driven through AppDriver as a user would drive it.
 * setUp stores a one-second screen time. Each test then sets any other preferences in `stored`,
 * launches or starts the activity, and acts on it with taps, flings, menu items or the settings
 * screen. It checks the picture, saying and text colour on screen against the sayings array and
 * the expected picture names and colours. The controller field holds the running activity so
 * tearDown can leave it with Back and join its mover thread.
 */
package com.norlerix.ammasayings;

import static com.norlerix.ammasayings.AppDriver.awaitRedraw;
import static com.norlerix.ammasayings.AppDriver.back;
import static com.norlerix.ammasayings.AppDriver.launch;
import static com.norlerix.ammasayings.AppDriver.menu;
import static com.norlerix.ammasayings.AppDriver.picture;
import static com.norlerix.ammasayings.AppDriver.saying;
import static com.norlerix.ammasayings.AppDriver.setScreenTime;
import static com.norlerix.ammasayings.AppDriver.shown;
import static com.norlerix.ammasayings.AppDriver.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitialSayingsActivityTest {

	/**
	 * Set by each test that launches. tearDown calls back on it, so a test that has already left
	 * with Back must either relaunch or clear it, as screenTimeRules does.
	 */
	private ActivityController<InitialSayingsActivity> controller;
	private String[] sayings;
	private SharedPreferences stored;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		// Expected texts come from the same resource array the app shows, so no test hard-codes a
		// saying.
		sayings = app.getResources().getStringArray(R.array.mysayings);
		stored = PreferenceManager.getDefaultSharedPreferences(app);
		// With a one-second screen time, each redraw comes well inside awaitRedraw's five-second
		// limit. Tests that need the show to stand still store "30" instead.
		setScreenTime("1");
	}

	@After
	public void tearDown() throws InterruptedException {
		if (controller != null) {
			back(controller);
		}
	}

	private InitialSayingsActivity start() throws InterruptedException {
		controller = AppDriver.start();
		return controller.get();
	}

	@Test
	public void launchShowsSplashThenFirstPictureAndSaying() throws InterruptedException {
		// launch is used rather than start so the splash is still up. The first entry is navy with
		// saying 0 in white (#ffffffff), and idling the looper for 3 s dismisses the splash.
		controller = launch();
		Activity a = controller.get();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertEquals("navy | " + sayings[0] + " | #ffffffff", shown(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(splash.isShowing());
	}

	@Test
	public void slideshowAdvancesInOrderAndWraps() throws InterruptedException {
		Activity a = start();
		// Pictures cycle through three entries (navy, gold, forest), each with its own text colour
		// (white, black, yellow), while the sayings cycle through four. The two wrap at different
		// steps: the fourth redraw after navy/0 shows gold with saying 0.
		String[] expected = { "gold | " + sayings[1] + " | #ff000000",
				"forest | " + sayings[2] + " | #ffffff00", "navy | " + sayings[3] + " | #ffffffff",
				"gold | " + sayings[0] + " | #ff000000" };
		for (String next : expected) {
			awaitRedraw(a);
			assertEquals(next, shown(a));
		}
	}

	@Test
	public void randomizeDrawsPicturesOutOfOrder() throws InterruptedException {
		stored.edit().putBoolean("randomizePreference", true).commit();
		Activity a = start();
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			awaitRedraw(a);
			order.append(picture(a)).append(saying(a).getText());
		}
		// The sequence an unshuffled show would give over these six redraws, continuing the cycle
		// traced in slideshowAdvancesInOrderAndWraps.
		assertNotEquals("gold" + sayings[1] + "forest" + sayings[2] + "navy" + sayings[3] + "gold"
				+ sayings[0] + "forest" + sayings[1] + "navy" + sayings[2], order.toString());
	}

	@Test
	public void screenTimeRules() throws InterruptedException {
		// Pairs of stored screen-time string and expected waitTime in ms. "3" gives 3000 (seconds
		// times 1000), "0" gives 5000, and the non-numeric "x" and the empty string both give
		// 8000.
		String[][] cases = { { "0", "5000" }, { "3", "3000" }, { "x", "8000" }, { "", "8000" } };
		for (String[] c : cases) {
			setScreenTime(c[0]);
			controller = launch();
			// The stored string is the assertion message, so a failure names its case.
			assertEquals(c[0], Long.parseLong(c[1]), controller.get().waitTime);
			back(controller);
		}
		// Each launch in the loop has already been left with Back, so clearing the field keeps
		// tearDown from backing out a finished activity again.
		controller = null;
	}

	@Test
	public void textColourFollowsPictureUnlessChosen() throws InterruptedException {
		// With the colour chosen, navy (otherwise white) and gold (otherwise black) both show
		// #CC0000, read back with full alpha as ffcc0000.
		stored.edit().putBoolean("textColourUnFixedPreference", true)
				.putString("textColourPreference", "#CC0000").commit();
		Activity a = start();
		assertEquals("navy | " + sayings[0] + " | #ffcc0000", shown(a));
		awaitRedraw(a);
		assertEquals("gold | " + sayings[1] + " | #ffcc0000", shown(a));
	}

	@Test
	public void resumesWhereTheLastRunEnded() throws InterruptedException, IOException {
		setScreenTime("30");
		Activity a = start();
		// A tap steps the show forward one entry, from navy/0 to gold/1.
		swipe(a, 200, 200);
		awaitRedraw(a);
		assertEquals("gold", picture(a));
		back(controller);
		// After Back, a new launch is expected to open at the entry last shown, gold with saying
		// 1, rather than at the first.
		controller = launch();
		assertEquals("gold | " + sayings[1] + " | #ff000000", shown(controller.get()));
		back(controller);
		// a run killed before onDestroy leaves the empty file that its first start made
		new FileWriter(new File(a.getCacheDir(), "cache.txt")).close();
		// With the empty cache.txt in place, the launch is expected to start from the first entry,
		// navy with saying 0, as a first run would.
		controller = launch();
		assertEquals("navy | " + sayings[0] + " | #ffffffff", shown(controller.get()));
	}

	@Test
	public void showGoesOnInTheRecreatedActivity() throws InterruptedException {
		setScreenTime("30");
		InitialSayingsActivity old = start();
		swipe(old, 200, 200);
		awaitRedraw(old);
		// The shorter time is stored before the recreation, so the redraws awaited afterwards fall
		// within awaitRedraw's limit.
		setScreenTime("1");
		Configuration night = new Configuration(old.getResources().getConfiguration());
		night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
		controller.configurationChange(night).visible(); // as setup() does, the window shows
		InitialSayingsActivity a = controller.get();
		// The night-mode change recreates the activity. Notifying the old instance's threadWait
		// wakes its mover thread, and the bounded join checks that the thread has ended.
		assertNotSame(old, a);
		synchronized (old.threadWait) {
			old.threadWait.notifyAll();
		}
		old.background.join(5000);
		assertFalse(old.background.isAlive());
		// The new instance's first redraw shows the entry the old one had reached (gold with
		// saying 1), then it advances to forest with saying 2.
		awaitRedraw(a);
		assertEquals("gold | " + sayings[1], picture(a) + " | " + saying(a).getText());
		awaitRedraw(a);
		assertEquals("forest | " + sayings[2], picture(a) + " | " + saying(a).getText());
	}

	@Test
	public void tapAndFlingsMoveThroughTheShowAndWrapBack() throws InterruptedException {
		setScreenTime("30");
		Activity a = start();
		// a tap, a right-to-left fling, then left-to-right flings back past the first entries
		float[][] swipes = { { 200, 200 }, { 400, 100 }, { 100, 400 }, { 100, 400 }, { 100, 400 } };
		// The tap goes navy/0 to gold/1, the right-to-left fling goes forward to forest/2, and the
		// left-to-right flings step back to gold/1 and then navy/0. One more fling from the first
		// entry wraps both lists back separately, to forest and saying 3.
		String[] expected = { "gold | " + sayings[1], "forest | " + sayings[2], "gold | " + sayings[1],
				"navy | " + sayings[0], "forest | " + sayings[3] };
		for (int i = 0; i < swipes.length; i++) {
			swipe(a, swipes[i][0], swipes[i][1]);
			awaitRedraw(a);
			assertEquals(expected[i], picture(a) + " | " + saying(a).getText());
		}
	}

	@Test
	public void settingsChangesApplyOnReturn() throws InterruptedException {
		Activity a = start();
		menu(a, R.id.settings);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(PreferenceSelectionActivity.class.getName(),
				a.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// The main activity is paused and stopped as it would be behind the settings screen.
		// restart().resume() below brings it back so the changed preference takes effect on
		// return.
		controller.pause().stop();
		ActivityController<PreferenceSelectionActivity> settings =
				Robolectric.buildActivity(PreferenceSelectionActivity.class, intent).setup();
		ListView list = settings.get().getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// The display-text row is found by key and clicked, turning the checkbox off from its
			// default of on, as the assertion below confirms.
			if ("displayTextPreference".equals(((Preference) list.getItemAtPosition(i)).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		settings.pause().stop().destroy();
		assertFalse(stored.getBoolean("displayTextPreference", true));
		controller.restart().resume();
		String before = picture(a);
		awaitRedraw(a);
		// The show still moves on after the change, but the text field is now expected to stay
		// empty.
		assertNotEquals(before, picture(a));
		assertEquals("", saying(a).getText().toString());
	}

	@Test
	public void aboutBoxHoldsTheShowUntilOk() throws InterruptedException {
		Activity a = start();
		awaitRedraw(a);
		menu(a, R.id.about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.aboutboxinfo), shadowOf(about).getMessage().toString());
		// While the about box is up, no redraw may come for 2.5 s, more than twice the screen
		// time. After OK, a redraw within five seconds shows the show has resumed.
		assertFalse(awaitRedraw(a, 2500));
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(about.isShowing());
		awaitRedraw(a);
	}

	@Test
	public void facebookPostsTheSayingOnScreen() throws Exception {
		setScreenTime("30");
		InitialSayingsActivity a = start();
		swipe(a, 200, 200);
		awaitRedraw(a);
		menu(a, R.id.facebook);
		Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(signIn, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "token1").putExtra("expires_in", "3600"));
		assertEquals("Saying posted successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(a.facebookApp.request("me/feed", null, "GET").contains(sayings[1] + " -Amma"));
		assertEquals("token1", stored.getString("access_token", null));
		assertTrue(stored.getLong("access_expires", 0) > System.currentTimeMillis());
		awaitRedraw(a);
	}

	@Test
	public void facebookSignInCancelledPostsNothing() throws Exception {
		setScreenTime("30");
		InitialSayingsActivity a = start();
		menu(a, R.id.facebook);
		Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(stored.getString("access_token", null));
		awaitRedraw(a);
	}

	@Test
	public void postingOfflineSaysSo() throws InterruptedException {
		Activity a = start();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, each posting item must show the toast and start no activity.
		// ShadowToast.reset clears the last toast so the second item is checked afresh.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int item : new int[] { R.id.facebook, R.id.twitter }) {
			menu(a, item);
			assertEquals("No network connection, cannot post", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedActivity());
			ShadowToast.reset();
		}
	}
}
