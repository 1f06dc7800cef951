/*
 * Runs the first-run flow. Depending on the "boardType" extra, it either shows
 * LanguageTilesFragment or goes straight to HomeActivity. A language picked in the fragment
 * arrives in onTopicSelected, which stores it in the shared settings, schedules daily alarms, sets
 * a preference flag and opens home. Pressing back asks whether to skip instead. Each creation may
 * also schedule a one-off digest notification, and the fragment's selection listener is attached
 * in onResume.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelneto.R;
import com.pelneto.activities.base.ActivityLauncher;
import com.pelneto.activities.ui.CustomAlertDialog;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.analytics.AnalyticsEvents.Screen;
import com.pelneto.cards.AppFlavor;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Language;
import com.pelneto.data.Settings;
import com.pelneto.fragments.LanguageTilesFragment;
import com.pelneto.listeners.DialogListener;
import com.pelneto.notifications.GCMNotificationIntentService;
import com.pelneto.notifications.NotificationAlarmReceiver;
import com.pelneto.notifications.NotificationPayload;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.StringUtils;

import java.util.Calendar;

public class OnBoardActivity extends AppCompatActivity implements LanguageTilesFragment.TopicSelectionListener {
	private static String screenName = Screen.onBoard.getViewName();
	/**
	 * Set only by showLanguageFragment; it stays null when boardType is 1, so onResume then
	 * attaches nothing.
	 */
	LanguageTilesFragment languageFragment;

	/**
	 * 1 skips the language picker; any other value, including the default 0 for a missing extra,
	 * shows it.
	 */
	public int boardType = 0;

	public static Intent createIntent(final Activity context, final int type) {
		final Intent intent = new Intent(context, OnBoardActivity.class);
		intent.putExtra("boardType", type);
		return intent;
	}

	public static void start(final Activity context, final int type) {
		context.startActivityForResult(createIntent(context, type), 6666);
	}

	/**
	 * Both branches of the settings test call openHome, so the outcome is the same whatever the
	 * country code and name hold; the topic argument isn't read.
	 */
	private void navigateAfterLanguage(final String topic) {
		final String code = SettingsModel.getInstance().getSettings().getCountryCode();
		final String countryCode = SettingsModel.getInstance().getSettings().getCountryName();
		if ((StringUtils.isBlank(code) || StringUtils.isBlank(countryCode) || (code.equalsIgnoreCase(Language.ENGLISH.getCode()) && !countryCode.equalsIgnoreCase("IN")) || code.equalsIgnoreCase(Language.BAHASA.getCode()))
				) {
			openHome();
		} else {
			openHome();
		}
	}

	private void showLanguageFragment(String viewName) {
		languageFragment = new LanguageTilesFragment();
		showFragment(languageFragment, viewName);

	}


	/**
	 * Marks the user as new for HomeActivity and finishes, so back from home doesn't return here.
	 */
	public void openHome() {
		Intent intent = new Intent(OnBoardActivity.this, HomeActivity.class);
		intent.putExtra("isNewUser", true);
		startActivity(intent);
		finish();
	}

	public void scheduleDigestNotification() {
		// Runs only when the flavor is neither primary nor enabled.
		if (!AppFlavor.getInstance().isPrimary() && !AppFlavor.getInstance().isEnabled()) {
			final Calendar alarmStartTime = Calendar.getInstance();
			alarmStartTime.setTimeInMillis(System.currentTimeMillis());
			// Fires 20 seconds after now, e.g. created at 12:00:00, the alarm is due at 12:00:20.
			alarmStartTime.add(Calendar.SECOND, 20);
			final Bundle bundle = new Bundle();
			bundle.putString("notificationType", NotificationPayload.TYPE_FLN);
			bundle.putString("lang", "en");
			bundle.putString("deviceId", AppUtils.getDeviceId());
			bundle.putString("notificationTitle", "NewsPlus Digest");
			bundle.putString("title", "Top stories for you from Politics, Entertainment and more");
			final Intent intent = new Intent(this, GCMNotificationIntentService.class);
			intent.putExtras(bundle);
			// The fixed request code 4608 identifies this PendingIntent; setting an alarm with an
			// equal PendingIntent replaces the earlier alarm instead of adding a second.
			final PendingIntent pIntent = PendingIntent.getService(getBaseContext(),
					4608,
					intent, 0);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// RTC doesn't wake the device; if it is asleep, the alarm is delivered when it next
			// wakes.
			alarm.set(AlarmManager.RTC, alarmStartTime.getTimeInMillis(), pIntent);
		}
	}

	@Override
	public void onTopicSelected(String language) {
		Analytics.getInstance().logEvent(AnalyticsEvents.selectionEvent(language, Screen.selectLanguage.getViewName(), AnalyticsEvents.ACTION_SELECT));
		Settings settings = SettingsModel.getInstance().getSettings();
		// The chosen language code is stored as the country code, which navigateAfterLanguage
		// reads back through getCountryCode.
		settings.setCountryCode(language);
		Analytics.getInstance().logEvent(AnalyticsEvents.countryEvent(settings.getCountryName(), Screen.selectLanguage.getViewName()));

		// Settings are applied before the daily alarms are scheduled and home is opened.
		SettingsModel.getInstance().applySettings(settings);
		new NotificationAlarmReceiver().scheduleDailyAlarms(getApplicationContext());
		// The "lgS" flag is set only after a language has been picked here.
		AppPreferences.getInstance().putBoolean("lgS", true);
		navigateAfterLanguage("second");
	}


	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	protected void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
	}

	/**
	 * super.onBackPressed is never called, so the screen stays open unless the user answers YES in
	 * the dialog.
	 */
	@Override
	public void onBackPressed() {
		Analytics.getInstance().logEvent(AnalyticsEvents.backPressEvent(AnalyticsEvents.Screen.selectLanguage.getViewName()));
		final CustomAlertDialog skipDialog = new CustomAlertDialog(this, null);
		skipDialog.setStyle(CustomAlertDialog.AlertStyle.DEFAULT);
		skipDialog.setTitle("Skip Language Selection");
		skipDialog.setNegativeText("NO");
		skipDialog.setPositiveText("YES");
		skipDialog.setDescription("Do you want to skip language selection?");
		skipDialog.setListener(new DialogListener() {
			@Override
			public void onItemClick(View view, int taskType) {

			}

			@Override
			public void onShow(Dialog dialog) {
				Analytics.getInstance().logEvent(AnalyticsEvents.buildUserEventParams(AnalyticsEvents.DIALOG_SHOW));
			}

			@Override
			public void onPositiveClick(Dialog dialog) {
				Analytics.getInstance().logEvent(AnalyticsEvents.buildUserEventParams(AnalyticsEvents.DIALOG_POSITIVE));
				// YES opens the language feedback screen and closes this one; NO and dismiss only
				// log events.
				ActivityLauncher.openLanguageFeedback(OnBoardActivity.this, false);
				OnBoardActivity.this.finish();
			}

			@Override
			public void onNegativeClick(Dialog dialog) {
				Analytics.getInstance().logEvent(AnalyticsEvents.buildUserEventParams(AnalyticsEvents.DIALOG_NEGATIVE));
			}

			@Override
			public void onDismiss(Dialog dialog) {
				Analytics.getInstance().logEvent(AnalyticsEvents.buildUserEventParams(AnalyticsEvents.DIALOG_DISMISS));

			}
		});
		skipDialog.show();

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The enter animation is set before super.onCreate.
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_container);
		((Toolbar) findViewById(R.id.toolbar_actionbar)).setVisibility(View.GONE);
		findViewById(R.id.toolbar_divider).setVisibility(View.GONE);
		setTheme(R.style.DetailStory360Theme);
		if (getIntent() != null) {
			// getIntExtra falls back to 0 when the extra is absent.
			boardType = getIntent().getIntExtra("boardType", 0);
		}
		// Called on every creation, including recreation after a configuration change.
		scheduleDigestNotification();
		if (boardType == 1) {
			navigateAfterLanguage(null);
		} else {
			showLanguageFragment(null);
		}
		Analytics.getInstance().logEvent(AnalyticsEvents.screenViewEvent(screenName, null, null, null));
		Analytics.getInstance().flush();

	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Registers this activity as the fragment's selection listener on each resume; nothing is
		// registered when the picker was skipped.
		if (languageFragment != null) {
			languageFragment.setTopicSelectionListener(this);
		}
	}

	public void showFragment(Fragment fragment, String viewName) {
		final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, fragment);
		// commitAllowingStateLoss doesn't throw if state was already saved, but the replace can be
		// lost if the activity is then restored; viewName isn't used.
		fragmentTransaction.commitAllowingStateLoss();
	}

}
