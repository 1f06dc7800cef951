/*
 * Drives a settings screen that lays out preference rows from a working Settings object and turns
 * taps into setting changes, screen launches and analytics events. onViewCreated finds every row,
 * fills its title, summary and checked state from userSettings, and points it at onClick. onClick
 * either runs an action at once or opens a list dialog whose choice comes back through
 * optionSelectListener to one of the on…Selected handlers. Most handlers follow the same order:
 * edit userSettings, pass it to SettingsModel.applySettings, reload it with reloadUserSettings,
 * refresh a row summary, then record an event. userSettings and connectivity are static, so every
 * instance shares them, and the connectivity checks depend on newInstance having run first.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelneto.R;
import com.pelneto.activities.AboutUsActivity;
import com.pelneto.activities.BlockActivity;
import com.pelneto.activities.BlockSourceActivity;
import com.pelneto.activities.EditProfileActivity;
import com.pelneto.activities.FeedbackActivity;
import com.pelneto.activities.LocationActivity;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.VideoViewActivity;
import com.pelneto.activities.ui.ActivityNavigator;
import com.pelneto.activities.ui.CustomAlertDialog;
import com.pelneto.activities.ui.settings.Preference;
import com.pelneto.activities.ui.settings.PreferenceSwitch;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.AppFlavor;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.AppConfig;
import com.pelneto.data.AppConstants;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.CardStyle;
import com.pelneto.data.DisplayMode;
import com.pelneto.data.HomeTabsCache;
import com.pelneto.data.Language;
import com.pelneto.data.MediaInfo;
import com.pelneto.data.Settings;
import com.pelneto.images.GlideApi;
import com.pelneto.language.LanguageInfoModel;
import com.pelneto.listeners.DialogListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.AuthorPrivacyTask;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomSettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onViewCreated; the on…Selected handlers look up rows through it to refresh their
     * summaries, so they may only run once the view exists.
     */
    private View rootView;
    private String screenName;
    /**
     * Updated by setUserVisibleHint and read by trackScreenView; it starts false, so no
     * screen-view event is sent before the first visible hint.
     */
    private boolean isVisibleToUser = false;

    private Preference locationPref;

    private Preference statePref;

    /**
     * Five dividers in all; applyDividerColors colours every one of them, and bindProfileSection
     * shows or hides divider1 and divider5 with the sign-in state.
     */
    private View divider1;

    private View divider2;

    private View divider3;

    private View divider4;

    private View divider5;

    private Preference signInPref;

    private Preference signOutPref;

    private Preference editProfilePref;
    private Preference profilePref;
    private Preference blockListPref;
    private Preference blockSourcesPref;
    private Preference notificationsListPref;

    private Preference feedStylePref;

    private Preference scrollStylePref;

    private PreferenceSwitch storyTextModePref;

    private PreferenceSwitch likePagePref;

    /**
     * Working Settings object shared by every instance of this fragment. Handlers change it, hand
     * it to SettingsModel.applySettings and then replace it by calling reloadUserSettings, so
     * between those two calls its state is not the model's.
     */
    static Settings userSettings;

    static Activity activity;

    /**
     * Supplies every offline check in this class; only newInstance assigns it.
     */
    private static NetworkStatus connectivity;

    /**
     * Stores the activity and the NetworkStatus singleton in static fields and loads userSettings
     * before returning the fragment. A fragment built through the no-argument constructor has a
     * connectivity value only if newInstance already ran in the same process, and the offline
     * checks then dereference null.
     */
    public static CustomSettingsFragment newInstance(Activity activity) {
        CustomSettingsFragment fragment = new CustomSettingsFragment();
        CustomSettingsFragment.activity = activity;
        connectivity = NetworkStatus.getInstance(activity);
        reloadUserSettings();
        return fragment;
    }

    /**
     * Fires only when both the visibility flag from setUserVisibleHint(boolean) is set and onViewCreated has
     * assigned screenName. Calling it from onStart and from setUserVisibleHint means whichever of the two happens last
     * sends the event.
     */
    private void trackScreenView() {
        if (isVisibleToUser && !TextUtils.isEmpty(screenName)) {

            // now capture event.
            Analytics.getInstance().track(AnalyticsEvents.screenViewEvent(screenName, null, null, null));
        }
    }

    /**
     * Replaces userSettings with the result of clone() on the model's current Settings. If clone
     * or getSettings throws, the stack trace is printed and userSettings keeps its previous value,
     * which is null if no load has ever succeeded.
     */
    protected static void reloadUserSettings() {
        try {
            userSettings = (Settings) SettingsModel.getInstance().getSettings().clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openAboutUs() {
        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.ABOUT_US, null, screenName,
                        null));
        AboutUsActivity.start(getActivity());
    }

    /**
     * The block-list and block-sources launches record no analytics event, unlike most other
     * actions in this class.
     */
    public void openBlockList() {
        BlockActivity.start(getActivity());
    }

    public void openBlockSourcesList() {
        BlockSourceActivity.start(getActivity());
    }

    public void openFeedback() {
        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.FEEDBACK, null, screenName,
                        null));
        FeedbackActivity.start(getActivity(), true);
    }

    /**
     * Returns a subList view that drops the last entry of the location options. The language
     * dialog is built from this same view and onLanguageSelected indexes it again, so a position
     * chosen in the dialog maps to the same entry. An empty source list gives subList(0, -1),
     * which throws.
     */
    public List<MediaInfo> getLanguageOptions() {
        List<MediaInfo> lst = SettingsModel.getInstance().getLocationOptions();
        return lst.subList(0, lst.size() - 1);

    }

    /**
     * Same trimming as getLanguageOptions, applied to the list that includes a none entry. onClick
     * and onSecondaryLanguageSelected both call it, so dialog positions and lookups line up as
     * long as the model's list does not change in between.
     */
    public List<MediaInfo> getSecondaryLanguageOptions() {
        List<MediaInfo> lst = SettingsModel.getInstance().getLocationOptionsWithNone();
        return lst.subList(0, lst.size() - 1);

    }

    /**
     * Builds a fresh Glide Target for each load that shows every drawable Glide delivers as the
     * icon of profilePref. Because it writes to profilePref, it may only be called after
     * onViewCreated has found that row.
     */
    public com.bumptech.glide.request.target.Target createProfileImageTarget() {
        // The icon is shown at 30 dp, while getSize asks Glide for a 100 dp square. Glide
        // therefore decodes the image larger than it is displayed and the row scales it down.
        profilePref.setIconSize(DimenUtils.dpToPx(getContext(), 30));
        return new com.bumptech.glide.request.target.Target<Drawable>() {
            @Override
            public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
                // Glide waits for this callback before decoding, so cb.onSizeReady must be called,
                // here synchronously.
                int px = DimenUtils.dpToPx(CustomSettingsFragment.this.getContext(), 100);
                cb.onSizeReady(px, px);
            }

            @Override
            public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb) {

            }

            @Override
            public void setRequest(com.bumptech.glide.request.Request request) {

            }

            @Override
            public com.bumptech.glide.request.Request getRequest() {
                return null;
            }

            // The four lifecycle callbacks all feed profilePref: the placeholder while loading,
            // the error drawable on failure, the decoded image on success and the cleared drawable
            // on clear. The last one to arrive is what the row shows.
            @Override
            public void onLoadCleared(Drawable errorDrawable) {
                profilePref.setIcon(errorDrawable);
            }

            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                profilePref.setIcon(resource);
            }

            @Override
            public void onLoadFailed(Drawable placeholder) {
                profilePref.setIcon(placeholder);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                profilePref.setIcon(placeholder);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }
        };
    }

    /**
     * Opens the notification list as a topic screen. The event is recorded first, and no
     * connectivity check is made.
     */
    public void openNotifications() {
        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.NOTIFICATIONS, null, screenName,
                        null));
        BaseFeedItem baseFeedItem = new BaseFeedItem();
        // The same key string serves as the item title and as the last argument to
        // TopicActivity.start; the display title is a fixed English string, not a localized
        // resource.
        baseFeedItem.setTitle("appnotifications");
        baseFeedItem.setDisplayTitle("Notifications");
        TopicActivity.start(getActivity(), baseFeedItem, true, "appnotifications");
    }

    /**
     * Refuses offline with a localized toast. Otherwise it records an event carrying the current
     * country code, which needs userSettings to be loaded, and starts the profile editor. Both the
     * profile row and the edit-profile row reach this method through onClick.
     */
    public void openEditProfile() {
        if (!connectivity.isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }
        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.EDIT_PROFILE, null,
                        screenName, userSettings.getCountryCode()));
        EditProfileActivity.start(getActivity());
    }

    public void openLocation() {
        if (!connectivity.isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        } else {
            // Uses getActivity(), like the other launches in this class.
            LocationActivity.launch(getActivity(), false);
        }
    }

    /**
     * Records the event before choosing how to play the tour video.
     */
    public void openGuidedTour() {
        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.GUIDED_TOUR, null, screenName,
                        null));
        // On a TV device the address is handed to ActivityNavigator.openUrl for the system to
        // resolve; every other device plays it in the app's own VideoViewActivity.
        if (DeviceProfile.getInstance().isTv()) {
            // ask the system to launch the youtube activity

            ActivityNavigator.openUrl(getActivity(), Uri.parse("https://www.youtube.com/watch?v=s9HjbOvR2-U"), 0);

        } else {
            // VideoViewActivity receives the video address under the "url" extra.
            Intent videoIntent = new Intent(getActivity(), VideoViewActivity.class);
            videoIntent.putExtra("url", "https://www.youtube.com/watch?v=s9HjbOvR2-U");
            startActivity(videoIntent);
        }
    }

    /**
     * Records a rating event with the current country code, then views the store address that
     * AppFlavor supplies.
     */
    public void openAppRating() {
        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildRatingParams(null, screenName,
                        userSettings.getCountryCode()));
        // An ACTION_VIEW intent with only a data URI lets the system choose which installed app
        // handles the store address.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppFlavor.getInstance().getMarketUrl()));
        startActivity(intent);
    }

    /**
     * Opens the share sheet for inviting friends. The sheet receives the localized invite text, a
     * subject and a link specific to the current country.
     */
    public void inviteFriends() {
        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildInviteParams(null, screenName, userSettings.getCountryCode()));
        String text = ResourceUtils.getLocalizedString(getContext(), R.string.invite_friends_text);
        // The link is the country code of the model's current settings, read fresh from
        // SettingsModel rather than from userSettings, placed between a fixed base and a trailing
        // path segment.
        String link = "https://shared-links.example/"
                + SettingsModel.getInstance().getSettings().getCountryCode() + "/get";

        // The subject stays an empty string unless AppPreferences holds a non-blank share message,
        // in which case that message is used.
        String subject = "";
        if (StringUtils.isNotBlank(AppPreferences.getInstance().getShareAppMessage()))
            subject = AppPreferences.getInstance().getShareAppMessage();

        ShareSheet sheet = new ShareSheet();
        // The sheet is shown before its arguments are set with setArguments(b). The sheet must
        // therefore read them no earlier than its own creation callbacks, not at show time.
        sheet.show(getActivity().getSupportFragmentManager(), sheet.getTag());
        // These keys are the sheet's whole input. It reads the window title, subject, text, share
        // type, tab and subtab positions, view name, language code and share URL from them, so a
        // key renamed here must be renamed in ShareSheet too.
        Bundle b = new Bundle();
        b.putString("windowTitle", ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_tell_a_friend));
        b.putString("subject", subject);
        b.putString("text", text);
        b.putString("type", ShareSheet.TYPE_INVITE);
        b.putInt("tabPosition", 3);
        b.putInt("subtabPosition", 0);
        b.putString("viewName", screenName);
        b.putString("lang", SettingsModel.getInstance().getSettings().getCountryCode());
        b.putString("shareUrl", link);

        sheet.setArguments(b);

    }

    /**
     * Refuses offline with a toast; otherwise records the event and starts the sign-in screen.
     */
    public void signIn() {
        if (!connectivity.isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }

        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.SIGN_IN, null, screenName,
                        null));

        SigninActivity.start(getActivity());
    }

    /**
     * Flips the private-likes switch. The offline check runs first, so when offline neither the
     * switch nor the settings change.
     */
    public void toggleLikePage(View view) {
        if (!connectivity.isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }

        // The current state is read from userSettings.isNightMode() and stored back through
        // setNightMode. onViewCreated initialises likePagePref from the same getter, so the switch
        // and the stored value start out in step.
        boolean isChecked = userSettings.isNightMode();
        isChecked = !isChecked;

        ((PreferenceSwitch) view).setChecked(isChecked);
        userSettings.setNightMode(isChecked);
        userSettings.setListChanged(true);

        SettingsModel.getInstance().applySettings(userSettings);
        CustomSettingsFragment.reloadUserSettings();
        Analytics.getInstance().track(
                AnalyticsEvents.buildLikePageParams(String.valueOf(isChecked), screenName));
        // After the local change is applied, the new state is sent to AuthorPrivacyTask with
        // TYPE_AUTHOR_PRIVATE and run on RequestExecutor.defaultPool. The call does not wait for
        // that task to finish.
        new AuthorPrivacyTask(AuthorPrivacyTask.TYPE_AUTHOR_PRIVATE, isChecked).executeOnExecutor(RequestExecutor.defaultPool);
    }

    /**
     * Refuses offline; otherwise records the event and leaves the confirmation and the sign-out
     * itself to AppUtils.showSignOutDialog.
     */
    public void signOut() {
        if (!connectivity.isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }

        // now capture event.
        Analytics.getInstance().track(AnalyticsEvents.buildSignoutParams(screenName));
        AppUtils.showSignOutDialog(getActivity());
    }

    /**
     * Toggles the switch backed by userSettings.isFullScreen(); onViewCreated initialises the
     * night-mode row from the same getter. The new state is stored, the list is marked changed and
     * the flick flag is raised, and then the usual apply-and-reload sequence runs.
     */
    public void toggleNightMode(View view) {

        boolean isChecked = userSettings.isFullScreen();
        isChecked = !isChecked;

        ((PreferenceSwitch) view).setChecked(isChecked);
        if (!connectivity.isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }

        userSettings.setFullScreen(isChecked);
        userSettings.setListChanged(true);
        userSettings.setFlickMode(true);
        SettingsModel.getInstance().applySettings(userSettings);
        CustomSettingsFragment.reloadUserSettings();
        Analytics.getInstance().track(
                AnalyticsEvents.buildNightModeChangeParams(String.valueOf(isChecked), screenName));
    }

    /**
     * Picks the light divider colour and swaps in the dark one only when
     * userSettings.isFullScreen() is true. All five divider fields must already be set, so it runs
     * in onViewCreated only after they have been looked up.
     */
    public void applyDividerColors() {
        int dividerColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.list_divider_light);
        if (userSettings.isFullScreen())
            dividerColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.list_divider_dark);
        divider1.setBackgroundColor(dividerColor);
        divider2.setBackgroundColor(dividerColor);
        divider3.setBackgroundColor(dividerColor);
        divider4.setBackgroundColor(dividerColor);
        divider5.setBackgroundColor(dividerColor);

    }

    /**
     * Derives the new state by negating userSettings.isAutoRefresh(), the same getter
     * onViewCreated uses to check this switch. The result is stored with setNotifications only
     * when the device is online, and then applied, reloaded and logged.
     */
    public void toggleNotifications(View view) {

        boolean isChecked = userSettings.isAutoRefresh();
        isChecked = !isChecked;

        ((PreferenceSwitch) view).setChecked(isChecked);

        if (!connectivity.isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }

        userSettings.setNotifications(isChecked);
        userSettings.setListChanged(true);
        SettingsModel.getInstance().applySettings(userSettings);
        CustomSettingsFragment.reloadUserSettings();
        Analytics.getInstance().track(
                AnalyticsEvents.buildNotificationsChangeParams(String.valueOf(isChecked), screenName));

    }

    /**
     * Pushes any pending changes on userSettings to SettingsModel and reloads. Nothing in this
     * class calls it, so edits that skip applySettings, such as the city result in
     * onActivityResult, reach the model only through it or through a later handler.
     */
    public void saveSettings() {
        SettingsModel.getInstance().applySettings(userSettings);
        CustomSettingsFragment.reloadUserSettings();

    }

    /**
     * Reads the current state from userSettings but writes the new one only to AppPreferences,
     * under the key held in a localized string resource. It neither calls applySettings nor
     * reloads userSettings, and it has no offline check.
     */
    public void toggleStoryTextMode(View view) {
        boolean isChecked = userSettings.isStoryTextMode();
        isChecked = !isChecked;

        AppPreferences.getInstance().putBoolean(
                ResourceUtils.getLocalizedString(getContext(), R.string.pref_key_story_text_mode),
                isChecked);
        ((PreferenceSwitch) view).setChecked(isChecked);
        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildStoryTextParams(String.valueOf(isChecked), screenName));
    }

    /**
     * Binds the profile-related rows and sets their visibility from the login flag. It does
     * nothing until signOutPref is set, so onViewCreated calls it only after every row it touches
     * has been looked up.
     */
    public void bindProfileSection() {
        // Profile button click handler.
        if (signOutPref != null) {
            signOutPref.setOnClickListener(CustomSettingsFragment.this);
            signInPref.setOnClickListener(CustomSettingsFragment.this);
            editProfilePref.setOnClickListener(CustomSettingsFragment.this);
            profilePref.setOnClickListener(CustomSettingsFragment.this);
            blockListPref.setOnClickListener(CustomSettingsFragment.this);
            notificationsListPref.setOnClickListener(CustomSettingsFragment.this);
            blockSourcesPref.setOnClickListener(CustomSettingsFragment.this);

            // Logged out: only the sign-in row and divider1 stay visible from this group. Profile,
            // edit, sign-out, both block lists and divider5 are hidden.
            if (!AppPreferences.getInstance().getBooleanFlag(ApiUrls.loggedIn)) {
                signInPref.setVisibility(View.VISIBLE);
                divider1.setVisibility(View.VISIBLE);
                signOutPref.setVisibility(View.GONE);
                editProfilePref.setVisibility(View.GONE);
                profilePref.setVisibility(View.GONE);
                divider5.setVisibility(View.GONE);
                blockListPref.setVisibility(View.GONE);
                blockSourcesPref.setVisibility(View.GONE);
                likePagePref.setVisibility(View.GONE);
            } else {
                signOutPref.setVisibility(View.VISIBLE);
                editProfilePref.setVisibility(View.VISIBLE);
                profilePref.setVisibility(View.VISIBLE);
                divider5.setVisibility(View.VISIBLE);
                signInPref.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
                blockListPref.setVisibility(View.VISIBLE);
                blockSourcesPref.setVisibility(View.VISIBLE);
                // The private-likes row is hidden in both branches; its listener is still attached
                // in onViewCreated.
                likePagePref.setVisibility(View.GONE);

                // The AppPreferences flag decides which rows show, while the SessionManager check
                // decides whether user details are filled in. When the flag is set but there is no
                // session, the rows show with their layout defaults.
                if (SessionManager.getInstance().isLoggedIn()) {
                    editProfilePref.setImagePadding(3);

                    ArticleMeta meta = SessionManager.getInstance().getUser();
                    // Each user field is applied only when it is non-blank, so a missing value
                    // leaves the row's existing title or icon in place.
                    if (meta != null && StringUtils.isNotBlank(meta.getShareUrl())) {
                        profilePref.setTitle(meta.getShareUrl());
                    }
                    if (meta != null && StringUtils.isNotBlank(meta.getVideoUrl())) {
                        String url = meta.getVideoUrl();
                        Log.d("PROFILEIMAGE", url);
                        // The same no-image drawable serves as both placeholder and error image,
                        // so a failed load looks the same as one still in progress. The circle
                        // crop is applied before the image reaches the target.
                        com.bumptech.glide.request.RequestOptions iconOptions = com.bumptech.glide.request.RequestOptions.circleCropTransform().placeholder(R.drawable.ic_user_no_image).error(R.drawable.ic_user_no_image);
                        GlideApi.getRequestManager(getContext()).load(url).apply(iconOptions).into(createProfileImageTarget());
                    }
                }
            }
        }
    }

    /**
     * which is a position in getCardStyleOptions(), the same list onClick gave the scroll-style
     * dialog. The option's type becomes the stored view mode, and its url string becomes the
     * visible summary.
     */
    public void onScrollStyleSelected(int which) {
        MediaInfo mediaInfo = SettingsModel.getInstance().getCardStyleOptions().get(which);
        userSettings.setViewMode(mediaInfo.getType());
        userSettings.setListChanged(true);
        userSettings.onFlag(true);

        SettingsModel.getInstance().applySettings(userSettings);
        // The reload comes before the summary update and the event, so by that point userSettings
        // already holds the model's post-apply state.
        CustomSettingsFragment.reloadUserSettings();
        ((Preference) rootView.findViewById(R.id.pref_key_scroll_style)).setSummary(mediaInfo.getUrl());
        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildFeedScrollStyleParams(mediaInfo.getType(),
                        screenName));
    }

    /**
     * Mirrors onScrollStyleSelected for getLayoutOptions(). The option's type is stored as the
     * list style, the location-shared flag is set to true, and the summary shows the option's url
     * string. There is no offline check and no same-value early return.
     */
    public void onFeedStyleSelected(int which) {

        MediaInfo mediaInfo = SettingsModel.getInstance().getLayoutOptions().get(which);
        userSettings.setListStyle(mediaInfo.getType());
        userSettings.setListChanged(true);
        userSettings.setLocationShared(true);

        SettingsModel.getInstance().applySettings(userSettings);
        CustomSettingsFragment.reloadUserSettings();
        ((Preference) rootView.findViewById(R.id.pref_key_feed_style)).setSummary(mediaInfo.getUrl());
        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildFeedStyleChangeParams(mediaInfo.getType(),
                        screenName));
    }

    /**
     * Country choice from getSourceOptions(); refused offline with a toast.
     */
    public void onCountrySelected(int which) {
        if (!connectivity.isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }

        // The summary is updated before the unchanged-value check, so choosing the current entry
        // still rewrites the row but applies nothing.
        MediaInfo mediaInfo = SettingsModel.getInstance().getSourceOptions().get(which);
        ((Preference) rootView.findViewById(R.id.pref_key_geo)).setSummary(mediaInfo.getUrl());
        // Returns early when getRegionName() equals the option's type, ignoring case. Otherwise
        // the type becomes the country name and the url becomes the region name.
        if (userSettings.getRegionName().equalsIgnoreCase(mediaInfo.getType()))
            return;

        userSettings.setCountryName(mediaInfo.getType());
        userSettings.setRegionName(mediaInfo.getUrl());
        userSettings.setListChanged(true);
        userSettings.setOfflineReading(true);

        SettingsModel.getInstance().applySettings(userSettings);
        CustomSettingsFragment.reloadUserSettings();
        // User properties are pushed only while Analytics reports isInitialized() as false; in
        // that case countryId is read from the reloaded settings.
        if (!Analytics.getInstance().isInitialized()) {
            Map<String, String> userProperties = new HashMap<>();
            userProperties.put("countryId", userSettings.getCountryName());
            Analytics.setUserProperties(userProperties);
        }
        // Sets the "updateForyou" preference to true for whatever reads it after a country change.
        AppPreferences.getInstance().putBoolean("updateForyou", true);
        Analytics.getInstance().track(
                AnalyticsEvents.buildChangeCountryUpParams(mediaInfo.getType(),
                        screenName));
    }

    /**
     * Language choice, with which indexing getLanguageOptions(); refused offline.
     */
    public void onLanguageSelected(int which) {
        if (!connectivity.isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }

        MediaInfo mediaInfo = getLanguageOptions().get(which);
        ((Preference) rootView.findViewById(R.id.pref_key_language)).setSummary(mediaInfo.getUrl());
        // The skip check uses endsWith, not equality. With a current code of "xx-en", choosing an
        // option whose type is "en" returns early, exactly as an identical code would.
        if (userSettings.getCountryCode().endsWith(mediaInfo.getType()))
            return;

        userSettings.setCountryCode(mediaInfo.getType());
        userSettings.setAutoplay(true);
        userSettings.setListChanged(true);
        Map<String, String> localeMap = userSettings.getLocales();
        Map<String, String> dateFormatMap = userSettings.getDateFormats();

        // If the locales map has an entry for the new code, the locale and the date format are
        // both taken from the two maps under that code. A code with no locale entry clears both to
        // empty strings.
        if (localeMap != null && localeMap.containsKey(mediaInfo.getType())) {
            String locale = localeMap.get(mediaInfo.getType());
            String dateFormat = dateFormatMap.get(mediaInfo.getType());
            userSettings.setDateFormat(dateFormat);
            userSettings.setLocale(locale);
        } else {
            userSettings.setDateFormat("");
            userSettings.setLocale("");
        }

        // Applied and reloaded before the analytics calls, so the properties and events below read
        // values from the reloaded object.
        SettingsModel.getInstance().applySettings(userSettings);
        CustomSettingsFragment.reloadUserSettings();
        // Records the language selection and then a country event that uses the country name kept
        // in settings, which this method never changes.
        if (!Analytics.getInstance().isInitialized()) {
            Map<String, String> userProperties = new HashMap<>();
            userProperties.put("firstLanguage", userSettings.getCountryCode());
            Analytics.setUserProperties(userProperties);
        }

        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildLanguageParams(
                        AnalyticsEvents.LANGUAGE_SELECTED, mediaInfo.getType(), screenName,
                        AnalyticsEvents.DEFAULT_SOURCE));

        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildChangeCountryUpParams(userSettings.getCountryName(), screenName));

    }

    /**
     * Stores the hint and, when it is true, tries the screen-view event; trackScreenView still
     * waits for screenName, which onViewCreated sets.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;

        if (this.isVisibleToUser) {
            AppConstants.FeedState loadState = AppConstants.FeedState.LOADED;
            trackScreenView();
        }
    }

    /**
     * Dispatches every row click by view id. Rows not listed fall through to default and do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        CustomAlertDialog alertDialog;
        switch (view.getId()) {
            // The six list rows each open a CustomAlertDialog with the clicked row as its parent
            // view and the shared optionSelectListener. The dialog hands that view back, so
            // optionSelectListener can route the chosen position by the same id. Each option list
            // must be the one the matching handler indexes, for example getLanguageOptions() here
            // and in onLanguageSelected.
            case R.id.pref_key_autoplay:
                alertDialog = new CustomAlertDialog(getActivity(), view);
                alertDialog.setStyle(CustomAlertDialog.AlertStyle.LIST);
                alertDialog.setItems(SettingsModel.getInstance().getNetworkOptions());
                alertDialog.setListener(optionSelectListener);
                alertDialog.setPositiveText(ResourceUtils.getLocalizedString(getContext(), R.string.text_cancel));
                alertDialog.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_autoplay));
                alertDialog.show();
                break;
            case R.id.pref_key_secoundary_language:
                alertDialog = new CustomAlertDialog(getActivity(), view);
                alertDialog.setStyle(CustomAlertDialog.AlertStyle.LIST);
                alertDialog.setItems(getSecondaryLanguageOptions());
                alertDialog.setListener(optionSelectListener);
                alertDialog.setPositiveText(ResourceUtils.getLocalizedString(getContext(), R.string.text_cancel));
                alertDialog.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_secoundary_language));
                alertDialog.show();
                break;
            case R.id.pref_key_geo:
                alertDialog = new CustomAlertDialog(getActivity(), view);
                alertDialog.setStyle(CustomAlertDialog.AlertStyle.LIST);
                alertDialog.setItems(SettingsModel.getInstance().getSourceOptions());
                alertDialog.setListener(optionSelectListener);
                alertDialog.setPositiveText(ResourceUtils.getLocalizedString(getContext(), R.string.text_cancel));
                alertDialog.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_country));
                alertDialog.show();
                break;
            case R.id.pref_key_language:
                alertDialog = new CustomAlertDialog(getActivity(), view);
                alertDialog.setStyle(CustomAlertDialog.AlertStyle.LIST);
                alertDialog.setItems(getLanguageOptions());
                alertDialog.setListener(optionSelectListener);
                alertDialog.setPositiveText(ResourceUtils.getLocalizedString(getContext(), R.string.text_cancel));
                alertDialog.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_language));
                alertDialog.show();
                break;
            case R.id.pref_key_feed_style:
                alertDialog = new CustomAlertDialog(getActivity(), view);
                alertDialog.setStyle(CustomAlertDialog.AlertStyle.LIST);
                alertDialog.setItems(SettingsModel.getInstance().getLayoutOptions());
                alertDialog.setListener(optionSelectListener);
                alertDialog.setPositiveText(ResourceUtils.getLocalizedString(getContext(), R.string.text_cancel));
                alertDialog.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_feed_style));
                alertDialog.show();
                break;
            case R.id.pref_key_scroll_style:
                alertDialog = new CustomAlertDialog(getActivity(), view);
                alertDialog.setStyle(CustomAlertDialog.AlertStyle.LIST);
                alertDialog.setItems(SettingsModel.getInstance().getCardStyleOptions());
                alertDialog.setListener(optionSelectListener);
                alertDialog.setPositiveText(ResourceUtils.getLocalizedString(getContext(), R.string.text_cancel));
                alertDialog.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_feed_scroll_style));
                alertDialog.show();
                break;
            // The remaining ids run their action straight away, with no dialog.
            case R.id.pref_key_invite_friend:
                inviteFriends();
                break;
            case R.id.pref_key_app_rating:
                openAppRating();
                break;
            case R.id.pref_key_story_text_mode:
                toggleStoryTextMode(view);
                break;
            case R.id.pref_key_location:
                openLocation();
                break;
            case R.id.pref_key_night_mode:
                toggleNightMode(view);
                break;
            case R.id.pref_key_like_page:
                toggleLikePage(view);
                break;
            case R.id.pref_key_signin:
                signIn();
                break;
            case R.id.pref_key_signout:
                signOut();
                break;
            // The profile row and the edit-profile row share one case, so both open the profile
            // editor.
            case R.id.pref_key_profile:
            case R.id.pref_key_edit_profile:
                openEditProfile();
                break;
            case R.id.pref_key_block_list:
                openBlockList();
                break;
            case R.id.pref_key_block_sources_list:
                openBlockSourcesList();
                break;
            case R.id.pref_key_notifications_list:
                openNotifications();
                break;
            case R.id.pref_key_guided_tour:
                openGuidedTour();
                break;
            case R.id.pref_key_about_us:
                openAboutUs();
                break;
            case R.id.pref_key_feedback:
                openFeedback();
                break;
            case R.id.pref_key_notifications:
                toggleNotifications(view);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The second trigger for trackScreenView; if the fragment is already marked visible and its
     * view exists, starting it sends the event.
     */
    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
    }

    /**
     * Passing false for attachToRoot leaves it to the fragment manager to add the returned view to
     * the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Let me inflate my layout.
        return inflater.inflate(R.layout.fragment_custom_settings, container, false);
    }

    /**
     * Finds every row, sets titles, summaries, checked states and listeners, and applies the
     * visibility rules, ending with the flavor rules that override earlier ones. Field assignments
     * here must come before the methods that read those fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        // screenName is set first because trackScreenView and every analytics call in this class
        // pass it along.
        screenName = AnalyticsEvents.Screen.settings.getViewName();
        divider1 = view.findViewById(R.id.list_card_divider1);
        divider2 = view.findViewById(R.id.list_card_divider2);
        divider3 = view.findViewById(R.id.list_card_divider3);
        divider4 = view.findViewById(R.id.list_card_divider4);
        divider5 = view.findViewById(R.id.list_card_divider5);

        // Reloads before applyDividerColors so that the divider colour and every summary below
        // reflect the model's current settings.
        CustomSettingsFragment.reloadUserSettings();
        applyDividerColors();

        String countryCode = userSettings.getCountryCode();

        // option 1. Language
        com.pelneto.activities.ui.settings.Preference languagePref =
                (com.pelneto.activities.ui.settings.Preference) view.findViewById(R.id.pref_key_language);
        languagePref.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_language));
        // The language summary is set only for a non-empty code; otherwise the layout's default
        // summary stays.
        if (!TextUtils.isEmpty(countryCode)) {
            String displayName =
                    LanguageInfoModel.getInstance().getLanguageName(countryCode);
            languagePref.setSummary(displayName);
        }
        languagePref.setOnClickListener(this);

        // option 2. Secondary language
        String secondaryState =
                userSettings.getStateNameOrNone();
        com.pelneto.activities.ui.settings.Preference settingPref =
                (com.pelneto.activities.ui.settings.Preference) view.findViewById(R.id.pref_key_secoundary_language);
        settingPref.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_secoundary_language));
        // getStateNameOrNone yields the literal "None" when no secondary language is set; that
        // case shows "None" without a name lookup, and any other value is turned into a display
        // name by LanguageInfoModel.
        if (secondaryState.equalsIgnoreCase("None")) {
            settingPref.setSummary("None");
        } else {
            String displayName =
                    LanguageInfoModel.getInstance().getLanguageName(secondaryState);
            settingPref.setSummary(displayName);
        }
        settingPref.setOnClickListener(this);

        // Country
        Preference prefGeo =
                (Preference) view.findViewById(R.id.pref_key_geo);
        prefGeo.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_country));
        // The country row is bound only when userSettings.isEnglish() is true; otherwise it is
        // hidden. The flavor block at the end can change that visibility again.
        if (userSettings.isEnglish()) {
            prefGeo.setSummary(userSettings.getRegionName());
            prefGeo.setOnClickListener(this);
        } else prefGeo.setVisibility(View.GONE);

        // Autoplay
        com.pelneto.activities.ui.settings.Preference prefAutoplay =
                (com.pelneto.activities.ui.settings.Preference) view.findViewById(R.id.pref_key_autoplay);
        prefAutoplay.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_autoplay));
        // The autoplay row's summary comes from getCurrentLanguageName().
        prefAutoplay.setSummary(userSettings.getCurrentLanguageName());
        prefAutoplay.setOnClickListener(this);

        locationPref =
                (Preference) view.findViewById(R.id.pref_key_location);
        locationPref.setTitle(ResourceUtils.getLocalizedString(getContext(),
                R.string.pref_title_city_state));

        statePref =
                (Preference) view.findViewById(R.id.pref_key_state);
        statePref.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_state));

        // Feed Style
        feedStylePref =
                (Preference) view.findViewById(R.id.pref_key_feed_style);

        feedStylePref.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_feed_style));

        // Invite a friend
        Preference invitePref =
                (Preference) view.findViewById(R.id.pref_key_invite_friend);
        invitePref.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_tell_a_friend));

        Preference ratePref =
                (Preference) view.findViewById(R.id.pref_key_app_rating);
        ratePref.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_rate_this_app));

        // Story text mode
        storyTextModePref =
                (PreferenceSwitch) view.findViewById(R.id.pref_key_story_text_mode);
        storyTextModePref.setTitle(ResourceUtils.getLocalizedString(getContext(),
                R.string.pref_title_text_mode));

        // The feed style and story text mode rows are hidden here, even though the story row is
        // still bound further down.
        feedStylePref.setVisibility(View.GONE);
        storyTextModePref.setVisibility(View.GONE);

        // Location
        String location = userSettings.getDateFormat();

        // The city row shows the stored date-format value, which is where onActivityResult puts
        // the chosen city name, and falls back to "Not set" when that value is empty.
        if (TextUtils.isEmpty(location))
            locationPref.setSummary("Not set");
        else
            locationPref.setSummary(location);

        locationPref.setOnClickListener(this);
        // The state row gets a title but is always hidden and never given a click listener.
        statePref.setVisibility(View.GONE);

        // -- Scroll style

        List<String> names = new ArrayList<String>();
        names.add(ResourceUtils.getLocalizedString(getContext(), R.string.card_view));
        names.add(ResourceUtils.getLocalizedString(getContext(), R.string.list_view));

        List<String> values = new ArrayList<String>();
        values.add(DisplayMode.CARD.getLabel());
        values.add(DisplayMode.LIST.getLabel());

        // cNames and cValues are parallel lists: position 0 holds the flick label and position 1
        // the scroll label.
        List<String> cNames = new ArrayList<String>();
        cNames.add(ResourceUtils.getLocalizedString(getContext(), R.string.flick_card));
        cNames.add(ResourceUtils.getLocalizedString(getContext(), R.string.scroll_card));

        List<String> cValues = new ArrayList<String>();
        cValues.add(CardStyle.FLICK.getLabel());
        cValues.add(CardStyle.SCROLL.getLabel());

        scrollStylePref = (Preference) rootView.findViewById(R.id.pref_key_scroll_style);
        scrollStylePref.setTitle(ResourceUtils.getLocalizedString(getContext(),
                R.string.pref_title_feed_scroll_style));
        // The summary is found by the position of the stored view mode in cValues. A mode equal to
        // CardStyle.SCROLL's label gives index 1 and the scroll_card string. A mode matching
        // neither label gives indexOf -1, and get(-1) throws.
        String s = cNames.get(cValues.indexOf(userSettings.getViewMode()));
        scrollStylePref.setSummary(s);
        scrollStylePref.setOnClickListener(this);

        // TV devices never show the scroll style row.
        if (DeviceProfile.getInstance().isTv())
            scrollStylePref.setVisibility(View.GONE);
        else
            scrollStylePref.setVisibility(View.VISIBLE);

        // Story text mode
        storyTextModePref.setSummary(ResourceUtils.getLocalizedString(getContext(),
                R.string.pref_title_text_mode_summary));
        // Story text mode is checked from userSettings.isStoryTextMode(), the value
        // toggleStoryTextMode negates.
        boolean isSet = (userSettings.isStoryTextMode());
        storyTextModePref.setChecked(isSet);
        storyTextModePref.setOnClickListener(this);

        // Toggle night mode feature
        PreferenceSwitch prefSwitch =
                (PreferenceSwitch) view.findViewById(R.id.pref_key_night_mode);
        prefSwitch.setTitle(ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_night_mode));
        // The night-mode switch starts from isFullScreen(), the same value toggleNightMode flips.
        isSet = userSettings.isFullScreen();
        prefSwitch.setChecked(isSet);

        prefSwitch.setOnClickListener(this);

        // Toggle notifications
        PreferenceSwitch prefSwitch2 =
                (PreferenceSwitch) view.findViewById(R.id.pref_key_notifications);
        prefSwitch2.setTitle(ResourceUtils.getLocalizedString(getContext(),
                R.string.pref_title_notifications));
        // The notifications switch starts from isAutoRefresh(), the same value toggleNotifications
        // negates.
        isSet = userSettings.isAutoRefresh();
        prefSwitch2.setChecked(isSet);
        prefSwitch2.setOnClickListener(this);

        // Toggle private likes
        likePagePref =
                (PreferenceSwitch) view.findViewById(R.id.pref_key_like_page);
        likePagePref.setTitle(ResourceUtils.getLocalizedString(getContext(),
                R.string.pref_title_likes_isprivate));
        // The private-likes switch starts from isNightMode(), the value toggleLikePage flips.
        isSet = userSettings.isNightMode();
        likePagePref.setChecked(isSet);
        likePagePref.setOnClickListener(this);

        // Profile
        signInPref =
                (Preference) view.findViewById(R.id.pref_key_signin);
        signInPref.setTitle(ResourceUtils.getLocalizedString(getContext(),
                R.string.pref_title_signin));

        signOutPref =
                (Preference) view.findViewById(R.id.pref_key_signout);
        signOutPref.setTitle(ResourceUtils.getLocalizedString(getContext(),
                R.string.pref_title_signout));

        // Edit profile
        editProfilePref =
                (Preference) view.findViewById(R.id.pref_key_edit_profile);
        profilePref =
                (Preference) view.findViewById(R.id.pref_key_profile);
        editProfilePref.setTitle(ResourceUtils.getLocalizedString(getContext(),
                R.string.pref_title_edit_profile));
        blockListPref =
                (Preference) view.findViewById(R.id.pref_key_block_list);
        blockSourcesPref =
                (Preference) view.findViewById(R.id.pref_key_block_sources_list);
        blockListPref.setTitle(ResourceUtils.getLocalizedString(getContext(),
                R.string.title_activity_block_list));
        notificationsListPref =
                (Preference) view.findViewById(R.id.pref_key_notifications_list);
        notificationsListPref.setTitle(ResourceUtils.getLocalizedString(getContext(),
                R.string.title_activity_notification_list));
        // Called only once sign-in, sign-out, edit, profile, both block lists and the notification
        // list have been assigned, and after likePagePref. Moving it earlier would make its null
        // guard skip binding or leave fields it uses unset.
        bindProfileSection();

        Preference aboutPref =
                (Preference) view.findViewById(R.id.pref_key_guided_tour);
        aboutPref.setTitle(ResourceUtils.getLocalizedString(getContext(),
                R.string.pref_title_guided_tour));

        aboutPref.setOnClickListener(this);
        invitePref.setOnClickListener(this);
        ratePref.setOnClickListener(this);

        Preference feedbackPref =
                (Preference) view.findViewById(R.id.pref_key_feedback);
        feedbackPref.setTitle(ResourceUtils.getLocalizedString(getContext(),
                R.string.pref_title_feedback));
        feedbackPref.setOnClickListener(this);

        Preference aboutUsPref =
                (Preference) view.findViewById(R.id.pref_key_about_us);
        aboutUsPref.setTitle(ResourceUtils.getLocalizedString(getContext(),
                R.string.pref_title_about_us));
        aboutUsPref.setOnClickListener(this);

        // Overrides earlier visibility. The primary flavor hides language, secondary language and
        // country. The enabled flavor shows language, hides secondary language, and shows country
        // only for the English code. Any other flavor keeps the earlier settings.
        if (AppFlavor.getInstance().isPrimary()) {
            languagePref.setVisibility(View.GONE);
            settingPref.setVisibility(View.GONE);
            prefGeo.setVisibility(View.GONE);
        } else if (AppFlavor.getInstance().isEnabled()) {
            languagePref.setVisibility(View.VISIBLE);
            settingPref.setVisibility(View.GONE);
            // Compares ignoring case and requires a non-null countryCode, unlike the earlier
            // isEmpty guard.
            if (countryCode.equalsIgnoreCase(Language.ENGLISH.getCode()))
                prefGeo.setVisibility(View.VISIBLE);
            else
                prefGeo.setVisibility(View.GONE);
        }
    }

    /**
     * Autoplay choice from getNetworkOptions(); refused offline.
     */
    public void onAutoplaySelected(int which) {
        if (!connectivity.isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }

        MediaInfo mediaInfo = SettingsModel.getInstance().getNetworkOptions().get(which);
        ((Preference) rootView.findViewById(R.id.pref_key_autoplay)).setSummary(mediaInfo.getUrl());
        // Returns early when the stored language code, or its default, already equals the option's
        // type ignoring case. The summary has still been updated before this check.
        if (userSettings.getLanguageCodeOrDefault().equalsIgnoreCase(mediaInfo.getType()))
            return;

        // The option's url string goes to onLog and its type becomes the stored language code.
        userSettings.onLog(mediaInfo.getUrl());
        userSettings.setLanguageCode(mediaInfo.getType());
        userSettings.setListChanged(true);

        // we need to change the mute setting to false if autoplay is off.
        if (userSettings.getLanguageCodeOrDefault().equals("off"))
            AppPreferences.getInstance().putBoolean("muteVideo", false);

        SettingsModel.getInstance().applySettings(userSettings);
        CustomSettingsFragment.reloadUserSettings();
        // now capture event.
        Analytics.getInstance().track(
                AnalyticsEvents.buildAutoplaySettingParams(mediaInfo.getType(), screenName));
    }

    /**
     * Secondary language choice, indexing getSecondaryLanguageOptions().
     */
    public void onSecondaryLanguageSelected(int which) {
        if (!connectivity.isConnected()) {
            ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }

        // ensureForYouTab runs before the option is read, so it happens on every online selection,
        // even when the choice matches the current one.
        new HomeTabsCache(getContext()).ensureForYouTab();

        MediaInfo mediaInfo = getSecondaryLanguageOptions().get(which);
        ((Preference) rootView.findViewById(R.id.pref_key_secoundary_language))
                .setSummary(mediaInfo.getUrl());

        // There is no unchanged-value check, so every selection is applied, reloaded and logged;
        // the autoplay flag is also set to true.
        userSettings.setStateName(mediaInfo.getType());
        userSettings.setAutoplay(true);
        userSettings.setListChanged(true);

        SettingsModel.getInstance().applySettings(userSettings);
        CustomSettingsFragment.reloadUserSettings();

        if (!Analytics.getInstance().isInitialized()) {
            Map<String, String> userProperties = new HashMap<>();
            userProperties.put("secondLanguage", userSettings.getStateNameOrNone());
            Analytics.setUserProperties(userProperties);
        }

        Analytics.getInstance().track(
                AnalyticsEvents.buildSecondaryLanguageParams(mediaInfo.getType(), screenName,
                        AnalyticsEvents.DEFAULT_SOURCE));
    }

    /**
     * Shared by all six list dialogs opened in onClick. It routes a chosen position to a handler
     * by the id of the parent row that the dialog was given.
     */
    DialogListener
            optionSelectListener =
            new DialogListener() {
                @Override
                public void onOptionSelected(View parentView, int which) {
                    // A parent that is not a Preference is ignored, as is any id without a case.
                    if (parentView instanceof Preference) {
                        switch (((Preference) parentView).getId()) {
                            case R.id.pref_key_language:
                                onLanguageSelected(which);
                                break;
                            case R.id.pref_key_secoundary_language:
                                onSecondaryLanguageSelected(which);
                                break;
                            case R.id.pref_key_geo:
                                onCountrySelected(which);
                                break;
                            case R.id.pref_key_autoplay:
                                onAutoplaySelected(which);
                                break;
                            case R.id.pref_key_feed_style:
                                onFeedStyleSelected(which);
                                break;
                            case R.id.pref_key_scroll_style:
                                onScrollStyleSelected(which);
                                break;
                            // The edit-profile id opens the editor whatever position was chosen.
                            case R.id.pref_key_edit_profile:
                                openEditProfile();
                                break;
                            default:
                                break;
                        }
                    }
                }

                // The dismiss, show, hide and cancel callbacks do nothing, so cancelling a dialog
                // leaves settings unchanged.
                @Override
                public void onDialogDismissed(Dialog theDialog) {

                }

                @Override
                public void onDialogShown(Dialog theDialog) {

                }

                @Override
                public void onDialogHidden(Dialog theDialog) {

                }

                @Override
                public void onDialogCancelled(Dialog theDialog) {

                }
            };

    /**
     * Method that is called as a result of a call to
     * startActivityForResult(Intent, int).
     * <p/>
     * This is called for custom city display.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 6000 is handled, and only when the result carries a "cityName" extra;
        // a missing extra leaves settings and summary unchanged.
        if (requestCode == 6000) {
            if (data != null && data.hasExtra("cityName")) {
                // The city id is stored as the locale and the city name as the date format, which
                // is the value onViewCreated shows as the city summary. These edits stay on
                // userSettings until the next applySettings call.
                userSettings.setLocale(data
                        .getStringExtra("cityId"));
                userSettings.setDateFormat(data
                        .getStringExtra("cityName"));
                userSettings.setSubscribed(true);
                userSettings.setListChanged(true);
                userSettings.setSubscribed(true);
                if (!Analytics.getInstance().isInitialized()) {
                    Map<String, String> userProperties = new HashMap<>();
                    userProperties.put("cityId", userSettings.getLocale());
                    Analytics.setUserProperties(userProperties);
                }

                // Updates the visible summary straight from the intent, without reloading
                // settings.
                locationPref.setSummary(data.getStringExtra("cityName"));
            }
        }
    }
}
