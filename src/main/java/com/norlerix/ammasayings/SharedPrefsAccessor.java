/*
 * Keeps a static, in-memory cache of app preferences backed by the default SharedPreferences: six
 * display settings plus Facebook and Twitter access values. getSharedPrefsReference must be called
 * first, since it stores the SharedPreferences that every load and save uses. Setters change only
 * the cache; nothing reaches storage until one of the three save methods runs. Each save method
 * commits its own group of keys (display settings, Facebook pair, Twitter pair), so saving one
 * group does not rewrite the others.
 */
package com.norlerix.ammasayings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsAccessor {	
	
	//shared preferences
	private static SharedPreferences settings;

	// preference user data
	private static boolean displayTextPreference;
	private static boolean randomizePreference;
	private static boolean textColourUnFixedPreference;
	private static boolean screenTimeUnFixedPreference;
	private static String screenTimePreference;
	private static String textColourPreference;
	private static long facebookAccessExpires; 
	private static String facebookAccessToken; 
	private static String twitterAccessToken; 
	private static String twitterAccessTokenSecret; 

	//gets shared preference object
	public static SharedPreferences getSharedPrefsReference(Context context){
		
			// Each call replaces the shared static reference and reloads the whole cache from it.
			settings = PreferenceManager.getDefaultSharedPreferences(context);
			setSharedPreferences();
			return settings;
	}

	//	shared prefs load / save
	public static void setSharedPreferences() { 

		// Missing keys fall back to defaults: randomize off, display text on, both "unfixed" flags
		// off, screen time "8".
		randomizePreference = settings.getBoolean("randomizePreference", false);
		displayTextPreference = settings.getBoolean("displayTextPreference", true);
		textColourUnFixedPreference = settings.getBoolean("textColourUnFixedPreference",false);
		screenTimeUnFixedPreference = settings.getBoolean("screenTimeUnFixedPreference",false);
		screenTimePreference = settings.getString("screenTimePreference", "8");
		// Absent tokens load as null and an absent expiry as 0.
		facebookAccessToken = settings.getString("access_token", null);
		facebookAccessExpires = settings.getLong("access_expires", 0);
		twitterAccessToken = settings.getString("twitterAccessToken", null);
		twitterAccessTokenSecret = settings.getString("twitterAccessTokenSecret", null);
		
		// A stored empty screen time is replaced, so after a load it is never empty; for example a
		// stored "" becomes "8".
		if(screenTimePreference.isEmpty()){
			screenTimePreference = "8";
		}
		// Text colour has no empty-string check, so a stored "" stays "" and only a missing key
		// gives "#CC0000".
		textColourPreference = settings.getString("textColourPreference", "#CC0000");
	}

	public static void saveSharedPreferences() {

		// All six display keys go into one editor and are written by a single synchronous commit.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("randomizePreference", randomizePreference);
		editor.putBoolean("displayTextPreference", displayTextPreference);
		editor.putBoolean("textColourUnFixedPreference", textColourUnFixedPreference);
		editor.putBoolean("screenTimeUnFixedPreference", screenTimeUnFixedPreference);
		editor.putString("screenTimePreference", screenTimePreference);
		editor.putString("textColourPreference", textColourPreference);
		editor.commit();
	}
	
	/**
	 * Writes the Facebook token and expiry under the same keys that setSharedPreferences reads.
	 */
	public static void saveFacebookPreferences(){
		SharedPreferences.Editor editor = settings.edit();
		// Save the token and expiration date under the keys they are loaded from
		editor.putString("access_token", facebookAccessToken);
		editor.putLong("access_expires", facebookAccessExpires);

		editor.commit();
	}
	/**
	 * Writes the Twitter token and secret under the keys that setSharedPreferences reads.
	 */
	public static void saveTwitterPreferences(){
		SharedPreferences.Editor editor = settings.edit();
		// Save the token and its secret
		editor.putString("twitterAccessToken", twitterAccessToken);
		editor.putString("twitterAccessTokenSecret", twitterAccessTokenSecret);

		editor.commit();
	}

	// Preference Selection Methods

	public static boolean isRandomizePreference() {
		// Getters return the cached value from the last load or setter call, not a fresh read from
		// storage.
		return randomizePreference;
	}

	/**
	 * Setters update only the cache; a save method must follow for the value to persist.
	 */
	public static void setRandomizePreference(boolean randomizePreference) {
		SharedPrefsAccessor.randomizePreference = randomizePreference;
	}

	public static boolean isDisplayTextPreference() {
		return displayTextPreference;
	}

	public static void setDisplayTextPreference(boolean displayTextPreference) {
		SharedPrefsAccessor.displayTextPreference = displayTextPreference;
	}

	public static boolean isTextColourUnFixedPreference() {
		return textColourUnFixedPreference;
	}

	public static void setTextColourUnFixedPreference(
			boolean textColourUnFixedPreference) {
		SharedPrefsAccessor.textColourUnFixedPreference = textColourUnFixedPreference;
	}

	public static String getTextColourPreference() {
		return textColourPreference;
	}

	public static void setTextColourPreference(String textColourPreference) {
		SharedPrefsAccessor.textColourPreference = textColourPreference;
	}

	public static boolean isScreenTimeUnFixedPreference() {
		return screenTimeUnFixedPreference;
	}

	public static void setScreenTimeUnFixedPreference(
			boolean screenTimeUnFixedPreference) {
		SharedPrefsAccessor.screenTimeUnFixedPreference = screenTimeUnFixedPreference;
	}

	public static String getScreenTimePreference() {
		return screenTimePreference;
	}

	public static void setScreenTimePreference(String screenTimePreference) {
		SharedPrefsAccessor.screenTimePreference = screenTimePreference;
	}


	/**
	 * Returns 0 when no expiry was stored at the last load.
	 */
	public static long getFacebookAccessExpires() {
		return facebookAccessExpires;
	}

	public static void setFacebookAccessExpires(long facebookAccessExpires) {
		SharedPrefsAccessor.facebookAccessExpires = facebookAccessExpires;
	}

	/**
	 * Returns null when no token was stored at the last load or it was set to null.
	 */
	public static String getFacebookAccessToken() {
		return facebookAccessToken;
	}

	public static void setFacebookAccessToken(String facebookAccessToken) {
		SharedPrefsAccessor.facebookAccessToken = facebookAccessToken;
	}


	/**
	 * Returns null when no Twitter token was stored at the last load.
	 */
	public static String getTwitterAccessToken() {
		return twitterAccessToken;
	}


	public static void setTwitterAccessToken(String twitterAccessToken) {
		SharedPrefsAccessor.twitterAccessToken = twitterAccessToken;
	}


	public static String getTwitterAccessTokenSecret() {
		return twitterAccessTokenSecret;
	}


	/**
	 * Persisted only by saveTwitterPreferences, together with the token.
	 */
	public static void setTwitterAccessTokenSecret(
			String twitterAccessTokenSecret) {
		SharedPrefsAccessor.twitterAccessTokenSecret = twitterAccessTokenSecret;
	}

	
}
