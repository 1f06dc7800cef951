/*
 * Shows the countries of the current settings region in a list, stores the one the user taps as
 * the app's country, and hands it back to the screen that started it. The shared result intent
 * gets its extras only when a row is tapped. The overridden finish() always delivers that intent
 * with RESULT_OK, so the caller sees a tap as countryName and countryId extras, and sees a back
 * press or the home button as a result with no extras. Night mode only tints the backgrounds.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelneto.R;
import com.pelneto.activities.base.BaseActivity;
import com.pelneto.adapters.CountryAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.GeoCategories;
import com.pelneto.data.Settings;
import com.pelneto.model.CountryModel;
import com.pelneto.cards.SettingsModel;

import java.util.List;

public class CountryActivity extends BaseActivity {

    EditText searchInput;
    ListView locationsList;
    CountryAdapter adapter;
    List<GeoCategories> countries;
    /**
     * Filled by the click handler and read by finish(); it starts with no extras, and an empty
     * intent means nothing was picked.
     */
    Intent result = new Intent();

    public static void start(Activity activity) {
        // The caller must match request code 7000 in its onActivityResult to read the picked
        // country.
        activity.startActivityForResult(createIntent(activity), 7000);
    }

    public static Intent createIntent(Activity activity) {
        return new Intent(activity, CountryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This entry animation pairs with the reverse pair that finish() applies on the way out.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setTitle(getString(R.string.title_activity_country));

        Analytics.getInstance().track(AnalyticsEvents.screenViewEvent(AnalyticsEvents.Screen
                .cityOrStateSearch.getViewName(), null, null, null));

        searchInput = (EditText) findViewById(R.id.searchLocation);
        // The layout is the city-search one (see getLayoutId), so its search box is hidden here
        // and the country list is never filtered.
        searchInput.setVisibility(View.GONE);
        locationsList = (ListView) findViewById(R.id.locationsList);
        // This call must come after locationsList is assigned, because applyNightMode sets the
        // list's background.
        applyNightMode();
        // The list is fetched once for the stored region and kept in a field, so click positions
        // index the same list the adapter shows.
        countries = CountryModel.getInstance().getCountries(SettingsModel.getInstance().getSettings().getRegion());
        adapter = new CountryAdapter(CountryActivity.this, countries);
        locationsList.setAdapter(adapter);
        locationsList.invalidate();
        locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes the same list handed to the adapter, so the row and the
                // stored country always match. The pick becomes the app's country before the
                // caller reloads its feeds for it.
                Settings settings = SettingsModel.getInstance().getSettings();
                settings.setCountryName(countries.get(position).getVID());
                settings.setRegionName(countries.get(position).getDisplayName());
                // Settings are applied before finish(), so the caller already sees the new country
                // when it gets the result.
                SettingsModel.getInstance().applySettings(settings);
                result.putExtra("countryName", countries.get(position).getDisplayName());
                result.putExtra("countryId", countries.get(position).getVID());
                Analytics.getInstance().track(
                        AnalyticsEvents.buildChangeCountryUpParams(
                                countries.get(position).getVID(),
                                AnalyticsEvents.Screen.selectGeo.getViewName()
                        )
                );
                finish();
            }
        });
    }

    public void applyNightMode() {
        // This only tints when night mode is on; nothing resets the colours otherwise.
        if(SettingsModel.getInstance().getSettings().isNightMode()) {
            int color = ContextCompat.getColor(
                    getApplicationContext(), R.color.night_webview_color
            );
            findViewById(R.id.layout_container).setBackgroundColor(
                    color
            );
            locationsList.setBackgroundColor(
                    color
            );
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up arrow goes through the overridden finish(), so the caller still gets a
        // result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void finish() {
        // setResult must run before super.finish(); a result set afterwards is not delivered to
        // the caller.
        setResult(RESULT_OK, result);
        super.finish();
        // The exit animation is set after super.finish(), mirroring the pair applied in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_search;
    }

    @Override
    protected int getContentType() {
        return 1;
    }
}
