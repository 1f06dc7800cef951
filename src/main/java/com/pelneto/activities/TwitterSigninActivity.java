/*
 * Reuses the parent screen's web sign-in, swapping in this class and adding the opener's name and
 * a loading state that the bridge's task drives.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelneto.R;
import com.pelneto.util.ToastUtils;

/**
 * The web sign-in page (FacebookSigninActivity's WebView and bridge) for Twitter and for linking
 * accounts: the page hands its token to the bridge (twitterCallback, twitterLinkCallback,
 * instagramLinkCallback), whose task reports here while it works and closes the screen with
 * result code 2000 once the session is saved.
 */
public class TwitterSigninActivity extends FacebookSigninActivity {

    public static void start(Activity activity, String url, String referrer) {
        // The parent's intent carries the url and setClass redirects it to this subclass. Request
        // code 2000 is what the caller matches when the screen closes with its 2000 result.
        Intent intent = createIntent(activity, url);
        intent.setClass(activity, TwitterSigninActivity.class);
        intent.putExtra("referrer", referrer);
        activity.startActivityForResult(intent, 2000);
    }

    /** The screen that opened the sign-in, for the analytics of the link tasks. */
    public String getReferrerName() {
        return getIntent().getStringExtra("referrer");
    }

    /** true while a sign-in or link request runs; false when it ended without a session. */
    public void onSigninResult(boolean inProgress) {
        // Success closes the screen instead of calling here, so false only comes on failure.
        // Hiding the loader therefore always goes with the failure toast.
        loadingLayout.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        if (!inProgress)
            ToastUtils.showSimpleToast(this, getString(R.string.signin_failed));
    }
}
