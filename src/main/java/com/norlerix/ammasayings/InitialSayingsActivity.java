/*
 * Runs a slideshow that pairs pictures with sayings and can post the current saying to Facebook or
 * Twitter. A background thread started in onStart waits on threadWait for waitTime, advances
 * imageNumber and sayingsNumber (at random or in order with wrap-around), then sends a message to
 * myHandler, whose callback redraws on the main thread. Taps, flings and finished posts notify
 * threadWait to cut the wait short, while backgroundPause, publishBackgroundPause and dialogLock
 * hold the show. The two indexes are kept in a cache file between fresh starts and in the instance
 * state bundle across recreation. Each picture entry is a drawable name and a colour string joined
 * by '@'.
 */
package com.norlerix.ammasayings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class InitialSayingsActivity extends Activity implements GestureDetector.OnGestureListener {
	/**
	 * Held by displayAboutBox from showing the about box until it is cancelled or dismissed;
	 * imageMover checks isLocked to hold the show meanwhile.
	 */
	ReentrantLock dialogLock;
	private Context context;
	ImageView image;
	TextView text;
	String[] myImages;
	String[] mySayings;
	private GestureDetector gDetector;
	protected Dialog splashDialog;
	int imageNumber;
	int sayingsNumber;
	int imageTotal;
	int sayingsTotal;
	/**
	 * Ends imageMover's loop once its current wait returns; volatile because the mover thread
	 * reads it while the main thread writes it.
	 */
	private volatile boolean backgroundStop = false;
	/**
	 * Static, so every instance shares it; set in onPause and when settings open, cleared in
	 * onResume, and while true imageMover keeps waiting without advancing.
	 */
	protected volatile static boolean backgroundPause = false;
	/**
	 * True while a post is in progress; imageMover waits untimed on threadWait until it is cleared
	 * and threadWait is notified.
	 */
	private volatile static boolean publishBackgroundPause = false;
	boolean randomizePreference;
	String screenTimePreference;
	boolean textColourUnFixedPreference;
	String textColourPreference;
	boolean displayTextPreference;
	String access_token;
	boolean screenTimeUnFixedPreference;
	SharedPreferences settings;
	File cacheFile;
	/**
	 * Static so the saying chosen when posting began is still there when twitterPost or the
	 * Facebook callback sends it.
	 */
	static String postingSaying;
	private boolean backgroundStarted = false;
	int displayTime;
	Facebook.DialogListener listener;
	/**
	 * Milliseconds between slides, computed by getWaitTime from screenTimePreference.
	 */
	long waitTime;
	/**
	 * Monitor for every wait in the mover thread; gestures and finished posts notify it to end a
	 * wait early.
	 */
	Object threadWait;
	MyStateSaver data;
	Thread background;
	/**
	 * Static; replaced by each instance's onStart, and its callback redraws on the thread that
	 * created it.
	 */
	static Handler myHandler;
	
	/** Constants required for oauth Twitter protocol initialisation and building Twitter's connection */
	final static String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
	final static String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
	final static String callbackURL = "callback://tweeter";
	final static String requestTokenURL = "https://api.twitter.com/oauth/request_token";
	final static String accessTokenURL = "https://api.twitter.com/oauth/access_token";
	final static String authorizeURL = "https://api.twitter.com/oauth/authorize";
	static Twitter twitter;
	/**
	 * Static because postToTwitter creates the consumer and provider, and onNewIntent needs the
	 * same pair later to exchange the verifier for an access token.
	 */
	static CommonsHttpOAuthConsumer consumer;
	static DefaultOAuthProvider provider;

	Facebook facebookApp;

	/**
	 * Carried across a configuration change by onRetainNonConfigurationInstance to record whether
	 * the splash was showing.
	 */
	private class MyStateSaver {
		public boolean showSplashScreen = false;
	}

	public void onCreate(Bundle savedInstanceState) {
		// Turns off persistent HTTP connections for the process before any network call is made.
		System.setProperty("http.keepAlive", "false");

		dialogLock = new ReentrantLock();
		threadWait = new Object();
		facebookApp = new Facebook("YOUR_FACEBOOK_APP_ID");
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		gDetector = new GestureDetector(this);

		cacheFile = new File(getCacheDir(), "cache.txt");
		// The cache is read only on a fresh start; after recreation the indexes come from
		// onRestoreInstanceState instead.
		if (savedInstanceState == null) {
			createOrLoadCacheFile();
		}

		// Non-null only after a configuration change. On that path no layout is set here;
		// redrawImages sets one when the mover's first message arrives.
		data = (MyStateSaver) getLastNonConfigurationInstance();

		settings = SharedPrefsAccessor.getSharedPrefsReference(context);
		getAllPreferences();

		if (data != null) {
			if (data.showSplashScreen) {
				showSplashScreen();
			}
		} else {
			showSplashScreen();
			this.setContentView(R.layout.main);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		myImages = getResources().getStringArray(R.array.mypics);
		imageTotal = myImages.length - 1; // zero-based index of the last entry

		mySayings = getResources().getStringArray(R.array.mysayings);
		sayingsTotal = mySayings.length - 1;

		// Relies on screenTimePreference, which getAllPreferences loaded in onCreate.
		getWaitTime();

		// backgroundStarted is set in onResume, so each instance starts at most one mover thread; a
		// recreated instance starts its own, and onDestroy stops the old one.
		if (!backgroundStarted) {

			backgroundStop = false;
			// Created on the main thread, so handleMessage and thus redrawImages run there.
			myHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					redrawImages();
					return true;
				}
			});

			background = new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (this) {
						// Draws the current index once straight away, so a restored index is shown
						// before the first advance.
						myHandler.sendMessage(Message.obtain());
					}
					try {
						synchronized (threadWait) {
							// A one-second pause before imageMover's regular cycle; a notify ends
							// it early.
							threadWait.wait(1000L);
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					imageMover();
				}
			});
			background.start();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("got to new intent", "onnewintent");
		// After authorising, the browser redirects to callbackURL with the verifier as a query
		// parameter, which brings the intent here.
		final Uri uri = intent.getData();
		if (uri != null
				&& uri.toString().startsWith(
						InitialSayingsActivity.callbackURL)) {
			try {
				final String verifier = uri
						.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
				// Exchanges the request token and verifier for an access token, which is stored in
				// consumer and then used for the post.
				provider.retrieveAccessToken(consumer, verifier);
				InitialSayingsActivity.this.twitterPost(
						consumer.getToken(),
						consumer.getTokenSecret());
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a Twitter client from the app's consumer key and the given access token, posts
	 * postingSaying with the " -Amma" suffix, and saves the token pair only after the post
	 * succeeds.
	 */
	public void twitterPost(String theToken, String theTokenSecret) {
		try {
			// Initialise System
			Log.e("Login", "Twitter Initialised");

			AccessToken a = new AccessToken(theToken,
					theTokenSecret);

			twitter = new TwitterFactory().getInstance();

			twitter.setOAuthConsumer(
					InitialSayingsActivity.consumerKey,
					InitialSayingsActivity.consumerSecret);
			twitter.setOAuthAccessToken(a);

			// Update status
			twitter.updateStatus(postingSaying + " -Amma");
			Toast toast = Toast.makeText(getApplicationContext(),
					"Saying posted successfully", Toast.LENGTH_SHORT);
			toast.show();
			SharedPrefsAccessor.setTwitterAccessToken(theToken);
			SharedPrefsAccessor.setTwitterAccessTokenSecret(theTokenSecret);
			SharedPrefsAccessor.saveTwitterPreferences();

		} catch (TwitterException e) {
			// unless the status was refused (403), remove cached credentials from preferences
			if(e.getStatusCode() != 403){
				SharedPrefsAccessor.setTwitterAccessToken(null);
				SharedPrefsAccessor.setTwitterAccessTokenSecret(null);
				SharedPrefsAccessor.saveTwitterPreferences();
			}
			e.printStackTrace();
			Toast toast = Toast.makeText(getApplicationContext(),
					"Saying failed to post", Toast.LENGTH_SHORT);
			toast.show();
		
		} catch (Exception e) {
			SharedPrefsAccessor.setTwitterAccessToken(null);
			SharedPrefsAccessor.setTwitterAccessTokenSecret(null);
			SharedPrefsAccessor.saveTwitterPreferences();
			e.printStackTrace();
			Toast toast = Toast.makeText(getApplicationContext(),
					"Saying failed to post", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Saves preferences and pauses the show; when this activity resumes, onResume reloads
		// preferences and lifts the pause.
		case R.id.settings:
			SharedPrefsAccessor.saveSharedPreferences();
			backgroundPause = true;
			Intent myIntent = new Intent(
					"com.norlerix.ammasayings.PreferenceSelectionActivity");
			startActivity(myIntent);
			return true;
		case R.id.about:
			displayAboutBox();
			return true;
		case R.id.facebook:
			if (!isOnline()) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"No network connection, cannot post", Toast.LENGTH_SHORT);
				toast.show();
				return true;
			}
			// Each of the four listener callbacks below clears this flag and notifies threadWait
			// so imageMover resumes.
			publishBackgroundPause = true;
			// The mover advances before it sends the draw message, so sayingsNumber is the saying
			// currently shown.
			postingSaying = mySayings[sayingsNumber];
			facebookApp.authorize(this, new String[] { "publish_stream" },
					new Facebook.DialogListener() {
						public void onComplete(Bundle values) {
							Log.d(getClass().getName(),
									"Facebook.authorize Complete: ");

							// The token and expiry are saved before the post, so they are kept
							// even if the request fails.
							SharedPrefsAccessor.setFacebookAccessToken(facebookApp.getAccessToken());
							SharedPrefsAccessor
									.setFacebookAccessExpires(facebookApp
											.getAccessExpires());
							SharedPrefsAccessor.saveFacebookPreferences();
							Bundle bundle = new Bundle();
							String response = null;
							bundle.putString("message", postingSaying
									+ " -Amma");
							try {
								response = facebookApp.request(
										"me/feed", bundle, "POST");
							Toast toast = Toast.makeText(getApplicationContext(),
									"Saying posted successfully", Toast.LENGTH_SHORT);
							toast.show();
							} catch (Exception e) {
								e.printStackTrace();
							Toast toast = Toast.makeText(getApplicationContext(),
									"Saying failed to post", Toast.LENGTH_SHORT);
							toast.show();
							}
							// response stays null when the request throws.
							Log.d("UPDATE RESPONSE", response + "");
							publishBackgroundPause = false;
							synchronized (threadWait) {
								threadWait.notify();
							}
						}

						public void onFacebookError(FacebookError e) {
							Log.d(getClass().getName(),
									"Facebook.authorize Error: "
											+ e.toString());
							publishBackgroundPause = false;
							synchronized (threadWait) {
								threadWait.notify();
							}
						}

						public void onError(DialogError e) {
							Log.d(getClass().getName(),
									"Facebook.authorize DialogError: "
											+ e.toString());
							publishBackgroundPause = false;
							synchronized (threadWait) {
								threadWait.notify();
							}
						}

						public void onCancel() {
							Log.d(getClass().getName(),
									"Facebook authorization canceled");
							publishBackgroundPause = false;
							synchronized (threadWait) {
								threadWait.notify();
							}
						}
					});
			return true;
		case R.id.twitter:
			if (!isOnline()) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"No network connection, cannot post", Toast.LENGTH_SHORT);
				toast.show();
				return true;
			}
			publishBackgroundPause = true;
			postingSaying = mySayings[sayingsNumber];
			// postToTwitter either posts at once with a stored token or opens the browser and
			// returns, so the pause is lifted here in both cases, before any browser round trip
			// finishes.
			postToTwitter();
			publishBackgroundPause = false;
			synchronized (threadWait) {
				threadWait.notify();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {
		// Stops the mover after its current wait, saves the indexes and drops pending draw
		// messages so none reach this destroyed activity.
		backgroundStop = true;
		saveCacheFile();
		if (myHandler != null) {
			myHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
		backgroundPause = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		getAllPreferences();
		getWaitTime();

		myImages = getResources().getStringArray(R.array.mypics);
		imageTotal = myImages.length - 1; // zero-based index of the last entry

		mySayings = getResources().getStringArray(R.array.mysayings);
		sayingsTotal = mySayings.length - 1;

		backgroundPause = false;
		// Set here so that a later onStart after onRestart does not start a second mover thread.
		backgroundStarted = true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Read back in onRestoreInstanceState when the activity is recreated.
		savedInstanceState.putInt("imageNumber", imageNumber);
		savedInstanceState.putInt("sayingsNumber", sayingsNumber);
		savedInstanceState.putBoolean("backgroundStop", backgroundStop);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		imageNumber = savedInstanceState.getInt("imageNumber");
		sayingsNumber = savedInstanceState.getInt("sayingsNumber");
		backgroundStop = savedInstanceState.getBoolean("backgroundStop");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The splash is dismissed before teardown, and the flag tells the new instance to show it
		// again with a fresh three-second timer.
		MyStateSaver data = new MyStateSaver();
		if (splashDialog != null) {
			data.showSplashScreen = true;
			removeSplashScreen();
		}
		return data;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Ends the mover loop and clears backgroundStarted so a later onStart may start a new
		// thread.
		backgroundStop = true;
		facebookApp = null;
		backgroundStarted = false;
	}

	private void postToTwitter() {

		try {
			// get access token
			if (SharedPrefsAccessor.getTwitterAccessToken() != null
					&& SharedPrefsAccessor.getTwitterAccessTokenSecret() != null) {
				twitterPost(SharedPrefsAccessor.getTwitterAccessToken(),
						SharedPrefsAccessor.getTwitterAccessTokenSecret());
				return;
			}

		} catch (Exception e) {

		}

		/*
		 * Use the Signpost OAuth library to request an OAuth authentication
		 * from Twitter
		 */
		consumer = new CommonsHttpOAuthConsumer(
				InitialSayingsActivity.consumerKey,
				InitialSayingsActivity.consumerSecret);
		provider = new DefaultOAuthProvider(
				InitialSayingsActivity.requestTokenURL,
				InitialSayingsActivity.accessTokenURL,
				InitialSayingsActivity.authorizeURL);

		try {
			// Ask for a request token and load in a browser
			Log.d("got to new intent", "postToTwitter");
			// A network call that obtains a request token and returns the authorise page URL,
			// carrying callbackURL as the return address.
			final String authUrl = provider.retrieveRequestToken(consumer,
					InitialSayingsActivity.callbackURL);
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(authUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
			int twitterResult = 1335;
			// onActivityResult has no case for this code; the result comes back through
			// onNewIntent.
			startActivityForResult(intent, twitterResult);

		} catch (final OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (final OAuthNotAuthorizedException e) {
			e.printStackTrace();
		} catch (final OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (final OAuthCommunicationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Requests with this code are passed to facebookApp.authorizeCallback so the Facebook
		// library can finish the authorize call started from the menu.
		case 32665:
			facebookApp.authorizeCallback(requestCode, resultCode, data);
			break;
		}
	}

	private void displayAboutBox() {
		// Locked on the main thread, where both listeners also run. Cancelling fires both the
		// cancel and dismiss listeners, and the isLocked check keeps the second from unlocking
		// again.
		dialogLock.lock();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.aboutboxinfo))
				.setCancelable(false).setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (InitialSayingsActivity.this.dialogLock.isLocked())
					InitialSayingsActivity.this.dialogLock.unlock();
			}
		});

		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (InitialSayingsActivity.this.dialogLock.isLocked())
					InitialSayingsActivity.this.dialogLock.unlock();
			}
		});
	}

	protected void removeSplashScreen() {
		if (splashDialog != null) {
			splashDialog.dismiss();
			splashDialog = null;
		}
	}

	/**
	 * Shows a non-cancellable splash dialog and removes it three seconds later through a handler
	 * on the main thread.
	 */
	protected void showSplashScreen() {
		splashDialog = new Dialog(this, R.style.SplashScreen);
		splashDialog.setContentView(R.layout.splashscreen);
		splashDialog.setCancelable(false);
		splashDialog.show();
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeSplashScreen();
			}
		}, 3000);
	}

	/**
	 * Runs on the background thread until backgroundStop is set; each pass waits, holds for
	 * dialogs and posts, advances both indexes, then asks the main thread to draw.
	 */
	private void imageMover() {

		while (!backgroundStop) {

			try {
				synchronized (threadWait) {
					boolean becomeLocked = false;
					threadWait.wait(waitTime);
					// While the about box holds dialogLock this loop keeps checking; once it is
					// released, one more wait of 1.5 s follows before the advance.
					while (dialogLock.isLocked()) {
						becomeLocked = true;
					}
					if(becomeLocked)
						threadWait.wait(1500);
				}
				// Waits with no timeout while a post runs; the loop checks the flag again after
				// each wake-up, so an unrelated notify does not end the hold.
				while (publishBackgroundPause == true) {
					synchronized (threadWait) {
						try {
							threadWait.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {

			}
			// While the activity is paused the show holds; the timed wait goes on.
			if (backgroundPause)
				continue;

			// Random mode picks each index separately, each from 0 to its last index.
			if (randomizePreference) {
				imageNumber = returnRandomValue(imageTotal);
				sayingsNumber = returnRandomValue(sayingsTotal);
			} else {

				// if at end of array of images
				if (imageNumber == imageTotal) {
					imageNumber = 0; // set to beginning
				} else if (imageNumber == -1) {
					imageNumber = 0;
				} else if (imageNumber == -2) {
					imageNumber = imageTotal; // wrap to the end
				} else {
					imageNumber++; // add one to the current image just
									// drawn
				}

				// if at end of array of sayings
				if (sayingsNumber == sayingsTotal) {
					sayingsNumber = 0; // set to beginning
				} else if (sayingsNumber == -1) {
					sayingsNumber = 0;
				} else if (sayingsNumber == -2) {
					sayingsNumber = sayingsTotal; // wrap to the end
				} else {
					sayingsNumber++; // add one to the current saying just
										// drawn
				}
			}
			// Drawing goes through the handler because setContentView and the views may only
			// be touched on the main thread. It is sent after the advance, so the index that the
			// handler draws is the one that stays until the next wait ends.
			myHandler.sendMessage(Message.obtain());
		}
	}

	private void redrawImages() {

		// Inflates the main layout again on every redraw, so the views are looked up fresh each
		// time.
		setContentView(R.layout.main);

		ImageView imgView = (ImageView) findViewById(R.id.image);

		int id = context.getResources().getIdentifier(
				beforeDelimiter(myImages[imageNumber]), "drawable",
				getPackageName());

		if (displayTextPreference) {
			// Passes the whole picture entry so rewriteText can use the colour after its '@'.
			rewriteText(myImages[imageNumber]);
		}
		imgView.setImageResource(id);
	}

	private void rewriteText(String pictureString) {
		TextView txtView = (TextView) findViewById(R.id.mysayings);
		CharSequence s = mySayings[sayingsNumber];
		// The text colour comes from the picture entry unless the preference frees it, in which
		// case the chosen colour preference is used.
		if (!textColourUnFixedPreference)
			txtView.setTextColor(Color.parseColor(afterDelimiter(pictureString)));
		else
			txtView.setTextColor(Color.parseColor(textColourPreference));

		txtView.setText(s);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pass the event to the gesture detector
		// Return true if there is a gesture event to handle
		return gDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e1) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A fling that ends to the right of where it started goes back; any other direction goes
		// forward.
		if (e1.getRawX() < e2.getRawX()) {

			goForwardOrBack(false);

		} else {
			goForwardOrBack(true);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Going forward only wakes the mover, which then advances by one and redraws.
		goForwardOrBack(true);
		return false;
	}

	private String beforeDelimiter(String pictureString) {
		String delimiter = "@";
		int index = pictureString.indexOf(delimiter);
		// For an entry "pic@#FF0000" this returns "pic", the drawable name.
		return pictureString.substring(0, index);
	}

	private void getWaitTime() {
		try {
			// The preference is in seconds: "10" gives 10000 ms, "0" gives 5000 ms, and null or
			// non-numeric text gives 8000 ms.
			waitTime = Long.parseLong(screenTimePreference);
			if (waitTime == 0) { // for less than a second
				waitTime = 5000; // set to 5 seconds;
			} else {
				waitTime = waitTime * 1000; // convert to milliseconds
			}
		} catch (NumberFormatException e) {
			waitTime = 8000; // set to eight seconds
		}
	}

	private String afterDelimiter(String pictureString) {
		String delimiter = "@";
		int index = pictureString.indexOf(delimiter);
		// For an entry "pic@#FF0000" this returns "#FF0000", which Color.parseColor accepts.
		return pictureString.substring(index + 1);
	}

	/**
	 * Returns a value from 0 to totalValue inclusive: with totalValue 9 the floor of 10 * [0,1)
	 * gives 0..9.
	 */
	private int returnRandomValue(int totalValue) {
		Random myRandomizer = new Random();
		return (int) ((totalValue + 1) * myRandomizer.nextDouble());
	}

	private void getAllPreferences() {
		// Called in onCreate and again in onResume, so changes made in settings take effect when
		// the user returns.
		randomizePreference = SharedPrefsAccessor.isRandomizePreference();
		displayTextPreference = SharedPrefsAccessor.isDisplayTextPreference();
		textColourUnFixedPreference = SharedPrefsAccessor
				.isTextColourUnFixedPreference();
		screenTimeUnFixedPreference = SharedPrefsAccessor
				.isScreenTimeUnFixedPreference();
		screenTimePreference = SharedPrefsAccessor.getScreenTimePreference();
		textColourPreference = SharedPrefsAccessor.getTextColourPreference();
	}

	/**
	 * The cache file holds two lines: the image index, then the saying index. The first run
	 * creates an empty file and keeps the indexes at 0, as does an empty file that a run killed
	 * before onDestroy left. A read or parse failure ends the process.
	 */
	private void createOrLoadCacheFile() {
		try {
			if (!cacheFile.createNewFile() && cacheFile.length() > 0) { // creates and fails if exists
				FileReader fr = new FileReader(cacheFile);
				BufferedReader br = new BufferedReader(fr);
				String imageString = br.readLine();
				String sayingsString = br.readLine();
				br.close();
				fr.close();
				imageNumber = Integer.parseInt(imageString);
				sayingsNumber = Integer.parseInt(sayingsString);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error creating cache file. exiting");
			System.exit(1);
		}
	}

	private void saveCacheFile() {
		try {
			// FileWriter replaces the previous contents, leaving exactly the two lines that
			// createOrLoadCacheFile reads on the next fresh start.
			FileWriter fw = new FileWriter(cacheFile);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(Integer.toString(imageNumber));
			bw.newLine();
			bw.write(Integer.toString(sayingsNumber));
			bw.close();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error saving cache file. exiting");
			System.exit(1);
		}
	}

	/**
	 * Going back subtracts two because imageMover advances one before the next draw. With 10
	 * entries, index 3 becomes 1 and 2 is drawn. Index 1 becomes -1 and 0 is drawn. Index 0
	 * becomes -2, which imageMover wraps to the last entry. The notify wakes imageMover's timed
	 * wait so the change shows at once.
	 */
	public void goForwardOrBack(boolean forward) {
		if (!forward) { // step back two, as imageMover advances by one
						// before drawing
			imageNumber -= 2;
			sayingsNumber -= 2;
		}
		synchronized (threadWait) {
			// A waiter in imageMover's publish loop also wakes, but that loop checks its flag
			// again and goes back to waiting.
			threadWait.notifyAll();
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 // True when a network is connected or connecting; the posting menu items check this
		 // before they start.
		 if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
}
