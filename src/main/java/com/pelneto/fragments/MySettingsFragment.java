/*
 * Builds a settings screen from a static working copy of the app's Settings and saves the user's
 * changes back through SettingsModel. newInstance fills the static activity, network and settings
 * fields, and onViewCreated reads the copy to fill, show or hide the rows, so newInstance must run
 * before the view is created. Every row sends its clicks to the one onClick switch. List rows open
 * a MyAlertDialog, and a choice comes back through listItemClickListener to a change handler. Most
 * changes edit settingsCopy, set its flags, call updateSettings and then cloneSettings, and most
 * record an Analytics event.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.AboutUsActivity;
import com.pelneto.activities.FeedbackActivity;
import com.pelneto.activities.LocationActivity;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.ui.MyAlertDialog;
import com.pelneto.activities.ui.settings.Preference;
import com.pelneto.activities.ui.settings.PreferenceSwitch;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.EventUtils;
import com.pelneto.data.AppConstants;
import com.pelneto.data.ListItem;
import com.pelneto.data.Settings;
import com.pelneto.listeners.OnDialogItemsClickListener;
import com.pelneto.model.LanguageModel;
import com.pelneto.model.SettingsModel;
import com.pelneto.model.ShareIntentModel;
import com.pelneto.network.NetworkManager;
import com.pelneto.utils.Properties;
import com.pelneto.utils.ToastUtils;
import com.pelneto.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click listener for every row, so onClick tells the rows apart only by
 * their view id.
 */
public class MySettingsFragment extends Fragment implements View.OnClickListener{

	/**
	 * Static, so all instances share it; newInstance sets it and onDestroy clears it to null.
	 */
	static Activity mActivity;
	/**
	 * Starts as null and is set to LOADED only when setUserVisibleHint reports that the fragment
	 * is visible.
	 */
	AppConstants.FeedState feedState = null;
	/**
	 * Static and assigned only in newInstance; every network check in the handlers reads it.
	 */
	private static NetworkManager networkState;
	private View view;
	/**
	 * Static working copy of the model's settings. Handlers edit it, pass it to updateSettings,
	 * then replace it with a new clone, so later edits never touch the object that was just handed
	 * to the model.
	 */
	static Settings settingsCopy;
	/**
	 * Kept as fields because onActivityResult updates the location summary after the view is
	 * built; only one of the two rows is visible, chosen by language.
	 */
	private Preference pref_state;
	private Preference pref_location;
	
	/**
	 * State goes into static fields rather than a Bundle, so calling this again replaces the
	 * activity, network manager and settings copy for every instance.
	 */
	public static MySettingsFragment newInstance(Activity mainActivity) {
		MySettingsFragment fragment = new MySettingsFragment();
		mActivity = mainActivity;
		networkState = NetworkManager.getInstance();
		cloneSettings();
		return fragment;
	}
	
