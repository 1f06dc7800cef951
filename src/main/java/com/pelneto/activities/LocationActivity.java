package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Settings;
import com.pelneto.fragments.LocationSearchFragment;

/**
 * City picker around LocationSearchFragment, opened for request 6000. A city picked for the app is
 * applied to the settings (saved and sent to the server) and handed back as "cityId" and
 * "cityName" with "isFromSubMenu"; a place picked for a story edit goes back as "placeName" and
 * "placeRegion" and leaves the settings alone.
 */
public class LocationActivity extends BaseToolbarActivity {

    public static void launch(Activity activity, boolean fromSubMenu) {
        launchFromEditStory(activity, fromSubMenu, false);
    }

    public static void launchFromEditStory(Activity activity, boolean fromSubMenu, boolean fromEditStory) {
        Intent intent = new Intent(activity, LocationActivity.class);
        intent.putExtra("isFromSubMenu", fromSubMenu);
        intent.putExtra("isFromEditStoryActivity", fromEditStory);
        activity.startActivityForResult(intent, 6000);
    }

    public static void startActivityForResult(Activity activity) {
        launch(activity, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_activity_location));
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("viewName", AnalyticsEvents.Screen.cityOrStateSearch.getViewName());
            args.putBoolean("isFromEditStoryActivity", getIntent().getBooleanExtra("isFromEditStoryActivity", false));
            args.putBoolean("renderView", true);
            LocationSearchFragment fragment = new LocationSearchFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    public void onLocationSelected(Settings location) {
        SettingsModel.getInstance().applySettings(location);
        Intent data = new Intent();
        data.putExtra("cityId", location.getLocale());
        data.putExtra("cityName", location.getDateFormat());
        data.putExtra("isFromSubMenu", getIntent().getBooleanExtra("isFromSubMenu", false));
        setResult(RESULT_OK, data);
        finish();
    }

    public void onPlaceSelected(String placeName, String placeRegion) {
        Intent data = new Intent();
        data.putExtra("placeName", placeName);
        data.putExtra("placeRegion", placeRegion);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
