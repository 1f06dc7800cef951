/*
 * Runs the app's main screen: a bottom tab bar whose tabs come from MainTabLoader for the current
 * country code, with one fragment per tab and a banner ad strip below. The `tabs` and `fragments`
 * lists run in parallel, so list index equals tab position, and setupUi must build the tabs before
 * it creates the fragments. showTabFragment swaps fragments by adding each one once, tagged with
 * its tab's analytics page name, and then showing or hiding it. Results from child screens,
 * settings changes, session changes and sign-in callbacks all lead back to reloadTabs, a profile
 * refresh or a feed reload. Sign-in callbacks are matched against the lastUpdateTime token.
 */
package com.pelneto.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.material.tabs.TabLayout;
import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.base.LocationActivity2;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.tabs.TabEvents;
import com.pelneto.ads.AdUtils;
import com.pelneto.ads.AdsPreFetcher;
import com.pelneto.ads.InterstitialAdManager;
import com.pelneto.ads.RewardedAdManager;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.auth.google.GoogleSignInTask;
import com.pelneto.cards.AppFlavor;
import com.pelneto.cards.DeviceInfo;
import com.pelneto.cards.MainTabLoader;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.data.TrackingParams;
import com.pelneto.fragments.BaseFeedFragment;
import com.pelneto.fragments.CopyLinkBottomSheet;
import com.pelneto.fragments.CustomSettingsFragment;
import com.pelneto.fragments.HomeFeedFragment;
import com.pelneto.fragments.ProfileFragment;
import com.pelneto.fragments.TabsFragment;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.SettingsListener;
import com.pelneto.listeners.StateListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.downloader.UpdateLoader;
import com.pelneto.net.RequestExecutor;
import com.pelneto.newSearch.TopicSearchFragment;
import com.pelneto.notifications.NotificationPayload;
import com.pelneto.promo.InAppUpdate;
import com.pelneto.promo.Prompt;
import com.pelneto.promo.PromptManager;
import com.pelneto.reordering.ReorderTabsActivity;
import com.pelneto.tasks.SyncTask;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Listens for Google sign-in callbacks, session sign-in and sign-out, and the profile tab's edit
 * request. Registers itself with SessionManager in onCreate and unregisters in onDestroy.
 */
