/*
 * Signs a user in from a background AsyncTask using a Google access token and the app's backend.
 * doInBackground calls signIn, which gets a token from the subclass's fetchAccessToken, reads the
 * Google userinfo profile with it, then POSTs the token and the profile id to the backend path
 * api/auth/google. A successful reply is stored through SessionManager and CouchbaseStore, updates
 * the static userJson, and finishes the hosting activity with result 2000. Every failure path
 * instead refreshes the sign-in UI on the main thread.
 */
package com.pelneto.auth.google;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.activities.SigninActivity;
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
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTokenTask extends AsyncTask<Void, Void, Void> {

	protected int requestCode;
	protected String scope;
	protected Activity activity;
	protected String accountName;
	public static String userJson = "No_data"; // "No_data" until a sign-in has succeeded
	private String source;

	/**
	 * Reads the stream to its end in 2048-byte chunks and decodes the collected bytes once as
	 * UTF-8, so a multi-byte character split across two reads still decodes correctly; the caller
	 * closes the stream.
	 */
	private static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[2048];
		int n;
		while ((n = in.read(b, 0, b.length)) >= 0) {
			bo.write(b, 0, n);
		}
		return new String(bo.toByteArray(), "UTF-8");
	}

	BaseTokenTask(Activity activity, String scope, String accountName,
			String source) {
		this.activity = activity;
		this.accountName = accountName;
		this.scope = scope;

		this.source = source;
		AppPreferences.getInstance();
	}

	/**
	 * Runs on the worker thread. Some exceptions leave this method and are handled in
	 * doInBackground: an IOException from the token fetch or either HTTP call, or a JSONException
	 * from a malformed body or a missing required key such as user or PLAY_SESSION.
	 */
	private void signIn() throws IOException, JSONException {
		String token = fetchAccessToken();
		if (TextUtils.isEmpty(token)) {
			refreshSigninUi();
			return;
		}
		final String googleUserInfoUrl = new StringBuilder()
				.append("https://www.googleapis.com/oauth2/v1/userinfo?access_token=")
				.append(token).toString();

		URL url = new URL(googleUserInfoUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		int sc = conn.getResponseCode();
		if (sc == 200) {
			InputStream is = conn.getInputStream();
			ArticleMeta user = parseUserInfo(readStream(is));

			is.close();
			Settings settings = SettingsModel.getInstance().getSettings();
			Uri.Builder uriBuilder = AppUtils.newCommonUriBuilder()
					.appendPath("api").appendPath("auth").appendPath("google")
					.appendQueryParameter("access_token", token)
					.appendQueryParameter("network_id", user.getChannel())
					.appendQueryParameter("langEdition",
							settings.getCountryCode());
			if (!TextUtils.isEmpty(settings.getLocale())) {
				uriBuilder.appendQueryParameter("city", settings.getLocale());
			}
			String pelnetoGoogleAuthUrl = uriBuilder.build().toString();

			RequestParams request = new RequestParams();
			request.setUrl(pelnetoGoogleAuthUrl);
			request.setMethod("POST");
			HttpResponse resp = RequestExecutor.getInstance().execute(request);
			// 99 is reported only when the executor returns no response. For an HTTP 200, the
			// body's status field replaces it when present: a body of {"status":5} with no data
			// logs a sign-in error with code 5.
			int errCode = 99;
			if (resp != null) {
				errCode = resp.getStatusCode();
				if (errCode == 200) {
					JSONObject json = new JSONObject(resp.getBody());
					if (!json.isNull("status")) {
						errCode = json.getInt("status");
					}
					// With no "data" the attempt is logged and the sign-in UI is refreshed.
					if (json.isNull("data")) {
						Analytics.getInstance().log(
								AnalyticsEvents.buildSigninErrorParams("gp",
										errCode, source));
						refreshSigninUi();
						return;
					}
					JSONObject dataJson = json.getJSONObject("data");
					userJson = dataJson.getJSONObject("user").toString();

					String playSession = "PLAY_SESSION=\""
							+ dataJson.getString("PLAY_SESSION") + "\";";
					boolean editor = false;
					int followerCount = 0;
					int followingCount = 0;
					int fbCount = 0;
					String accountId = "";
					// The optional fields are read in order inside one catch-all, so a bad value
					// stops every read after it. If aFC is not a number, followingCount, fbCount
					// and accountId keep their defaults and udgs is not stored, yet the login
					// still goes ahead.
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

					// userJson is static and was set just above, so every task instance and every
					// reader of BaseTokenTask.userJson sees this newly signed-in user.
					SessionManager.getInstance().saveLogin(userJson,
							playSession, editor);
					refreshSigninUi();
					Analytics.getInstance().log(
							AnalyticsEvents.buildSigninSuccessParams("gp", errCode,
									source));
					
					// Override user data with latest info
					try {
						// This runs after the udgs list is saved, so it is the last profile write.
						// Counts left at their defaults are stored as zero, and the video user id
						// is stored as an empty string.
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

					// The activity closes only on this path; every other outcome leaves it open
					// with its sign-in UI refreshed.
					activity.setResult(2000, activity.getIntent());
					activity.finish();
					return;
				}
			}
			// Reached for a missing response or a non-200 backend status, with errCode then 99 or
			// that status code.
			refreshSigninUi();
			Analytics.getInstance().log(
					AnalyticsEvents.buildSigninErrorParams("gp", errCode, source));
		} else {
			Analytics.getInstance().log(
					AnalyticsEvents.buildSigninErrorParams("gp", sc, source));
			logError("Server returned the following error code: " + sc, null);
			refreshSigninUi();
		}
	}

	/**
	 * Only a SigninActivity host is updated. The update is posted with runOnUiThread because this
	 * is called from doInBackground on a worker thread.
	 */
	public void refreshSigninUi() {
		if (activity instanceof SigninActivity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((SigninActivity) activity).updateSigninUi();
				}
			});
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			signIn();
		} catch (IOException e) {
			// fetchAccessToken() handles the Google-specific exceptions, so an
			// IOException here points to a network or server problem
			logError("Following Error occured, please try again. "
					+ e.getMessage(), e);
			refreshSigninUi();
		} catch (JSONException e) {
			logError("Bad response: " + e.getMessage(), e);
			refreshSigninUi();
		}
		return null;
	}

	/** Returns an OAuth access token, or null if none could be obtained. */
	protected abstract String fetchAccessToken() throws IOException;

	/**
	 * Writes to the log only when an exception is given, under the tag TokenInfoTask with its
	 * stack trace.
	 */
	protected void logError(String msg, Exception e) {
		if (e != null) {
			Log.e("TokenInfoTask", "Exception: ", e);
		}
	}

	/**
	 * Returns null for null or empty input and for any parse failure. The id becomes the channel,
	 * which is sent as network_id. The name fills both the share URL and the display name, and the
	 * picture fills the video URL. The provider is set to gp only when a gp key is present.
	 */
	public static ArticleMeta parseUserInfo(String resp) {
		if (TextUtils.isEmpty(resp)) {
			return null;
		}
		try {
			final JSONObject json = new JSONObject(resp);
			ArticleMeta meta = new ArticleMeta();
			if (json.has("id")) {
				meta.setChannel(json.getString("id"));
			}
			if (json.has("name")) {
				meta.setShareUrl(json.getString("name"));
				meta.setDisplayName(json.getString("name"));
			}
			if (json.has("picture")) {
				meta.setVideoUrl(json.getString("picture"));
			}
			if (json.has("gp")) {
				meta.setProvider("gp");
			}
			return meta;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
