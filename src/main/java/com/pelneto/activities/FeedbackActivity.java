/*
 * Collects a feedback message and an optional email, posts them as JSON to the app's feedback
 * endpoint and tells the user the outcome. submitFeedback checks the message, builds the URL and
 * the body on the UI thread, then hands both to SubmitFeedbackTask, which sends the POST in the
 * background. onPostExecute parses the reply. A true "success" field opens a dialog built from the
 * reply's "title" and "msg", and any other outcome shows a failure toast. The layout background
 * follows the night-mode setting, and the Not now button is hidden when the screen is opened from
 * settings.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.activities.ui.CustomAlertDialog;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.json.SettingsConverter2;
import com.pelneto.listeners.DialogListener;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.ToastUtils;

import org.json.JSONObject;

public class FeedbackActivity extends BaseToolbarActivity {

    private EditText messageInput;
    private EditText emailInput;
    private TextInputLayout messageLayout;
    private Button notNowButton;
    private Button submitButton;
    private ProgressBar progressBar;
    private RelativeLayout feedbackLayout;

    /**
     * Starts from the analytics device-info JSON and adds the form values, empty placeholders for
     * feedback type and phone number, and the package name under AnalyticsEvents.PM_KEY. Any
     * exception is printed and null is returned, and submitFeedback passes that null on to the
     * task unchanged.
     */
    private String buildFeedbackBody() {
        try {
            /* Device specific*/
            JSONObject deviceInfo = AnalyticsEvents.buildDeviceInfoJson();
            deviceInfo.put("feedback", messageInput.getText().toString());
            deviceInfo.put("feedbackType", "");
            deviceInfo.put("email", emailInput.getText().toString());
            deviceInfo.put("phoneNo", "");
            deviceInfo.put(AnalyticsEvents.PM_KEY, getApplicationContext().getPackageName() + "");

            // The settings are converted to a string first, so the body carries them as one
            // JSON-encoded string value, not as a nested object.
            String json=SettingsConverter2.toJson(SettingsModel.getInstance().getSettings()).toString();
            deviceInfo.put("settings",json);
            return deviceInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends app/feedback to the common base URI from AppUtils and returns null if building
     * throws.
     */
    private String buildFeedbackUrl() {
        try {
            Uri.Builder builder = AppUtils.newCommonUriBuilder();
            builder.appendPath("app").appendPath("feedback");
            return builder.build().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void submitFeedback() {
        // Only an empty message is rejected; text made only of spaces passes, and the email field
        // is never checked.
        if (TextUtils.isEmpty(messageInput.getText().toString())) {
            messageLayout.setError("Please give your feedback");
            // Focusing the field and forcing the soft keyboard open lets the user fix the error
            // straight away.
            focusAndShowKeyboard(messageInput);
        } else {
            // Turning the error off before sending removes the message left by an earlier empty
            // attempt.
            messageLayout.setErrorEnabled(false);
            // Both arguments are built on the UI thread before execute, so the background task
            // only performs the request.
            new SubmitFeedbackTask().execute(buildFeedbackUrl(), buildFeedbackBody());
        }
    }

    @Override public void finish() {
        super.finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that entry uses the left-side slide animations, the
        // mirror of finish.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        super.onCreate(savedInstanceState);
        setTitle("Please help us improve");

        /* Tracking screen view */
        Analytics.getInstance().track(
                AnalyticsEvents.screenViewEvent(AnalyticsEvents.Screen.feedback.getViewName(), null, null, null));
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
        progressBar = (ProgressBar) findViewById(R.id.feedback_progress);
        messageInput = (EditText) findViewById(R.id.feedback_message);
        emailInput = (EditText) findViewById(R.id.feedback_email);
        // Moving focus away from the message field clears its validation error.
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean b) {
                if (b == false) {
                    messageLayout.setError(null);
                }
            }
        });
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean b) {

            }
        });
        // White by default, and Black when the settings model reports night mode.
        int backgroundcolor = ContextCompat.getColor(getApplicationContext(), R.color.White);
        SettingsModel settingsModel = SettingsModel.getInstance();
        boolean nightMode = settingsModel.getSettings().isNightMode();
        if (nightMode) {
            /* applying the night mode background */
            backgroundcolor = ContextCompat.getColor(getApplicationContext(), R.color.Black);
        }
        feedbackLayout.setBackgroundColor(backgroundcolor);
        messageLayout = (TextInputLayout) findViewById(R.id.feedback_layout_message);
        TextInputLayout emailLayout = (TextInputLayout) findViewById(R.id.feedback_layout_email);
        notNowButton = (Button) findViewById(R.id.feedback_notnow);
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
        submitButton = (Button) findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Analytics.getInstance().track(AnalyticsEvents.buildClickParams(AnalyticsEvents.Screen.feedback.getViewName()));
                submitFeedback();
            }
        });
        // Defaults to false when the extra is missing, so the Not now button stays visible unless
        // createIntent was called with fromSettings set to true.
        boolean isFromSettings = getIntent().getBooleanExtra("isFromSettings", false);
        if (isFromSettings) {
            notNowButton.setVisibility(View.GONE);
        }
    }


    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The home arrow finishes the screen with the slide-out animation; any other item goes to the
     * base class.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }



    /**
     * Starts the FeedbackActivity.
     */
    public static void start(Activity activity, boolean fromSettings) {
        activity.startActivity(FeedbackActivity.createIntent(activity, fromSettings));
    }

    /**
     * Creates an intent for FeedbackActivity.
     */
    public static Intent createIntent(Activity activity, boolean fromSettings) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("isFromSettings", fromSettings);
        return intent;
    }

    public class SubmitFeedbackTask extends AsyncTask<String, Void, String> {

        /**
         * strings[0] is the URL and strings[1] is the JSON body, in the order submitFeedback
         * passes them. Any exception or a null response yields null.
         */
        @Override protected String doInBackground(String... strings) {
            try {
                RequestParams requestParams = new RequestParams();
                requestParams.setUrl(strings[0]);
                requestParams.setMethod("POST");
                requestParams.setBodyType("JSON");
                requestParams.setBody(strings[1]);
                HttpResponse httpResponse = RequestExecutor.getInstance().execute(requestParams);
                if (httpResponse != null) {
                    Log.d("FeedbackSubmitResponse", "" + httpResponse.getBody());
                    return httpResponse.getBody();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String strings) {
            // The progress bar is hidden before parsing, so it clears on both the success and the
            // failure path.
            progressBar.setVisibility(View.GONE);
            try {
                // A null result from doInBackground is not valid input here, so the exception
                // lands in the catch and the failure toast is shown.
                JSONObject jsonObject = new JSONObject(strings);
                // A missing or null "success" counts as failure. On success, "title" and "msg"
                // must both be present, or getString throws and the toast replaces the dialog.
                if (!jsonObject.isNull("success")
                    && jsonObject.getBoolean("success")) {
                    CustomAlertDialog customAlertDialog =
                        new CustomAlertDialog(FeedbackActivity.this, null);
                    customAlertDialog.setStyle(CustomAlertDialog.AlertStyle.DEFAULT);
                    customAlertDialog.setTitle(jsonObject.getString("title"));
                    customAlertDialog.setPositiveText(ResourceUtils.getLocalizedString(FeedbackActivity.this.getApplicationContext(), R.string.ok));
                    customAlertDialog.setDescription(jsonObject.getString("msg"));
                    // Only the positive button has an action: pressing OK closes the feedback
                    // screen.
                    customAlertDialog.setListener(new DialogListener() {
                        @Override public void onPositiveClick(Dialog dialog) {
                            finish();
                        }

                        @Override public void onNegativeClick(Dialog dialog) {}

                        @Override public void onItemClick(View view, int position) {}

                        @Override public void onNeutralClick(Dialog dialog) {}

                        @Override public void onDismiss(Dialog dialog) {}
                    });
                    customAlertDialog.show();
                } else {
                    ToastUtils.showSimpleToast(getApplicationContext(),
                        "Sending feedback failed, please try again");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showSimpleToast(getApplicationContext(),
                    "Sending feedback failed, please try again");
            }
        }
    }

    @Override public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override public int getContentType() {
        return 1;
    }

    /**
     * The always-visible soft input mode is requested only if the view actually took focus.
     */
    private void focusAndShowKeyboard(final View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
