package com.pelneto.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.AccountPicker;
import com.google.firebase.auth.FirebaseAuth;
import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.auth.google.GoogleTokenTask;
import com.pelneto.cards.SessionManager;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.ResourceUtils;
import com.pelneto.utils.Properties;

/**
 * The sign-in hub: Google (account pick, then GoogleTokenTask), Facebook and Twitter (their web
 * sign-in pages) and a phone number (NumberLoginActivity). Every way ends in a session saved by
 * SessionManager; the screen then closes with result code 2000, which the opener (request 2000)
 * takes as "signed in".
 */
public class SigninActivity extends BaseToolbarActivity implements View.OnClickListener {

    public static final int REQUEST_CODE = 2000;
    private static final int RC_GOOGLE_ACCOUNT = 1000;
    private static final String GOOGLE_SCOPE = "oauth2:https://www.googleapis.com/auth/plus.me "
            + "https://www.googleapis.com/auth/userinfo.profile "
            + "https://www.googleapis.com/auth/userinfo.email";

    private View overlay;

    /** Opens the sign-in screen for a result (request code 2000). */
    public static void start(Activity activity) {
        if (activity == null)
            return;
        activity.startActivityForResult(new Intent(activity, SigninActivity.class), REQUEST_CODE);
        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ResourceUtils.getLocalizedString(this, R.string.pref_title_signin));
        overlay = findViewById(R.id.signin_overlay);
        findViewById(R.id.signin_google).setOnClickListener(this);
        findViewById(R.id.signin_facebook).setOnClickListener(this);
        findViewById(R.id.signin_twitter).setOnClickListener(this);
        findViewById(R.id.signin_phone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.signin_google) {
            Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                    new String[]{"com.google"}, false, null, null, null, null);
            startActivityForResult(intent, RC_GOOGLE_ACCOUNT);
        } else if (id == R.id.signin_facebook) {
            FacebookSigninActivity.startForResult(this, ApiUrls.baseUrl() + "/api/auth/login/facebook");
        } else if (id == R.id.signin_twitter) {
            TwitterSigninActivity.start(this, Properties.getTwitterAuthUrl(this),
                    AnalyticsEvents.Screen.metab.getViewName());
        } else if (id == R.id.signin_phone) {
            NumberLoginActivity.start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_ACCOUNT) {
            String accountName = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
            if (resultCode == RESULT_OK && accountName != null) {
                overlay.setVisibility(View.VISIBLE);
                new GoogleTokenTask(this, GOOGLE_SCOPE, accountName,
                        AnalyticsEvents.Screen.metab.getViewName()).execute();
            }
            return;
        }
        // The web and phone screens save the session themselves; coming back signed in ends here.
        updateSigninUi();
    }

    /** Called when a sign-in attempt ended: closes the screen once a session is saved. */
    public void updateSigninUi() {
        closeOverLay();
        if (SessionManager.getInstance().isLoggedIn()) {
            setResult(REQUEST_CODE, getIntent());
            finish();
        }
    }

    public void closeOverLay() {
        if (overlay != null)
            overlay.setVisibility(View.GONE);
    }

    /** The server could not confirm the phone verification: the number is entered and verified again. */
    public void onPhoneAuthStatusThree() {
        closeOverLay();
        FirebaseAuth.getInstance().signOut();
        NumberLoginActivity.start(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signin;
    }
}
