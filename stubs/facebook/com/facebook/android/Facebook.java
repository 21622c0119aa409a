/*
 * Stand-in for the Facebook Android SDK, whose sign-in service can't be had here: only what
 * InitialSayingsActivity calls. authorize starts the sign-in for a result under request code 32665;
 * the sign-in app (or, in the Robolectric host, whoever plays it) answers with "access_token" and
 * "expires_in" (seconds), or with "error". request posts to, and reads, a feed held in memory.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	// each account's feed, by the access token it was signed in with
	private static final Map<String, List<String>> feeds = new HashMap<String, List<String>>();

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private DialogListener dialogListener;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		dialogListener = listener;
		Intent intent = new Intent("com.facebook.android.AUTHORIZE");
		intent.putExtra("client_id", appId);
		intent.putExtra("scope", TextUtils.join(",", permissions));
		activity.startActivityForResult(intent, 32665);
	}

	/**
	 * requestCode is ignored in this stub, unlike the SDK, which acts only on the request code its
	 * authorize started.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		String token = data == null ? null : data.getStringExtra("access_token");
		if (resultCode == Activity.RESULT_OK && token != null) {
			accessToken = token;
			String expiresIn = data.getStringExtra("expires_in");
			accessExpires = expiresIn == null || expiresIn.equals("0") ? 0
					: System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
			dialogListener.onComplete(data.getExtras());
		} else if (data != null && data.getStringExtra("error") != null) {
			dialogListener.onError(new DialogError(data.getStringExtra("error")));
		} else {
			dialogListener.onCancel();
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	/** POST to "me/feed" adds params' "message" to the feed; GET lists the feed, newest last. */
	public String request(String graphPath, Bundle params, String httpMethod) throws JSONException {
		if (accessToken == null || !graphPath.equals("me/feed")) {
			throw new FacebookError("cannot request " + graphPath + " without an access token");
		}
		if (!feeds.containsKey(accessToken)) {
			feeds.put(accessToken, new ArrayList<String>());
		}
		List<String> feed = feeds.get(accessToken);
		if (httpMethod.equals("POST")) {
			feed.add(params.getString("message"));
			return new JSONObject().put("id", "me_" + feed.size()).toString();
		}
		JSONArray data = new JSONArray();
		for (int i = 0; i < feed.size(); i++) {
			data.put(new JSONObject().put("id", "me_" + (i + 1)).put("message", feed.get(i)));
		}
		return new JSONObject().put("data", data).toString();
	}
}
