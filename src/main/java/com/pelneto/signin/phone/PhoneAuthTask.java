/*
 * Runs the phone sign-in request off the UI thread and shows its outcome. doInBackground sends the
 * Firebase id token with the user's uid and phone number through FirebaseAuthModel, and hands the
 * response to ArticleTracker, whose returned string becomes the task result. onPostExecute either
 * calls the host's status-three handler or resolves the result as a string resource name and shows
 * it as a toast.
 */
package com.pelneto.signin.phone;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseUser;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.VerifyPhoneActivity;
import com.pelneto.model.auth.ArticleTracker;
import com.pelneto.net.HttpResponse;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;

public class PhoneAuthTask extends AsyncTask<String, String, String> {

    Activity activity;
    String idToken;
    FirebaseUser firebaseUser;
    String message;

    public PhoneAuthTask(Activity activity, String idToken, FirebaseUser firebaseUser, String message) {
        this.activity = activity;
        this.idToken = idToken;
        // Called only for its side effect; the returned instance is not kept.
        AppPreferences.getInstance();
        this.firebaseUser = firebaseUser;
        this.message = message;
    }

    @Override
    protected String doInBackground(String... strings) {
        String response = null;
        try {
            response = authorizeWithFirebase();
        } catch (Exception e) {
            // Any exception, such as a null firebaseUser, is printed and leaves the result null.
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The match ignores case; this status goes to the host's handler and no toast is shown.
        if(StringUtils.isNotBlank(result) && result.equalsIgnoreCase("auth.phone.status.3")) {
            // Hosts other than these two activities get neither a callback nor a toast for this
            // status.
            if(activity instanceof SigninActivity) {
                ((SigninActivity)activity).onPhoneAuthStatusThree();
            } else if(activity instanceof VerifyPhoneActivity) {
                ((VerifyPhoneActivity)activity).onPhoneAuthStatusThree();
            }
            return;
        }

        // the result is a string resource name; fall back to the raw text if it can't be resolved
        try {
            int resId = ResourceUtils.getResourceId(activity, result, "string");
            result = activity.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A blank or null result shows no toast.
        if(StringUtils.isNotBlank(result)) {
            ToastUtils.showSimpleToast(activity, result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
    }

    private String authorizeWithFirebase() {
        HttpResponse response = FirebaseAuthModel.getInstance().authorize(idToken, firebaseUser.getUid(), firebaseUser.getPhoneNumber());
        return ArticleTracker.handleAuthResponse(activity, response, "", message);
    }
}