	/**
	 * If getSettings or clone throws, the exception is only printed and settingsCopy keeps
	 * whatever it held before.
	 */
	protected static void cloneSettings(){
		try {
			settingsCopy = (Settings)SettingsModel.getInstance().getSettings().clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_my_settings, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedState) {

		// Event -  settings view load
		Analytics.getInstance().addEvent(EventUtils.getViewLoadEvent(EventUtils.ViewNames.settings.getValue(), null, null, null));

		// Stored because the dialog change handlers look up rows later through view.findViewById.
		this.view = view;
		
		LinearLayout prefScreen = (LinearLayout) view.findViewById(R.id.pref_screen);
		
		// The background is chosen only here, so toggling night mode below does not repaint it
		// until the view is created again.
		if(settingsCopy.isNightMode()){
			prefScreen.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.black));
		}else{
			prefScreen.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.pref_screen_bkg_color));
		}
		
		String language = settingsCopy.getLanguage();
		
		Preference pref_lang = (Preference) view.findViewById(R.id.pref_language);
		// The summary is set only for a non-empty language code; otherwise the row keeps its
		// layout summary.
		if (!TextUtils.isEmpty(language))
			pref_lang.setSummary(LanguageModel.getInstance().getLangName(language));
		pref_lang.setOnClickListener(this);
		
		Preference pref_geo = (Preference) view.findViewById(R.id.pref_geo);
		// The geo row is shown only for "en" in any letter case; for any other code it is hidden,
		// so geoChangeClick cannot be reached.
		if(language.equalsIgnoreCase("en")){
			pref_geo.setSummary(settingsCopy.getCountryName());
			pref_geo.setOnClickListener(this);
		}else{
			pref_geo.setVisibility(View.GONE);
		}
		
		pref_location = (Preference) view.findViewById(R.id.pref_location);
		pref_state = (Preference) view.findViewById(R.id.pref_state);

		// "en" shows the city row, with "Not set" when no city is stored, and hides the state row;
		// any other language shows the state row and hides the city row.
		if(language.equalsIgnoreCase("en")){
			String location = settingsCopy.getCityName();
			if(TextUtils.isEmpty(location)){
				pref_location.setSummary("Not set");
			}else{
				pref_location.setSummary(location);
			}
			pref_location.setOnClickListener(this);
			pref_state.setVisibility(View.GONE);
		}else {
			pref_state.setSummary(settingsCopy.getStateName());
			pref_state.setOnClickListener(this);
			pref_location.setVisibility(View.GONE);
		}

		// The two lists run in parallel: index 0 pairs "card" with the vertical-cards text and
		// index 1 pairs "list" with the horizontal-card text.
		List<String> feedStyleList;
		feedStyleList = new ArrayList<String>();
		feedStyleList.add(getString(R.string.vert_cards));
		feedStyleList.add(getString(R.string.horizontal_card));
		List<String> feedStyleIdsList;
		feedStyleIdsList = new ArrayList<String>();
		feedStyleIdsList.add("card");
		feedStyleIdsList.add("list");
		Preference prefFeedStyle = (Preference) view.findViewById(R.id.pref_feedstyle);
		// On KitKat or newer the stored style is mapped to its display text; for "list", indexOf
		// gives 1 and so the horizontal_card string. The stored style is expected to be exactly
		// "card" or "list". Older versions hide the row.
		if(Utils.hasKitKat()) {
			prefFeedStyle.setSummary(feedStyleList.get(feedStyleIdsList.indexOf(settingsCopy.getFeedStyle())));
			prefFeedStyle.setOnClickListener(this);
		}
		else {
			prefFeedStyle.setVisibility(View.GONE);
		}

		PreferenceSwitch pref_text_mode = (PreferenceSwitch) view.findViewById(R.id.pref_storytext_mode);
		pref_text_mode.setSummary(getString(R.string.storytext_mode_summary));
		// Quick-read mode lives in the app preferences under the quickread_mode string key, not in
		// settingsCopy, so it never goes through updateSettings.
		boolean checked = Application.getPreferences().getBooleanPreference(getString(R.string.quickread_mode));
		pref_text_mode.setChecked(checked);
		pref_text_mode.setOnClickListener(this);
		
		PreferenceSwitch pref_night_mode = (PreferenceSwitch) view.findViewById(R.id.pref_night_mode);
		pref_night_mode.setChecked(settingsCopy.isNightMode());
		pref_night_mode.setOnClickListener(this);
		
		PreferenceSwitch pref_notifications = (PreferenceSwitch) view.findViewById(R.id.pref_notifications);
		pref_notifications.setChecked(settingsCopy.getNotification());
		pref_notifications.setOnClickListener(this);
		
		PreferenceSwitch pref_pelneto_digest = (PreferenceSwitch) view.findViewById(R.id.pref_pelneto_digest);
		pref_pelneto_digest.setChecked(settingsCopy.getDailyDigest());
		pref_pelneto_digest.setOnClickListener(this);
		
		Preference pref_signin = (Preference) view.findViewById(R.id.pref_signin);
		pref_signin.setSummary(getString(R.string.signin_summary));
		pref_signin.setOnClickListener(this);
		
		Preference pref_signout = (Preference) view.findViewById(R.id.pref_signout);
		// The sign-out row is titled with the profile name when there is one; otherwise it keeps
		// its layout title.
		String userName = Utils.getProfileName(Application.getContext());
		if(!TextUtils.isEmpty(userName)){
			pref_signout.setTitle(userName);
		}
		pref_signout.setSummary(getString(R.string.signout_title));
		pref_signout.setOnClickListener(this);
		
		// The LOGGEDIN preference makes exactly one of the sign-in and sign-out rows visible.
		if (!Application.getPreferences().getBooleanPreference(Properties.LOGGEDIN)){
			pref_signin.setVisibility(View.VISIBLE);
            pref_signout.setVisibility(View.GONE);
		} else {
			pref_signin.setVisibility(View.GONE);
            pref_signout.setVisibility(View.VISIBLE);
		}
		
		Preference pref_invite_friend = (Preference) view.findViewById(R.id.pref_invite_friend);
		pref_invite_friend.setOnClickListener(this);
		
		Preference pref_app_rateing = (Preference) view.findViewById(R.id.pref_app_rateing);
		pref_app_rateing.setOnClickListener(this);
		
		Preference pref_feedback = (Preference) view.findViewById(R.id.pref_feedback);
		pref_feedback.setOnClickListener(this);
		
		Preference pref_bout_us = (Preference) view.findViewById(R.id.pref_bout_us);
		pref_bout_us.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Dispatches on the clicked row's id. The four list cases pass the row to MyAlertDialog
		// along with listItemClickListener, whose onListItemClicked chooses a change handler by
		// the id of the view it receives.
		switch (id) {
		case R.id.pref_feedstyle:
			MyAlertDialog dialog= new MyAlertDialog(getActivity(), view);
			dialog.setType(MyAlertDialog.DIALOG_TYPE.LIST);
			dialog.addItems(SettingsModel.getInstance().getFeedStyleListItems());
			dialog.addDialogItemsClickListener(listItemClickListener);
			// The positive button is labelled cancel, and onPositiveClick in listItemClickListener
			// does nothing.
			dialog.setPositiveBtnText(getString(R.string.cancel));
			dialog.setTitle(getString(R.string.choose_feed_style));
			dialog.show();
			break;
		case R.id.pref_language:
			MyAlertDialog mAlertDialog= new MyAlertDialog(getActivity(), view);
			mAlertDialog.setType(MyAlertDialog.DIALOG_TYPE.LIST);
			mAlertDialog.addItems(SettingsModel.getInstance().getLanguageListItems());
			mAlertDialog.addDialogItemsClickListener(listItemClickListener);
			mAlertDialog.setPositiveBtnText(getString(R.string.cancel));
			mAlertDialog.setTitle(getString(R.string.choose_lan));
			mAlertDialog.show();
			break;
		
		case R.id.pref_geo:
			MyAlertDialog geoAlertDialog= new MyAlertDialog(getActivity(), view);
			geoAlertDialog.setType(MyAlertDialog.DIALOG_TYPE.LIST);
			geoAlertDialog.addItems(SettingsModel.getInstance().getCountryListItems());
			geoAlertDialog.addDialogItemsClickListener(listItemClickListener);
			geoAlertDialog.setPositiveBtnText(getString(R.string.cancel));
			geoAlertDialog.setTitle(getString(R.string.select_your_geo));
			geoAlertDialog.show();
			break;
		
		case R.id.pref_state:
			MyAlertDialog StateAlertDialog= new MyAlertDialog(getActivity(), view);
			StateAlertDialog.setType(MyAlertDialog.DIALOG_TYPE.LIST);
			StateAlertDialog.addItems(SettingsModel.getInstance().getStateListItems());
			StateAlertDialog.addDialogItemsClickListener(listItemClickListener);
			StateAlertDialog.setPositiveBtnText(getString(R.string.cancel));
			StateAlertDialog.setTitle(getString(R.string.state));
			StateAlertDialog.show();
			break;
			
		case R.id.pref_night_mode:
			onNightModeClick(view);
			break;
		case R.id.pref_storytext_mode:
			onStoryTextModeClick(view);
			break;
		case R.id.pref_notifications:
			onNotificationClick(view);
			break;
		case R.id.pref_pelneto_digest:
			onDailyDigestClick(view);
			break;
		case R.id.pref_location:
			onLocationClick();
			break;
		case R.id.pref_signin:
			signinClick();
			break;
		case R.id.pref_signout:
			signoutClick();
			break;
		case R.id.pref_bout_us:
			aboutUsClick();
			break;
		case R.id.pref_feedback:
			feedbackClick();
			break;
		case R.id.pref_app_rateing:
			rateThisAppClick();
			break;
		case R.id.pref_invite_friend:
			shareAppClick();
			break;
		default:
			break;
		}
	}

	public void onNightModeClick(View view) {
		// The new value is the opposite of the copy's current night mode. The switch is set before
		// the network check, so when offline only the switch changes while settingsCopy and the
		// model keep the old value.
		boolean value = !settingsCopy.isNightMode() ? true : false;
		((PreferenceSwitch)view).setChecked(value);
		if (!networkState.isNetworkAvailable()) {
			ToastUtils.showToast(getString(R.string.network_unavailable_message));
		}else{
			settingsCopy.isNightMode(value);
			settingsCopy.isSettingsUpdated(true);

			SettingsModel.getInstance().updateSettings(settingsCopy);
			// Re-cloning after updateSettings makes later edits work on a new copy, not on the
			// object just passed to the model.
			cloneSettings();
			// Event - NIGHT_MODE
			Analytics.getInstance().addEvent(EventUtils.getNightModeEvent(String.valueOf(value)));
		}
	}

	public void onDailyDigestClick(View view) {
		// Same toggle, network check and save order as night mode, for the daily digest flag.
		boolean value = !settingsCopy.getDailyDigest() ? true : false;
		((PreferenceSwitch)view).setChecked(value);
		if (!networkState.isNetworkAvailable()) {
			ToastUtils.showToast(getString(R.string.network_unavailable_message));
		}else{
			settingsCopy.setDailyDigest(value);
			settingsCopy.isSettingsUpdated(true);

			SettingsModel.getInstance().updateSettings(settingsCopy);
			cloneSettings();

			// Event - PELNETO_DAILIY_DIGEST
			Analytics.getInstance().addEvent(EventUtils.getChangeDigestEvent(String.valueOf(value)));
		}
	}
	
	public void onNotificationClick(View view) {
		// Same toggle, network check and save order as night mode, for the notifications flag.
		boolean value = !settingsCopy.getNotification() ? true : false;
		((PreferenceSwitch)view).setChecked(value);
		if (!networkState.isNetworkAvailable()) {
			ToastUtils.showToast(getString(R.string.network_unavailable_message));
		}else{
			settingsCopy.setNotifications(value);
			settingsCopy.isSettingsUpdated(true);
			SettingsModel.getInstance().updateSettings(settingsCopy);
			cloneSettings();

			// Event - NOTIFICATION
			Analytics.getInstance().addEvent(EventUtils.getChangeNotificationEvent(String.valueOf(value)));
		}
		
	}
	
	public void onStoryTextModeClick(View view) {
		// Toggled straight in the preferences with no network check and no updateSettings, so it
		// also works offline.
		boolean value = !Application.getPreferences().getBooleanPreference(getString(R.string.quickread_mode)) ? true : false;
		Application.getPreferences().setBooleanPreference(getString(R.string.quickread_mode), value);
		((PreferenceSwitch)view).setChecked(value);

		// Event - QUICK_READ
		Analytics.getInstance().addEvent(EventUtils.getQuickReadModeEvent(String.valueOf(value)));
	}
	
	public void onLocationClick() {
		if(!networkState.isNetworkAvailable()){
			ToastUtils.showToast(getString(R.string.network_unavailable_message));
		}else{
			// No change is made here; onActivityResult saves a city only for request code 6000
			// when the returned data carries a cityName extra.
			LocationActivity.startActivityForResult(getActivity());
		}
		
	}
	
	public void signinClick() {
		// Sign-in runs only online, and the tap event is logged only when the sign-in screen is
		// actually opened.
		if(!networkState.isNetworkAvailable()){
			ToastUtils.showToast(getString(R.string.network_unavailable_message));
		}else{
			// Event - MenuTap - SIGIN
			Analytics.getInstance().addEvent(EventUtils.getTapEvent(EventUtils.EventNames.SIGNIN.getValue(), null));
			SigninActivity.start(getActivity());
		}
	}

	public void signoutClick() {
		if(!networkState.isNetworkAvailable()){
			// Like the other handlers this uses getActivity(), the activity the fragment is
			// currently attached to.
			ToastUtils.showToast(getString(R.string.network_unavailable_message));
		}else{
			// Event - SIGNOUT
			Analytics.getInstance().addEvent(EventUtils.getSignoutEvent());
			// The sign-out event is logged before the dialog is shown, so it is recorded whether
			// or not the user confirms.
			Utils.showSignoutDialog(getActivity());
		}
	}

	public void aboutUsClick() {
		// Event - MenuTap - ABOUT US
		Analytics.getInstance().addEvent(EventUtils.getTapEvent(EventUtils.EventNames.ABOUTUS.getValue(), null));
		// Opens the about screen with no network check.
		AboutUsActivity.start(getActivity());
	}
	
	public void feedbackClick() {
		// Event - MenuTap - FEEDBACK
		Analytics.getInstance().addEvent(EventUtils.getTapEvent(EventUtils.EventNames.FEEDBACK.getValue(), null));
		// The second argument is true; what it controls is decided inside FeedbackActivity.
		FeedbackActivity.start(getActivity(), true);
	}
	
	public void rateThisAppClick() {
		// Event - RATE_THIS_APP
		Analytics.getInstance().addEvent(EventUtils.getRateThisAppEvent(null));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A market: URI opens the app's store listing; if no activity handles it, the exception is
		// only printed and nothing else is opened.
		intent.setData(Uri.parse("market://details?id=com.pelneto"));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void shareAppClick() {
		// Event - TELL_A_FRIEND
		Analytics.getInstance().addEvent(EventUtils.getTellAFriendEvent(null));
		// The text passed is the subject, a newline, then the share URL; the URL is also passed as
		// its own argument.
		startActivity(ShareIntentModel.getInstance().getShareChooserIntent(getString(R.string.title_shareapp), getString(R.string.sharesubject), getString(R.string.sharesubject)+"\n"+getString(R.string.shareurl), getString(R.string.shareurl)));
	}

	/**
	 * False until setUserVisibleHint(true); addAnalyticsLoadEvent logs nothing while it is false.
	 */
	private boolean isVisibleToUser = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The code written in this method will be executed when user swipe and land on this fragment.
        this.isVisibleToUser = isVisibleToUser;
		// Becoming visible marks the feed state LOADED and logs a view load; becoming hidden only
		// clears the flag.
		if (this.isVisibleToUser) {
			feedState = AppConstants.FeedState.LOADED;
			addAnalyticsLoadEvent();
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// Logs a view load on each start only if the fragment has already been marked visible.
		addAnalyticsLoadEvent();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void addAnalyticsLoadEvent() {
		if (isVisibleToUser) {
			// Event - VIEW LOAD - settings
			Analytics.getInstance().addEvent(EventUtils.getViewLoadEvent(EventUtils.ViewNames.settings.getValue(), null, null, null));
		}
	}

	@Override
	public void onResume() {
        super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Because mActivity is static, clearing it here clears it for any other instance as well.
		mActivity = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 6000 is handled. resultCode is not checked; a cityName extra is the
		// only condition for saving.
		switch (requestCode) {
		case 6000:
			if(data != null && data.hasExtra("cityName")){
				// The city id comes from the cityId extra, while the name from cityName is both
				// saved and shown in the location row.
				settingsCopy.setCity(data.getStringExtra("cityId"));
				settingsCopy.setCityName(data.getStringExtra("cityName"));
				// The city change is flagged on the copy, passed to updateSettings and re-cloned,
				// like the other persisted changes.
				settingsCopy.isCityChanged(true);
				settingsCopy.isSettingsUpdated(true);
				SettingsModel.getInstance().updateSettings(settingsCopy);
				cloneSettings();
				pref_location.setSummary(data.getStringExtra("cityName"));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Of its four callbacks, only list-item clicks act; the positive, negative and neutral
	 * callbacks are empty.
	 */
	OnDialogItemsClickListener listItemClickListener  = new OnDialogItemsClickListener() {
		
		@Override
		public void onPositiveClick(Dialog dialog) {
		}
		
		@Override
		public void onNegitiveClick(Dialog dialog) {	
		}
		
		@Override
		public void onNeutralClick(Dialog dialog) {
		}
		
		@Override
		public void onListItemClicked(View view, int position) {
			// Views that are not a Preference, or whose id is not one of the four list rows, are
			// ignored.
			if(view instanceof Preference){
				int id = ((Preference) view).getId();
				switch (id) {
					case R.id.pref_language:
						languageChangeClick(position);
						break;
					case R.id.pref_geo:
						geoChangeClick(position);
						break;
					case R.id.pref_state:
						stateChangeClick(position);
						break;
					case R.id.pref_feedstyle:
						feedStyleClick(position);
						break;
				}
			}
			
		}
	};

	public void feedStyleClick(int position) {
		// The item is fetched again from SettingsModel, so position must index the same list the
		// dialog showed. Unlike the other list changes, this runs offline and saves even when the
		// style is unchanged.
		ListItem feedStyleItem = SettingsModel.getInstance().getFeedStyleListItems().get(position);
		settingsCopy.setFeedStyle(feedStyleItem.getDisplayTextId());
		settingsCopy.isSettingsUpdated(true);
		settingsCopy.isFeedStyleChanged(true);
		SettingsModel.getInstance().updateSettings(settingsCopy);
		cloneSettings();
		Preference prefFeedStyle = (Preference) view.findViewById(R.id.pref_feedstyle);
		prefFeedStyle.setSummary(feedStyleItem.getDisplayText());

		// Event - CHANGE_FEED_STYLE
		Analytics.getInstance().addEvent(EventUtils.getChangeFeedStyleEvent(feedStyleItem.getDisplayTextId()));
	}
	
	public void stateChangeClick(int position){
		if (!networkState.isNetworkAvailable()) {
			ToastUtils.showToast(getString(R.string.network_unavailable_message));
		}else{
			ListItem stateItem = SettingsModel.getInstance().getStateListItems().get(position);
			Preference prefState = (Preference) view.findViewById(R.id.pref_state);
			// The summary is updated before the comparison, so the row shows the chosen state even
			// when nothing is saved.
			prefState.setSummary(stateItem.getDisplayText());
			
			// States are compared by display name, ignoring case; picking the current state saves
			// and logs nothing.
			if(!settingsCopy.getStateName().equalsIgnoreCase(stateItem.getDisplayText())){
				settingsCopy.setStateId(stateItem.getDisplayTextId());
				settingsCopy.setStateName(stateItem.getDisplayText());
				settingsCopy.isSettingsUpdated(true);
				settingsCopy.isStateChanged(true);
				SettingsModel.getInstance().updateSettings(settingsCopy);
				cloneSettings();
				// Event - CHANGE_STATE
				Analytics.getInstance().addEvent(EventUtils.getChangeStateOrCityEvent(stateItem.getDisplayTextId()));
			}
		}
	}

	public void geoChangeClick(int position){
		if (!networkState.isNetworkAvailable()) {
			ToastUtils.showToast(getString(R.string.network_unavailable_message));
		}else{
			ListItem geoItem = SettingsModel.getInstance().getCountryListItems().get(position);
			Preference prefGeo = (Preference) view.findViewById(R.id.pref_geo);
			// As with the state, the summary changes first and saving depends on the comparison
			// below.
			prefGeo.setSummary(geoItem.getDisplayText());
			
			// The stored country name is compared, ignoring case, with the item's id, not its
			// display text; only a mismatch saves the new id and name and logs the event.
			if(!settingsCopy.getCountryName().equalsIgnoreCase(geoItem.getDisplayTextId())){
				settingsCopy.setCountry(geoItem.getDisplayTextId());
				settingsCopy.setCountryName(geoItem.getDisplayText());
				settingsCopy.isSettingsUpdated(true);
				SettingsModel.getInstance().updateSettings(settingsCopy);
				cloneSettings();
				// Event - CHANGE_GEO
				Analytics.getInstance().addEvent(EventUtils.getChangeGeoEvent(geoItem.getDisplayTextId()));
			}
		}
	}

	public void languageChangeClick(int position){
		if (!networkState.isNetworkAvailable()) {
			ToastUtils.showToast(getString(R.string.network_unavailable_message));
		}else{
			ListItem langItem = SettingsModel.getInstance().getLanguageListItems().get(position);
			Preference pref_lang = (Preference) view.findViewById(R.id.pref_language);
			pref_lang.setSummary(langItem.getDisplayText());
			
			// Saves only when the current code does not end with the chosen id; for example,
			// current "en" and chosen "en" skip the update.
			if(!settingsCopy.getLanguage().endsWith(langItem.getDisplayTextId())){
				settingsCopy.setLanguage(langItem.getDisplayTextId());
				settingsCopy.isSettingsUpdated(true);

				// Restores the state last chosen for the new language from two maps keyed by
				// language id: the id map gives the state id and the name map gives the state
				// name. If there is no entry, both are set to empty strings.
				Map<String, String> selectedStateIdsMap = settingsCopy.getSelectedStateIdsMap();
				Map<String, String> selectedStateNamesMap = settingsCopy.getSelectedStateMap();
				if(selectedStateIdsMap != null && selectedStateIdsMap.containsKey(langItem.getDisplayTextId())){
					String stateId = selectedStateIdsMap.get(langItem.getDisplayTextId());
					String stateName = selectedStateNamesMap.get(langItem.getDisplayTextId());
					settingsCopy.setStateName(stateName);
					settingsCopy.setStateId(stateId);
				}else{
					settingsCopy.setStateName("");
					settingsCopy.setStateId("");
				}

				SettingsModel.getInstance().updateSettings(settingsCopy);
				cloneSettings();
				// Event - CHANGE_LANGUAGE
				Analytics.getInstance().addEvent(EventUtils.getChangeLanguageEvent(langItem.getDisplayTextId()));
			}
		}
	}
	
}
