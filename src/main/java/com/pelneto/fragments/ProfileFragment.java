/*
 * Shows a user's profile: a collapsing header with avatar or initial letter, name, handle,
 * description, follower, following and story counts and an optional cover image, above a tab strip
 * that drives a pager of feed pages. The isFriend argument chooses between one's own profile, with
 * settings, edit and the floating writer buttons, and another user's profile, with follow,
 * unfollow, block and back. onViewCreated fixes the order: arguments are read, views found, theme
 * and user bound, tabs built, one page made per usable tab, and the pager attached. The tabs and
 * fragments lists are shared by the pager adapter, both tab listeners and the app-bar offset
 * listener.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.EditStoryActivity;
import com.pelneto.activities.FollowActivity;
import com.pelneto.activities.FriendsActivity;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.PostAImageActivity;
import com.pelneto.activities.SettingsActivity;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomAlertDialog;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.HorizontalViewPager;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.Settings;
import com.pelneto.data.Tab;
import com.pelneto.data.UserProfile;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.DialogListener;
import com.pelneto.cards.ArticleTagger;
import com.pelneto.cards.AuthorSyncTask;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.managers.PostsModel;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TabUtils;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.AnimationUtils2;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Header, toolbar and stats views are routed to onClick below. The floating writer buttons and,
 * for part of setup, the overflow buttons get their own anonymous listeners instead.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only when the host activity implements HostCallback. requestEditProfile calls it without
     * a null check, so edit-profile actions need such a host.
     */
    private HostCallback hostCallback;
    /**
     * Set in initViews only when the host is a FriendsActivity. The follow, unfollow and block
     * paths each check it for null before notifying.
     */
    private FollowStateListener followStateListener;
    private FrameLayout progressContainer;
    private RelativeLayout itemsContainer;
    private LinearLayout toolbarWrapper;
    private TextView toolbarSigninText;
    private LinearLayout findPeopleWrapper;
    private CustomTextView toolbarFollowButton, findPeopleText;
    private ImageView toolbarFollowingButton, findPeopleIcon, changeImageButton;
    private CircleImageView profileImage, toolbarProfileImage;
    private ImageView collapsingSettingsButton, toolbarShareButton, overflowButton, toolbarSettingsButton, toolbarOverflowButton;
    /**
     * The two initial-letter views stand in for the avatars when the profile has no image URL.
     */
    private TextView signinText, descriptionText, profileInitialText, toolbarProfileInitialText;
    private TextView pelnetoIdText;
    private TextView followersCountText, followingCountText, storiesCountText;
    private TextView followersLabel, followingLabel, storiesLabel;
    /**
     * followContainer, descriptionContainer and itemsContainer are hidden for signed-out viewers
     * and shown for a signed-in viewer on their own account in onViewCreated.
     */
    private LinearLayout followersWrapper, followingWrapper, storiesWrapper, followContainer, authorWrapper, descriptionContainer;
    private AppBarLayout appbar;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private LinearLayout coverImageWrapper;
    private ImageView coverImage, officialTickIcon;
    private View tabsDivider;
    private HorizontalViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Filled by readArguments from the fragment arguments, or from the signed-in user's stored
     * record when the id or name is missing. language falls back to the settings country code.
     */
    private String accountId, displayName, profileImageUrl, pelnetoId, language, viewName;
    private Settings userSettings;
    /**
     * isFriend selects the other-user layout everywhere in this class. isFollowing only picks
     * which of the follow and following toolbar buttons shows at start.
     */
    private boolean isFriend, isFollowing;
    /**
     * Wrapper of the floating writer buttons. onViewCreated shows it only on one's own profile.
     */
    LinearLayout writersButtonLo;
    private LinearLayout friendsBackLayout;
    private ImageView backButton, toolbarBackButton;

    // floating buttons for writing a story, posting an image and copying the link
    FloatingActionButton writersMainButton, writeStoryButton, postImageButton, copyLinkButton;
    /**
     * Stored profile record. It is null until readArguments finds it in the cache or
     * loadUserProfile finds or fetches it. shareProfile, openPublishedStories and
     * showUnfollowDialog dereference it without a check.
     */
    private UserProfile userProfile;
    private ProfilePagerAdapter profilePagerAdapter;
    /**
     * Built by setupTabs and read by createTabView and buildFragments, so setupTabs must run
     * before both.
     */
    List<Tab> tabs;
    /**
     * Null until buildFragments runs. The pager adapter and the app-bar offset listener iterate or
     * index it without a null check.
     */
    private List<Fragment> fragments = null;
    /**
     * Checked in the cover image's success callback before the cover wrapper is resized.
     */
    boolean coverLoadedFirst = true;
    /**
     * True while the three secondary writer buttons are revealed. The main writer button toggles
     * it and onTabChanged resets it.
     */
    boolean fabExpanded = false;

    /**
     * Keeps the tab strip in step with swipes: a settled page selects its tab, and scrolling moves
     * the tab indicator.
     */
    HorizontalViewPager.OnPageChangeListener pageChangeListener = new HorizontalViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // select() is skipped when the tab already matches, so a pager move started by
            // onTabSelected does not select the same tab again.
            if (tabLayout.getSelectedTabPosition() != position) {
                TabLayout.Tab selectedTab = tabLayout.getTabAt(position);
                selectedTab.select();
            }
            // When hosted by HomeActivity, every page selection and every scroll step asks it to
            // load a banner ad if it has none.
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).loadBannerAdIfEmpty();
            }
        }

        @Override
        public void onPageScrolled(int positionoffset, float positionOffsetPixels, int offsetPixels) {
            // The first argument is the page index and the second the fractional offset, despite
            // their parameter names. For example, halfway from page 1 to page 2 passes 1 and 0.5.
            tabLayout.setScrollPosition(positionoffset, positionOffsetPixels, false);
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).loadBannerAdIfEmpty();
            }
        }

        @Override
        public void onPageScrollStateChanged(int positionOffsetPixels) {
        }
    };
    /**
     * Tab side of the sync. Selecting restyles the tab and moves the pager. Unselecting restores
     * the default style and runs onTabChanged. Reselecting refreshes a feed page.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // fragments is null or empty before buildFragments runs, so reselection is ignored
            // then.
            if (ListUtils.isEmpty(fragments)) {
                return;
            }
            // The tab position is used directly as an index into fragments.
            Fragment newFragment = fragments.get(tab.getPosition());
            if (newFragment instanceof BaseFeedFragment) {
                ((BaseFeedFragment) newFragment).refresh();
            }

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // setupTabs gives every tab a custom view. A tab without one is neither styled nor
            // followed by the pager.
            if (tab.getCustomView() == null) {
                return;
            }
            applySelectedTabStyle(tab.getCustomView());
            // false jumps to the page without animation. The pager then reports onPageSelected,
            // where the tab already matches and nothing is reselected.
            viewPager.setCurrentItem(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Every switch between tabs unselects one tab, so onTabChanged runs on each switch but
            // not on reselection.
            applyDefaultTabStyle(tab.getCustomView(), tab.getPosition());
            onTabChanged();
        }

    };

    /**
     * Points every header, toolbar and stats view at onClick. onViewCreated later clears or resets
     * several of these per profile case, so this must run before that branching.
     */
    private void setClickListeners() {
        profileImage.setOnClickListener(this);
        signinText.setOnClickListener(this);
        authorWrapper.setOnClickListener(this);
        toolbarProfileImage.setOnClickListener(this);
        toolbarSigninText.setOnClickListener(this);
        findPeopleIcon.setOnClickListener(this);
        findPeopleText.setOnClickListener(this);
        findPeopleWrapper.setOnClickListener(this);
        followersWrapper.setOnClickListener(this);
        followingWrapper.setOnClickListener(this);
        storiesWrapper.setOnClickListener(this);
        toolbarWrapper.setOnClickListener(this);
        backButton.setOnClickListener(this);
        toolbarFollowButton.setOnClickListener(this);
        toolbarBackButton.setOnClickListener(this);
        toolbarFollowingButton.setOnClickListener(this);
        collapsingSettingsButton.setOnClickListener(this);
        toolbarShareButton.setOnClickListener(this);
        overflowButton.setOnClickListener(this);
    }

    /**
     * Rereads the identity fields from the fragment arguments. getArguments() must be non-null.
     * refreshProfile calls it again, and each rerun overwrites these fields.
     */
    private void readArguments() {
        // Analytics screen name sent with the events this fragment logs.
        viewName = AnalyticsEvents.Screen.metab.getViewName();
        accountId = getArguments().getString("nwI");
        displayName = getArguments().getString("displayName");
        profileImageUrl = getArguments().getString("profileImgURL");
        String coverImageUrl = getArguments().getString("coverImgURL");
        pelnetoId = getArguments().getString("pelnetoId");
        isFriend = getArguments().getBoolean("isFriend", false);
        isFollowing = getArguments().getBoolean("following", false);

        // When lang is absent, the current settings country code is used.
        language = getArguments().getString("lang", SettingsModel.getInstance().getSettings().getCountryCode());
        // Own profile opened without an id or name: the values are copied from the signed-in
        // user's stored record through the getters shown. That user's non-blank channel becomes
        // accountId.
        if (!isFriend && (StringUtils.isBlank(accountId) || StringUtils.isBlank(displayName)) && SessionManager.getInstance().isLoggedIn() && StringUtils.isNotBlank(SessionManager.getInstance().getUser().getChannel())) {
            ArticleMeta authors = SessionManager.getInstance().getUser();
            accountId = authors.getChannel();
            displayName = authors.getShareUrl();
            profileImageUrl = authors.getVideoUrl();
            authors.getCoverImageUrl();
            pelnetoId = authors.getLocale();
        }
        // Only signed-in sessions look for a cached profile. On a cache miss userProfile keeps its
        // earlier value, which is null on first creation.
        if (SessionManager.getInstance().isLoggedIn()) {

            UserDataMapper userDataMapper = new UserDataMapper();
            // Arrays.asList wraps the single id. A null accountId gives a one-element list holding
            // null.
            List<UserProfile> userProfiles = userDataMapper.getCachedProfiles(Arrays.asList(accountId));
            if (ListUtils.isNotEmpty(userProfiles)) {
                userProfile = userProfiles.get(0);
            }
        }
    }

    private void attachHostCallback() {
        FragmentActivity activity = getActivity();
        if (activity instanceof HostCallback) {
            hostCallback = (HostCallback) activity;
        }
    }

    /**
     * Copies the full profile record onto the header, overriding the name bindUser set from the
     * arguments. With no profile, or before pelnetoIdText is found, the handle, official tick and
     * description are hidden instead.
     */
    private void bindProfileDetails() {
        if (userProfile != null && pelnetoIdText != null) {
            pelnetoIdText.setVisibility(View.VISIBLE);
            // The handle gets an @ prefix, so a handle abc shows as @abc.
            pelnetoIdText.setText("@" + userProfile.getPelnetoId());
            // A blank profile name keeps the name bindUser already set from the arguments.
            if (StringUtils.isNotBlank(userProfile.getDisplayName())) {
                toolbarSigninText.setText(userProfile.getDisplayName());
                signinText.setText(userProfile.getDisplayName());
            }
            // The description text and its container are shown or hidden together, so an empty
            // description leaves no gap.
            if (StringUtils.isNotBlank(userProfile.getDescription())) {
                descriptionText.setText(userProfile.getDescription());
                descriptionText.setVisibility(View.VISIBLE);
                descriptionContainer.setVisibility(View.VISIBLE);
            } else {
                descriptionText.setVisibility(View.GONE);
                descriptionContainer.setVisibility(View.GONE);
            }

            if (userProfile.isOfficial()) {
                officialTickIcon.setVisibility(View.VISIBLE);
            } else {
                officialTickIcon.setVisibility(View.GONE);
            }
            // All three counts pass through AppUtils.formatCount with the same second argument of
            // 0.
            followersCountText.setText(AppUtils.formatCount(userProfile.getFollowersCount(), 0));
            followingCountText.setText(AppUtils.formatCount(userProfile.getFollowingCount(), 0));
            storiesCountText.setText(AppUtils.formatCount(userProfile.getStoriesCount(), 0));
        } else {
            if (pelnetoIdText != null) {
                pelnetoIdText.setVisibility(View.GONE);
            }
            if (officialTickIcon != null) {
                officialTickIcon.setVisibility(View.GONE);
            }
            if (descriptionText != null) {
                descriptionText.setVisibility(View.GONE);
                descriptionContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the tab strip from TabUtils using the country code, isFriend and the loaded
     * profile. Each tab gets an inflated custom view so it can be restyled. Tab 0 is styled as
     * selected by hand because the selection listener is only added later in onViewCreated.
     */
    private void setupTabs() {
        // This local shadows the language field and uses the live settings country code, not the
        // lang argument.
        String language = userSettings.getCountryCode();
        tabs = TabUtils.buildTabs(getContext(), "settings_tabs", language, isFriend, userProfile);
        // Clearing first lets the method rerun without duplicating tabs.
        if (tabLayout.getTabCount() > 0) {
            tabLayout.removeAllTabs();
        }
        for (int i = 0; i < tabs.size(); i++) {
            View v = createTabView(i, false);
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setCustomView(v);
            tabLayout.addTab(newTab);
        }
        // tabs must be non-empty here, because getTabAt(0) returns null on an empty strip.
        TabLayout.Tab selectedTab = tabLayout.getTabAt(0);
        View view = selectedTab.getCustomView();
        applySelectedTabStyle(view);
    }

    /**
     * Signed-in viewers get the follower list of accountId and the tap is logged. Signed-out
     * viewers go to sign-in.
     */
    private void openFollowers() {
        if (SessionManager.getInstance().isLoggedIn()) {
            FollowActivity.startForResult(getActivity(), accountId, FollowActivity.TYPE_FOLLOWERS);
            Analytics.getInstance().logEvent(AnalyticsEvents.navigationEvent(AnalyticsEvents.FOLLOWERS_CLICK, viewName, null));
        } else SigninActivity.start(getActivity());
    }

    /**
     * Same as openFollowers but for the following list. The find-people buttons in onClick also
     * land here.
     */
    private void openFollowing() {
        if (SessionManager.getInstance().isLoggedIn()) {
            FollowActivity.startForResult(getActivity(), accountId, FollowActivity.TYPE_FOLLOWING);
            Analytics.getInstance().logEvent(AnalyticsEvents.navigationEvent(AnalyticsEvents.FOLLOWING_CLICK, viewName, null));
        } else SigninActivity.start(getActivity());
    }

    /**
     * Opens the story editor for a new story, or sign-in when signed out. The 1 and null are
     * passed as shown.
     */
    private void openStoryEditor() {
        if (SessionManager.getInstance().isLoggedIn()) {
            EditStoryActivity.start(getActivity(), 1, null);
        } else {
            SigninActivity.start(getActivity());
        }
    }

    /**
     * Opens the image post screen with the fixed arguments shown, or sign-in when signed out.
     */
    private void openImagePost() {
        if (SessionManager.getInstance().isLoggedIn()) {
            PostAImageActivity.start(getActivity(), null, -1, -1, 1, null);
        } else {
            SigninActivity.start(getActivity());
        }
    }

    /**
     * Requires a host activity implementing HostCallback.
     */
    private void requestEditProfile() {
        hostCallback.onEditProfileRequested();
    }

    /**
     * Does nothing once the fragment has no activity. Otherwise it logs the settings tap with the
     * current language and opens settings.
     */
    private void openSettings() {
        if (getActivity() != null) {
            Analytics.getInstance().logEvent(AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.SETTINGS_CLICK, null, null, language));
            SettingsActivity.start(getActivity());
        }
    }

    /**
     * Shows a ShareSheet and then fills its arguments with the profile name, share text, id and
     * share URL. show() only commits a fragment transaction, so the arguments are in place before
     * the sheet is created. userProfile must be loaded.
     */
    private void shareProfile() {
        // The text is the profile name, a separator and a fixed label, then a newline and the
        // share URL.
        String message = userProfile.getDisplayName() + " | via NewsPlus \n" + userProfile.getShareUrl();
        ShareSheet shareSheet = new ShareSheet();
        shareSheet.show(getFragmentManager(), shareSheet.getTag());
        Bundle args = new Bundle();
        args.putString("windowTitle", "Share");
        args.putString("type", ShareSheet.TYPE_SHARE);
        args.putString("subject", userProfile.getDisplayName());
        args.putString("text", message);
        args.putString("nId", userProfile.getId());
        args.putInt("tabPosition", 0);
        args.putInt("subtabPosition", 1);
        args.putBoolean("skipNewsplus", true);
        args.putBoolean("isuser", true);
        args.putString("shareUrl", userProfile.getShareUrl());
        shareSheet.setArguments(args);
        Analytics.getInstance().logEvent(AnalyticsEvents.shareProfileEvent(AnalyticsEvents.SHARE_PROFILE, userProfile, viewName));
    }

    /**
     * Opens a topic screen listing this profile's published stories, built from a new feed item
     * titled as shown. It needs sign-in and a loaded userProfile.
     */
    private void openPublishedStories() {
        if (SessionManager.getInstance().isLoggedIn()) {
            BaseFeedItem baseFeedItem = new BaseFeedItem();
            baseFeedItem.setTitle("pS");
            baseFeedItem.setDisplayTitle("Published Stories");
            boolean isPostFeed = false;
            baseFeedItem.setBookmarked(isPostFeed);
            baseFeedItem.setPromoted(false);
            TopicActivity.start(getActivity(), baseFeedItem, true, "published", userProfile.getId());
        } else {
            SigninActivity.start(getActivity());
        }
    }

    /**
     * Does nothing without a loaded profile with a cover URL. Otherwise it recolours the toolbar
     * for a cover, shows the wrapper and loads the image with Glide. On failure it sets a default
     * cover background; on success it resizes the cover.
     */
    private void loadCoverImage() {
        if (userProfile == null) {
            return;
        }
        String coverImgURL = userProfile.getCoverImageUrl();
        if (TextUtils.isEmpty(coverImgURL)) {
            return;
        }

        applyCoverToolbarColors(getActivity());
        coverImageWrapper.setVisibility(View.VISIBLE);
        // The screen width from DeviceProfile is treated as dp and converted to pixels. That full
        // width is handed to resizeCoverImage.
        final int widthDp = DeviceProfile.getInstance().getScreenWidth();
        final int heightDp = DeviceProfile.getInstance().getScreenHeight();
        final int fullwidth = DimenUtils.dpToPx(getActivity(), widthDp);
        DimenUtils.dpToPx(getActivity(), heightDp);

        GlideApi.getRequestManager(coverImage.getContext())
            .load(coverImgURL)
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide go on to its normal failure handling for the
                    // target.
                    coverImage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.default_cover_image));
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The drawable's intrinsic size is used, so any drawable type Glide delivers,
                    // such as a GIF, is measured the same way.
                    if (coverLoadedFirst) {
                        int imageWidth = resource.getIntrinsicWidth();
                        int imageHeight = resource.getIntrinsicHeight();
                        // The wrapper target height is 140 dp converted to pixels.
                        resizeCoverImage(imageWidth, imageHeight, fullwidth, DimenUtils.dpToPx(getContext(), 140));
                        coverLoadedFirst = true;
                    }
                    // Returning false lets Glide put the drawable into coverImage itself.
                    return false;
                }
            }).into(coverImage);
    }

    /**
     * Replaces the listeners of both overflow buttons, so the popup anchors at whichever button
     * owns the listener.
     */
    private void setupOverflowListeners() {
        overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showOverflowMenu(view, overflowButton);
            }
        });
        toolbarOverflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showOverflowMenu(view, toolbarOverflowButton);
            }
        });
    }

    /**
     * Attaches a new adapter over fragments, which must be built first. Any exception is only
     * logged, and the remaining steps are skipped.
     */
    private void setupViewPager() {
        try {
            profilePagerAdapter = null;
            viewPager.setOnPageChangeListener(pageChangeListener);
            profilePagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(profilePagerAdapter);
            // A limit equal to the page count keeps every page alive off screen. With 4 pages, all
            // 4 stay created when switching tabs.
            viewPager.setOffscreenPageLimit(fragments.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each tab key, compared ignoring case, to a page fragment with its arguments. A key
     * matching no branch, or whose extra condition fails, adds nothing, so fragments can be
     * shorter than tabs. sharedwithyou, magazinesfeed and magazines add their page and continue.
     * The others fall through to the shared setArguments and add at the end.
     */
    private void buildFragments() {
        fragments = new ArrayList<>();
        Fragment fragment;
        for (Tab tab : tabs) {
            fragment = null;
            Bundle bundle = new Bundle();
            // Each page starts with a per-tab analytics view name derived from the screen name.
            bundle.putString("viewName", tab.getViewName(viewName));
            if (tab.getKey().equalsIgnoreCase("sharedwithyou")) {
                fragment = new HomeFeedFragment();
                bundle.putString("type", tab.getType());
                bundle.putBoolean("isShareWithYou", true);
                bundle.putBoolean("enableNestedScroll", true);
                fragment.setArguments(bundle);
                fragments.add(fragment);
                continue;
            } else if (tab.getKey().equalsIgnoreCase("magazinesfeed")) {
                fragment = new HomeFeedFragment();
                bundle.putString("type", tab.getType());
                bundle.putBoolean("isSocialFeed", true);
                bundle.putBoolean("enableNestedScroll", true);
                fragment.setArguments(bundle);
                fragments.add(fragment);
                continue;
            } else if (tab.getKey().equalsIgnoreCase("liked")) {
                bundle.putString("type", tab.getType());
                bundle.putString("topicId", tab.getTopicId());
                bundle.putString(ApiUrls.userId, accountId);
                bundle.putBoolean("enableNestedScroll", true);
                fragment = new HomeFeedFragment();
            } else if (tab.getKey().equalsIgnoreCase("magazines")) {
                // The magazines page gets its own bundle, so none of the shared bundle's values
                // reach it. Its type is the int 2 for another user's profile and 1 for one's own.
                fragment = new SuggestionsFragment2();
                Bundle magazineBundle = new Bundle();
                magazineBundle.putString("viewName", tab.getViewName(viewName));
                magazineBundle.putString("lang", userSettings.getCountryCode());
                magazineBundle.putBoolean("enableNestedScroll", true);
                magazineBundle.putString("nwI", accountId);

                if (isFriend) {
                    magazineBundle.putInt("type", 2);
                } else {
                    magazineBundle.putInt("type", 1);
                }
                fragment.setArguments(magazineBundle);
                fragments.add(fragment);
                continue;
            } else if (tab.getKey().equalsIgnoreCase("post")) {
                if (SessionManager.getInstance().isLoggedIn()) {
                    // On a signed-in profile with no id, the session channel is used and also
                    // stored in the field for later calls.
                    if (StringUtils.isBlank(accountId))
                        accountId = SessionManager.getInstance().getUser().getChannel();
                    PostsModel postsModel = PostsModel.getInstance(SessionManager.getInstance().getUser().getChannel(), language);
                    ArticlePost articlePost = postsModel.getPost(accountId);
                    bundle.putString("topic", articlePost.getTitle());
                    bundle.putString("nwI", articlePost.getSourceUrl());
                    bundle.putString(ApiUrls.userId, articlePost.getSourceUrl());
                    bundle.putString("pelnetoUserId", articlePost.getHandle());
                    bundle.putString("topicId", articlePost.getSlug());
                    // Only the signed-in path adds isAuthorSubscribed, taken from the session
                    // user's isOpen flag.
                    bundle.putBoolean("isAuthorSubscribed", SessionManager.getInstance().getUser().isOpen());

                } else if (StringUtils.isNotBlank(accountId)) {
                    // Signed out, the posts model is keyed by the device id rather than a user
                    // channel.
                    PostsModel postsModel = PostsModel.getInstance(AppUtils.getDeviceId(), language);
                    ArticlePost articlePost = postsModel.getPost(accountId);
                    bundle.putString("topic", articlePost.getTitle());
                    bundle.putString("nwI", articlePost.getSourceUrl());
                    bundle.putString(ApiUrls.userId, articlePost.getSourceUrl());
                    bundle.putString("pelnetoUserId", articlePost.getHandle());
                    bundle.putString("topicId", articlePost.getSlug());
                } else {
                    // Device id d1 gives topic id d1-post.
                    bundle.putString("topicId", AppUtils.getDeviceId() + "-post");
                }
                bundle.putBoolean("enableNestedScroll", true);
                bundle.putBoolean("isPostsPage", true);
                bundle.putString("lang", language);
                bundle.putBoolean("isFromMagazine", true);
                bundle.putBoolean("showBigCardView", true);
                bundle.putString("type", "mzP");
                // This replaces the per-tab view name set at the top of the loop with the plain
                // screen name.
                bundle.putString("viewName", viewName);
                if (isFriend)
                    bundle.putBoolean("showMzremoveStoryMenuItem", true);
                bundle.putBoolean("enableNestedScroll", true);

                fragment = new HomeFeedFragment();
            } else if (!isFriend && tab.getKey().equalsIgnoreCase("saved")) {
                bundle.putString("type", "favourite");
                bundle.putBoolean("isSavedPage", true);
                bundle.putString("topicId", tab.getTopicId());
                bundle.putBoolean("enableNestedScroll", true);

                fragment = new HomeFeedFragment();
            } else if (AppUtils.isLollipopMr1OrLater() && tab.getKey().equalsIgnoreCase("mys")) {
                bundle.putString("type", tab.getType());
                bundle.putString("topicId", tab.getTopicId());
                bundle.putString(ApiUrls.userId, accountId);
                bundle.putBoolean("enableNestedScroll", true);
                fragment = new MyStoriesFragment();
            } else if (isFriend && tab.getKey().equalsIgnoreCase("ps") && userProfile.hasStories()) {
                bundle.putString("type", tab.getType());
                bundle.putString("topicId", tab.getTopicId());
                bundle.putString(ApiUrls.userId, accountId);
                bundle.putBoolean("enableNestedScroll", true);
                fragment = new HomeFeedFragment();
            }
            // A tab with no page is skipped without a placeholder.
            if (fragment == null) {
                continue;
            }
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    /**
     * Refuses to follow one's own profile. Otherwise it swaps to the following button before
     * calling the model, asks MyInterestsModel to follow the author, logs the tap and notifies the
     * listener.
     */
    public void followUser() {
        // When the profile id equals the session user's channel, for example both abc, only a
        // toast is shown.
        if (userProfile != null &&
            StringUtils.isNotBlank(userProfile.getId()) &&
            SessionManager.getInstance().getUser() != null &&
            StringUtils.isNotBlank(SessionManager.getInstance().getUser().getChannel()) &&
            SessionManager.getInstance().getUser().getChannel().equals(userProfile.getId())) {
            ToastUtils.showSimpleToast(getContext(), "Can't follow yourself");
            return;
        }
        // The following button is re-pointed at onClick, so tapping it next asks to confirm an
        // unfollow.
        toolbarFollowingButton.setVisibility(View.VISIBLE);
        toolbarFollowingButton.setOnClickListener(this);
        toolbarFollowButton.setVisibility(View.GONE);
        if (userProfile != null) {
            MyInterestsModel.getInstance(AppUtils.getSessionToken(), language).followAuthor(getContext(), userProfile, true);
            Analytics.getInstance().logEvent(AnalyticsEvents.buildFollowPeopleTapParams(viewName, userProfile.getId()));
        } else {
            ToastUtils.showSimpleToast(getContext(), "Inavlid User");
        }
        if (followStateListener != null)
            followStateListener.onFollowStateChanged(true);
    }

    /**
     * Offline taps only get a localized toast. Online taps are logged and open sign-in.
     */
    public void startSignin() {
        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }
        Analytics.getInstance().logEvent(AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.SIGNIN_CLICK, null, viewName, language));
        SigninActivity.start(getActivity());
    }

    /**
     * unfollowUser runs only from the dialog's positive button.
     */
    public void confirmUnfollow() {
        showUnfollowDialog(getActivity(), userProfile);
    }

    /*
     * collapse the writer FABs and notify the feed fragment of the selected tab
     * */
    public void onTabChanged() {

        // If the writer buttons are open, they close the same way as the main button's second tap:
        // rotate back, conceal all three, restore the icon.
        if (fabExpanded) {
            boolean show = !fabExpanded;
            AnimationUtils2.rotate(writersMainButton, show);
            fabExpanded = show;
            AnimationUtils2.conceal(writeStoryButton, 0, 0, 0, writeStoryButton.getHeight());
            AnimationUtils2.conceal(postImageButton, 0, 0, postImageButton.getWidth(), postImageButton.getHeight());
            AnimationUtils2.conceal(copyLinkButton, 0, 0, copyLinkButton.getWidth(), 0);
            writersMainButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.writers_main_icon));
        }

        // Guards calls made before initViews has found the tab strip.
        if (tabLayout == null)
            return;
        // The selected tab position indexes fragments directly.
        Fragment selectedFragment = fragments.get(tabLayout.getSelectedTabPosition());
        // Only feed pages are marked visible and told to start their ads.
        if (selectedFragment instanceof BaseFeedFragment) {
            BaseFeedFragment feedFragment = (BaseFeedFragment) selectedFragment;
            feedFragment.setUserVisibleHint(true);
            feedFragment.onAdStarted();
        }
    }

    /**
     * Reloads only the first MyStoriesFragment found. It does nothing before fragments exist.
     */
    public void refreshMyStories() {
        if (ListUtils.isEmpty(fragments))
            return;
        for (Fragment f : fragments) {
            if (f instanceof MyStoriesFragment) {
                MyStoriesFragment stories = (MyStoriesFragment) f;
                stories.reload();
                break;
            }
        }
    }

    /**
     * Swaps back to the follow button, asks MyInterestsModel to unfollow and logs the tap. A
     * missing profile only gets a toast. Unlike followUser, there is no self check.
     */
    public void unfollowUser() {
        toolbarFollowButton.setVisibility(View.VISIBLE);
        toolbarFollowingButton.setVisibility(View.GONE);
        toolbarFollowButton.setOnClickListener(this);
        if (userProfile != null) {
            MyInterestsModel.getInstance(AppUtils.getSessionToken(), language).unfollowAuthor(getContext(), userProfile);
            Analytics.getInstance().logEvent(AnalyticsEvents.buildUnfollowPeopleTapParams(viewName, userProfile.getId()));
        } else {
            ToastUtils.showSimpleToast(getContext(), "Inavlid User");
        }
        if (followStateListener != null)
            followStateListener.onFollowStateChanged(true);
    }

    /**
     * Reads the stored profile for accountId and binds it. For a signed-in user on their own
     * stored profile, a background task fetches a fresh copy, saves its handle on the session user
     * and binds again on the main thread. Every other case binds at once.
     */
    public void loadUserProfile() {
        final UserDataMapper userDataMapper = new UserDataMapper();
        // May return null, which leads to the hidden-details branch of bindProfileDetails.
        userProfile = userDataMapper.getProfile(accountId);
        if (SessionManager.getInstance().isLoggedIn()) {
            if (!isFriend && SessionManager.getInstance().isLoggedIn() && userProfile != null) {

                TextUtils.isEmpty(userProfile.getPelnetoId());
                new AsyncTask<Void, Void, UserProfile>() {
                    @Override
                    protected UserProfile doInBackground(Void... voids) {
                        // Runs off the main thread. The first fetched profile replaces the field,
                        // and its handle is stored on the session user through setLocale and
                        // saved.
                        List<UserProfile> userProfiles = userDataMapper.fetchProfiles(Arrays.asList(accountId));
                        if (ListUtils.isNotEmpty(userProfiles)) {
                            userProfile = userProfiles.get(0);
                            ArticleMeta loggedInUser = SessionManager.getInstance().getUser();
                            loggedInUser.setLocale(userProfile.getPelnetoId());
                            SessionManager.getInstance().saveUser(loggedInUser);
                        }
                        return userProfile;
                    }

                    @Override
                    protected void onPostExecute(UserProfile userProfile) {
                        // The parameter shadows the field. Binding reads the field, which the
                        // background step already replaced.
                        if (userProfile != null) {
                            bindProfileDetails();
                        }
                    }
                }.execute();
            } else {
                bindProfileDetails();
            }
        } else {
            bindProfileDetails();
        }
    }

    /**
     * Only the header is rebound. Tabs and pages stay as they are.
     */
    public void refreshProfile() {
        readArguments();
        // Nothing is rebound when getView() returns null.
        if (getView() == null) {
            return;
        }
        bindUser(getView(), getContext());
    }

    /**
     * Finds every view in the inflated layout and installs the app-bar offset listener. Every
     * method that touches these views needs it to have run.
     */
    private void initViews(View view) {
        if (getActivity() instanceof FriendsActivity) {
            // The cast assumes FriendsActivity implements FollowStateListener.
            followStateListener = (FollowStateListener) getActivity();
        }
        toolbarWrapper = view.findViewById(R.id.toolbar_wrapper);
        collapsingToolbar = view.findViewById(R.id.collapsingToolbar);
        toolbar = view.findViewById(R.id.toolbar);
        appbar = view.findViewById(R.id.appbar);
        overflowButton = view.findViewById(R.id.overflow);
        FrameLayout container = (FrameLayout) view.findViewById(R.id.container);
        itemsContainer = view.findViewById(R.id.mf_lo_items_container);
        followersWrapper = view.findViewById(R.id.mf_followers_wrapper);
        followContainer = view.findViewById(R.id.followContainer);
        descriptionContainer = view.findViewById(R.id.desc_container);
        followingWrapper = (LinearLayout) view.findViewById(R.id.mf_following_wrapper);
        storiesWrapper = (LinearLayout) view.findViewById(R.id.mf_stories_wrapper);
        authorWrapper = view.findViewById(R.id.author_wrapper);
        viewPager = (HorizontalViewPager) view.findViewById(R.id.me_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.meTabLayout);
        profileImage = (CircleImageView) view.findViewById(R.id.mf_profile_image);
        profileInitialText = view.findViewById(R.id.profile_text);
        toolbarProfileInitialText = view.findViewById(R.id.toolbar_profile_text);
        findPeopleIcon = view.findViewById(R.id.find_people);
        findPeopleWrapper = view.findViewById(R.id.find_people_wrapper);
        findPeopleText = view.findViewById(R.id.find_people_text);
        toolbarProfileImage = (CircleImageView) view.findViewById(R.id.toolbar_profile_image);
        signinText = view.findViewById(R.id.mf_signin);
        toolbarSigninText = view.findViewById(R.id.toolbar_signin_text);
        followersCountText = (TextView) view.findViewById(R.id.mf_followers_count);
        followersLabel = (TextView) view.findViewById(R.id.mf_followers_label);
        storiesCountText = view.findViewById(R.id.mf_stories_count);
        storiesLabel = view.findViewById(R.id.mf_stories_label);
        followingCountText = view.findViewById(R.id.mf_following_count);
        followingLabel = view.findViewById(R.id.mf_following_label);
        pelnetoIdText = view.findViewById(R.id.authorPelnetoId);
        descriptionText = view.findViewById(R.id.authorDescription);
        coverImageWrapper = (LinearLayout) view.findViewById(R.id.cover_image_wrapper);
        toolbarOverflowButton = view.findViewById(R.id.toolbar_overflow);
        toolbarShareButton = view.findViewById(R.id.toolbar_share);
        toolbarSettingsButton = view.findViewById(R.id.toolbar_settings);
        collapsingSettingsButton = view.findViewById(R.id.collapsing_toolbar_settings);
        officialTickIcon = view.findViewById(R.id.official_tick);
        coverImage = (ImageView) view.findViewById(R.id.coverImage);
        tabsDivider = view.findViewById(R.id.tabs_divider);
        progressContainer = view.findViewById(R.id.progress_container);
        backButton = view.findViewById(R.id.back_button);
        changeImageButton = view.findViewById(R.id.change_image);
        toolbarBackButton = view.findViewById(R.id.toolbar_back_button);
        toolbarFollowButton = view.findViewById(R.id.toolbar_follow);
        toolbarFollowingButton = view.findViewById(R.id.toolbar_following);
        friendsBackLayout = view.findViewById(R.id.friends_back_layout);
        // The toolbar name and avatar start hidden. The offset listener shows them once the header
        // has mostly collapsed.
        toolbarSigninText.setVisibility(View.GONE);
        toolbarProfileImage.setVisibility(View.GONE);
        ColorPalette.init();

        // switch between the expanded header and the collapsed toolbar while scrolling
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is 0 when fully expanded and minus the scroll range when fully
                // collapsed.
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                float alpha;

                // alpha runs from 0 expanded to 1 collapsed. An offset of -210 in a range of 300
                // gives 0.7. A zero range gives 0/0, which is NaN and fails the 0.7 test below.
                alpha = (float) Math.abs(verticalOffset) / totalScrollRange;

                // Without a cover, the toolbar fades in as the header collapses. With a cover, its
                // alpha is left alone.
                if (userProfile != null && StringUtils.isBlank(userProfile.getCoverImageUrl())) {
                    toolbar.setAlpha(alpha * 1);
                }
                // From 70% collapse the compact toolbar takes over. The name and settings show,
                // the overflow shows when signed in, and the toolbar avatar or initial replaces
                // the large one on one's own profile.
                if (alpha >= 0.7) {
                    toolbar.setVisibility(View.VISIBLE);
                    toolbarSigninText.setVisibility(View.VISIBLE);
                    toolbarWrapper.setVisibility(View.VISIBLE);
                    toolbarSettingsButton.setVisibility(View.VISIBLE);
                    toolbarShareButton.setVisibility(View.GONE);
                    if (SessionManager.getInstance().isLoggedIn()) {
                        toolbarOverflowButton.setVisibility(View.VISIBLE);
                    } else {
                        toolbarOverflowButton.setVisibility(View.GONE);
                    }
                    toolbarOverflowButton.setOnClickListener(ProfileFragment.this);
                    toolbarSigninText.setOnClickListener(ProfileFragment.this);
                    if (!isFriend) {
                        // A missing image URL, including the literal text null, shows the initial
                        // letter instead of an image.
                        if (SessionManager.getInstance().isLoggedIn() && (StringUtils.isBlank(profileImageUrl) || "null".equalsIgnoreCase(profileImageUrl))) {
                            Drawable profileDrawable = ContextCompat.getDrawable(getContext(), R.drawable.profile_image_text_background);
                            Drawable profileDrawableAlt = profileDrawable;
                            // isFullScreen selects the night variant here and everywhere else in
                            // this class.
                            if (SettingsModel.getInstance().getSettings().isFullScreen()) {
                                profileDrawableAlt = ContextCompat.getDrawable(getContext(), R.drawable.profile_image_text_background_night);
                            }
                            toolbarProfileInitialText.setBackground(profileDrawableAlt);
                            toolbarProfileInitialText.setVisibility(View.VISIBLE);
                            profileInitialText.setVisibility(View.GONE);
                            toolbarProfileImage.setVisibility(View.GONE);
                            profileImage.setVisibility(View.GONE);

                        } else {
                            toolbarProfileInitialText.setVisibility(View.GONE);
                            profileInitialText.setVisibility(View.GONE);
                            toolbarProfileImage.setVisibility(View.VISIBLE);
                            profileImage.setVisibility(View.GONE);
                        }
                    } else {
                        toolbarProfileInitialText.setVisibility(View.GONE);
                        profileInitialText.setVisibility(View.GONE);
                        toolbarProfileImage.setVisibility(View.GONE);
                        profileImage.setVisibility(View.GONE);
                    }
                } else if (SessionManager.getInstance().isLoggedIn()) {
                    toolbar.setVisibility(View.GONE);
                    toolbarWrapper.setVisibility(View.GONE);
                    toolbarSigninText.setVisibility(View.GONE);
                    toolbarSigninText.setOnClickListener(null);
                    if (SessionManager.getInstance().isLoggedIn() && (StringUtils.isBlank(profileImageUrl) || "null".equalsIgnoreCase(profileImageUrl))) {
                        Drawable profileDrawableAlt = ContextCompat.getDrawable(getContext(), R.drawable.profile_image_text_background);
                        if (SettingsModel.getInstance().getSettings().isFullScreen()) {
                            profileDrawableAlt = ContextCompat.getDrawable(getContext(), R.drawable.profile_image_text_background_night);
                        }
                        profileInitialText.setBackground(profileDrawableAlt);
                        toolbarProfileInitialText.setVisibility(View.GONE);
                        profileInitialText.setVisibility(View.VISIBLE);
                        toolbarProfileImage.setVisibility(View.GONE);
                        profileImage.setVisibility(View.GONE);
                    } else {
                        toolbarProfileInitialText.setVisibility(View.GONE);
                        profileInitialText.setVisibility(View.GONE);
                        toolbarProfileImage.setVisibility(View.GONE);
                        profileImage.setVisibility(View.VISIBLE);
                    }
                    if (isFriend) {
                        collapsingSettingsButton.setVisibility(View.GONE);
                    } else {
                        collapsingSettingsButton.setVisibility(View.VISIBLE);
                    }
                    overflowButton.setVisibility(View.VISIBLE);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    toolbarWrapper.setVisibility(View.VISIBLE);
                    toolbarSigninText.setVisibility(View.VISIBLE);
                    toolbarSigninText.setOnClickListener(ProfileFragment.this);
                    toolbarProfileImage.setVisibility(View.VISIBLE);
                    profileInitialText.setVisibility(View.GONE);
                    toolbarProfileInitialText.setVisibility(View.GONE);
                    collapsingSettingsButton.setVisibility(View.GONE);
                    overflowButton.setVisibility(View.GONE);
                }
                // True only when fully collapsed. With a range of 300, an offset of -300 gives
                // true and -299 gives false.
                boolean scrollEnabled = Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0;
                // Pages are told whether the header is collapsed. fragments must be built before
                // the first offset change.
                for (Fragment fragment : fragments) {
                    if (!isFriend) {
                        if (fragment instanceof SuggestionsFragment2) {
                            ((SuggestionsFragment2) fragment).setAppBarCollapsed(scrollEnabled);
                        }
                    }
                    // MyStoriesFragment pages get the state only when signed in and on one's own
                    // profile.
                    if (SessionManager.getInstance().isLoggedIn()) {
                        if (!isFriend && fragment instanceof MyStoriesFragment)
                            ((MyStoriesFragment) fragment).setAppBarCollapsed(scrollEnabled);
                    }
                }
            }
        });
    }

    /**
     * Opens the copy-link sheet when signed in, otherwise sign-in.
     */
    private void openCopyLink(View view) {
        if (SessionManager.getInstance().isLoggedIn()) {
            CopyLinkBottomSheet copyLinkBottomSheet = new CopyLinkBottomSheet();
            copyLinkBottomSheet.show(getFragmentManager(), copyLinkBottomSheet.getTag());
        } else {
            SigninActivity.start(getActivity());
        }
    }

    /**
     * Inflates a 15sp tab label for tabs[position], tags the view with the lower-cased key and
     * applies the default style. An error reading the tab is only logged, which leaves the label
     * blank.
     */
    public View createTabView(int position, boolean isSelected) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.tab_text, null);
        CustomTextView tabTextView = (CustomTextView) v.findViewById(R.id.tab_text);
        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        try {
            Tab fManualConfig = tabs.get(position);
            String tabName = fManualConfig.getKey().toLowerCase();
            v.setTag(tabName);
            tabTextView.setText(fManualConfig.getTitle(getContext()));
            Log.d("TAGNAME", tabName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        applyDefaultTabStyle(v, position);
        return v;
    }

    /**
     * Selected tabs take the dark or light selected colour by the isFullScreen setting. The bold
     * font follows the country code. applyDefaultTabStyle differs only in colour.
     */
    public void applySelectedTabStyle(View v) {
        int selectedTabitemColor = userSettings.isFullScreen() ? ContextCompat.getColor(getContext(), R.color.category_tab_selected_dark) : ContextCompat.getColor(getContext(), R.color.category_tab_selected_light);
        CustomTextView tabText = (CustomTextView) v.findViewById(R.id.tab_text);
        tabText.setTextColor(selectedTabitemColor);
        tabText.setFont(userSettings.getCountryCode(), Typeface.BOLD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Only inflates the layout and prepares the writer buttons. All other setup waits for
        // onViewCreated.
        View v = inflater.inflate(R.layout.fragment_me, parent, false);
        writersButtonLo = (LinearLayout) v.findViewById(R.id.writersButtonWrapper);
        writeStoryButton = v.findViewById(R.id.write_story);
        writersMainButton = v.findViewById(R.id.floating_writers_main_button);
        postImageButton = v.findViewById(R.id.post_image);
        copyLinkButton = v.findViewById(R.id.copy_link);
        // The three secondary buttons start hidden so the first main-button tap can reveal them.
        AnimationUtils2.hideInitially(writeStoryButton);
        AnimationUtils2.hideInitially(postImageButton);
        AnimationUtils2.hideInitially(copyLinkButton);
        return v;
    }

    /**
     * Returns the dark selected tab colour for true, and black otherwise. Callers pass the night
     * setting.
     */
    public int getTabIconColor(boolean isSelected) {
        int selectedTabitemColor = ContextCompat.getColor(getContext(), R.color.Black);
        return (isSelected ? ContextCompat.getColor(getContext(), R.color.category_tab_selected_dark) : selectedTabitemColor);
    }

    public void showProgress(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        progressContainer.setVisibility(visibility);
    }

    /**
     * Recolours the toolbar text and icons white on a black toolbar for a cover image, then resets
     * the find-people button for day or night. It runs after applyTheme, so it overrides the
     * theme's icon filters.
     */
    private void applyCoverToolbarColors(Context context) {
        int iconColor = ContextCompat.getColor(context, R.color.White);
        toolbarSigninText.setTextColor(iconColor);
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.Black));
        // SRC_ATOP tints only the icon's opaque pixels, keeping its shape.
        PorterDuffColorFilter shareIconFilter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        collapsingSettingsButton.setColorFilter(shareIconFilter);
        toolbarShareButton.setColorFilter(shareIconFilter);
        overflowButton.setColorFilter(shareIconFilter);
        toolbarOverflowButton.setColorFilter(shareIconFilter);
        PorterDuffColorFilter backFilter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        backButton.setColorFilter(backFilter);
        toolbarBackButton.setColorFilter(backFilter);
        int findPeopleIconBackground = ContextCompat.getColor(context, R.color.primaryColor);
        findPeopleWrapper.setBackgroundResource(R.drawable.find_button);
        if (userSettings.isFullScreen()) {
            findPeopleIconBackground = ContextCompat.getColor(context, R.color.White);
            findPeopleWrapper.setBackgroundResource(R.drawable.find_night_button);
        }
        PorterDuffColorFilter findFilter = new PorterDuffColorFilter(findPeopleIconBackground, PorterDuff.Mode.SRC_ATOP);
        findPeopleIcon.setColorFilter(findFilter);
        findPeopleText.setTextColor(findPeopleIconBackground);
    }

    /**
     * Main setup, in an order that matters. Settings come before readArguments and the theme.
     * Views come before anything that touches them. setupTabs comes before buildFragments, which
     * reads tabs. buildFragments comes before setupViewPager, which reads fragments.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        userSettings = SettingsModel.getInstance().getSettings();
        readArguments();
        initViews(v);
        attachHostCallback();
        applyTheme(userSettings.isFullScreen(), getContext());
        bindUser(v, getContext());
        setClickListeners();

        setupTabs();
        buildFragments();
        setupViewPager();

        // Another user's profile: tabs and find-people are hidden, back buttons shown, own-profile
        // actions lose their listeners, and isFollowing picks the follow or following button.
        if (isFriend) {
            tabLayout.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            findPeopleIcon.setVisibility(View.GONE);
            findPeopleWrapper.setVisibility(View.GONE);
            findPeopleText.setVisibility(View.GONE);
            toolbarProfileImage.setVisibility(View.GONE);
            overflowButton.setVisibility(View.VISIBLE);
            toolbarShareButton.setVisibility(View.GONE);
            toolbarSettingsButton.setVisibility(View.GONE);
            collapsingSettingsButton.setVisibility(View.GONE);
            toolbarOverflowButton.setVisibility(View.VISIBLE);
            toolbarShareButton.setOnClickListener(null);
            toolbarSettingsButton.setOnClickListener(null);
            collapsingSettingsButton.setOnClickListener(null);
            toolbarProfileImage.setOnClickListener(null);
            toolbarSigninText.setOnClickListener(null);
            signinText.setOnClickListener(null);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
            toolbarBackButton.setVisibility(View.VISIBLE);
            toolbarBackButton.setOnClickListener(this);
            friendsBackLayout.setVisibility(View.VISIBLE);
            // The stories stat shows for another user only when the profile has stories.
            if (userProfile != null && userProfile.hasStories())
                storiesWrapper.setVisibility(View.VISIBLE);
            else
                storiesWrapper.setVisibility(View.GONE);
            if (isFollowing) {
                toolbarFollowingButton.setVisibility(View.VISIBLE);
                toolbarFollowButton.setVisibility(View.GONE);
                toolbarFollowingButton.setOnClickListener(this);
                toolbarFollowButton.setOnClickListener(null);
            } else {
                toolbarFollowingButton.setVisibility(View.GONE);
                toolbarFollowButton.setVisibility(View.VISIBLE);
                toolbarFollowButton.setOnClickListener(this);
                toolbarFollowingButton.setOnClickListener(null);
            }
        } else {
            // Own profile: the stories stat and toolbar are hidden, back and follow buttons
            // removed, and settings and overflow wired to onClick.
            storiesWrapper.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            if (userProfile != null && StringUtils.isNotBlank(userProfile.getCoverImageUrl())) {
                friendsBackLayout.setVisibility(View.VISIBLE);
            } else {
                friendsBackLayout.setVisibility(View.VISIBLE);
            }
            toolbarProfileImage.setVisibility(View.GONE);
            toolbarSigninText.setOnClickListener(this);
            signinText.setOnClickListener(this);
            authorWrapper.setOnClickListener(this);
            backButton.setVisibility(View.GONE);
            backButton.setOnClickListener(null);
            toolbarBackButton.setVisibility(View.GONE);
            toolbarFollowButton.setVisibility(View.GONE);
            toolbarFollowingButton.setVisibility(View.GONE);
            toolbarBackButton.setOnClickListener(null);
            toolbarFollowButton.setOnClickListener(null);
            toolbarFollowingButton.setOnClickListener(null);
            overflowButton.setVisibility(View.VISIBLE);
            overflowButton.setOnClickListener(this);
            collapsingSettingsButton.setVisibility(View.VISIBLE);
            collapsingSettingsButton.setOnClickListener(this);
            toolbarShareButton.setVisibility(View.GONE);
            toolbarShareButton.setOnClickListener(null);
            toolbarSettingsButton.setVisibility(View.VISIBLE);
            toolbarSettingsButton.setOnClickListener(this);
            toolbarOverflowButton.setVisibility(View.GONE);
            toolbarOverflowButton.setOnClickListener(null);
            toolbarWrapper.setVisibility(View.GONE);
        }

        // Replaces the overflow listeners set above. For a signed-in viewer on their own account,
        // the next block points overflowButton back at onClick.
        setupOverflowListeners();
        // A signed-in viewer on their own account id gets share, settings and find-people whatever
        // isFriend is. The session user's channel must be non-null here.
        if (SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getUser().getChannel().equals(accountId)) {
            toolbarFollowButton.setVisibility(View.GONE);
            toolbarFollowingButton.setVisibility(View.GONE);
            toolbarShareButton.setVisibility(View.VISIBLE);
            toolbarShareButton.setOnClickListener(this);
            toolbarSettingsButton.setVisibility(View.GONE);
            toolbarSettingsButton.setOnClickListener(null);
            collapsingSettingsButton.setVisibility(View.VISIBLE);
            collapsingSettingsButton.setOnClickListener(this);
            overflowButton.setVisibility(View.VISIBLE);
            overflowButton.setOnClickListener(this);
            findPeopleIcon.setVisibility(View.VISIBLE);
            findPeopleWrapper.setVisibility(View.VISIBLE);
            findPeopleText.setVisibility(View.VISIBLE);
            toolbarOverflowButton.setVisibility(View.GONE);
            followContainer.setVisibility(View.VISIBLE);
            descriptionContainer.setVisibility(View.VISIBLE);
            itemsContainer.setVisibility(View.VISIBLE);

        } else if (!SessionManager.getInstance().isLoggedIn()) {
            friendsBackLayout.setVisibility(View.GONE);
            coverImageWrapper.setVisibility(View.VISIBLE);
            findPeopleIcon.setVisibility(View.GONE);
            findPeopleWrapper.setVisibility(View.GONE);
            findPeopleText.setVisibility(View.GONE);
            followContainer.setVisibility(View.GONE);
            descriptionContainer.setVisibility(View.GONE);
            itemsContainer.setVisibility(View.GONE);
            if (!isFriend) {
                toolbarSettingsButton.setVisibility(View.VISIBLE);
                toolbarSettingsButton.setOnClickListener(this);
            }
        }
        tabLayout.setSmoothScrollingEnabled(true);
        // The listener is added after setupTabs selected tab 0, so that first selection fired no
        // callback.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        boolean isNightMode = SettingsModel.getInstance().getSettings().isFullScreen();
        int borderColor = getTabIconColor(isNightMode);
        PorterDuffColorFilter bottomFilter = new PorterDuffColorFilter(borderColor, PorterDuff.Mode.SRC_ATOP);
        if (!isFriend) {
            writersButtonLo.setVisibility(View.VISIBLE);
        } else {
            writersButtonLo.setVisibility(View.GONE);
        }
        // Toggles the three secondary writer buttons and swaps the main icon. Each conceal call
        // takes the reveal call's last two and first two arguments swapped. For example, the story
        // button reveals with 0, height, 0, 0 and conceals with 0, 0, 0, height.
        writersMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean show = !fabExpanded;
                AnimationUtils2.rotate(view, show);
                fabExpanded = show;
                if (fabExpanded) {
                    writersMainButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_plus_fab));

                    AnimationUtils2.reveal(writeStoryButton, 0, writeStoryButton.getHeight(), 0, 0);

                    AnimationUtils2.reveal(postImageButton, postImageButton.getWidth(), postImageButton.getHeight(), 0, 0);

                    AnimationUtils2.reveal(copyLinkButton, copyLinkButton.getWidth(), 0, 0, 0);

                } else {
                    AnimationUtils2.conceal(writeStoryButton, 0, 0, 0, writeStoryButton.getHeight());
                    AnimationUtils2.conceal(postImageButton, 0, 0, postImageButton.getWidth(), postImageButton.getHeight());
                    AnimationUtils2.conceal(copyLinkButton, 0, 0, copyLinkButton.getWidth(), 0);
                    writersMainButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.writers_main_icon));
                }
            }
        });
        // Each secondary button runs its action and then clicks the main button, which toggles the
        // menu closed when it is open.
        writeStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStoryEditor();
                writersMainButton.callOnClick();
            }
        });
        copyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCopyLink(view);
                writersMainButton.callOnClick();
            }
        });
        postImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePost();
                writersMainButton.callOnClick();
            }
        });
    }

    /**
     * Picks one colour set for night or day and applies it to the header text, toolbar, app bar,
     * tab strip and icons. isNightMode comes from isFullScreen, and the find-people part reads
     * that setting again itself.
     */
    private void applyTheme(boolean isNightMode, Context context) {
        int toolbarForeground;
        int attributeBackground;
        int toolbarProfileImageBorder;
        int toolbarProfileInitialTextForeground;
        int imagebordercolor;
        int textColorPrimary;
        int textColorSecondary;
        int textColorAccent;
        int tabBorderColor;
        int colorvalue;

        if (isNightMode) {
            toolbarForeground = ContextCompat.getColor(context, R.color.White);
            attributeBackground = ContextCompat.getColor(context, R.color.White);
            toolbarProfileImageBorder = ContextCompat.getColor(context, R.color.Black);
            toolbarProfileInitialTextForeground = ContextCompat.getColor(context, R.color.Black);
            imagebordercolor = ContextCompat.getColor(context, R.color.Black);
            textColorPrimary = ContextCompat.getColor(context, R.color.home_tabsitem_default_dark);
            textColorSecondary = ContextCompat.getColor(context, R.color.Black);
            textColorAccent = ContextCompat.getColor(context, R.color.White);
            colorvalue = ContextCompat.getColor(context, R.color.White);
            tabBorderColor = ContextCompat.getColor(context, R.color.card_summary_dark);
            toolbarFollowButton.setBackgroundResource(R.drawable.follow_night_button);
            findPeopleWrapper.setBackgroundResource(R.drawable.find_night_button);
            tabsDivider.setBackgroundResource(R.drawable.toolbar_dropshadow_dark);
        } else {
            toolbarForeground = ContextCompat.getColor(context, R.color.Gray);
            attributeBackground = ContextCompat.getColor(context, R.color.Black);
            toolbarProfileImageBorder = ContextCompat.getColor(context, R.color.White);
            toolbarProfileInitialTextForeground = ContextCompat.getColor(context, R.color.White);
            imagebordercolor = ContextCompat.getColor(context, R.color.White);
            textColorPrimary = ContextCompat.getColor(context, R.color.home_tabsitem_default_light);
            textColorSecondary = ContextCompat.getColor(context, R.color.White);
            textColorAccent = ContextCompat.getColor(context, R.color.primaryColor);
            colorvalue = ContextCompat.getColor(context, R.color.Black);
            tabBorderColor = ContextCompat.getColor(context, R.color.card_summary_light);
            toolbarFollowButton.setBackgroundResource(R.drawable.follow_button);
            findPeopleWrapper.setBackgroundResource(R.drawable.find_button);
            tabsDivider.setBackgroundResource(R.drawable.toolbar_dropshadow_light);
        }

        PorterDuffColorFilter colorvalueFilter = new PorterDuffColorFilter(colorvalue, PorterDuff.Mode.SRC_ATOP);
        toolbarFollowingButton.setColorFilter(colorvalueFilter);

        signinText.setTextColor(attributeBackground);
        toolbarSigninText.setTextColor(attributeBackground);
        followersCountText.setTextColor(attributeBackground);
        followersLabel.setTextColor(textColorPrimary);
        followingCountText.setTextColor(attributeBackground);
        storiesLabel.setTextColor(textColorPrimary);
        storiesCountText.setTextColor(attributeBackground);
        pelnetoIdText.setTextColor(textColorPrimary);
        descriptionText.setTextColor(tabBorderColor);
        followingLabel.setTextColor(textColorPrimary);
        toolbar.setBackground(null);
        collapsingToolbar.setBackground(null);
        // Despite its name, toolbarProfileImageBorder is the toolbar and app-bar colour: black at
        // night, white by day.
        toolbar.setBackgroundColor(toolbarProfileImageBorder);
        appbar.setBackgroundColor(toolbarProfileImageBorder);
        // textColorSecondary is the tab strip background: black at night, white by day.
        tabLayout.setBackgroundColor(textColorSecondary);
        PorterDuffColorFilter textFilter = new PorterDuffColorFilter(textColorPrimary, PorterDuff.Mode.SRC_ATOP);
        int tabnameColorPrimaryDark = getTabIconColor(userSettings.isFullScreen());
        PorterDuffColorFilter shareIconFilter = new PorterDuffColorFilter(tabnameColorPrimaryDark, PorterDuff.Mode.SRC_ATOP);
        toolbarOverflowButton.setColorFilter(shareIconFilter);
        toolbarShareButton.setColorFilter(shareIconFilter);
        toolbarSettingsButton.setColorFilter(shareIconFilter);
        backButton.setColorFilter(shareIconFilter);
        PorterDuffColorFilter toolbarIconFilter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.White), PorterDuff.Mode.SRC_ATOP);
        collapsingSettingsButton.setColorFilter(toolbarIconFilter);
        overflowButton.setColorFilter(toolbarIconFilter);
        toolbarBackButton.setColorFilter(toolbarIconFilter);
        // The toolbar avatar border uses toolbarProfileInitialTextForeground, and the large avatar
        // border uses imagebordercolor. Both are black at night and white by day.
        toolbarProfileImage.setBorderColor(toolbarProfileInitialTextForeground);

        profileImage.setBorderColor(imagebordercolor);
        toolbarFollowButton.setTextColor(textColorAccent);
        int findPeopleIconBackground = ContextCompat.getColor(context, R.color.primaryColor);
        findPeopleWrapper.setBackgroundResource(R.drawable.find_button);
        if (userSettings.isFullScreen()) {
            findPeopleIconBackground = ContextCompat.getColor(context, R.color.White);
            findPeopleWrapper.setBackgroundResource(R.drawable.find_night_button);
        }
        PorterDuffColorFilter findFilter = new PorterDuffColorFilter(findPeopleIconBackground, PorterDuff.Mode.SRC_ATOP);
        findPeopleIcon.setColorFilter(findFilter);
        findPeopleText.setTextColor(findPeopleIconBackground);
        // round background behind the header icons
        GradientDrawable backgroundiconpush = new GradientDrawable();
        backgroundiconpush.setShape(GradientDrawable.OVAL);
        backgroundiconpush.setColor(ContextCompat.getColor(getContext(), R.color.header_items_bg));
        // One drawable instance is the background of all three buttons, so changing it later
        // changes all three.
        collapsingSettingsButton.setBackground(backgroundiconpush);
        overflowButton.setBackground(backgroundiconpush);
        toolbarBackButton.setBackground(backgroundiconpush);
    }

    /**
     * Returns the screen width minus 142 dp when true and minus 110 dp when false. On a 1080 px
     * screen where 142 dp converts to 426 px, the limit is 654 px.
     */
    public static int getNameMaxWidth(Context context, boolean forCollapsedFollowInLollipop) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int maxWidth = forCollapsedFollowInLollipop ? displayMetrics.widthPixels - DimenUtils.dpToPx(context, 142) : displayMetrics.widthPixels - DimenUtils.dpToPx(context, 110);
        return maxWidth;
    }

    private String buildImageUrl(String url, boolean isFacebook) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!isFacebook) {
            return url;
        }
        if (!url.startsWith("https")) {
            url = "https:" + url;
        }
        url += "?type=large";
        return url;
    }

    /**
     * Binds the header from the argument fields, then loads the cover and the stored profile.
     * Signed in, a missing image shows an initial letter on a themed background; otherwise Glide
     * loads the image into both avatars. Signed out, a default user icon is used instead. A stale
     * signed-in profile also starts an AuthorSyncTask.
     */
    private void bindUser(View v, Context androidContext) {
        if (SessionManager.getInstance().isLoggedIn()) {
            // An accountId starting with fb and a tab character takes the isFacebook path of
            // buildImageUrl.
            boolean isFbUser = !TextUtils.isEmpty(accountId) && accountId.startsWith("fb\t");
            signinText.setText(displayName);
            if (StringUtils.isNotBlank(pelnetoId)) {
                pelnetoIdText.setVisibility(View.VISIBLE);
                pelnetoIdText.setText("@" + pelnetoId);
            }
            signinText.setMaxWidth(getNameMaxWidth(getActivity(), false));
            toolbarSigninText.setText(displayName);
            toolbarSigninText.setMaxWidth(getNameMaxWidth(getActivity(), true));

            // Treats null, empty, blank and the literal text null alike as no image.
            if (TextUtils.isEmpty(profileImageUrl) || StringUtils.isBlank(profileImageUrl) || "null".equalsIgnoreCase(profileImageUrl)) {
                profileImage.setVisibility(View.GONE);
                toolbarProfileImage.setVisibility(View.GONE);
                profileInitialText.setVisibility(View.VISIBLE);
                profileInitialText.setVisibility(View.VISIBLE);
                if (!isFriend)
                    toolbarProfileInitialText.setVisibility(View.VISIBLE);
                // displayName must be non-empty here. A lone "#" keeps the "#".
                char cfrt = displayName.charAt(0);
                // #news shows n, and Ann shows A.
                if (displayName.startsWith("#") && displayName.length() > 1) {
                    cfrt = displayName.charAt(1);
                }
                String chStr = Character.toString(cfrt);
                profileInitialText.setText(chStr);
                toolbarProfileInitialText.setText(chStr);
                Drawable profileDrawable = ContextCompat.getDrawable(getContext(), R.drawable.profile_image_text_background);
                if (SettingsModel.getInstance().getSettings().isFullScreen()) {
                    profileDrawable = ContextCompat.getDrawable(getContext(), R.drawable.profile_image_text_background_night);
                }
                profileInitialText.setBackground(profileDrawable);
                toolbarProfileInitialText.setBackground(profileDrawable);
                // The change-image button appears only on one's own profile without an image.
                if (!isFriend)
                    changeImageButton.setVisibility(View.VISIBLE);
                else
                    changeImageButton.setVisibility(View.GONE);

            } else {
                String imageURL = buildImageUrl(profileImageUrl, isFbUser);
                GlideApi.getRequestManager(profileImage.getContext())
                    .load(imageURL)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_user_no_image).error(R.drawable.ic_user_no_image))
                    .into(profileImage);
                GlideApi.getRequestManager(toolbarProfileImage.getContext())
                    .load(imageURL)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_user_no_image).error(R.drawable.ic_user_no_image))
                    .into(toolbarProfileImage);
                changeImageButton.setVisibility(View.GONE);
            }
            loadCoverImage();
            // loadUserProfile may rebind the header from the stored or fetched profile, replacing
            // these argument values.
            loadUserProfile();
            // needsRefresh decides from the last sync time. The sync runs on
            // RequestExecutor.defaultPool rather than the default AsyncTask executor.
            if (userProfile != null && new UserDataMapper().needsRefresh(userProfile.getLastSynced()))
                new AuthorSyncTask(userProfile.getId()).executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
        } else {
            boolean isFbUser = !TextUtils.isEmpty(accountId) && accountId.startsWith("fb\t");
            if (StringUtils.isNotBlank(displayName)) {
                signinText.setText(displayName);
                signinText.setMaxWidth(getNameMaxWidth(getActivity(), false));
                toolbarSigninText.setText(displayName);
                toolbarSigninText.setMaxWidth(getNameMaxWidth(getActivity(), true));
            }
            // Signed out with no image URL, both avatars show the default user icon without a
            // network load.
            if (TextUtils.isEmpty(profileImageUrl)) {

                Drawable defaultImage = ContextCompat.getDrawable(androidContext, R.drawable.ic_action_default_user);
                profileImage.setImageDrawable(defaultImage);
                toolbarProfileImage.setImageDrawable(defaultImage);

            } else {
                String imageURL = buildImageUrl(profileImageUrl, isFbUser);
                GlideApi.getRequestManager(profileImage.getContext())
                    .load(imageURL)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_action_default_user).error(R.drawable.ic_action_default_user))
                    .into(profileImage);
                GlideApi.getRequestManager(toolbarProfileImage.getContext())
                    .load(imageURL)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_action_default_user).error(R.drawable.ic_action_default_user))
                    .into(toolbarProfileImage);
            }
            loadCoverImage();
            loadUserProfile();
        }
    }

    /**
     * Builds the popup in code on every call. Share is added first, then Block for another user or
     * Edit Profile for one's own, then Settings for one's own profile. Item ids 1001 to 1003 link
     * the added items to the click switch.
     */
    public void showOverflowMenu(View v, ImageView overFlowIcon) {
        PopupMenu popup = new PopupMenu(overFlowIcon.getContext(), overFlowIcon);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1002:
                        shareProfile();
                        return true;
                    // On another user's profile, Block shows a toast, passes the profile to
                    // ArticleTagger.followArticles under the session channel, logs the block and
                    // notifies the listener. On one's own profile, it asks the host to edit.
                    // Signed out, it opens sign-in.
                    case 1001:
                        if (SessionManager.getInstance().isLoggedIn()) {
                            if (isFriend) {
                                if (userProfile != null) {
                                    ToastUtils.showSimpleToast(Application.getInstance().getApplicationContext(), "Blocked " + userProfile.getDisplayName());
                                    ArticleTagger tagger = new ArticleTagger();
                                    tagger.followArticles(SessionManager.getInstance().getUser().getChannel(), Arrays.asList(userProfile));
                                    Analytics.getInstance().logEvent(AnalyticsEvents.buildBlockPeopleTapParams(viewName, userProfile.getId()));
                                    if (followStateListener != null)
                                        followStateListener.onFollowStateChanged(true);
                                } else {
                                    ToastUtils.showSimpleToast(getContext(), "Invalid User");
                                }
                            } else {
                                requestEditProfile();
                            }
                        } else {
                            SigninActivity.start(getActivity());
                        }
                        return true;
                    case 1003:
                        openSettings();
                        return true;
                    default:
                        return true;
                }
            }
        });

        int defaultColor = ContextCompat.getColor(getContext(), R.color.bottom_btn_color_light);
        if (SettingsModel.getInstance().getSettings().isFullScreen())
            defaultColor = ContextCompat.getColor(getContext(), R.color.bottom_btn_color_light);

        // One filter instance is shared by every item icon.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
        popup.getMenu().add(1, 1002, 1, "Share");
        popup.getMenu().findItem(1002).setIcon(R.drawable.ic_action_share_with_friends);
        popup.getMenu().findItem(1002).getIcon().setColorFilter(colorFilter);
        if (isFriend) {
            popup.getMenu().add(1, 1001, 1, "Block");
            popup.getMenu().findItem(1001).setIcon(R.drawable.ic_block_user);
        } else {
            popup.getMenu().add(1, 1001, 1, "Edit Profile");
            popup.getMenu().findItem(1001).setIcon(R.drawable.ic_action_edit_profile);
        }
        // findItem(1001) returns whichever of Block or Edit Profile was added above.
        popup.getMenu().findItem(1001).getIcon().setColorFilter(colorFilter);
        if (!isFriend) {
            popup.getMenu().add(1, 1003, 1, "Settings");
            popup.getMenu().findItem(1003).setIcon(R.drawable.ic_settings_context_menu);
            popup.getMenu().findItem(1003).getIcon().setColorFilter(colorFilter);
        }
        // force the popup to show the item icons
        try {
            // Reading the popup's private "mPopup" field through reflection is the only way this
            // code gets item icons shown. If the field or the setForceShowIcon method cannot be
            // found, the menu is still shown, only without icons.
            Field popupField = PopupMenu.class.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object menuPopupHelper = popupField.get(popup);
            menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class).invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.show();
    }

    /**
     * Needs a tab view holding R.id.tab_text. A tab with a null custom view would throw here when
     * unselected.
     */
    public void applyDefaultTabStyle(View v, int position) {
        int selectedTabitemColor = userSettings.isFullScreen() ? ContextCompat.getColor(getContext(), R.color.category_tab_default_dark) : ContextCompat.getColor(getContext(), R.color.category_tab_default_light);
        CustomTextView tabText = (CustomTextView) v.findViewById(R.id.tab_text);
        tabText.setTextColor(selectedTabitemColor);
        tabText.setFont(userSettings.getCountryCode(), Typeface.BOLD);
    }

    /**
     * Builds a confirm dialog from localized texts, the profile image and the name. For Ann, the
     * name is highlighted as " Ann?". userProfile must be non-null, and the positive button goes
     * to unfollowDialogListener.
     */
    public void showUnfollowDialog(final Activity activity, final UserProfile userProfile) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity, null);
        dialog.setDescription(ResourceUtils.getLocalizedString(activity, R.string.unfollow_description));
        dialog.setHighlightText(" " + userProfile.getDisplayName() + "?");
        dialog.setPositiveText(ResourceUtils.getLocalizedString(activity, R.string.action_unfollow_author));
        dialog.setNegativeText(ResourceUtils.getLocalizedString(activity, R.string.text_cancel));
        dialog.setImageUrl(userProfile.getImageUrl());
        dialog.setListener(unfollowDialogListener);
        dialog.show();
    }

    /**
     * Only the positive click acts. Cancel, dismiss and hide leave the follow state unchanged.
     */
    public DialogListener unfollowDialogListener = new DialogListener() {
        @Override
        public void onDialogCancelled(Dialog mDialogBase) {

        }

        @Override
        public void onDialogDismissed(Dialog mDialogBase) {

        }

        @Override
        public void onDialogHidden(Dialog mDialogBase) {

        }

        @Override
        public void onPositiveClick(Dialog mDialogBase) {
            unfollowUser();
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    };

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Name and avatar taps either edit one's own profile or start
        // sign-in, and do nothing for another user. Follow and following need sign-in. Find-people
        // taps open the following list.
        switch (view.getId()) {
            case R.id.author_wrapper:
            case R.id.mf_profile_image:
            case R.id.mf_signin:
            case R.id.toolbar_profile_image:
            case R.id.toolbar_signin_text:
                if (!isFriend) {
                    if (SessionManager.getInstance().isLoggedIn()) {
                        requestEditProfile();
                    } else {
                        startSignin();
                    }
                }
                break;
            case R.id.collapsing_toolbar_settings:
            case R.id.toolbar_settings:
                openSettings();
                break;
            case R.id.follow:
            case R.id.toolbar_follow:
                if (SessionManager.getInstance().isLoggedIn()) {
                    followUser();
                } else {
                    SigninActivity.start(getActivity());
                }
                break;
            case R.id.following:
            case R.id.toolbar_following:
                if (SessionManager.getInstance().isLoggedIn()) {
                    confirmUnfollow();
                } else {
                    SigninActivity.start(getActivity());
                }
                break;
            // Both overflow ids anchor the popup at the header overflow button, including taps on
            // the toolbar one.
            case R.id.toolbar_overflow:
            case R.id.overflow:
                showOverflowMenu(view, overflowButton);
                break;
            case R.id.toolbar_share:
                shareProfile();
                break;
            // return instead of break. Nothing follows the switch, so the effect is the same.
            case R.id.mf_followers_wrapper:
                openFollowers();
                return;
            case R.id.mf_following_wrapper:
                openFollowing();
                break;
            case R.id.mf_stories_wrapper:
                openPublishedStories();
                break;
            case R.id.back_button:
            case R.id.toolbar_back_button:
                // Back finishes the host activity, so getActivity() must be non-null.
                getActivity().finish();
                break;
            case R.id.discover_icon:
            case R.id.find_people:
            case R.id.find_people_text:
            case R.id.find_people_wrapper:
                openFollowing();
                break;
            default:
                break;
        }
    }

    /**
     * Sizes the cover by the ratio of height to width. For a ratio up to 1 the wrapper is sized:
     * an 800x600 image on a 1080 px screen is narrower than 1060, so the height is 1080*9/13 =
     * 747. For taller images the image gets screen width times ratio, so 600x900 gets 1620, and
     * the wrapper takes the height argument.
     */
    private void resizeCoverImage(int imageWidth, int imageHeight, int screenWidth, final int height) {
        double imageRatio = (double) imageHeight / (double) imageWidth;
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A drawable with no intrinsic size reports -1 for both sides. That gives a ratio of 1 and
        // the 9/13 branch.
        if (imageRatio <= 1.0) {
            if (imageWidth < screenWidth - 20) {
                int _height = screenWidth * 9 / 13;
                coverImageWrapper.getLayoutParams().height = _height;
                coverImageWrapper.getLayoutParams().width = screenWidth;
            } else {
                coverImageWrapper.getLayoutParams().height = imageHeight;
                coverImageWrapper.getLayoutParams().width = screenWidth;
            }
        } else {
            if (imageWidth < screenWidth - 20) {
                int _height = (int) (screenWidth * imageRatio);
                coverImage.getLayoutParams().height = _height;
                coverImage.getLayoutParams().width = screenWidth;
            } else {
                coverImage.getLayoutParams().height = imageHeight;
                coverImage.getLayoutParams().width = screenWidth;
            }


            coverImageWrapper.getLayoutParams().height = height;
            coverImageWrapper.getLayoutParams().width = screenWidth;
        }
        coverImage.setMaxHeight(DimenUtils.dpToPx(getContext(), height));
    }

    /**
     * Implemented by a host activity that can open profile editing.
     */
    public interface HostCallback {
        void onEditProfileRequested();
    }

    /**
     * Notified after follow, unfollow and block actions.
     */
    public interface FollowStateListener {
        void onFollowStateChanged(boolean isFollowing);
    }

    /**
     * Serves pages straight from the fragments list, so the list and the adapter must change
     * together. The child fragment manager scopes the pages to this fragment.
     */
    public class ProfilePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance. FragmentPagerAdapter calls getItem only for a
            // position it holds no fragment for.
            return fragments.get(position);
        }

        // always recreate pages when the data set changes
        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone whenever the data set changes, so the pager rebuilds
            // all pages instead of reusing them.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // An IllegalStateException while detaching a page is logged and ignored.
            try {
                super.destroyItem(container, position, object);
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // A null observer is dropped instead of being passed to the base class.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

    }

}
