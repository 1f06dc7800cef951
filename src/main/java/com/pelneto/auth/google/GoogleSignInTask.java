/*
 * Runs a Google sign-in on a worker thread and reports the outcome through a SignInCallback.
 * doInBackground chains requestAccessToken, fetchUserInfo, BaseTokenTask.parseUserInfo and
 * postSignIn, and stops with a null result as soon as a step yields nothing. postSignIn stores the
 * backend's login through SessionManager and CouchbaseStore and sets the success flag.
 * onPostExecute or onCancelled then turns that flag into one onSuccess or onFailure call on the
 * main thread. The returned JSONObject does not decide the outcome; only success does.
 */
package com.pelneto.auth.google;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.Settings;
import com.pelneto.data.UserProfile;
import com.pelneto.data.json.ItemConverter;
import com.pelneto.data.json.SessionParser;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;

import okio.BufferedSource;
import okio.Okio;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInTask extends AsyncTask<Void, Long, JSONObject> {

	private long accountId;
	private SignInCallback callback;
	private String accountName;
	private String source;
	/**
	 * Set only by postSignIn, after the login has been saved; it stays false on every earlier
	 * return or exception.
	 */
	private boolean success;

	public GoogleSignInTask(long accountId, SignInCallback callback,
			String accountName, String source) {
		this.accountId = accountId;
		this.callback = callback;
		this.accountName = accountName;
		this.source = source;
	}

	/**
	 * Requests one token covering three scopes, written as oauth2: followed by the scope URLs
	 * separated by spaces. Every exception listed is caught, and null is returned.
	 */
	protected String requestAccessToken() {
		try {
			return GoogleAuthUtil.getToken(callback.getActivityForAccount(accountId),
					accountName,
					"oauth2:https://www.googleapis.com/auth/plus.me "
							+ "https://www.googleapis.com/auth/userinfo.profile "
							+ "https://www.googleapis.com/auth/userinfo.email");
		} catch (IOException e) {
			Log.d("GoogleAuthentication", "Received IOException");
			e.printStackTrace();
		} catch (GooglePlayServicesAvailabilityException e) {
			Log.d("GoogleAuthentication",
					"Received GooglePlayServicesAvailabilityException");
			e.printStackTrace();
		} catch (UserRecoverableAuthException e) {
			// This runs on the worker thread, so the callback below is invoked off the main
			// thread, with request code 11.
			Log.d("GoogleAuthentication", "Received UserRecoverableAuthException");
			e.printStackTrace();

			// onPostExecute then also calls onFailure for the null token, so a recoverable error
			// produces both callbacks.
			callback.onRecoverableAuthError(accountId, e, 11);
		} catch (GoogleAuthException e) {
			Log.d("GoogleAuthentication", "Received GoogleAuthException");
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (success) {
			callback.onSuccess(accountId);
		} else {
			callback.onFailure(accountId);
		}
	}

	/** callback interface */
	public interface SignInCallback {

		void onSuccess(long accountId);

		void onRecoverableAuthError(long accountId,
				UserRecoverableAuthException e, int requestCode);

		void onFailure(long accountId);

		Activity getActivityForAccount(long accountId);

	}

	/**
	 * Returns the userinfo body read whole as UTF-8 through Okio. It returns null on a non-200
	 * status, which is logged to analytics, or on any exception. A null result makes parseUserInfo
	 * return null, which ends the sign-in.
	 */
	private String fetchUserInfo(String token) {
		String userJson = null;
		try {
			final String googleUserInfoUrl = new StringBuilder()
					.append("https://www.googleapis.com/oauth2/v1/userinfo?access_token=")
					.append(token).toString();

			URL url = new URL(googleUserInfoUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int sc = conn.getResponseCode();
			if (sc != 200) {
				Analytics.getInstance().log(
						AnalyticsEvents.buildSigninErrorParams("gp", sc, source));
				return null;
			}
			InputStream is = conn.getInputStream();

			BufferedSource buffer = Okio.buffer(Okio.source(is));
			userJson = buffer.readUtf8();
			buffer.close();
			is.close();

		} catch (Exception e) {
			Log.d("GoogleAuthentication",
					"Receiver exception when querying GoogleAPI");
			e.printStackTrace();
		}

		return userJson;
	}

	/**
	 * Unlike BaseTokenTask.signIn, error analytics use code 0 for a missing response or missing
	 * data and the HTTP status otherwise. The body's status field is never read, and the success
	 * event is logged with code 0.
	 */
	private JSONObject postSignIn(String token, ArticleMeta user) {
		Settings settings = SettingsModel.getInstance().getSettings();
		Uri.Builder uriBuilder = AppUtils.newCommonUriBuilder()
				.appendPath("api").appendPath("auth").appendPath("google")
				.appendQueryParameter("access_token", token)
				.appendQueryParameter("network_id", user.getChannel())
				.appendQueryParameter("langEdition", settings.getCountryCode());
		if (!TextUtils.isEmpty(settings.getLocale())) {
			uriBuilder.appendQueryParameter("city", settings.getLocale());
		}
		String pelnetoGoogleAuthUrl = uriBuilder.build().toString();

		RequestParams request = new RequestParams();
		request.setUrl(pelnetoGoogleAuthUrl);
		request.setMethod("POST");
		HttpResponse resp = RequestExecutor.getInstance().execute(request);
		if (resp == null) {
			Analytics.getInstance().log(
					AnalyticsEvents.buildSigninErrorParams("gp", 0, source));
			return null;
		}
		if (resp.getStatusCode() != 200) {
			Analytics.getInstance().log(AnalyticsEvents.buildSigninErrorParams("gp", resp.getStatusCode(), source));
			return null;
		}
		// json is assigned before the later reads, so it is returned non-null even when one of
		// them throws. For example, a body of {"data":{"user":{}}} without PLAY_SESSION fails at
		// getString, leaves success false, and still returns the parsed object.
		JSONObject json = null;
		try {
			json = new JSONObject(resp.getBody());
			
			if(json.isNull("data")){
				Analytics.getInstance().log(
						AnalyticsEvents.buildSigninErrorParams("gp", 0, source));
				return null;
			}
			JSONObject dataJson = json.getJSONObject("data");
			String userJson = dataJson.getJSONObject("user").toString();

			boolean editor = false;
			int followerCount = 0;
			int followingCount = 0;
			int fbCount = 0;
			// This local String shadows the long accountId field. setVideoUserId below therefore
			// receives the aVUId value, while the callback still gets the constructor's id.
			String accountId = "";
			// The optional fields share one catch-all. A value of the wrong type stops the
			// remaining reads, which keep their defaults, and the udgs list is then not saved.
			try {
				if (dataJson.has("aEC")) {
					editor = dataJson.getBoolean("aEC");
				}
				if (dataJson.has("aFC")) {
					followerCount = dataJson.getInt("aFC");
				}
				if (dataJson.has("aFoC")) {
					followingCount = dataJson.getInt("aFoC");
				}
				if (dataJson.has("aFBFC")) {
					fbCount = dataJson.getInt("aFBFC");
				}
				if (dataJson.has("aVUId")) {
					accountId = dataJson.getString("aVUId");
				}
				// save user data if returned
				if (dataJson.has("udgs")) {
					final JSONArray jsonArray = dataJson
							.getJSONArray("udgs");
					final List<UserProfile> data = ItemConverter.parseList(jsonArray);
					for (UserProfile profile : data) {
						profile.setUpdatedAt(System.currentTimeMillis());
						profile.setSyncedAt(System.currentTimeMillis());
						profile.setCachedAt(System.currentTimeMillis());
						profile.setFetchedAt(System.currentTimeMillis());
					}
					CouchbaseStore.getInstance().saveList(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// For a PLAY_SESSION of abc, this yields PLAY_SESSION="abc"; as the session string.
			String playSession = String.format("%s=\"%s\";", "PLAY_SESSION",
					dataJson.getString("PLAY_SESSION"));
			SessionManager.getInstance().saveLogin(userJson, playSession,
					editor);
			// Set before the profile override below, so a failure there still leaves the sign-in
			// reported as a success.
			success = true;
			Analytics.getInstance().log(
					AnalyticsEvents.buildSigninSuccessParams("gp", 0, source));
			
			// Override user data with latest info
			try {
				final ArticleMeta meta = SessionParser.parse(new JSONObject(userJson));
				final UserDataMapper mapper = new UserDataMapper();
				final UserProfile userProfile = mapper.map(meta);
				userProfile.setVideoUserId(accountId);
				userProfile.setFollowerCount(followerCount);
				userProfile.setFollowingCount(followingCount);
				userProfile.setFbFriendCount(fbCount);
				CouchbaseStore.getInstance().save(userProfile);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.d("GoogleAuthentication",
					"Received exception");
			e.printStackTrace();
		}

		return json;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		final String token = requestAccessToken();
		if (TextUtils.isEmpty(token)) {
			// success stays false, so onPostExecute reports the failure on the main thread.
			return null;
		}

		String userJson = fetchUserInfo(token);
		final ArticleMeta user = BaseTokenTask.parseUserInfo(userJson);
		if (user == null) {
			return null;
		}
		return postSignIn(token, user);
	}

	/**
	 * AsyncTask calls this instead of onPostExecute when the task was cancelled, so the callback
	 * still fires. success can be true here if the cancel came after postSignIn finished.
	 */
	@Override
	protected void onCancelled(JSONObject result) {
		if (success) {
			callback.onSuccess(accountId);
		} else {
			callback.onFailure(accountId);
		}
	}

}
