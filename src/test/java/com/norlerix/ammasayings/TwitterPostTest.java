package com.norlerix.ammasayings;

import static com.norlerix.ammasayings.AppDriver.awaitRedraw;
import static com.norlerix.ammasayings.AppDriver.back;
import static com.norlerix.ammasayings.AppDriver.menu;
import static com.norlerix.ammasayings.AppDriver.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Posting to Twitter against stubs/twitter/TwitterStandIn.java, started as its own process. */
@RunWith(RobolectricTestRunner.class)
public class TwitterPostTest {

	private final BlockingQueue<String> printed = new LinkedBlockingQueue<String>();
	private Process standIn;
	private ActivityController<InitialSayingsActivity> controller;
	private SharedPreferences stored;
	private String[] sayings;

	@Before
	public void startStandIn() throws Exception {
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/twitter/TwitterStandIn.java").redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()))) {
				for (String line; (line = out.readLine()) != null;) {
					printed.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Up to 60 s is allowed because java must compile the single source file before the server
		// starts.
		assertEquals("listening on 127.0.0.1:443 as api.twitter.com", printed.poll(60, TimeUnit.SECONDS));
		stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		sayings = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.mysayings);
		AppDriver.setScreenTime("30");
	}

	@After
	public void stop() throws Exception {
		back(controller);
		standIn.destroy();
		standIn.waitFor();
	}

	private void post(InitialSayingsActivity a, String toast) throws InterruptedException {
		menu(a, R.id.twitter);
		awaitRedraw(a);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signsInThroughTheBrowserThenPostsWithStoredTokens() throws Exception {
		controller = AppDriver.start();
		InitialSayingsActivity a = controller.get();
		menu(a, R.id.twitter);
		awaitRedraw(a);
		// the browser: the sign-in page redirects to the callback link, which it hands to the app
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		Intent link = AppDriver.browse(browser);
		ActivityInfo target = a.getPackageManager().resolveActivity(link, 0).activityInfo;
		assertEquals(InitialSayingsActivity.class.getName(), target.name);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
		// newIntent hands the callback link to the running singleTask instance. With a 30-second
		// screen time the show has not moved, so saying 0 is the one posted.
		controller.newIntent(link);
		assertEquals("Saying posted successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("@reader: " + sayings[0] + " -Amma", printed.poll(5, TimeUnit.SECONDS));
		String token = stored.getString("twitterAccessToken", null);
		assertNotNull(token);
		assertNotNull(stored.getString("twitterAccessTokenSecret", null));

		// With tokens now stored, posting starts no browser. The saying posted is 1, reached by
		// the redraw that followed the first menu choice.
		post(a, "Saying posted successfully");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("@reader: " + sayings[1] + " -Amma", printed.poll(5, TimeUnit.SECONDS));

		swipe(a, 100, 400);
		awaitRedraw(a);
		post(a, "Saying failed to post");
		assertEquals(token, stored.getString("twitterAccessToken", null));
	}

	@Test
	public void tokensNotIssuedAreCleared() throws Exception {
		stored.edit().putString("twitterAccessToken", "forged").putString("twitterAccessTokenSecret", "forged").commit();
		controller = AppDriver.start();
		post(controller.get(), "Saying failed to post");
		assertNull(stored.getString("twitterAccessToken", null));
		assertNull(stored.getString("twitterAccessTokenSecret", null));
	}
}