public class HomeActivity extends LocationActivity2 implements GoogleSignInTask.SignInCallback, StateListener,
        ProfileFragment.HostCallback {

    /**
     * A one-shot flag. setFromSubMenu or a city result (request 6000) sets it. getDefaultTabIndex
     * reads it, and createFragments clears it once it has asked the home TabsFragment to render
     * its city tab.
     */
    private boolean fromSubMenu = false;
    /**
     * Indexed by tab position, parallel to `tabs`. It is null until the first createFragments, and
     * reloadTabs replaces it.
     */
    private java.util.List<Fragment> fragments = null;
    /**
     * One entry per bottom tab, in display order, as loaded for the current country code. A tab's
     * index here is its TabLayout position.
     */
    private java.util.List<TrackingParams> tabs = null;
    /**
     * Static, so every instance shares the most recent Settings. onCreate sets it, and the
     * settings listener replaces it on each update.
     */
    private static Settings appSettings;
    /**
     * Snapshot of appSettings.getLastUpdated(). When settings return (request 9999) with a
     * different value, the tabs are rebuilt.
     */
    private long lastSettingsUpdate;
    /**
     * True between onResume and onPause. Session and feed-style reloads happen only while it is
     * true.
     */
    private boolean isResumed;
    private Context appContext;
    private Handler uiHandler;

    FrameLayout fragmentContainer;
    LinearLayout contentLoaderContainer;
    TabLayout tabLayout;

    /**
     * Launch flags copied from the intent in bindViews. They choose the initial tab, the fragment
     * arguments and the launch-source analytics.
     */
    private boolean isDigest = false;
    private boolean isFromFLN = false, isFromNotification = false;
    private boolean isNewUser = false;
    private String notificationType = null;
    private boolean needsRefresh = false;
    /**
     * Set to true by the Glide target once the profile picture has loaded, so restyling does not
     * fetch it again. onActivityResult resets it so the next theming reloads the picture.
     */
    private boolean profileImageLoaded = false;
    /**
     * Token for the latest GoogleSignInTask. Callbacks that carry a different time belong to an
     * older task and are ignored.
     */
    private long lastUpdateTime;
    /**
     * Only the latest sign-in task is kept. handleAuthResult cancels the previous one before it
     * starts a new one.
     */
    private GoogleSignInTask pendingTask;
    TextView progressText;
    View bottomDivider;
    /**
     * Sub-tab positions that openTab sets and createFragments passes as "subtabPosition" to the
     * home and video tabs.
     */
    int homeSubTabPosition = 0;
    int videoSubTabPosition = 0;

    /**
     * Reacts to tab changes. Selection clears dots, switches fragments, logs and loads the banner.
     * Unselection restyles the tab and pauses its content.
     */
    TabLayout.OnTabSelectedListener tabSelectionListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(final TabLayout.Tab tab) {
            // Tapping the current tab again scrolls a feed back to its header, or refreshes the
            // visible child of a tabbed fragment.
            Fragment fragment = getFragmentAt(tab.getPosition());
            if (fragment instanceof BaseFeedFragment)
                ((BaseFeedFragment) fragment).onFeedHeaderClick();
            else if (fragment instanceof TabsFragment)
                ((TabsFragment) fragment).refreshCurrentFragment();
        }

        @Override
        public void onTabSelected(final TabLayout.Tab tab) {

            // The copy-link sheet belongs to the profile tab, so it is dismissed before any other
            // tab's content appears.
            removeCopyLinkView();

            // A tab without a custom view has nothing to theme, so no fragment switch, logging or
            // ad load follows for it.
            if (tab.getCustomView() == null)
                return;

            showFeaturePopup();

            TabEvents.notifyTabChanged();

            themeSelectedTab(tab.getCustomView());

            // Fragment switching happens only while the isDtf preference is set. Otherwise the
            // selection only changes the tab's styling.
            if (AppPreferences.getInstance().isDtf())
                showTabFragment(tab.getPosition());

            // Positions 1, 3 and 4 have persisted "new content" dots. Opening one of those tabs
            // clears its dot for good.
            if (tab.getPosition() == 1 || tab.getPosition() == 3 || tab.getPosition() == 4) {
                clearTabDot(tab.getPosition());
            }

            logTabOpened(tab.getPosition());
            // Each selection reloads the banner. loadBannerAd clears it instead on positions 1, 2
            // and 3.
            loadBannerAd(tab.getPosition());

        }

        @Override
        public void onTabUnselected(final TabLayout.Tab tab) {
            // Returns the tab to its default, unselected styling. The selected styling came from
            // themeSelectedTab.
            styleTabView(tab.getCustomView(), tab.getPosition());

            Fragment fragment = getFragmentAt(tab.getPosition());
            // Leaving the search tab hides the keyboard and overlay, empties the box and stops
            // voice input, so a later visit starts clean.
            if (fragment instanceof TopicSearchFragment) {
                TopicSearchFragment frg = (TopicSearchFragment) fragment;
                frg.hideKeyboard();
                frg.hideSearchOverlay();
                frg.resetSearchBox();
                frg.stopVoiceInput();
            } else if (fragment instanceof BaseFeedFragment) {
                BaseFeedFragment frg = (BaseFeedFragment) fragment;
                frg.onAdStopped();
                frg.onAdStarted();
            } else if (fragment instanceof TabsFragment) {
                // A tabbed fragment forwards the ad calls to its visible child, but only when that
                // child is a feed.
                Fragment selectedFragment1 = ((TabsFragment) fragment).getCurrentFragment();
                if (selectedFragment1 instanceof BaseFeedFragment) {
                    BaseFeedFragment frg = (BaseFeedFragment) selectedFragment1;
                    frg.onAdStopped();
                    frg.onAdStarted();
                }
            } else if (fragment instanceof ProfileFragment) {
                ((ProfileFragment) fragment).onTabChanged();
            }
        }
    };

    /**
     * Refreshes only when both a Me tab entry and a ProfileFragment exist. With no profile tab in
     * the layout it does nothing.
     */
    private void refreshProfileFragment() {
        TrackingParams params = getMeTab();
        ProfileFragment fragment = getMeFragment();
        if (params != null && fragment != null) {
            fragment.refreshProfile();
        }
    }

    /**
     * Has no bounds check. Callers pass TabLayout positions, which line up with `fragments`
     * because both are built from the same `tabs` list.
     */
    private Fragment getFragmentAt(int pos) {
        return fragments.get(pos);
    }

    /**
     * Hides the dot and stores the matching preference as false, so showTabDots leaves it hidden
     * on later resumes. Positions other than 1, 3 and 4 only hide the view.
     */
    private void clearTabDot(int position) {
        View tabView = tabLayout.getTabAt(position).getCustomView();
        tabView.findViewById(R.id.tab_refresh).setVisibility(View.GONE);
        if (position == 1)
            AppPreferences.getInstance().putBoolean("showVideoDot", false);
        else if (position == 3)
            AppPreferences.getInstance().putBoolean("showSearchDot", false);
        else if (position == 4)
            AppPreferences.getInstance().putBoolean("showCelebDot", false);
    }

    /**
     * Maps positions 0–4 to fixed tab-open events. Any other position logs nothing, whatever tab
     * sits there.
     */
    private void logTabOpened(int position) {
        switch (position) {
            case 0:
                Analytics.getInstance().track(AnalyticsEvents.tabEvent(AnalyticsEvents.TAB_OPEN_HOME, null));
                break;
            case 1:
                Analytics.getInstance().track(AnalyticsEvents.tabEvent(AnalyticsEvents.TAB_OPEN_VIDEOS, null));
                break;
            case 2:
                Analytics.getInstance().track(AnalyticsEvents.tabEvent(AnalyticsEvents.TAB_OPEN_ME, null));
                break;
            case 3:
                Analytics.getInstance().track(AnalyticsEvents.tabEvent(AnalyticsEvents.TAB_OPEN_SEARCH, null));
                break;
            case 4:
                Analytics.getInstance().track(AnalyticsEvents.tabEvent(AnalyticsEvents.TAB_OPEN_CELEBS, null));
                break;
        }
    }

    /**
     * The tab whose banner failed most recently. A later failure overwrites it, so only one retry
     * target is kept.
     */
    int pendingAdTab = 0;
    Runnable adRetryRunnable = new Runnable() {
        @Override
        public void run() {
            // The retry may fire after the user has left. A finishing or destroyed activity skips
            // it.
            if (!isFinishing() && !isDestroyed())
                loadBannerAd(pendingAdTab);
        }
    };

    /**
     * Removing before posting keeps at most one retry queued. Its delay is 30 × 1000 = 30,000 ms.
     * onDestroy sets uiHandler to null, so a failure reported later throws NullPointerException
     * here, and the catch swallows it.
     */
    private void scheduleAdRetry(int tabPosition) {
        pendingAdTab = tabPosition;
        try {
            uiHandler.removeCallbacks(adRetryRunnable);
            uiHandler.postDelayed(adRetryRunnable, 30 * 1000);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Shows the dot on the tab at this position. The position must exist and have a custom view
     * with a tab_refresh child.
     */
    private void showTabRefresh(int position) {
        View tabView = tabLayout.getTabAt(position).getCustomView();
        tabView.findViewById(R.id.tab_refresh).setVisibility(View.VISIBLE);
    }

    /** A feed of this page type has new stories waiting: its tab shows the refresh dot. */
    public void updateTab(String pageType) {
        // Page names are compared ignoring case, so every tab with a matching name gets a dot.
        // Before the tabs are loaded this does nothing.
        for (int i = 0; tabs != null && i < tabs.size(); i++) {
            if (tabs.get(i).getPageName().equalsIgnoreCase(pageType))
                showTabRefresh(i);
        }
    }

    /** The selected tab's feed has shown its new stories: its refresh dot goes. */
    public void hideRefreshIcon() {
        // Acts on the currently selected tab, not on the tab that owns the feed calling it.
        View tabView = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView();
        tabView.findViewById(R.id.tab_refresh).setVisibility(View.GONE);
    }

    /** Selects the tab at this position, as a tap on it would. */
    public void selectTab(int position) {
        tabLayout.getTabAt(position).select();
    }

    /**
     * Removes the views only. Fragment state is cleared separately by clearFragmentBackStack,
     * which the callers run first.
     */
    private void clearFragmentContainer() {
        if (fragmentContainer == null)
            return;
        fragmentContainer.removeAllViews();
    }

    /**
     * Dark background for full-screen (dark) settings, light otherwise. finish applies it just
     * before the screen closes.
     */
    private void applyThemeBackground() {
        if (appSettings.isFullScreen()) {
            fragmentContainer.setBackgroundColor(ContextCompat.getColor(appContext, R.color.recycle_bg_dark));
        } else
            fragmentContainer.setBackgroundColor(ContextCompat.getColor(appContext, R.color.recycle_bg_light));
    }

    /**
     * An adaptive banner needs its width in dp. For example, 1080 px at density 2.625 gives 1080 /
     * 2.625 = 411.4, which truncates to 411 dp.
     */
    private AdSize getAdaptiveBannerSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Returns the home feed while it sits at position 0, or the for-you child of a TabsFragment.
     * Any other tab yields null.
     */
    private Fragment getCurrentFeedFragment() {

        Fragment frag = getSelectedFragment();

        if (frag != null && frag instanceof HomeFeedFragment && tabLayout != null & tabLayout.getSelectedTabPosition() == 0)
            return frag;

        if (frag != null && frag instanceof TabsFragment) {
            TabsFragment parentFragment = (TabsFragment) frag;
            return parentFragment.getForYouFragment();
        }

        return null;
    }

    /**
     * Scans from the end and returns the last ProfileFragment. It returns null when the list is
     * empty or holds no profile fragment.
     */
    private ProfileFragment getMeFragment() {
        if (ListUtils.isEmpty(fragments))
            return null;
        Fragment outfrag = null;
        for (int i = fragments.size() - 1; i >= 0; i--) {
            outfrag = fragments.get(i);
            if (outfrag instanceof ProfileFragment)
                break;
        }
        if (outfrag == null || !(outfrag instanceof ProfileFragment))
            return null;
        return (ProfileFragment) outfrag;
    }

    /**
     * Scans from the end, skipping null entries, and stops at a "me" source key. With no match, it
     * ends holding the list's first entry.
     */
    private TrackingParams getMeTab() {
        if (ListUtils.isEmpty(tabs))
            return null;
        TrackingParams outTab = null;
        for (int i = tabs.size() - 1; i >= 0; i--) {
            outTab = tabs.get(i);
            if (outTab == null)
                continue;
            if (outTab.getSourceKey().equals("me")) {
                break;
            }
        }
        return outTab;
    }

    /**
     * The user's picture URL is read from getVideoUrl. Null comes back when no user or no URL
     * exists.
     */
    private String getProfileImageUrl() {
        ArticleMeta user = SessionManager.getInstance().getUser();
        if (user == null)
            return null;

        // A channel starting with "fb" followed by a tab character marks an account whose picture
        // URL is rewritten below.
        boolean isFbAuthor = !TextUtils.isEmpty(user.getChannel()) && user.getChannel().startsWith("fb\t");
        String videoUrl = user.getVideoUrl();

        if (TextUtils.isEmpty(videoUrl))
            return null;

        if (!isFbAuthor)
            return videoUrl;

        return ((!videoUrl.startsWith("https")) ? "https" + ":" + videoUrl : videoUrl)
                + "?type=large";
    }

    /**
     * Returns the fragment at the selected tab's index, or null before any fragments have been
     * created.
     */
    public Fragment getSelectedFragment() {
        if (ListUtils.isNotEmpty(fragments)) {
            int position = tabLayout.getSelectedTabPosition();
            return fragments.get(position);
        }

        return null;
    }

    /**
     * True for the home feed at position 0, or for any TabsFragment that has a for-you child. Back
     * navigation and the feature popup depend on this check.
     */
    private boolean isOnHomeFeed() {
        Fragment frag = getSelectedFragment();

        if (frag != null && frag instanceof HomeFeedFragment && tabLayout != null & tabLayout.getSelectedTabPosition() == 0)
            return true;

        if (frag != null && frag instanceof TabsFragment) {
            TabsFragment parentFragment = (TabsFragment) frag;
            return parentFragment.getForYouFragment() != null;
        }

        return false;
    }

    /**
     * The selection listener is removed first, so clearing and adding tabs cannot trigger fragment
     * switches against the old fragments. setupUi adds it back after createFragments.
     */
    private void setupTabs() {

        String countryCode = appSettings.getCountryCode();
        tabs = MainTabLoader.loadMainTabs(getApplicationContext(), countryCode);
        tabLayout.removeOnTabSelectedListener(tabSelectionListener);

        if (tabLayout.getTabCount() > 0)
            tabLayout.removeAllTabs();
        int position = 0;
        for (TrackingParams info : tabs) {
            // Each tab gets an inflated custom view styled as unselected. Selection styling
            // follows for the initial tab only.
            View tabView = createTabView(position, false);
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(tabView);
            tabLayout.addTab(tab);
            position++;
        }
        int initialTabPosition = getInitialTabPosition();
        // Selecting while the listener is detached only moves the indicator, so the selected look
        // has to be applied by hand on the next line.
        tabLayout.getTabAt(initialTabPosition).select();
        themeSelectedTab(tabLayout.getTabAt(initialTabPosition).getCustomView());
    }

    /**
     * Tab 0 (for you) when the screen came from the sub menu, otherwise tab 2 (me).
     * getInitialTabPosition uses it when "settingsview" is 3.
     */
    public int getDefaultTabIndex() {
        if (fromSubMenu)
            return 0;// for you
        else return 2;// me
    }

    /**
     * cancel(true) also lets a running task be interrupted. An earlier result would be ignored
     * anyway, because lastUpdateTime moves on.
     */
    private void cancelPendingTask() {
        if (pendingTask != null)
            pendingTask.cancel(true);
    }

    /**
     * A sign-in or sign-out reloads home, as a login returned from settings does; like a settings
     * reload, only while home is in the foreground.
     */
    @Override
    public void onSignedIn() {
        if (isResumed)
            refreshOnUiThread();
    }

    @Override
    public void onSignedOut() {
        if (isResumed)
            refreshOnUiThread();
    }

    /**
     * Closes the copy-link sheet that the profile tab may have left open.
     */
    private void removeCopyLinkView() {
        // dismissAllowingStateLoss avoids an IllegalStateException if this runs after the activity
        // has saved its state.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CopyLinkBottomSheet)
                ((CopyLinkBottomSheet) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Session and sign-in callbacks may arrive off the main thread. The rebuild touches views, so
     * it is posted to the UI thread.
     */
    private void refreshOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAndReload();
            }
        });
    }

    @Override
    public void onFailure(long updateTime) {
        // A failure from an older sign-in task is dropped, so it cannot show a toast for a sign-in
        // the user already retried.
        if (lastUpdateTime != updateTime)
            return;
        showToast("Google login failed, please try again");
    }

    @Override
    public void onRecoverableAuthError(final long updateTime, final UserRecoverableAuthException ex, final int requestCode) {

        // A stale token is ignored here too. Otherwise the recovery intent is started from the UI
        // thread with the request code the task supplied.
        if (lastUpdateTime != updateTime)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivityForResult(ex.getIntent(), requestCode);
            }
        });
    }

    @Override
    public void onSuccess(long requestTime) {
        if (lastUpdateTime != requestTime)
            return;

        refreshOnUiThread();
    }

    /**
     * Returns this activity whatever the token. The task uses it as its host.
     */
    @Override
    public Activity getActivityForAccount(long updaTime) {
        return this;
    }

    /** The Me tab's edit button: the profile editor, whose result (22222) refreshes the tab. */
    @Override
    public void onEditProfileRequested() {
        EditProfileActivity.start(this);
    }

    /**
     * Passing 3 stores "settingsview" = 3 when there are more than 3 tabs. With 5 tabs, for
     * example, 3 < 5 stores it, and getInitialTabPosition then picks getDefaultTabIndex, which is
     * 2 unless the screen came from the sub menu. A sync follows for logged-in users, and then all
     * settings are refreshed.
     */
    private void refreshAndReload() {

        reloadTabs(3);

        if (AppPreferences.getInstance().getBooleanFlag(ApiUrls.loggedIn)) {
            new SyncTask().executeOnExecutor(RequestExecutor.defaultPool);
        }

        SettingsModel.getInstance().refreshAll();
    }

    /** A city picked in the Local tab: once the pick is saved, the tabs are rebuilt and Local becomes the city's tab. */
    @Override
    public void setLocationChanged(boolean changed) {
        // The base class records the pick first. The rebuild is posted rather than run inline, and
        // -1 leaves any "settingsview" extra untouched.
        super.setLocationChanged(changed);
        if (changed) uiHandler.post(() -> reloadTabs(-1));
    }

    /**
     * Ignored while the isLff preference is set. Otherwise only a visible home feed reloads with
     * the settled location.
     */
    @Override
    public void onLocationSettled() {
        if (AppPreferences.getInstance().isLff())
            return;
        Fragment fragment = getCurrentFeedFragment();
        if (fragment == null || !(fragment instanceof HomeFeedFragment))
            return;
        ((HomeFeedFragment) fragment).reloadFeed();
    }

    /**
     * The ready flag lets this run through once. Later calls return at once until PromptManager is
     * reset elsewhere.
     */
    private void showFeaturePopup() {

        final PromptManager promptManager = PromptManager.getInstance(this);

        if (promptManager.isReady())
            return;

        promptManager.setReady(true);

        final Prompt prompt = promptManager.nextPrompt();
        // A prompt type of 0 means there is nothing to show.
        if (prompt.getPromptType() == 0)
            return;

        // The prompt appears after its own timeout. It is skipped if by then the user has left the
        // home feed, the activity is finishing or the device is offline.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isOnHomeFeed() || isFinishing())
                    return;

                if (!NetworkStatus.getInstance(getApplicationContext()).isConnected())
                    return;

                Log.d("InAppUpdate", "getFeaturePopup");
                if (prompt != null) {
                    prompt.show(HomeActivity.this);
                    promptManager.incrementActiveCount();
                }
            }
        }, prompt.getDisplayTimeout());

    }

    /**
     * Each dot's preference defaults to true, so a fresh install shows dots on tabs 1, 3 and 4
     * until clearTabDot records them as seen.
     */
    public void showTabDots() {

        if (AppPreferences.getInstance().getBoolean("showVideoDot", true))
            showTabRefresh(1);

        if (AppPreferences.getInstance().getBoolean("showSearchDot", true))
            showTabRefresh(3);

        if (AppPreferences.getInstance().getBoolean("showCelebDot", true))
            showTabRefresh(4);
    }

    /**
     * Builds one fragment per tab, in order. A source key that matches no branch adds null, which
     * keeps list indexes aligned with tab positions.
     */
    private void createFragments() {

        fragments = new ArrayList<>();
        for (TrackingParams tab : tabs) {
            Bundle bundle;

            Fragment fragment = null;
            if (tab.getSourceKey().equals("home")) {

                // The primary or enabled flavor gets a single home feed. Other flavors get a
                // TabsFragment with sub-tabs, which can open at homeSubTabPosition.
                if (AppFlavor.getInstance().isPrimary() || AppFlavor.getInstance().isEnabled()) {

                    fragment = new HomeFeedFragment();
                    bundle = new Bundle();
                    bundle.putString("type", tab.getPageName());
                    bundle.putBoolean("showHeader", true);
                    bundle.putBoolean("buzznative", true);
                    bundle.putBoolean("renderView", true);
                    bundle.putBoolean("loadAnalytics", false);
                    bundle.putBoolean("isNewUser", isNewUser);
                    bundle.putInt("vt", 0);
                    bundle.putString("viewName", tab.getAnalyticsPage());
                    fragment.setArguments(bundle);
                } else {
                    fragment = new TabsFragment();
                    bundle = new Bundle();
                    // Reading fromSubMenu here also clears it, so only the first rebuild after a
                    // city pick opens the city sub-tab.
                    if (fromSubMenu) {
                        fromSubMenu = false;
                        bundle.putBoolean("renderCityTab", true);
                        ((TabsFragment) fragment).setRenderCityTab(true);
                    }
                    bundle.putBoolean("renderView", true);
                    bundle.putBoolean("isNewUser", isNewUser);
                    bundle.putBoolean("loadAnalytics", false);
                    bundle.putBoolean("canPersonalizeTabs", true);
                    bundle.putBoolean("iFN", isFromNotification);
                    bundle.putString("notificationType", notificationType);
                    bundle.putInt("tabPosition", tab.getSequence());
                    bundle.putInt("subtabPosition", homeSubTabPosition);
                    bundle.putInt("vt", 0);
                    bundle.putString("viewName", tab.getAnalyticsPage());
                    fragment.setArguments(bundle);
                }
            } else if (tab.getSourceKey().equals("play")) {
                fragment = new HomeFeedFragment();
                bundle = new Bundle();
                bundle.putBoolean("renderView", true);
                bundle.putBoolean("loadAnalytics", false);
                bundle.putBoolean("showHeader", true);
                // The topic id comes from the tab's source name, and is passed only when the
                // settings are in English.
                if (appSettings.isEnglish())
                    bundle.putString("topicId", tab.getSourceName());
                bundle.putInt("tabPosition", tab.getSequence());
                bundle.putInt("subtabPosition", videoSubTabPosition);
                bundle.putString("viewName", tab.getAnalyticsPage());
                bundle.putString("type", tab.getPageName());

                fragment.setArguments(bundle);
            } else if (tab.getSourceKey().equals("state")) {
                bundle = new Bundle();
                bundle.putString("viewName", tab.getAnalyticsPage());
                bundle.putString("type", tab.getPageName());
                bundle.putString("topicId", tab.getSourceName());
                bundle.putBoolean("renderView", true);
                bundle.putBoolean("loadAnalytics", false);
                bundle.putInt("tabPosition", tab.getSequence());
                // The digest flag is passed only when set, so the key is missing rather than false
                // for normal launches.
                if (isDigest)
                    bundle.putBoolean("isPelnetoDigest", isDigest);
                fragment = new HomeFeedFragment();
                fragment.setArguments(bundle);

            } else if (tab.getSourceKey().equals("notification")) {
                bundle = new Bundle();
                bundle.putString("viewName", tab.getAnalyticsPage());
                bundle.putString("type", tab.getPageName());
                bundle.putBoolean("renderView", true);
                bundle.putBoolean("loadAnalytics", false);
                bundle.putInt("tabPosition", tab.getSequence());
                bundle.putBoolean("iFR", true);
                bundle.putBoolean("showHeader", true);
                bundle.putInt("vt", 2);
                fragment = new HomeFeedFragment();
                fragment.setArguments(bundle);

            } else if (tab.getSourceKey().equals("settings")) {
                bundle = new Bundle();
                bundle.putString("viewName", tab.getAnalyticsPage());
                bundle.putBoolean("renderView", true);
                bundle.putInt("tabPosition", tab.getSequence());
                // The settings tab gets its fragment from CustomSettingsFragment.newInstance with
                // this activity, and then these arguments.
                fragment = CustomSettingsFragment.newInstance(this);
                fragment.setArguments(bundle);

            } else if (tab.getSourceKey().equals("me")) {
                // Profile arguments include the signed-in user's details when available (see
                // buildFragmentArgs), plus the tab's sequence.
                bundle = buildFragmentArgs(tab);
                bundle.putInt("tabPosition", tab.getSequence());
                fragment = new ProfileFragment();
                fragment.setArguments(bundle);

            } else if (tab.getSourceKey().equals("search") || tab.getSourceKey().equals("interests")) {

                // Search and interests share the same fragment, keyed by the country code under
                // "lang".
                bundle = new Bundle();
                bundle.putString("viewName", tab.getAnalyticsPage());
                bundle.putString("lang", appSettings.getCountryCode());
                fragment = new TopicSearchFragment();
                fragment.setArguments(bundle);
                fragment.setArguments(bundle);

            } else if (tab.getSourceKey().equalsIgnoreCase("foryou") && tab.getPageName().equalsIgnoreCase("nativebuzz")) {

                bundle = new Bundle();
                fragment = new HomeFeedFragment();

                bundle.putString("type", tab.getPageName());
                bundle.putBoolean("showHeader", true);
                bundle.putBoolean("buzznative", true);
                bundle.putBoolean("renderView", true);
                bundle.putBoolean("loadAnalytics", false);
                bundle.putInt("vt", 4);
                bundle.putString("viewName", AnalyticsEvents.Screen.nativeBuzz.getViewName());
                bundle.putString("topic", "Celebrity");
                bundle.putString("topicId", tab.getSourceKey());
                bundle.putInt("tabPosition", tab.getSequence());

                fragment.setArguments(bundle);
            } else if (tab.getSourceKey().equalsIgnoreCase("cforyou") && tab.getPageName().equalsIgnoreCase("celebforyou")) {

                bundle = new Bundle();
                fragment = new HomeFeedFragment();

                bundle.putString("type", tab.getPageName());
                bundle.putBoolean("showHeader", true);
                bundle.putBoolean("buzznative", true);
                bundle.putBoolean("renderView", true);
                bundle.putBoolean("loadAnalytics", false);
                bundle.putInt("vt", 5);
                bundle.putString("viewName", AnalyticsEvents.Screen.celebForYou.getViewName());
                bundle.putString("topic", "Celebrity");
                bundle.putString("topicId", tab.getSourceKey());
                bundle.putInt("tabPosition", tab.getSequence());
                fragment.setArguments(bundle);
            }
            fragments.add(fragment);
        }
    }

    /**
     * Each tab fragment is added once, tagged with its tab's analytics page name, and kept on the
     * back stack. Later switches look for that tag, show the matching fragment and hide the other
     * tab fragments, each in its own commit. This works only if every tab has a distinct analytics
     * page name.
     */
    public void showTabFragment(int position) {
        try {
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            List<Fragment> fragList = getSupportFragmentManager().getFragments();
            int backStackCnt = getSupportFragmentManager().getBackStackEntryCount();                 //BACK-STACK

            // The lookup runs only when fragments have already been added with back-stack entries.
            // Right after clearFragmentBackStack, the branch is skipped and the fragment is added
            // fresh.
            if (ListUtils.isNotEmpty(fragList) && backStackCnt > 0) {

                int count = fragList.size();
                List<String> strFRtmp = new ArrayList<String>();

                for (TrackingParams tab : tabs)
                    strFRtmp.add(tab.getAnalyticsPage());

                boolean fflag = false;

                for (int i = 0; i < count; i++)

                {

                    Fragment fragment = getSupportFragmentManager().getFragments().get(i);

                    // Fragments whose tag is not a tab page name, such as dialogs, are left alone.
                    if (fragment != null && (!TextUtils.isEmpty(fragment.getTag())) && strFRtmp.contains(fragment.getTag())) {

                        if (fragment.getTag().equalsIgnoreCase(tabs.get(position).getAnalyticsPage())) {

                            androidx.fragment.app.FragmentTransaction ft_1 = getSupportFragmentManager().beginTransaction();
                            ft_1.show(fragment);
                            ft_1.commit();

                            // Marks the shown fragment visible, so it can start work that waits
                            // for visibility.
                            fragment.setUserVisibleHint(true);
                            fflag = true;
                        } else {
                            androidx.fragment.app.FragmentTransaction ft_1 = getSupportFragmentManager().beginTransaction();
                            ft_1.hide(fragment);
                            ft_1.commit();
                        }
                    }
                }

                // A tab that was already added has now been shown. The add below runs only on the
                // first visit.
                if (fflag)
                    return;
            }

            // The tag and the back-stack name are both the analytics page, and the lookup above
            // depends on that tag.
            ft.add(R.id.fragment_container, fragments.get(position), tabs.get(position).getAnalyticsPage());
            ft.addToBackStack(tabs.get(position).getAnalyticsPage());
            ft.commit();

        } catch (Exception e) {

            // Errors are logged and swallowed, so a failed switch leaves the previous content on
            // screen.
            Analytics.logException(e, "Load Fragments");
        }
    }

    public void setFromSubMenu(boolean b) {
        this.fromSubMenu = b;
    }

    /**
     * A position from 1 up to tabs.size() − 1 is stored as "settingsview" for
     * getInitialTabPosition, while 0 and -1 store nothing. The back stack and container are
     * cleared, so the rebuilt fragments are added rather than matched to old tags.
     */
    public void reloadTabs(int pos) {

        if (ListUtils.isNotEmpty(tabs)) {
            if (pos > 0 && pos < tabs.size())
                getIntent().putExtra("settingsview", pos);
        }

        clearFragmentBackStack();
        clearFragmentContainer();
        setupUi();
        showTabFragment(tabLayout.getSelectedTabPosition());
    }

    /**
     * Starts at 0. "settingsview" = 3 picks the default index, and a digest or FLN launch picks 0.
     * An explicit "tabPosition" extra overrides both, so an intent with settingsview 3 and
     * tabPosition 4 opens tab 4.
     */
    public int getInitialTabPosition() {

        Intent intent = getIntent();

        int position = 0;
        int selTab = intent.getIntExtra("settingsview", 0);
        if (selTab == 3) {
            position = getDefaultTabIndex();
            getIntent().getExtras().remove("settingsview");
        } else if (isDigest || isFromFLN)
            position = 0;

        if (getIntent().hasExtra("tabPosition")) {
            position = getIntent().getIntExtra("tabPosition", position);
            getIntent().getExtras().remove("tabPosition");
        }

        return position;
    }

    public void scheduleAdRemoval() {
        toggleAdVisibility(false);
    }

    /**
     * Runs once per analytics session and returns while one has already started. The launch source
     * prefers notification, then new user, then direct.
     */
    public void sendHomeAnalytics() {
        if (Analytics.getInstance().isSessionStarted())
            return;

        Analytics.setUserId(AppUtils.getDeviceId());

        HashMap<String, String> params = new HashMap<>();
        // The locale property is sent only when the settings hold no date format.
        if (TextUtils.isEmpty(appSettings.getDateFormat()))
            params.put(AnalyticsEvents.PROP_LOCALE, appSettings.getLocale());
        params.put(AnalyticsEvents.PROP_DEVICE, DeviceInfo.getInstance().getDeviceType(appContext));
        params.put(AnalyticsEvents.PROP_COUNTRY_NAME, appSettings.getCountryName());
        params.put(AnalyticsEvents.PROP_STORE, "GooglePlay");
        params.put(AnalyticsEvents.PROP_COUNTRY_CODE, appSettings.getCountryCode());
        params.put(AnalyticsEvents.PROP_APP_VERSION, "17.3");
        params.put(AnalyticsEvents.PROP_STATE, appSettings.getStateNameOrNone());
        Analytics.setUserProperties(params);

        params.put(AnalyticsEvents.PROP_EDITION, appSettings.getCountryCode());

        if (SessionManager.getInstance().isLoggedIn())
            params.put(AnalyticsEvents.PROP_LOGGED_IN, String.valueOf(true));
        else
            params.put(AnalyticsEvents.PROP_LOGGED_IN, String.valueOf(false));

        if (isFromNotification)
            params.put(AnalyticsEvents.PROP_LAUNCH_SOURCE, AnalyticsEvents.LAUNCH_NOTIFICATION);
        else if (isNewUser)
            params.put(AnalyticsEvents.PROP_LAUNCH_SOURCE, AnalyticsEvents.LAUNCH_NEW_USER);
        else
            params.put(AnalyticsEvents.PROP_LAUNCH_SOURCE, AnalyticsEvents.LAUNCH_DIRECT);
        Analytics.setSessionProperties(params);

        Analytics.getInstance().dispatch();
    }

    /**
     * Must run before setupUi or loadBannerAd, because it creates uiHandler and binds the tab bar,
     * the containers and the ad container. The loader view is shown until setupUi hides it.
     */
    public void bindViews() {

        uiHandler = new Handler();
        contentLoaderContainer = findViewById(R.id.content_loader_container);
        contentLoaderContainer.setVisibility(View.VISIBLE);
        fragmentContainer = findViewById(R.id.fragment_container);
        tabLayout = findViewById(R.id.toolbar_tabs);
        progressText = findViewById(R.id.progressBarinsideText);
        bottomDivider = findViewById(R.id.homeBottomDivider);
        adContainer = findViewById(R.id.ad_view_container);
        isFromNotification = getIntent().getBooleanExtra("iFN", false);
        isDigest = getIntent().getBooleanExtra("isPelnetoDigest", false);
        isFromFLN = getIntent().getBooleanExtra("isFromFLN", false);
        isNewUser = getIntent().getBooleanExtra("isNewUser", false);
        notificationType = getIntent().getStringExtra("notificationType");
        // Opened from an app-update notification: the server's update is fetched and offered.
        if (getIntent().getBooleanExtra("forceAppUpdate", false))
            new UpdateLoader(this).executeOnExecutor(RequestExecutor.defaultPool);
    }

    /**
     * The order matters. setupTabs fills `tabs`, createFragments reads it, and only then is the
     * selection listener attached, so no switch can run before the fragments exist.
     */
    public void setupUi() {

        setupTabs();
        createFragments();

        tabLayout.setSmoothScrollingEnabled(true);
        tabLayout.addOnTabSelectedListener(tabSelectionListener);
        applyTabTheme(appSettings.isFullScreen());
        contentLoaderContainer.setVisibility(View.GONE);
    }

    /**
     * Loads a banner for the current tab only when the strip holds no view.
     */
    public void loadBannerAdIfEmpty() {
        if (adContainer.getChildCount() == 0)
            loadBannerAd(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void finish() {
        applyThemeBackground();
        AppPreferences.getInstance().putBoolean("gutour", true);
        Intent intent = new Intent();
        intent.putExtra("flag", Boolean.valueOf(AppPreferences.getInstance().getBooleanFlag("gutour")));
        setResult(9000, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the location settings screen re-runs the permission and location check.
        if (requestCode == REQUEST_LOCATION) {
            checkLocationPermission();
        }
        InAppUpdate inAppUpdate = PromptManager.getInstance(this).getUpdatePrompt();
        // A non-OK result for request 17362 re-runs the in-app update check and stops there,
        // skipping the refreshes below.
        if (requestCode == 17362 && resultCode != RESULT_OK) {
            inAppUpdate.checkForUpdate();
            return;
        }

        // Clearing the flag makes the next tab theming load the profile picture again.
        profileImageLoaded = false;
        // Unless the screen was opened from a notification, feeds are asked to refresh later, and
        // tabbed fragments to mark their children visible.
        if (ListUtils.isNotEmpty(fragments) && !isFromNotification) {

            for (Fragment fragment : fragments) {

                if (fragment instanceof BaseFeedFragment)
                    ((BaseFeedFragment) fragment).setDelayedRefresh(true);
                else if (fragment instanceof TabsFragment)
                    ((TabsFragment) fragment).notifyChildrenVisible(true);

            }
        }

        // These launch extras are removed now, so later rebuilds pick tabs by the default rules
        // rather than by the original launch.
        getIntent().removeExtra("settingsview");
        if (isFromNotification)
            getIntent().removeExtra("tabPosition");
        isFromNotification = false;
        getIntent().removeExtra("iFN");

        // The child screen's name is passed to logTabClick. Branches without a name log "others".
        String screenName = "others";

        if (requestCode == 2000) {

            // Acts only when the result code equals 2000 and data is present. A share opens the
            // requested tab and sub-tab, and anything else rebuilds and reloads.
            if (requestCode == resultCode && data != null) {
                int tabPosition = data.getIntExtra("tabPosition", 0);
                int subTabPosition = data.getIntExtra("subtabPosition", 0);
                boolean isFromShare = data.getBooleanExtra("isFromShare", false);
                if (isFromShare)
                    openTab(tabPosition, subTabPosition, isFromShare);
                else
                    refreshAndReload();
            }
        } else if (requestCode == 6000) {
            // A city pick rebuilds the tabs and records the settings snapshot, so request 9999
            // later does not rebuild again for the same change.
            if (data != null && data.hasExtra("cityName")) {
                fromSubMenu = data.getBooleanExtra("isFromSubMenu", false);
                hideKeyboard();
                lastSettingsUpdate = appSettings.getLastUpdated();
                reloadTabs(-1);
            }
            screenName = "CitySelected";
        } else if (requestCode == 7000) {
            if (data != null && data.hasExtra("countryName")) {
                lastSettingsUpdate = appSettings.getLastUpdated();
                reloadTabs(-1);
            }
        } else if (requestCode == 9999) {

            // A login rebuilds and reloads, while changed settings rebuild the tabs. Both return
            // early after logging. If neither happened, only the profile is refreshed.
            if (data != null && data.getBooleanExtra("isLoggedin", false)) {

                refreshAndReload();

                logTabClick(screenName);
                return;
            } else if (lastSettingsUpdate != appSettings.getLastUpdated()) {

                lastSettingsUpdate = appSettings.getLastUpdated();
                reloadTabs(-1);
                logTabClick(screenName);
                return;
            }
            ProfileFragment fragment = getMeFragment();
            if (fragment != null) {
                fragment.refreshProfile();
            }
            screenName = "SettingsActivity";
        } else if (requestCode == 1000) {
            handleAuthResult(resultCode, data);
        } else if (requestCode == 11) {
            handleAuthResult(resultCode, data);
        } else if (requestCode == 1) {
            // Request code 1 refreshes both the user's stories and the profile header.
            ProfileFragment fragment = getMeFragment();
            if (fragment != null) {
                fragment.refreshMyStories();
                fragment.refreshProfile();
            }
            screenName = "EditStoryActivity";
        } else if (requestCode == EditProfileActivity.REQUEST_CODE) {
            updateProfileFragment();
            screenName = "EditProfileActivity";
        } else if ((requestCode == FriendsActivity.REQUEST_CODE
                && resultCode == RESULT_OK)
                || requestCode == FollowActivity.REQUEST_CODE_FOLLOW
                || requestCode == DiscoverActivity.REQUEST_CODE) {
            refreshProfileFragment();
            screenName = "FriendsActivity";
        } else if (requestCode == ReorderTabsActivity.REQUEST_CODE
                && resultCode == RESULT_OK) {
            reloadTabs(-1);
            screenName = "ReorderTabsActivity";
        } else if (requestCode == TextWebRelBuzzActivity.REQUEST_CODE) {
            screenName = "TextWebRelBuzzActivity";
        } else if (requestCode == 7999) {
            screenName = "TopicActivity";
        } else if (requestCode == VideoViewActivity.REQUEST_CODE) {
            screenName = "VideoViewActivity";
        }

        // Branches that return early log their own click, so each result logs exactly once.
        logTabClick(screenName);
    }

    /**
     * Maps the selected positions 0–4 to tab-return events tagged with the child screen's name.
     * Other positions log nothing.
     */
    private void logTabClick(String screenName) {
        int selectedPos = tabLayout.getSelectedTabPosition();

        switch (selectedPos) {
            case 0:
                Analytics.getInstance().track(AnalyticsEvents.tabEvent(AnalyticsEvents.TAB_RETURN_HOME, screenName));
                break;
            case 1:
                Analytics.getInstance().track(AnalyticsEvents.tabEvent(AnalyticsEvents.TAB_RETURN_VIDEOS, screenName));
                break;
            case 2:
                Analytics.getInstance().track(AnalyticsEvents.tabEvent(AnalyticsEvents.TAB_RETURN_ME, screenName));
                break;
            case 3:
                Analytics.getInstance().track(AnalyticsEvents.tabEvent(AnalyticsEvents.TAB_RETURN_SEARCH, screenName));
                break;
            case 4:
                Analytics.getInstance().track(AnalyticsEvents.tabEvent(AnalyticsEvents.TAB_RETURN_CELEBS, screenName));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Guards against a back press before the tabs are loaded, by falling back to position 0
        // and no page name.
        int pos = ListUtils.isNotEmpty(tabs) ? tabLayout.getSelectedTabPosition() : 0;
        String name = null;
        if (ListUtils.isNotEmpty(tabs)) {
            TrackingParams tab = tabs.get(pos);
            name = tab.getAnalyticsPage();
        }

        // Off the home feed, back scrolls the home tabs to their first page and selects tab 0, and
        // does not leave.
        if (!isOnHomeFeed()) {

            if (fragments.get(0) instanceof TabsFragment) {

                ((TabsFragment) fragments.get(0)).scrollToFirstPage(0);
            }

            if (tabLayout != null && tabLayout.getSelectedTabPosition() != 0)
                tabLayout.getTabAt(0).select();
        } else {

            // On the home feed, back first scrolls to the top and reloads from the server while
            // the list is scrolled down. Only a list at its top exits.
            HomeFeedFragment fragment = (HomeFeedFragment) getCurrentFeedFragment();

            // Offline, back only scrolls to the top. Online, it also sets "BackBtnFeedAd" and
            // pulls fresh stories.
            if (fragment.getScrollDistance () > 0) {

                if (!NetworkStatus.getInstance(this).isConnected()) {
                    fragment.onFeedHeaderClick();
                    return;
                }

                AppPreferences.getInstance().putBoolean("BackBtnFeedAd", true);

                fragment.onFeedHeaderClick();
                fragment.refreshFromServer();
            } else {
                // At the top, back ends the analytics session before it leaves.
                Analytics.getInstance().track(AnalyticsEvents.appExitEvent(name));
                Analytics.getInstance().dispatch();
                Analytics.getInstance().endSession();

                // With interstitials enabled and one loaded, the exit screen opens with the ad and
                // this activity stays. Otherwise the plain exit screen opens and this activity
                // finishes.
                if (AppPreferences.getInstance().getBoolean("showinterstitial", false)
                        && InterstitialAdManager.getInstance() != null && InterstitialAdManager.getInstance().isAdLoaded()) {
                    Intent i = new Intent(this, ExitAdActivity.class);
                    i.putExtra("isFromInterstitialAd", true);
                    startActivity(i);
                    InterstitialAdManager.getInstance().showNonFeedAd("exitapp");
                } else {

                    startActivity(new Intent(this, ExitAdActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Settings are read before super.onCreate, because both the mute default and the theme
        // depend on them.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        Application.init(getApplicationContext());
        appContext = getApplicationContext();

        appSettings = SettingsModel.getInstance().getSettings();
        lastSettingsUpdate = appSettings.getLastUpdated();

        // Videos start unmuted when the language code is "off", and muted otherwise.
        if (appSettings.getLanguageCodeOrDefault().equals("off")) {
            AppPreferences.getInstance().putBoolean("muteVideo", false);
        } else {
            AppPreferences.getInstance().putBoolean("muteVideo", true);
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // setTheme must come before super.onCreate and setContentView, or the inflated views would
        // not pick up the dark or light theme.
        if (appSettings.isFullScreen())
            setTheme(R.style.AppBaseTheme_Dark);
        else
            setTheme(R.style.AppBaseTheme_Light);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        getWindow().setBackgroundDrawable(null);

        // Stores the time this screen opened under "HAST", then logs and dispatches the app-open
        // event.
        AppPreferences.getInstance().putLong("HAST", System.currentTimeMillis());
        Analytics.getInstance().track(AnalyticsEvents.buildAppOpenParams());
        Analytics.getInstance().dispatch();

        // Views are bound before the listeners are registered, since settings callbacks restyle
        // these views.
        bindViews();
        SettingsModel.getInstance().addListener(settingsChangeListener);
        SessionManager.getInstance().addListener(this);

        // On a returning launch with the isDtf flag set, the UI is built here. Otherwise only the
        // colors are applied, and onStart builds the tabs.
        if (AppPreferences.getInstance().getBooleanFlag("gutour") && AppPreferences.getInstance().isDtf()) {

            setupUi();
            int pos = getInitialTabPosition();
            showTabFragment(pos);
            // The first screen view is logged for the tab actually shown, using its analytics page
            // and source name.
            Analytics.getInstance().track(AnalyticsEvents.screenViewEvent(tabs.get(pos).getAnalyticsPage(), tabs.get(pos).getSourceName(), null, null));
        } else
            applyThemeColors(appSettings.isFullScreen());

        sendHomeAnalytics();

        // New users before Marshmallow get the category pop-up event logged and its flag stored.
        if (!AppUtils.isMarshmallowOrLater() && isNewUser) {
            Analytics.getInstance().track(AnalyticsEvents.popupEvent(AnalyticsEvents.Screen.categoryPopUp.getViewName(), true, SettingsModel.getInstance().getSettings().getCountryCode()));
            AppPreferences.getInstance().setCatSecPupc(true);
        }

        checkLocationPermission();
        RewardedAdManager.getInstance(this);
        InterstitialAdManager.initialize(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Handler work posted afterwards is lost. scheduleAdRetry survives this through its catch.
        uiHandler = null;
        cancelLocationTimer();
        AppPreferences.getInstance().setFetchTime(0L);
        SessionManager.getInstance().removeListener(this);
        SettingsModel.getInstance().removeListener(settingsChangeListener);
        // Listeners are released here so the shared singletons no longer refer to the closed
        // activity.
        PromptManager.getInstance(this).getUpdatePrompt().registerListener();
    }

    @Override
    protected void onPause() {
        isResumed = false;
        needsRefresh = false;
        // The pause time is stored as the fetch time. onDestroy resets it to 0.
        AppPreferences.getInstance().setFetchTime(System.currentTimeMillis());
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // The banner reloads on every resume for the selected tab, subject to loadBannerAd's
        // per-tab rules.
        loadBannerAd(tabLayout.getSelectedTabPosition());

        // Handles a one-shot request, stored in preferences, to open a named tab.
        if (AppPreferences.getInstance().getBooleanFlag("showSelectedTab")) {
            int position = AppPreferences.getInstance().getInt("showTabPosition");
            String selectedTab = AppPreferences.getInstance().getString("showTab");

            String key = "search";

            // Tab names map to source keys, and unknown names, "location" among them, map to
            // "foryou". For example, "videos" becomes "play", and the tab with that key supplies
            // its sequence as the position.
            if ("videos".equalsIgnoreCase(selectedTab))
                key = "play";
            else if ("search".equalsIgnoreCase(selectedTab))
                key = "search";
            else if ("celebs".equalsIgnoreCase(selectedTab))
                key = "cforyou";
            else if ("notifications".equalsIgnoreCase(selectedTab))
                key = "notification";
            else if ("user".equalsIgnoreCase(selectedTab))
                key = "me";
            else if ("settings".equalsIgnoreCase(selectedTab))
                key = "settings";
            else
                key = "foryou";

            int pos = 0;
            boolean tabFound = false;
            for (TrackingParams info : tabs) {
                if (key.equalsIgnoreCase(info.getSourceKey())) {
                    pos = info.getSequence();
                    tabFound = true;
                    break;
                }
            }
            // For the for-you tab, a nonzero stored position overrides the sequence.
            if ("foryou".equals(key) && position != 0)
                pos = position;

            // The request is reset to its defaults so it runs once.
            AppPreferences.getInstance().putBoolean("showSelectedTab", false);
            AppPreferences.getInstance().putInt("showTabPosition", 0);
            AppPreferences.getInstance().putString("showTab", "foryou");

            // Selecting the tab fires the listener, which switches fragments when they exist.
            if (tabLayout != null && ListUtils.isNotEmpty(fragments))
                tabLayout.getTabAt(pos).select();

            // "location" maps to "foryou", so this redirect runs only when no tab has the "foryou"
            // key. A blank locale opens the location picker, and otherwise the city feed opens as
            // a topic screen with request 7999.
            if (!tabFound && "location".equals(selectedTab)) {
                Settings settings = SettingsModel.getInstance().getSettings();
                Analytics.getInstance().track(AnalyticsEvents.buildEventWithSubParams(
                        AnalyticsEvents.REDIRECT_LOCATION,
                        null,
                        tabs.get(pos).getAnalyticsPage(),
                        settings.getCountryCode()));
                if (StringUtils.isBlank(settings.getLocale()))
                    LocationActivity.launch(this, false);
                else {
                    BaseFeedItem feedItem = new BaseFeedItem();
                    feedItem.setTitle(settings.getLocale());
                    feedItem.setName(settings.getDateFormat());
                    Intent intent = TopicActivity.createIntent(this, feedItem,
                            true, "topic", false,
                            7999, false, null);
                    intent.putExtra("isCityFeed", true);
                    startActivityForResult(intent, 7999);
                }
            } else if (!tabFound && "settings".equals(selectedTab)) {
                Settings settings = SettingsModel.getInstance().getSettings();
                Analytics.getInstance().track(AnalyticsEvents.buildEventWithSubParams(
                        AnalyticsEvents.REDIRECT_SETTINGS,
                        null,
                        tabs.get(pos).getAnalyticsPage(),
                        settings.getCountryCode()));
                SettingsActivity.start(this);
            } else if (!tabFound && "notifications".equals(selectedTab)) {
                Settings settings = SettingsModel.getInstance().getSettings();
                Analytics.getInstance().track(AnalyticsEvents.buildEventWithSubParams(
                        AnalyticsEvents.REDIRECT_NOTIFICATIONS,
                        null,
                        tabs.get(pos).getAnalyticsPage(),
                        settings.getCountryCode()));
                BaseFeedItem feedItem1 = new BaseFeedItem();
                feedItem1.setTitle("appnotifications");
                feedItem1.setName("Notifications");
                TopicActivity.start(this, feedItem1,
                        true, "appnotifications");
            }
        }
        // Marks the selected fragment visible again after the pause.
        Fragment fragment = getSelectedFragment();
        if (fragment != null)
            fragment.setUserVisibleHint(true);

        showTabDots();

        // "inappMsgTime" is in seconds. A value of 5 posts the in-app message trigger after 5000
        // ms.
        final long inAppSelectTime = TimeUnit.SECONDS.toMillis(AppPreferences.getInstance().getInt("inappMsgTime"));
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The trigger is dropped if the activity was destroyed during the delay.
                if (isDestroyed()) {
                    return;
                }
                Analytics.getInstance().getTracker().logEvent("Inapp_Trigger", null);
                com.google.firebase.inappmessaging.FirebaseInAppMessaging.getInstance().triggerEvent("Inapp_Trigger");
            }
        }, inAppSelectTime);

        // Checks whether an in-app update install needs attention on this resume.
        PromptManager.getInstance(this).getUpdatePrompt().checkInstallStatus();
    }

    /**
     * Safe to call from worker callbacks: the toast and the profile progress reset both run on the
     * UI thread.
     */
    private void showToast(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showSimpleToast(getApplicationContext(), msg);
                getMeFragment().showProgress(false);
            }
        });
    }

    @Override
    public void onPromptedLocationSettled() {
        // The fragment back stack is cleared before the UI is rebuilt, so
        // the old tab fragments are not reused.
        LocationActivity2.progressDialog.dismiss();
        clearFragmentBackStack();
        setupUi();
    }

    @Override
    public void onStart() {
        super.onStart();

        NetworkStatus.getInstance(this).refreshNetworkInfo(this);

        Log.d("Onstart", "HomeActivity");
        // "gutour" marks that the first launch has finished, and isDtf marks that the tabs have
        // been built at least once.
        boolean firstLaunch = !AppPreferences.getInstance().getBooleanFlag("gutour");
        boolean launchCompleted = AppPreferences.getInstance().isDtf();
        AppPreferences prefs = AppPreferences.getInstance();

        // On a first launch, or when the tabs were never completed, the flags are set, the UI is
        // built, the initial tab is shown and the popup is offered. The method then returns early.
        if (firstLaunch || !launchCompleted) {

            try {
                prefs.setDtf(false);
                if (firstLaunch)
                    Analytics.getInstance().track(AnalyticsEvents.screenViewEvent(AnalyticsEvents.Screen.appFirstLoad.getViewName(), null, null, null));
                prefs.putBoolean("gutour", true);
                prefs.setDtf(true);
                prefs.setFlvl(false);
                setupUi();
                showTabFragment(getInitialTabPosition());
                showFeaturePopup();
                return;

            } catch (Exception e) {
                // If this path throws, it is logged and the code falls through to the steps at the
                // end of the method.
                Analytics.logException(e, "First Launch Load Exception");
            }
        } else if (prefs.isDtf() && !prefs.isIcld()) {
            setupUi();
            showTabFragment(getInitialTabPosition());
            showFeaturePopup();
        } else if (AppPreferences.getInstance().getBooleanFlag("showSelectedTab")) {
            int position = AppPreferences.getInstance().getInt("showTabPosition");
            String selectedTab = AppPreferences.getInstance().getString("showTab");

            String key = "search";

            if ("videos".equalsIgnoreCase(selectedTab))
                key = "play";
            else if ("search".equalsIgnoreCase(selectedTab))
                key = "search";
            else if ("celebs".equalsIgnoreCase(selectedTab))
                key = "cforyou";
            else if ("notifications".equalsIgnoreCase(selectedTab))
                key = "notification";
            else if ("user".equalsIgnoreCase(selectedTab))
                key = "me";
            else if ("settings".equalsIgnoreCase(selectedTab))
                key = "settings";
            else
                key = "foryou";

            int pos = 0;
            boolean tabFound = false;
            for (TrackingParams info : tabs) {
                if (key.equalsIgnoreCase(info.getSourceKey())) {
                    pos = info.getSequence();
                    tabFound = true;
                    break;
                }
            }
            if ("foryou".equals(key) && position != 0)
                pos = position;

            AppPreferences.getInstance().putBoolean("showSelectedTab", false);
            AppPreferences.getInstance().putInt("showTabPosition", 0);
            AppPreferences.getInstance().putString("showTab", "foryou");

            if (tabLayout != null && ListUtils.isNotEmpty(fragments))
                tabLayout.getTabAt(pos).select();

            if (!tabFound && "location".equals(selectedTab)) {
                Settings settings = SettingsModel.getInstance().getSettings();
                Analytics.getInstance().track(AnalyticsEvents.buildEventWithSubParams(
                        AnalyticsEvents.REDIRECT_LOCATION,
                        null,
                        tabs.get(pos).getAnalyticsPage(),
                        settings.getCountryCode()));
                if (StringUtils.isBlank(settings.getLocale()))
                    LocationActivity.launch(this, false);
                else {
                    BaseFeedItem feedItem = new BaseFeedItem();
                    feedItem.setTitle(settings.getLocale());
                    feedItem.setName(settings.getDateFormat());
                    Intent intent = TopicActivity.createIntent(this, feedItem,
                            true, "topic", false,
                            7999, false, null);
                    intent.putExtra("isCityFeed", true);
                    startActivityForResult(intent, 7999);
                }
            } else if (!tabFound && "settings".equals(selectedTab)) {
                Settings settings = SettingsModel.getInstance().getSettings();
                Analytics.getInstance().track(AnalyticsEvents.buildEventWithSubParams(
                        AnalyticsEvents.REDIRECT_SETTINGS,
                        null,
                        tabs.get(pos).getAnalyticsPage(),
                        settings.getCountryCode()));
                SettingsActivity.start(this);
            } else if (!tabFound && "notifications".equals(selectedTab)) {
                Settings settings = SettingsModel.getInstance().getSettings();
                Analytics.getInstance().track(AnalyticsEvents.buildEventWithSubParams(
                        AnalyticsEvents.REDIRECT_NOTIFICATIONS,
                        null,
                        tabs.get(pos).getAnalyticsPage(),
                        settings.getCountryCode()));
                BaseFeedItem feedItem1 = new BaseFeedItem();
                feedItem1.setTitle("appnotifications");
                feedItem1.setName("Notifications");
                TopicActivity.start(this, feedItem1,
                        true, "appnotifications");
            }
        }

        // Clears the pending refresh flag on a normal return.
        if (!firstLaunch && launchCompleted && !isNewUser && needsRefresh) {
            needsRefresh = false;
        }

        // The notification flag is re-read from the current intent, since onActivityResult may
        // have removed the extra.
        isFromNotification = getIntent().getBooleanExtra("iFN", false);
        showFeaturePopup();
    }

    /**
     * An OK result carrying an account name starts a new sign-in task with a fresh time token on
     * the post pool. A cancelled or empty result just hides the profile's progress.
     */
    private void handleAuthResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            String accountName = data.getStringExtra("authAccount");
            if (TextUtils.isEmpty(accountName))
                return;
            cancelPendingTask();
            lastUpdateTime = System.currentTimeMillis();
            pendingTask = new GoogleSignInTask(lastUpdateTime, this, accountName, AnalyticsEvents.Screen.home.getViewName());
            pendingTask.executeOnExecutor(RequestExecutor.postPool);
        } else {
            getMeFragment().showProgress(false);
        }
    }

    /**
     * Only the settings-updated, feed-style, night-mode and language callbacks act. The state,
     * city and country callbacks do nothing.
     */
    private SettingsListener settingsChangeListener = new SettingsListener() {

        @Override
        public void onStateChanged(boolean changed) {
        }

        @Override
        public void onCityChanged(boolean changed) {
        }

        @Override
        public void onCountryChanged(boolean changed) {
        }

        @Override
        public void onSettingsUpdated() {
            // Replaces the shared snapshot so later styling and fragment arguments use the new
            // values.
            appSettings = SettingsModel.getInstance().getSettings();
            Log.d("TAB OPEN", "settings changed");
        }

        @Override
        public void onFeedStyleChanged(boolean success) {
            // The sub-menu flag is put on the intent before any rebuild. The rebuild itself runs
            // only while the screen is resumed.
            getIntent().putExtra("isFromSubMenu", fromSubMenu);
            if (isResumed)
                reloadTabs(-1);
        }

        @Override
        public void onNightModeChanged(boolean changed) {
            if (changed) {
                // Night mode restyles the tab bar only. Fragments keep their views until the next
                // rebuild.
                applyTabTheme(SettingsModel.getInstance().getSettings().isFullScreen());
            }
        }

        @Override
        public void onLanguageChanged(boolean requested) {
            // A language change triggers a sync for logged-in users.
            if (AppPreferences.getInstance().getBooleanFlag(ApiUrls.loggedIn)) {
                AsyncTask<String, String, Boolean> task = new SyncTask();
                RequestExecutor.getInstance();
                task.executeOnExecutor(RequestExecutor.defaultPool);
            }
        }
    };

    /**
     * Applies the selected look to a tab view. The icon is looked up by name as
     * "ic_action_<key>_fill" from the selected tab's lower-cased source key, so "play" resolves to
     * "ic_action_play_fill".
     */
    public void themeSelectedTab(View view) {
        int textColor = ContextCompat.getColor(appContext, R.color.home_tabsitem_selected);
        int tintColor = textColor;

        if (appSettings.isFullScreen()) {
            textColor = ContextCompat.getColor(appContext, R.color.home_tabsitem_selected);
            tintColor = textColor;
        }
        PorterDuffColorFilter tabFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        String tag = tabs.get(tabLayout.getSelectedTabPosition()).getSourceKey().toLowerCase();
        ImageView img = (ImageView) view.findViewById(R.id.tab_image);
        CircleImageView profileImg = (CircleImageView) view.findViewById(R.id.tab_profile_image);
        String imgResource = "ic_action_" + tag + "_fill";

        int resId = ResourceUtils.getResourceId(getApplicationContext(), imgResource, "drawable");

        LinearLayout tabLayoutView = (LinearLayout) view;

        // Position 2 shows a round profile image in place of the icon.
        if (tabLayout.getSelectedTabPosition() == 2) {
            profileImg.setVisibility(View.VISIBLE);
            profileImg.setTag(tag);
            img.setVisibility(View.GONE);
            profileImg.setPadding(0, 0, 0, 0);

            // A logged-in user with a non-blank picture URL other than the text "null" gets the
            // picture through Glide, unless it has already loaded.
            if (SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getUser() != null &&
                    StringUtils.isNotBlank(SessionManager.getInstance().getUser().getVideoUrl()) &&
                    !"null".equalsIgnoreCase(SessionManager.getInstance().getUser().getVideoUrl())) {

                if (!profileImageLoaded) {
                    String imageUrl = getProfileImageUrl();
                    GlideApi.getRequestManager(profileImg.getContext()).load(imageUrl)
                            .placeholder(R.drawable.ic_action_me_fill)
                            .error(R.drawable.ic_action_me_fill)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                            .into(createProfileImageTarget(profileImg, false, tabFilter));
                } else
                    profileImg.setColorFilter(null);

            } else if (SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getUser() != null &&
                    (StringUtils.isBlank(SessionManager.getInstance().getUser().getVideoUrl()) || "null".equalsIgnoreCase(SessionManager.getInstance().getUser().getVideoUrl()))) {

                // Logged-in users without a picture get the default filled icon, tinted. It is
                // swapped only if the view already holds a drawable.
                if (profileImg.getDrawable() != null) {
                    profileImg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_action_me_default_fill));
                    profileImg.setColorFilter(tabFilter);
                }
            } else {
                // Logged-out users get the plain filled profile icon, tinted.
                if (profileImg.getDrawable() != null) {
                    profileImg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_action_me_fill));
                    profileImg.setColorFilter(tabFilter);
                }
            }
        } else {
            profileImg.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            img.setTag(tag);
            tabLayoutView.setBackground(null);
            int padding = DimenUtils.dpToPx(getApplicationContext(), 2);
            img.setPadding(padding, padding, padding, padding);
            // The vector icon is built from the resolved resource id and tinted with the selected
            // color.
            img.setImageDrawable(androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(), resId, null));
            if (img.getDrawable() != null)
                img.getDrawable().setColorFilter(tabFilter);
        }
    }

    /**
     * A hand-written Glide target that asks for a fixed size and sets the picture. With `alpha`
     * true the loaded picture is shown in grayscale (saturation 0), and a failed load shows the
     * error drawable tinted with the given filter.
     */
    public com.bumptech.glide.request.target.Target createProfileImageTarget(final ImageView imageView,
                                                                                      final boolean alpha,
                                                                                      final PorterDuffColorFilter colorFilter) {
        return new com.bumptech.glide.request.target.Target<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);

                // Loading marks the picture as fetched, so the styling methods reuse it instead of
                // requesting it again.
                profileImageLoaded = true;

                if (alpha) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter1 = new ColorMatrixColorFilter(matrix);
                    imageView.setColorFilter(filter1);
                } else
                    imageView.setColorFilter(null);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                imageView.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                imageView.setImageDrawable(errorDrawable);
                imageView.setColorFilter(colorFilter);
            }

            @Override
            public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
                // Glide is told the target is 42 × 42 pixels, whatever the view's real size.
                cb.onSizeReady(42, 42);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                imageView.setImageDrawable(placeholder);
            }

            @Override
            public void setRequest(com.bumptech.glide.request.Request request) {
            }

            @Override
            public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb) {
            }

            @Override
            public com.bumptech.glide.request.Request getRequest() {
                return null;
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
     * Inflates without a parent, since TabLayout attaches the view through setCustomView.
     */
    public View createTabView(final int position, boolean selected) {

        View tabView = LayoutInflater.from(appContext).inflate(R.layout.custom_main_tab, null);

        styleTabView(tabView, position);

        return tabView;
    }

    /**
     * Applies the unselected look. The icon is "ic_action_<key>" without "_fill", the dot is
     * tinted with the primary color, and the profile slot at position 2 shows a grayscale picture
     * or outline icons.
     */
    public void styleTabView(View tabView, final int position) {

        int tabTextColor = ContextCompat.getColor(appContext, R.color.home_tabsitem_home_light);
        int tabTintColor = ContextCompat.getColor(appContext, R.color.primaryColor);

        if (appSettings.isFullScreen()) {
            tabTextColor = ContextCompat.getColor(appContext, R.color.home_tabsitem_default_dark);
            tabTintColor = ContextCompat.getColor(appContext, R.color.primaryColor);
        }

        PorterDuffColorFilter defaultTabFilter = new PorterDuffColorFilter(tabTextColor, PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter tintSchemeFilter = new PorterDuffColorFilter(tabTintColor, PorterDuff.Mode.SRC_ATOP);

        ImageView img = (ImageView) tabView.findViewById(R.id.tab_image);
        CircleImageView profileImg = (CircleImageView) tabView.findViewById(R.id.tab_profile_image);

        ImageView refreshImage = (ImageView) tabView.findViewById(R.id.tab_refresh);
        refreshImage.setColorFilter(tintSchemeFilter);

        String tag = tabs.get(position).getSourceKey().toLowerCase();

        String imgResource = "ic_action_" + tag;
        int resId = ResourceUtils.getResourceId(getApplicationContext(), imgResource, "drawable");

        LinearLayout tabLayoutView = (LinearLayout) tabView;

        if (position == 2) {
            profileImg.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
            profileImg.setTag(tag);
            profileImg.setPadding(0, 0, 0, 0);

            if (SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getUser() != null &&
                    StringUtils.isNotBlank(SessionManager.getInstance().getUser().getVideoUrl()) &&
                    !"null".equalsIgnoreCase(SessionManager.getInstance().getUser().getVideoUrl())) {

                // The picture request uses grayscale, and an already-loaded picture just gets the
                // zero-saturation filter.
                if (!profileImageLoaded) {
                    String imageUrl = getProfileImageUrl();
                    GlideApi.getRequestManager(profileImg.getContext()).load(imageUrl)
                            .placeholder(R.drawable.ic_action_me_line)
                            .error(R.drawable.ic_action_me_line)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                            .into(createProfileImageTarget(profileImg, true, defaultTabFilter));
                } else {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    profileImg.setColorFilter(filter);
                }
            } else if (SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getUser() != null &&
                    (StringUtils.isBlank(SessionManager.getInstance().getUser().getVideoUrl()) ||
                            "null".equalsIgnoreCase(SessionManager.getInstance().getUser().getVideoUrl()))) {
                if (profileImg.getDrawable() != null) {
                    profileImg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_action_me_default));
                    profileImg.setColorFilter(defaultTabFilter);
                }
            } else {
                if (profileImg.getDrawable() != null) {
                    profileImg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_action_me_line));
                    profileImg.setColorFilter(defaultTabFilter);
                }
            }

        } else {

            profileImg.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            img.setTag(tag);
            tabLayoutView.setBackground(null);

            int padding = DimenUtils.dpToPx(getApplicationContext(), 2);
            img.setPadding(padding, padding, padding, padding);

            img.setImageDrawable(androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(), resId, null));

            if (img.getDrawable() != null)
                img.getDrawable().setColorFilter(defaultTabFilter);
        }
    }

    /**
     * Colors the tab bar and indicator for dark or light mode. Only the light branch sets the
     * toolbar divider's background.
     */
    public void applyTabTheme(boolean fullScreen) {

        if (fullScreen) {
            bottomDivider.setVisibility(View.GONE);
            tabLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.toolbar_bottom_light));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(appContext, R.color.home_tabs_indicator_dark));
            progressText.setTextColor(ContextCompat.getColor(appContext, R.color.White));
        } else {
            bottomDivider.setBackgroundColor(ContextCompat.getColor(appContext, R.color.primaryColor));
            bottomDivider.setVisibility(View.GONE);
            tabLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.toolbar_bottom_light));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(appContext, R.color.primaryColor));
            findViewById(R.id.toolbar_divider).setBackgroundResource(R.drawable.toolbar_upshadow_dark);
        }
    }

    /**
     * Bound in bindViews. It holds at most one banner view, because each load clears it first.
     */
    FrameLayout adContainer;
    /**
     * Makes the adaptive-banner shown event fire at most once for each activity instance.
     */
    boolean bannerAdShown = false;

    /**
     * Tabs 1, 2 and 3 show no banner. Once a reward is earned, the strip slides away on every tab.
     */
    public void loadBannerAd(final int tabPosition) {

        if (tabPosition == 2 || tabPosition == 3 || tabPosition == 1 || RewardedAdManager.getInstance(this).isRewardEarned()) {
            if (RewardedAdManager.getInstance(this).isRewardEarned()) {
                HomeActivity.hideAdAnimated(adContainer);
            } else
                adContainer.removeAllViews();
            return;
        }

        // Uses the prefetched banner post. With none available nothing is shown, and the current
        // banner stays.
        Post post = AdsPreFetcher.getInstance(this).getBannerAd();
        if (post == null) {
            return;
        }

        int brd = ContextCompat.getColor(getApplicationContext(), R.color.tabs_divider_light);

        if (appSettings.isFullScreen()) {
            brd = ContextCompat.getColor(getApplicationContext(), R.color.tabs_divider_dark);
        }
        adContainer.setBackgroundColor(brd);
        adContainer.removeAllViews();

        // Post type 4 is served by the Audience Network SDK with a 50 dp banner. Other types use
        // the Google Mobile Ads adaptive banner. Both take the ad unit id from the first item's
        // URL.
        if (AdUtils.getPostType(post) == 4) {

            AdView adView = new AdView(this, post.getItems().get(0).getUrl(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);

            // Set a listener to get notified on changes or when the user interact with the ad.
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                    Analytics.getInstance().track(AnalyticsEvents.buildAdEventResultParams(post.getPostId(), "AD__TYPE_ADAPTIVE_BANNER", false));
                    // A failed load is logged, and the same tab is retried 30 seconds later.
                    scheduleAdRetry(tabPosition);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (!bannerAdShown) {
                        bannerAdShown = true;
                        Analytics.getInstance().track(AnalyticsEvents.buildAdaptiveAdShownParams(post.getPostId(), AnalyticsEvents.Screen.home.getViewName()));
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

            adContainer.addView(adView);

            adView.loadAd();
        } else {

            com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(this);
            mAdView.setAdUnitId(post.getItems().get(0).getUrl());
            adContainer.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();

            // The adaptive size is set before loadAd, because the SDK needs a size at load time.
            mAdView.setAdSize(getAdaptiveBannerSize());
            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {

                    if (!bannerAdShown) {
                        bannerAdShown = true;
                        Analytics.getInstance().track(AnalyticsEvents.buildAdaptiveAdShownParams(post.getPostId(), AnalyticsEvents.Screen.home.getViewName()));
                    }

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    Analytics.getInstance().track(AnalyticsEvents.buildAdEventResultParams(post.getPostId(), "AD__TYPE_ADAPTIVE_BANNER", false));
                    scheduleAdRetry(tabPosition);
                }
            });

            mAdView.loadAd(adRequest);
        }
    }

    public static void startHome(Activity context, boolean fromNotification, boolean fromFln, boolean digest, String notificationType, boolean forceAppUpdate, boolean isNewUser) {
        context.startActivity(createIntent(context, fromNotification, fromFln, digest, notificationType, forceAppUpdate, isNewUser));
    }

    /**
     * Builds the launch intent. A social notification also puts "tabPosition" = 2, so the app
     * opens on that tab.
     */
    public static Intent createIntent(Activity context, boolean fromNotification, boolean fromFln, boolean digest, String notificationType, boolean forceAppUpdate, boolean isNewUser) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("iFN", fromNotification);
        intent.putExtra("isFromFLN", fromFln);
        intent.putExtra("isPelnetoDigest", digest);
        intent.putExtra("forceAppUpdate", forceAppUpdate);
        intent.putExtra("isNewUser", isNewUser);
        intent.putExtra("notificationType", notificationType);
        if (fromNotification && StringUtils.isNotBlank(notificationType) && notificationType.equals(NotificationPayload.TYPE_SOCIAL))
            intent.putExtra("tabPosition", 2);
        return intent;
    }

    public static void startHomeWithTab(Activity context, boolean fromNotification,
                                        boolean fromFln, boolean fromDigest,
                                        boolean hasTabPosition, int tabPosition, boolean forceAppUpdate, boolean isNewUser) {
        context.startActivity(createIntentWithTab(context, fromNotification, fromFln, fromDigest,
                hasTabPosition, tabPosition, forceAppUpdate, isNewUser));
    }

    /**
     * Like createIntent but without a notification type. A tab position is added only when
     * hasTabPosition is true.
     */
    public static Intent createIntentWithTab(Activity context, boolean fromNotification,
                                             boolean fromFln, boolean fromDigest,
                                             boolean hasTabPosition, int tabPosition, boolean forceAppUpdate, boolean isNewUser) {

        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("iFN", fromNotification);
        intent.putExtra("isFromFLN", fromFln);
        intent.putExtra("isPelnetoDigest", fromDigest);
        intent.putExtra("forceAppUpdate", forceAppUpdate);
        intent.putExtra("isNewUser", isNewUser);
        if (hasTabPosition)
            intent.putExtra("tabPosition", tabPosition);
        return intent;
    }

    /**
     * Hiding waits "adbhd" ms, or 2000 ms when it is 0, and then clears the strip only if a video
     * is still playing at that moment. The visible path clears it at once under the same video
     * check.
     */
    public void toggleAdVisibility(boolean visible) {

        if (!visible) {

            int interstitialDelay = AppPreferences.getInstance().getInt("adbhd");

            if (interstitialDelay == 0)
                interstitialDelay = 2000;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (AppPreferences.getInstance().getBooleanFlag("videoPlaying")) {
                        adContainer.removeAllViews();
                    }
                }
            }, interstitialDelay);
        } else {

            if (AppPreferences.getInstance().getBooleanFlag("videoPlaying")) {
                adContainer.removeAllViews();
            }
        }
    }

    /**
     * Puts fresh profile arguments into the existing bundle, where putAll overwrites keys present
     * in both, and then refreshes the profile.
     */
    private void updateProfileFragment() {
        TrackingParams params = getMeTab();
        ProfileFragment fragment = getMeFragment();
        if (params != null && fragment != null) {
            Bundle bundle = buildFragmentArgs(params);
            if (fragment.getArguments() == null)
                fragment.setArguments(bundle);
            else
                fragment.getArguments().putAll(bundle);
            fragment.refreshProfile();
        }
    }

    /**
     * Every bundle carries the view name and "renderView". The user's fields are added only when
     * someone is logged in and SessionManager has a user.
     */
    private Bundle buildFragmentArgs(TrackingParams params) {

        Bundle bundle = new Bundle();
        bundle.putString("viewName", params.getAnalyticsPage());
        bundle.putBoolean("renderView", true);
        if (!SessionManager.getInstance().isLoggedIn())
            return bundle;

        ArticleMeta user = SessionManager.getInstance().getUser();
        if (user == null)
            return bundle;

        bundle.putString("nwI", user.getChannel());
        bundle.putString("displayName", user.getShareUrl());
        bundle.putString("profileImgURL", user.getVideoUrl());
        bundle.putBoolean("isPrivate", false);
        bundle.putBoolean("isFriend", false);
        bundle.putBoolean("following", false);
        bundle.putString("pelnetoId", user.getLocale());
        bundle.putString("lang", appSettings.getCountryCode());

        return bundle;
    }

    /**
     * Used before the tabs exist. It also sets the fragment container's background, which
     * applyTabTheme does not.
     */
    public void applyThemeColors(boolean fullScreen) {

        if (fullScreen) {
            bottomDivider.setVisibility(View.GONE);
            fragmentContainer.setBackgroundColor(ContextCompat.getColor(appContext, R.color.home_tabs_bg_dark));
            tabLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.home_tabs_bg_dark));
            TextView progressText = (TextView) findViewById(R.id.progressBarinsideText);
            progressText.setTextColor(ContextCompat.getColor(appContext, R.color.White));
        } else {
            bottomDivider.setBackgroundColor(ContextCompat.getColor(appContext, R.color.primaryColor));
            bottomDivider.setVisibility(View.VISIBLE);
            fragmentContainer.setBackgroundColor(ContextCompat.getColor(appContext, R.color.White));
            tabLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.White));
        }
    }

    /**
     * Slides the strip down by its own height over 1000 ms, then clears it and restores alpha and
     * translation, so the next banner appears in place.
     */
    public static void hideAdAnimated(final FrameLayout layout) {
        layout.animate()
                .translationY(layout.getHeight())
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layout.removeAllViews();
                        layout.setAlpha(1);
                        layout.setTranslationY(0);
                    }
                });
    }

    /**
     * Rebuilds everything so the sub-tab positions end up in the new fragment arguments, then
     * shows, selects and themes the tab and syncs logged-in users.
     */
    private void openTab(int tabPosition, int subTabPosition, boolean fromShare) {
        clearFragmentBackStack();
        clearFragmentContainer();
        if (tabPosition == 0) {
            // When a state is set, home sub-tabs above 0 shift by one. A requested sub-tab of 2
            // becomes 3.
            if (subTabPosition > 0 &&
                    !TextUtils.isEmpty(appSettings.getStateNameOrNone()) &&
                    !appSettings.getStateNameOrNone().equalsIgnoreCase("none")) {
                subTabPosition = subTabPosition + 1;
            }
            homeSubTabPosition = subTabPosition;
            videoSubTabPosition = 0;
        } else if (tabPosition == 1) {
            homeSubTabPosition = 0;
            videoSubTabPosition = subTabPosition;
        } else {
            homeSubTabPosition = 0;
            videoSubTabPosition = 0;
        }
        setupUi();
        showTabFragment(tabPosition);
        tabLayout.getTabAt(tabPosition).select();
        themeSelectedTab(tabLayout.getTabAt(tabPosition).getCustomView());
        if (AppPreferences.getInstance().getBooleanFlag(ApiUrls.loggedIn)) {
            AsyncTask<String, String, Boolean> task = new SyncTask();
            RequestExecutor.getInstance();
            task.executeOnExecutor(RequestExecutor.defaultPool);
        }
    }

}
