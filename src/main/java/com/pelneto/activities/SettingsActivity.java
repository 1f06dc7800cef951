/*
 * Shows a settings screen with a single CustomSettingsFragment inside a HorizontalViewPager, and
 * swiping out past the first page closes it. rebuildScreen rereads the shared settings and
 * rebuilds the fragment list, adapter and pager; it runs on create, after a login result, and when
 * the listener reports night mode, language or city changes. Account tasks report through the
 * ProgressCallback methods, which share one static progress dialog created in showProgress. finish
 * returns RESULT_OK with "isLoggedin" only after a login.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.activities.ui.HorizontalViewPager;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.analytics.AnalyticsEvents.Screen;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Settings;
import com.pelneto.fragments.CustomSettingsFragment;
import com.pelneto.listeners.SettingsListener;
import com.pelneto.tasks.AccountActions;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseToolbarActivity implements AccountActions.ProgressCallback {

	HorizontalViewPager viewPager;
	SettingsPagerAdapter pagerAdapter;

	public CustomSettingsFragment topicFragment;
    /**
     * Replaced by a new list on every rebuild; the adapter reads it live through getItem and
     * getCount.
     */
    List<Fragment> fragments = null;
	Settings userProfile;
	/**
	 * Set only by the login result in onActivityResult and reported by finish.
	 */
	boolean loggedIn = false;

	/**
	 * Static, so it is shared across instances; showResult, onProfileLoaded and onActionDone
	 * dismiss it, so showProgress must run first.
	 */
	private static ProgressDialog progressDialog3;

	private void createFragments() {
        fragments = new ArrayList<Fragment>();
		Bundle arguments = new Bundle();
		arguments.putString("viewName", getIntent().getStringExtra(AnalyticsEvents.viewName));
		topicFragment = CustomSettingsFragment.newInstance(this);
		topicFragment.setArguments(arguments);
		fragments.add(topicFragment);
	}

	public static void start(Activity context) {
		Intent starter = new Intent(context, SettingsActivity.class);
		starter.putExtra(AnalyticsEvents.viewName, Screen.settings.getViewName());
		context.startActivityForResult(starter, 9999);
	}


	private void setupViewPager() {
		try {
			pagerAdapter = null;
			viewPager = null;
			viewPager = (HorizontalViewPager) findViewById(R.id.topic_viewpager);
			// The limit equals the fragment count, 1 here, so every page stays alive.
			viewPager.setOffscreenPageLimit(fragments.size());
			// Sets the background again, overriding the colour applyDividerTheme set earlier in
			// rebuildScreen.
			if (SettingsModel.getInstance().getSettings().isFullScreen()) {
				viewPager.setBackgroundColor(androidx.core.content.ContextCompat.getColor(
						getApplicationContext(), R.color.night_webview_color));
			} else {
				viewPager.setBackgroundColor(androidx.core.content.ContextCompat.getColor(
						getApplicationContext(), R.color.home_tabsitem_selected_dark));
			}
			pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);

			viewPager.setOnSwipeOutListener(new HorizontalViewPager.OnSwipeOutListener() {

				@Override
				public void onSwipeOutAtStart() {
					SettingsActivity.this.finish();
				}

				@Override
				public void onSwipeOutAtEnd() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void updateTitle() {
		setTitle(ResourceUtils.getLocalizedString(getApplicationContext(), R.string.action_settings));
	}

	SettingsListener preferenceListener = new SettingsListener() {

		@Override
		public void onCountryChanged(boolean countryChanged) {
		}

		@Override
		public void onNightModeChanged(boolean nightMode) {
			rebuildScreen();
			// Reapplies the theme using the full-screen flag from the settings rebuildScreen just
			// reread.
			applyTheme(userProfile.isFullScreen());

		}

		@Override
		public void onFeedStyleChanged(boolean feedStyleChanged) {
		}

		@Override
		public void onLanguageChanged(boolean languageChanged) {
			rebuildScreen();
		}

		@Override
		public void onCityChanged(boolean cityChanged) {
			rebuildScreen();
		}

		@Override
		public void onStateChanged(boolean stateChanged) {
		}


		@Override
		public void onSettingsUpdated() {
		}
	};

	public void rebuildScreen() {
		userProfile = SettingsModel.getInstance().getSettings();
		// Uses the viewPager field, which onCreate looks up before the first rebuild.
		applyDividerTheme(userProfile.isFullScreen());
		createFragments();
		updateTitle();
		setupViewPager();
	}


	@Override
	public void showProgress(final String message) {
		progressDialog3 = new ProgressDialog(this);
		progressDialog3.setCancelable(false);
		progressDialog3.setMessage(message);
		progressDialog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog3.setProgress(0);
		progressDialog3.show();
	}

	@Override
	public void showResult(final String message) {
		ToastUtils.showSimpleToast(getApplicationContext(), message);
		progressDialog3.dismiss();
	}

	class SettingsPagerAdapter extends FragmentStatePagerAdapter {
		public SettingsPagerAdapter(final FragmentManager mFragmentManager) {
			super(mFragmentManager);
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			try {
				// An IllegalStateException from removing a page is printed instead of propagating.
				super.destroyItem(container, position, object);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void unregisterDataSetObserver(final DataSetObserver observer) {
			// A null observer is ignored rather than passed to the superclass.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public void applyDividerTheme(final boolean dark) {
		if (dark) {
			viewPager.setBackgroundColor(androidx.core.content.ContextCompat.getColor(
					getApplicationContext(), R.color.Black));
		} else {
			viewPager.setBackgroundColor(androidx.core.content.ContextCompat.getColor(
					getApplicationContext(), R.color.White));
		}
	}

	@Override
	public void finish() {
		// Without a login, no result is set here.
		if (loggedIn) {
			Intent data = new Intent();
			data.putExtra("isLoggedin", loggedIn);
			setResult(RESULT_OK, data);
		}
		super.finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A request code of 2000 answered with result 2000, the pair NumberLoginActivity's start
		// and finish use, counts as a login and rebuilds the screen.
		if (requestCode == 2000 && requestCode == resultCode) {
			loggedIn = true;
			rebuildScreen();
		} else if (requestCode == 6000 && data != null && data.hasExtra("cityName")) {
			// Edits the shared userProfile object in place, storing cityId through setLocale and
			// cityName through setDateFormat, then applies it.
			Settings settings = userProfile;
			settings.setLocale(data.getStringExtra("cityId"));
			settings.setDateFormat(data.getStringExtra("cityName"));
			settings.setListChanged(true);
			settings.setSubscribed(true);
			SettingsModel.getInstance().applySettings(settings);
		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		super.onCreate(savedInstanceState);
		AppPreferences.getInstance();
		userProfile = SettingsModel.getInstance().getSettings();
		// Looked up before rebuildScreen because applyDividerTheme reads this field.
		viewPager = (HorizontalViewPager) findViewById(R.id.topic_viewpager);
		rebuildScreen();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SettingsModel.getInstance().removeListener(preferenceListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		// Returns false even after handling home.
		return false;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Added in onStart but removed only in onDestroy, so the listener stays registered while
		// the activity is stopped.
		SettingsModel.getInstance().addListener(preferenceListener);
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public void onProfileLoaded() {
		// Binds the profile section and saves the settings before hiding the dialog from
		// showProgress.
		topicFragment.bindProfileSection();
		topicFragment.saveSettings();
		progressDialog3.dismiss();
	}

	@Override
	public void onActionDone() {
		topicFragment.saveSettings();
		progressDialog3.dismiss();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_topic_container;
	}

	@Override
	protected int getContentType() {
		return 1;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true shows the menu, though no items are added here.
		return true;
	}
}
