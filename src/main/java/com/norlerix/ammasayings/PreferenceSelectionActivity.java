/*
 * Shows the preference screen built from R.xml.preferences and keeps a private copy of six display
 * preferences held in SharedPrefsAccessor's static cache. onCreate obtains the default
 * SharedPreferences through the accessor, which also loads its cache, and only then copies those
 * values here. A change listener, registered while the activity is resumed, reloads the accessor's
 * cache from storage and recopies it after each edit. When the activity stops, the copied values
 * are written back through the accessor's setters and committed in one save.
 */
package com.norlerix.ammasayings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferenceSelectionActivity extends PreferenceActivity {

	public static final String PREFS_NAME = "MyPrefsFile";

	Context context;

	// shared preferences
	SharedPreferences settings;

	// preference user data
	boolean randomizePreference;
	boolean displayTextPreference;
	boolean textColourUnFixedPreference;
	boolean screenTimeUnFixedPreference;
	String screenTimePreference;
	String textColourPreference;

	// listens to shared preference edits
	SharedPreferences.OnSharedPreferenceChangeListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		// This call assigns the accessor's static settings and loads its cached values, so it must
		// run before getAllPreferences, which only reads that cache.
		settings = SharedPrefsAccessor.getSharedPrefsReference(context); 

		// initialize preference item data
		getAllPreferences();

		// listener
		listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			// Called for any changed key: the accessor's cache is refreshed from storage first,
			// then copied into this activity's fields, so a later save writes back the values just
			// edited.
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String key) {
				//reload shared Prefs
				SharedPrefsAccessor.setSharedPreferences();
				//update preference item data
				getAllPreferences(); }
		};
		// listener registration
		settings.registerOnSharedPreferenceChangeListener(listener);

		addPreferencesFromResource(R.xml.preferences);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping writes the cached fields back to storage.
		savePreferences();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregister listener on pause
		settings.unregisterOnSharedPreferenceChangeListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// register listener on resume
		settings.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// Preference Selection Methods

	private void getAllPreferences() {
		randomizePreference = SharedPrefsAccessor.isRandomizePreference();
		displayTextPreference = SharedPrefsAccessor.isDisplayTextPreference();
		textColourUnFixedPreference = SharedPrefsAccessor.isTextColourUnFixedPreference();
		screenTimeUnFixedPreference = SharedPrefsAccessor.isScreenTimeUnFixedPreference();
		screenTimePreference = SharedPrefsAccessor.getScreenTimePreference();
		textColourPreference = SharedPrefsAccessor.getTextColourPreference();

	}

	/**
	 * Only the six display preferences are set and committed here; the Facebook and Twitter values
	 * in the accessor are left as they are.
	 */
	private void savePreferences() {
		SharedPrefsAccessor.setDisplayTextPreference(displayTextPreference);
		SharedPrefsAccessor.setRandomizePreference(randomizePreference);
		SharedPrefsAccessor.setTextColourUnFixedPreference(textColourUnFixedPreference);
		SharedPrefsAccessor.setTextColourPreference(textColourPreference);
		SharedPrefsAccessor.setScreenTimeUnFixedPreference(screenTimeUnFixedPreference);
		SharedPrefsAccessor.setScreenTimePreference(screenTimePreference);
		SharedPrefsAccessor.saveSharedPreferences();
	}

}
