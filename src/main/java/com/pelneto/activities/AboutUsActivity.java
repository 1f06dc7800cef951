package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.AppConstants;

/**
 * The About us screen of the settings: the app's name and its version.
 */
public class AboutUsActivity extends BaseToolbarActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AboutUsActivity.class));
    }

    /** The older settings screen's name for start. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.pref_title_about_us));
        ((TextView) findViewById(R.id.about_us_version)).setText("Version " + AppConstants.APP_VERSION);
        Analytics.getInstance().track(AnalyticsEvents.screenViewEvent(
                AnalyticsEvents.Screen.aboutUs.getViewName(), null, null, null));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }
}
