/*
 * Sends a profile update to the server as a POST whose fields all travel as URL query parameters,
 * then reduces the reply to one integer code for the listener. doInBackground builds the URL and
 * executes it through the shared RequestExecutor, then parses the JSON reply. Depending on the
 * reply it may write "vUUST" into the same params object or store the "data" payload in
 * AppPreferences. onPostExecute passes both the code and that params object back, and the two
 * onProgress overloads turn byte counts into percentages for the listener.
 */
package com.pelneto.articletask;

import android.net.Uri;
import android.os.AsyncTask;

import com.pelneto.data.UserProfile;
import com.pelneto.net.ByteArrayRequestBody;
import com.pelneto.net.ProgressRequestBody;
import com.pelneto.net.ProgressResponseBody;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.net.HttpResponse;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class ProfileUpdateTask extends AsyncTask<Void, Long, Integer>
        implements ProgressRequestBody.ProgressListener,
        ByteArrayRequestBody.UploadProgressListener,
        ProgressResponseBody.DownloadProgressListener {

    private ProfileUpdateParams params;
    private ProfileUpdateListener listener;
    private String authToken;
    private long requestId;
    private int result = -1;

    public ProfileUpdateTask(ProfileUpdateParams params, ProfileUpdateListener listener, long requestId,
            String token) {
        this.params = params;
        this.listener = listener;
        this.requestId = requestId;
        this.authToken = token;
    }

    @Override
    protected void onPreExecute() { }

    @Override
    protected Integer doInBackground(Void... params) {
        // A null params object or a blank display name is the only input check; every other field
        // is sent as given. This case, cancellation and a missing response all return the same
        // code 90.
        if (this.params == null || !this.params.hasDisplayName()) {
            return 90;
        }
        if (isCancelled()) {
            return 90;
        }
        Uri.Builder uriBuilder = AppUtils.getBaseUriBuilder()
                .appendPath("api")
                .appendPath("profile")
                .appendPath("update");
        // Image URL, display name, vuId and email are appended on every request, while bio and
        // cover image URL are added only when non-blank.
        uriBuilder.appendQueryParameter("profImgUrl", this.params.profileImageUrl)
                .appendQueryParameter("dispName", this.params.displayName)
                .appendQueryParameter("vuId", this.params.vuId)
                .appendQueryParameter("email", this.params.email);
        if (StringUtils.isNotBlank(this.params.bio)) {
            uriBuilder.appendQueryParameter("bio", this.params.bio);
        }
        // genderCode and dateOfBirth are primitives, so they are always sent as decimal text; an
        // untouched params object sends 0 for both.
        uriBuilder.appendQueryParameter("phoneNumber", this.params.phoneNumber)
                .appendQueryParameter("genderCode", String.valueOf(this.params.genderCode))
                .appendQueryParameter("dob", String.valueOf(this.params.dateOfBirth));

        if (StringUtils.isNotBlank(this.params.coverImageUrl)) {
            uriBuilder.appendQueryParameter("cvrImgUrl", this.params.coverImageUrl);
        }
        if (ListUtils.isNotEmpty(this.params.delegates)) {
            // Each delegate appends another "delegate" key, so two delegates yield
            // "delegate=<id1>&delegate=<id2>" as a repeated parameter.
            for (UserProfile delegate : this.params.delegates) {
                uriBuilder.appendQueryParameter("delegate", delegate.getId());
            }
        }

        String url = uriBuilder.toString();

        RequestParams request = new RequestParams();
        request.setUrl(url);
        request.setMethod("POST");
        // With a blank or null token no cookie is set and the request goes out with no cookie.
        if (StringUtils.isNotBlank(this.authToken)) {
            request.setCookie(this.authToken);
        }

        HttpResponse response = RequestExecutor.getInstance().execute(request);
        if (response == null) {
            return 90;
        }
        // This status is what gets returned if the body is not JSON, lacks "error", or lacks
        // "data" on success.
        this.result = response.getStatusCode();
        String resBody = response.getBody().toString();
        try {
            JSONObject json = new JSONObject(resBody);
            // A body without a "data" object leaves data null, so an error body still reports its
            // "status".
            JSONObject data = json.optJSONObject("data");
            boolean err = json.getBoolean("error");
            if (err) {
                // If an error body lacks "status", getInt throws and the HTTP status kept above is
                // returned instead.
                this.result = json.getInt("status");
                // For codes 24 or 25 the error body must also hold a "data" object with "vUUST";
                // the value lands in params so onUpdateFinished sees it. If "data" is absent, the
                // exception leaves the code at 24 or 25 and vuIdStatus unchanged.
                if (this.result == 24 || this.result == 25) {
                    this.params.vuIdStatus = data.getString("vUUST");
                }
            } else {
                // On success the returned code stays the HTTP status, for example 200; only the
                // "data" object's text is stored.
                AppPreferences.getInstance().setTempLd(data.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.result;
    }

    @Override
    protected void onPostExecute(Integer respCode) {
        // With no listener the result is simply dropped.
        if (this.listener != null) {
            this.listener.onUpdateFinished(respCode, this.params, this.requestId);
        }
    }

    @Override
    protected void onCancelled(Integer respCode) {
        // AsyncTask calls this instead of onPostExecute once the task is cancelled, so the
        // response code is discarded and only the request id is reported.
        if (this.listener != null) {
            this.listener.onUpdateCancelled(this.requestId);
        }
    }

    @Override
    public void onProgress(long uploaded, long total) {
        // For 512 of 2048 bytes this gives 512 * 100 / 2048 = 25.0; a total of zero or less yields
        // 0 rather than dividing by zero.
        float percentage = (total > 0) ? uploaded * 100.0f / total : 0.0f;

        if (this.listener != null) {
            this.listener.onUploadProgress(percentage, this.requestId);
        }
    }

    @Override
    public void onProgress(long progress, long contentLength, long speed, boolean done) {
        // speed and done are not used; 300 of 1200 bytes gives 25.0, and an unknown or zero length
        // yields 0.
        float percentage = (contentLength > 0) ?
                progress * 100.0f / contentLength : 0.0f;

        if (this.listener != null) {
            this.listener.onDownloadProgress(percentage, this.requestId);
        }
    }

    public interface ProfileUpdateListener {
        void onUpdateFinished(int code, ProfileUpdateParams params, long requestId);

        void onDownloadProgress(float progress, long requestId);

        void onUpdateCancelled(long requestId);

        void onUploadProgress(float progress, long requestId);
    }

    /**
     * Mutable carrier that serves as both input and output: the same instance returns to
     * onUpdateFinished, possibly with vuIdStatus filled in by the reply.
     */
    public static class ProfileUpdateParams {
        public String profileImageUrl;
        public String displayName;
        public String vuId;
        public String email;
        public String bio;
        public String phoneNumber;
        public String vuIdStatus;
        public String extraNote;
        public String coverImageUrl;
        public List<UserProfile> delegates;
        public int genderCode;
        public long dateOfBirth;
        public boolean enabled;

        public boolean hasDisplayName() {
            return StringUtils.isNotBlank(displayName);
        }
    }
}
