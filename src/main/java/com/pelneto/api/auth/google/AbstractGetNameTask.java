/*
 * Runs Google sign-in on a background thread in two steps. A subclass supplies an OAuth token
 * through fetchToken; the task reads the user's profile from Google's userinfo service with it,
 * then posts the token and the profile's id to the server's google auth path. A successful reply
 * stores the user JSON in preferences and in the static GOOGLE_USER_DATA, saves the session
 * cookie, sets the logged-in flag, refreshes interests and finishes the activity with result 2000.
 * hideOverlay closes the sign-in overlay after an empty token, a failed profile read, a failed
 * server call and a success, and the failures also send sign-in error events.
 */
package com.pelneto.api.auth.google;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.pelneto.Application;
import com.pelneto.activities.SigninActivity;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.EventUtils;
import com.pelneto.data.Settings;
import com.pelneto.data.PelnetoUser;
import com.pelneto.cards.SettingsModel;
import com.pelneto.model.SourcesInterestsModel;
import com.pelneto.model.TopicInterestsModel;
import com.pelneto.network.DataManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;
import com.pelneto.utils.MyPreferences;
import com.pelneto.utils.Properties;
import com.pelneto.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tries to retrieve the profile of the currently logged in user by calling the Google Profile Server.
 * This is a blocking operation and should not be executed on the UI thread.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {



    /**
     * GOOGLE_USER_DATA is static and public, so the last successful user JSON outlives the task
     * and is shared by every instance. It keeps its initial text until a sign-in succeeds.
     */
    public static  String GOOGLE_USER_DATA = "No_data",PELNETO_USER_DATA="No_data";
    protected int mRequestCode;
	protected String mEmail;
	protected String mScope;
	protected Activity mActivity;
	private MyPreferences preferences;

	/**
	 * Package-private, so only classes in this package can create the task. Email and scope are
	 * stored for subclasses' fetchToken and are not read in this class.
	 */
	AbstractGetNameTask(Activity activity, String email, String scope) {
		this.mActivity = activity;
		this.mScope = scope;
		this.mEmail = email;
		preferences = MyPreferences.getInstance(mActivity);
	}

	/**
	 * Reads the whole stream and decodes it as a UTF-8 string.
	 * 
	 * @param is
	 * @return String response
	 * @throws java.io.IOException
	 */
	private static String readResponse(InputStream is) throws IOException {
		// Copies the stream in 2048-byte chunks until read returns -1, then decodes once, so a
		// multi-byte UTF-8 character split across two chunks still decodes correctly.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[2048];
		int len = 0;
		while ((len = is.read(data, 0, data.length)) >= 0) {
			bos.write(data, 0, len);
		}
		return new String(bos.toByteArray(), "UTF-8");
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Only these two checked failures become onError calls, which only log; neither closes the
		// overlay.
		try {
			fetchNameFromProfileServer();
		} catch (IOException ex) {
			onError("Following Error occured, please try again. "
					+ ex.getMessage(), ex);
		} catch (JSONException e) {
			onError("Bad response: " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Logs only when an exception is given, and msg itself is never logged, so the HTTP-error call
	 * with a null exception writes nothing. Subclasses can override this to use msg.
	 */
	protected void onError(String msg, Exception e) {
		if (e != null) {
			Log.e("TokenInfoTask", "Exception: ", e);
		}
	}

	/**
	 * Gets an authentication token.
	 */
	protected abstract String fetchToken() throws IOException;


    /**
     * Maps the userinfo fields: id to nId, name to both display name and name, and picture to
     * profile image. The network is set to gp only when the JSON has a gp key. Any parse failure
     * returns null instead of throwing.
     */
    protected PelnetoUser convertToPelnetoUser(String user_json)
    {
        PelnetoUser user = null;
        try {
            JSONObject jsonObject = new JSONObject(user_json);
            user = new PelnetoUser();
            if(jsonObject.has("id"))
                user.setnId(jsonObject.getString("id"));

            if(jsonObject.has("name"))
            {
                user.setDispName(jsonObject.getString("name"));
                user.setName(jsonObject.getString("name"));
            }

            if(jsonObject.has("picture"))
                user.setProfImg(jsonObject.getString("picture"));

            if(jsonObject.has("gp"))
                user.setNetwork("gp");




        }
        catch (Exception e)
        {
            e.printStackTrace();
            user = null;
        }

        return user;
    }

	/*
	 * Contacts the user info server to get the profile of the user, then signs
	 * in to the Pelneto server with the access token and the user's network id.
	 * The access token is first fetched through fetchToken().
	 * 
	 * @throws java.io.IOException if communication with user info server failed.
	 */
	private void fetchNameFromProfileServer() throws IOException, JSONException {
		// A null or empty token ends the attempt quietly: the overlay is closed but no error event
		// is sent.
		String token = fetchToken();
		if (TextUtils.isEmpty(token)) {
            hideOverlay();
		} else {

			// The token goes in the query string of a plain GET made with default connection
			// settings.
			URL url = new URL("https://www.googleapis.com/oauth2/v1/userinfo?access_token="+token);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// getResponseCode sends the request. Only 200 goes on; any other code is recorded as a
			// gp sign-in error carrying that HTTP code.
			int sc = con.getResponseCode();
			if (sc == 200) {
				InputStream is = con.getInputStream();
                // The body is read in full before the stream is closed; vuser is null when the
                // body is not valid JSON.
                PelnetoUser vuser = convertToPelnetoUser(readResponse(is));

				is.close();
                Settings settings =SettingsModel.getInstance().getSettings();
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(MyPreferences.getInstance(mActivity).getSharedPreference(Properties.SCHEMA));
                builder.authority(MyPreferences.getInstance(mActivity).getSharedPreference(Properties.HOSTNAME));

                builder.appendPath("api");
                builder.appendPath("auth");
                builder.appendPath("google");

                builder.appendQueryParameter("access_token", token);
                // network_id is the id from the userinfo reply, so the server receives both the
                // token and the account id it belongs to.
                builder.appendQueryParameter("network_id", vuser.getnId());
                builder.appendQueryParameter("langEdition", settings.getLanguage());

                if(!TextUtils.isEmpty(settings.getStateId()))
                    builder.appendQueryParameter("state", settings.getStateId());

                if(!TextUtils.isEmpty(settings.getCity()))
                    builder.appendQueryParameter("city", settings.getCity());

                String url_t = builder.build().toString();
                PelnetoRequest pelnetoRequest = new PelnetoRequest();
                pelnetoRequest.setUrl(url_t);
                pelnetoRequest.setMethodtype("POST");
                PelnetoResponse pelnetoResponse = DataManager.getInstance().submitRequest(pelnetoRequest);
                // Same status rule as the Facebook flow: -1 without a response, otherwise the HTTP
                // code, replaced by the body's status field after a 200.
                int statuscode = pelnetoResponse != null ? pelnetoResponse.getResponseCode() : -1;
                if(pelnetoResponse!=null && statuscode==200)
                {
                    JSONObject jsonObject = new JSONObject(pelnetoResponse.getBody());
                    if(!jsonObject.isNull("status"))
                        statuscode = jsonObject.getInt("status");
                    // A reply without data records an error event; this branch does not call
                    // hideOverlay.
                    if(jsonObject.isNull("data"))
                    {
                        Analytics analytics = Analytics.getInstance();
                        analytics.addEvent(EventUtils.getSigninErrorEvent("gp",statuscode));


                    }
                else
                {
                    jsonObject = jsonObject.getJSONObject("data");
                    // The user object is kept both in the static field and in preferences, and the
                    // session value is wrapped as PLAY_SESSION="value";.
                    GOOGLE_USER_DATA = jsonObject.getJSONObject("user").toString();
                    preferences.setSharedPreference(Properties.PROFILEJSON, GOOGLE_USER_DATA);
                    preferences.setSharedPreference(Properties.PROFILECOOKIE, "PLAY_SESSION=\"" + jsonObject.getString("PLAY_SESSION") + "\";");

                    if(!TextUtils.isEmpty(Utils.getNetworkId()))
                        FlurryAgent.setUserId(Utils.getNetworkId());
                    // The logged-in flag is set through Application.getPreferences, not through
                    // the preferences field used for the profile.
                    Application.getPreferences().setBooleanPreference(Properties.LOGGEDIN,true);
                    String language = SettingsModel.getInstance().getSettings().getLanguage();
                    String pelnetoUserId = Utils.getPelnetoUserId();
                    SourcesInterestsModel sourceIntrestsModel =  SourcesInterestsModel.getInstance(pelnetoUserId, language);
                    sourceIntrestsModel.refreshSources();
                    TopicInterestsModel topicIntrestsModel = TopicInterestsModel.getInstance(pelnetoUserId,language);
                    topicIntrestsModel.refreshTopics();
                    // The overlay is closed before the success event is logged and the activity
                    // finishes.
                    hideOverlay();
                    Analytics analytics = Analytics.getInstance();
                    analytics.addEvent(EventUtils.getSigninSuccessEvent("gp",statuscode));
                    // Result 2000 with the activity's own intent is set only on this success path.
                    mActivity.setResult(2000,mActivity.getIntent());
                    mActivity.finish();

			}
		}
            else
            {
                hideOverlay();
                Analytics analytics = Analytics.getInstance();
                analytics.addEvent(EventUtils.getSigninErrorEvent("gp",statuscode));
        }



			} else {
                Analytics analytics = Analytics.getInstance();
                // sc here is the userinfo HTTP code, not a status from the server's reply.
                analytics.addEvent(EventUtils.getSigninErrorEvent("gp",sc));


				onError("Server returned the following error code: " + sc, null);
                hideOverlay();
			}

		}
	}



    /**
     * Every caller in this class runs on the task's background thread, so closeOverLay is posted
     * to the UI thread. For any activity that is not a SigninActivity, this does nothing.
     */
    public void hideOverlay()
    {
        if(mActivity instanceof SigninActivity)
        {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SigninActivity signinActivity = (SigninActivity) mActivity;
                    signinActivity.closeOverLay();
                }
            });
        }

}
}
