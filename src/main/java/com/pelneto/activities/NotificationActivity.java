/*
 * Shows one story opened from a notification, chosen by the "urlHash" intent extra. A long hash,
 * or no network, selects the in-app story fragment; otherwise a web view of the "webUrl" extra is
 * shown, and the chosen fragment is hosted as the only page of a pager. The shared story field
 * starts from StoryRepository; if it is not found there, a SearchTask started with this activity
 * as listener fills it later through onStoriesLoaded. Toolbar icons, click handling, the overflow
 * menu and the share paths all read that field. Each action returns early or hides itself while
 * the field is still null.
 */
package com.pelneto.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.activities.ui.FadingIconAnimator;
import com.pelneto.activities.ui.HorizontalViewPager;
import com.pelneto.ads.InterstitialAdManager;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.config.ApiConfig;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.NotificationSender;
import com.pelneto.cards.ReportManager;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.ShareIntentModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.feed.LikedStoriesFeed;
import com.pelneto.feed.StoryStore;
import com.pelneto.data.FeedItem;
import com.pelneto.data.FeedSource;
import com.pelneto.data.Post;
import com.pelneto.data.PostPage;
import com.pelneto.data.Settings;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.data.json.SourceMapper;
import com.pelneto.fragments.FullStoryFragment;
import com.pelneto.fragments.ShareSheet;
import com.pelneto.fragments.WebViewFragment;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.SearchTask;
import com.pelneto.tasks.BuzzLoadListener;
import com.pelneto.tasks.StoryEventListener;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the story screen, the listener for SearchTask results and story events, and the click
 * handler for every toolbar icon registered in setClickListeners.
 */
public class NotificationActivity extends BaseToolbarActivity implements BuzzLoadListener, StoryEventListener, View.OnClickListener {


    /**
     * Country code taken from the user's settings in onCreate. It is passed to the web fragment,
     * used as the locale for the share window title, and selects the interests profile in
     * blockSource.
     */
    String lang;
    /**
     * Decided in loadStoryFromIntent before any view exists, so onCreate can pick the fragment. It
     * is forced true once showStoryFragment runs, which hides the text icon and makes the delayed
     * step animate the share icon.
     */
    boolean fullStoryMode;
    /**
     * Read only when the delayed runnable in updateButtonVisibility fires. When false, the share
     * icon fades instead of the text icon pulsing.
     */
    boolean autoAnimate;
    /**
     * Loaded in onCreate. Its isFullScreen value is treated as the night-mode flag when tinting
     * icons.
     */
    Settings userProfile;
    String urlHash;
    WebViewFragment externalFragment;
    FullStoryFragment storyFragment;
    /**
     * Null until the repository lookup or a SearchTask result supplies it. While null, onClick
     * ignores taps and updateButtonVisibility hides the icons.
     */
    Post story = null;
    public HorizontalViewPager viewPager;
    StoryPagerAdapter pagerAdapter;
    FloatingActionButton floatingBuzzButton;
    ImageView button360;
    ImageView addStoryIcon;
    ImageView textIcon;
    ImageView likeIcon;
    ImageView shareIcon;
    ImageView storyOverlay;
    String pageType = "notificationDetailPage";
    String viewName = AnalyticsEvents.Screen.notificationsDetailView.getViewName();
    /**
     * Set by whichever of the two animation factories ran last. onAnimationEnd reads it to pick
     * the opposite direction next.
     */
    boolean growing;

    /**
     * Sets the defaults: web-view mode, auto-animation on, and the first pulse step treated as not
     * growing.
     */
    public NotificationActivity() {
        DeviceProfile.getInstance().isTv();
        fullStoryMode = false;
        autoAnimate = true;
        growing = false;
    }

    @Override
    protected int getContentType() {
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification;
    }

    /**
     * Called last in onCreate, because these views are only found there. Registering before
     * findViewById would dereference null fields.
     */
    private void setClickListeners() {
        shareIcon.setOnClickListener(this);
        button360.setOnClickListener(this);
        textIcon.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        storyOverlay.setOnClickListener(this);
    }

    /**
     * Scales the icon from nothing to full size around its centre over 800 ms, and fillAfter keeps
     * the final scale. The flag is set when the animation is created, not when it finishes, which
     * is what onAnimationEnd relies on.
     */
    private ScaleAnimation createGrowAnimation() {
        growing = true;
        ScaleAnimation anim1 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim1.setDuration(800);
        anim1.setFillAfter(true);
        anim1.setAnimationListener(animationListener);
        return anim1;
    }

    /**
     * Mirror of createGrowAnimation: full size down to nothing over 800 ms, and it clears the
     * growing flag.
     */
    private ScaleAnimation createShrinkAnimation() {
        growing = false;
        ScaleAnimation anim1 = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim1.setDuration(800);
        anim1.setFillAfter(true);
        anim1.setAnimationListener(animationListener);
        return anim1;
    }

    /**
     * Shared by every pulse animation. Because each start re-applies the primary colour, the text
     * icon loses the tint from applyIconTint once pulsing begins.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            int color = ContextCompat.getColor(getApplicationContext(), R.color.primaryColor);
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            textIcon.setColorFilter(colorFilter);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        // Each finished step starts the opposite step until the counter reaches its limit.
        @Override
        public void onAnimationEnd(Animation animation) {
            // Alternate grow and shrink until the pulse has run five times
            if (animationCount == 5) {
                return;
            }
            if (growing)
                textIcon.startAnimation(createShrinkAnimation());
            else {
                textIcon.startAnimation(createGrowAnimation());
            }
            // Trace: the first shrink comes from updateButtonVisibility with the count at 0. The
            // ends then start grow(1), shrink(2), grow(3), shrink(4), grow(5). The next end sees 5
            // and stops, so six steps run and the last grow leaves the icon at full size.
            animationCount++;
        }
    };

    /**
     * Number of follow-up steps started by the listener. It is declared after the listener but
     * only read at run time, so the order of declaration does not matter.
     */
    int animationCount = 0;

    /**
     * Because && binds tighter than ||, full-story mode is chosen when the hash is non-blank and
     * longer than 10 characters, or whenever the device is offline. For example, a 5-character
     * hash gives web mode when online and full-story mode when offline. This runs before the views
     * are looked up, so it must not touch them. A story found immediately is picked up by the
     * later updateButtonVisibility call in onCreate.
     */
    private void loadStoryFromIntent() {
        urlHash = getIntent().getStringExtra("urlHash");

        if (StringUtils.isNotBlank(urlHash) && urlHash.length() > 10 || !NetworkStatus.getInstance(getApplicationContext()).isConnected()) {
            fullStoryMode = true;
        }
        story = StoryRepository.getInstance().getStoryById(urlHash);
        if (story == null) {
            SearchTask searchTask = new SearchTask(this);
            // Runs on the download pool and reports back to this activity through onStoriesLoaded.
            searchTask.executeOnExecutor(RequestExecutor.downloadPool, urlHash);
        }

    }

    /**
     * Builds the arguments for the in-app story fragment. Intent extras are copied last with
     * putAll, so any extra with the same key, such as "urlHash" or "type", replaces the default
     * set here. Called from onCreate and from the text icon. Either way it replaces the pager's
     * current page, switches to full-story mode and refreshes the icons.
     */
    private void showStoryFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("type", pageType);
        bundle.putBoolean("iFN", true);
        bundle.putBoolean("iFR", false);
        bundle.putString(AnalyticsEvents.KEY_VIEW_NAME, AnalyticsEvents.Screen.fullStorySmart.getViewName());
        bundle.putString("urlHash", getIntent().getStringExtra("urlHash"));
        bundle.putBoolean("loadFromPayload", false);
        Bundle bundleExtra = getIntent().getExtras();
        if (bundleExtra != null) {
            bundle.putAll(bundleExtra);
        }
        storyFragment = new FullStoryFragment();
        storyFragment.setArguments(bundle);
        showFragment(storyFragment);
        if (this.story != null) {
            onStoryReady(this.story);
        }
        this.fullStoryMode = true;
        updateButtonVisibility();
    }

    /**
     * Empty hook, called whenever the story becomes available, from showStoryFragment and
     * onStoriesLoaded.
     */
    public void onStoryReady(Post story) {

    }

    /**
     * Takes effect only if it is called before the pending 4-second runnable fires.
     */
    public void setAutoAnimate(Boolean autoAnimate) {
        this.autoAnimate = autoAnimate;
    }

    /**
     * Relies on lang and urlHash being assigned already. onCreate sets lang before calling this,
     * and loadStoryFromIntent sets urlHash earlier still.
     */
    private void showExternalFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("url", getIntent().getStringExtra("webUrl"));
        bundle.putString(AnalyticsEvents.KEY_VIEW_NAME, AnalyticsEvents.Screen.fullStoryExternal.getViewName());
        bundle.putString(AnalyticsEvents.KEY_URL_HASH, this.urlHash);
        bundle.putString("lang", this.lang);
        bundle.putBoolean("iFR", false);
        bundle.getBoolean("renderView", true);
        externalFragment = new WebViewFragment();
        externalFragment.setArguments(bundle);
        showFragment(externalFragment);
    }

    /**
     * With no story, six icons are hidden and nothing is scheduled. With a story, the 360 button
     * shows only for news, the buzz button is hidden, the overlay and share icons show, the text
     * icon shows only outside full-story mode, and the like icon stays hidden. Every call with a
     * story posts its own delayed step, so repeated calls can queue several.
     */
    private void updateButtonVisibility() {
        if (story == null) {
            this.button360.setVisibility(View.GONE);
            this.shareIcon.setVisibility(View.GONE);
            this.addStoryIcon.setVisibility(View.GONE);
            this.textIcon.setVisibility(View.GONE);
            this.likeIcon.setVisibility(View.GONE);
            this.storyOverlay.setVisibility(View.GONE);
            return;
        }

        if (story.isNews()) {
            this.button360.setVisibility(View.VISIBLE);
        } else {
            this.button360.setVisibility(View.GONE);
        }

        this.floatingBuzzButton.hide();

        this.addStoryIcon.setVisibility(View.GONE);
        this.storyOverlay.setVisibility(View.VISIBLE);
        if (this.fullStoryMode) {
            this.textIcon.clearAnimation();
            this.textIcon.setVisibility(View.GONE);
            this.likeIcon.setVisibility(View.GONE);
            this.shareIcon.setVisibility(View.VISIBLE);
        } else {
            this.textIcon.setVisibility(View.VISIBLE);
            this.likeIcon.setVisibility(View.GONE);
            this.shareIcon.setVisibility(View.VISIBLE);
        }

        // Fires after 4000 ms on the thread that created the Handler. It reads fullStoryMode and
        // autoAnimate at fire time, so a switch to full-story mode in between leads to the
        // share-icon fade instead of the pulse.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (fullStoryMode || !autoAnimate) {
                    animateShareIcon();
                } else {
                    textIcon.startAnimation(createShrinkAnimation());
                }
            }
        }, 4000);
    }

    /**
     * The filled style is used when the same package that onCreate checks for is installed,
     * matching the icon swapped in there.
     */
    public void animateShareIcon() {
        FadingIconAnimator fadingAnimator = new FadingIconAnimator(this, shareIcon);
        fadingAnimator.setFilled(DeviceProfile.getInstance().isPackageInstalled("com.whatsapp"));
        fadingAnimator.start();
    }

    /**
     * Uses black by default and white when the settings flag is on, applied to all six toolbar
     * icons. It needs userProfile and the views, which is why onCreate calls it only after both
     * are set.
     */
    public void applyIconTint() {
        boolean nightMode = this.userProfile.isFullScreen();
        int color = ContextCompat.getColor(getApplicationContext(), R.color.Black);
        if (nightMode) {
            color = ContextCompat.getColor(getApplicationContext(), R.color.White);
        }
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        this.shareIcon.setColorFilter(colorFilter);
        this.textIcon.setColorFilter(colorFilter);
        this.likeIcon.setColorFilter(colorFilter);
        this.addStoryIcon.setColorFilter(colorFilter);
        this.button360.setColorFilter(colorFilter);
        this.storyOverlay.setColorFilter(colorFilter);
    }

    /**
     * Before closing, shows an interstitial if the "showinterstitial" preference is on and an ad
     * is already loaded. The home option and a swipe out both come through here.
     */
    @Override
    public void finish() {
        if (AppPreferences.getInstance().getBoolean("showinterstitial", false)) {
            if (InterstitialAdManager.getInstance() != null && InterstitialAdManager.getInstance().isAdLoaded()) {
                InterstitialAdManager.getInstance().showForPlacement("notification");
            }
        }
        super.finish();
    }

    /**
     * The order matters. The transition is set before super.onCreate. loadStoryFromIntent must run
     * before the fragment choice because it decides fullStoryMode. Views must be found before
     * tinting, visibility and listeners touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        super.onCreate(savedInstanceState);
        loadStoryFromIntent();

        floatingBuzzButton = findViewById(R.id.floating_buzz_button);
        button360 = findViewById(R.id.button_360);
        addStoryIcon = findViewById(R.id.addStory_icon);
        textIcon = findViewById(R.id.text_icon);
        likeIcon = findViewById(R.id.like_icon);
        shareIcon = findViewById(R.id.share_icon);
        storyOverlay = findViewById(R.id.story_overlay);
        // Swaps in a different share drawable when the package is present. onClick uses the same
        // check to send the share directly to that package.
        if (DeviceProfile.getInstance().isPackageInstalled("com.whatsapp")) {
            VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), R.drawable.whatsapp_icon, null);
            shareIcon.setImageDrawable(icon);
        }
        userProfile = SettingsModel.getInstance().getSettings();
        this.lang = userProfile.getCountryCode();
        applyIconTint();
        if (fullStoryMode) {
            showStoryFragment();
        } else {
            showExternalFragment();
        }
        updateButtonVisibility();
        setClickListeners();
    }

    /**
     * The home arrow goes through finish, so the interstitial check applies. The method returns
     * false even when it handled the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    /**
     * All taps are ignored until the story is known.
     */
    @Override
    public void onClick(View v) {

        if (story == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.floating_buzz_button:
                Map<String, String> eventParams = AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.EVENT_FLOATING_BUTTON, null, null, story.getLanguage());
                if (story != null) {
                    eventParams.putAll(AnalyticsEvents.postParams(story));
                }
                Analytics.getInstance().logEvent(eventParams);
                String buzzURL = ApiConfig.buildStoryUrl(story);
                String title = "Top tweets";
                ExternalActivity.startForResult(this, buzzURL, title, true);
                break;
            // The direct share is used when the package is installed; otherwise the share sheet
            // opens after analytics is logged.
            case R.id.share_icon:
                if (DeviceProfile.getInstance().isPackageInstalled("com.whatsapp")) {
                    shareViaWhatsApp(story, 0);
                } else {
                    shareStory(story, 0);
                }
                break;
            // storyFragment is assigned only in showStoryFragment, so this case and the addStory
            // case need that fragment to exist.
            case R.id.like_icon:
                storyFragment.onLikeStory(story, 0);
                break;

            case R.id.button_360:
                TextWebRelBuzzActivity.startStory(NotificationActivity.this, story.getPostId(), 2, false, true);
                break;

            case R.id.addStory_icon:
                storyFragment.onAddToMagazine(story, 0);

                break;
            // Switches from the web view to the in-app story on the same screen.
            case R.id.text_icon:
                showStoryFragment();
                break;
            case R.id.story_overlay:
                showOverflowMenu();
                break;
        }
    }

    /**
     * Builds the overflow popup each time it opens, so the visibility of save/delete and
     * like/unLike reflects the current StoryStore state. The click listener reads the story field
     * at click time, and returning true marks every item as handled.
     */
    private void showOverflowMenu() {
        PopupMenu popup = new PopupMenu(storyOverlay.getContext(), storyOverlay);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.save:
                        onStorySaved(story, 0);
                        break;

                    case R.id.like:
                        likeStory(story, 0);
                        break;
                    case R.id.unLike:
                        unlikeStory(story, 0);
                        break;

                    case R.id.share:
                        shareStory(story, 0);
                        break;

                    case R.id.sendonveooz:
                        sendToPelneto();
                        break;

                    case R.id.delete:
                        deleteStory(story, 0);
                        break;
                    case R.id.block:
                        blockSource(story.getSource(), 0, true);
                        break;

                    case R.id.report:
                        reportStory(story, 0);
                        break;
                    // Matches the id of the admin-only item added further down with the number
                    // 105.
                    case 105:
                        pushAsNotification();
                        break;
                }

                return true;
            }
        });
        popup.inflate(R.menu.card_overflow_menu);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.bottom_btn_color_light);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // Each item gets a new vector drawable tinted with the light button colour, and the same
        // local variable is reused for each one.
        VectorDrawableCompat iconSave = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_saved, null);
        popup.getMenu().findItem(R.id.save).setIcon(iconSave);
        popup.getMenu().findItem(R.id.save).getIcon().setColorFilter(colorFilter);

        iconSave = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_trash, null);
        popup.getMenu().findItem(R.id.delete).setIcon(iconSave);
        popup.getMenu().findItem(R.id.delete).getIcon().setColorFilter(colorFilter);

        iconSave = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_add, null);
        popup.getMenu().findItem(R.id.add).setIcon(iconSave);
        popup.getMenu().findItem(R.id.add).getIcon().setColorFilter(colorFilter);

        iconSave = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_share_with_friends, null);
        popup.getMenu().findItem(R.id.share).setIcon(iconSave);
        popup.getMenu().findItem(R.id.share).getIcon().setColorFilter(colorFilter);

        iconSave = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_like, null);
        popup.getMenu().findItem(R.id.like).setIcon(iconSave);
        popup.getMenu().findItem(R.id.like).getIcon().setColorFilter(colorFilter);

        iconSave = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_like_filled, null);
        popup.getMenu().findItem(R.id.unLike).setIcon(iconSave);
        popup.getMenu().findItem(R.id.unLike).getIcon().setColorFilter(colorFilter);

        iconSave = VectorDrawableCompat.create(getResources(), R.drawable.ic_send_on_newsplus, null);
        popup.getMenu().findItem(R.id.sendonveooz).setIcon(iconSave);
        popup.getMenu().findItem(R.id.sendonveooz).getIcon().setColorFilter(colorFilter);

        iconSave = VectorDrawableCompat.create(getResources(), R.drawable.ic_block_source, null);
        popup.getMenu().findItem(R.id.block).setIcon(iconSave);
        popup.getMenu().findItem(R.id.block).getIcon().setColorFilter(colorFilter);

        // The report item needs both a story and a source, because reporting is tied to that
        // story.
        if (this.story != null && this.story.getSource() != null) {
            iconSave = VectorDrawableCompat.create(getResources(), R.drawable.report_icon, null);
            popup.getMenu().findItem(R.id.report).setIcon(iconSave);
            popup.getMenu().findItem(R.id.report).getIcon().setColorFilter(colorFilter);
            popup.getMenu().findItem(R.id.report).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.report).setVisible(false);
        }


        popup.getMenu().findItem(R.id.view_count).setVisible(false);

        // Logged-in admins get an extra item with group and id 105 at order 3, which the listener
        // above handles as a push.
        if (SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getUser().isAdmin()) {
            popup.getMenu().add(105, 105, 3, "Push as Notification");
            popup.getMenu().findItem(105).setIcon(R.drawable.ic_admin_notification_push);
            popup.getMenu().findItem(105).getIcon().setColorFilter(colorFilter);
        }
        // Add, save and delete are hidden first, then exactly one of save or delete is shown
        // depending on whether the story is already saved.
        if (story != null) {
            String storyId = story.getPostId();
            popup.getMenu().findItem(R.id.add).setVisible(false);
            popup.getMenu().findItem(R.id.save).setVisible(false);
            popup.getMenu().findItem(R.id.delete).setVisible(false);
            if (StoryStore.getInstance().isSaved(storyId)) {
                popup.getMenu().findItem(R.id.save).setVisible(false);
                popup.getMenu().findItem(R.id.delete).setVisible(true);
            } else {
                popup.getMenu().findItem(R.id.save).setVisible(true);
                popup.getMenu().findItem(R.id.delete).setVisible(false);
            }
            LikedStoriesFeed likeFeed = StoryStore.getLikedFeed(story.getLanguage(), null);
            // Exactly one of like or unLike is shown. With a positive count, both show the same
            // text, for example a count of 12 gives "Like (12)".
            if (likeFeed.isLiked(storyId)) {
                popup.getMenu().findItem(R.id.like).setVisible(false);
                popup.getMenu().findItem(R.id.unLike).setVisible(true);
                if (story.getCount() > 0) {
                    popup.getMenu().findItem(R.id.unLike).setTitle("Like (" + story.getCount() + ")");
                }
            } else {
                popup.getMenu().findItem(R.id.like).setVisible(true);
                popup.getMenu().findItem(R.id.unLike).setVisible(false);

                if (story.getCount() > 0) {
                    popup.getMenu().findItem(R.id.like).setTitle("Like (" + story.getCount() + ")");
                }
            }
        }
        // Force the popup helper to show menu icons
        try {
            // Reads PopupMenu's private helper field and calls its setForceShowIcon(true). If
            // either name is missing at run time, the exception is printed and the menu opens
            // without icons.
            Field mPopup = PopupMenu.class.getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            Object menuPopupHelper = mPopup.get(popup);
            Class<?> classPopupHelper = menuPopupHelper.getClass();
            Method setForceIcons = classPopupHelper.getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.show();
    }

    /**
     * Needs a connection, then the logged-in flag plus a user with at least one followed topic.
     * Only then does it open TossActivity with the story's id and language and log the event.
     * Otherwise it opens sign-in; offline it shows a toast.
     */
    private void sendToPelneto() {
        if (NetworkStatus.getInstance(this).isConnected()) {
            if (AppPreferences.getInstance().getBooleanFlag(ApiUrls.loggedIn) && SessionManager.getInstance().getUser().getFollowedTopics() != null && !SessionManager.getInstance().getUser().getFollowedTopics().isEmpty()) {
                Intent intent = new Intent(this, TossActivity.class);
                intent.putExtra("hash", story.getPostId());
                intent.putExtra("lang", story.getLanguage());
                startActivity(intent);
                Analytics.getInstance().logEvent(AnalyticsEvents.buildTossParams(story.getPostId()));
            } else {
                SigninActivity.start(this);
            }

        } else {
            ToastUtils.showSimpleToast(this, ResourceUtils.getLocalizedString(getApplicationContext(), R.string.dialog_title_offline));
        }
    }

    /**
     * Reached only from the admin item with id 105. The toast is shown before the send is started.
     */
    private void pushAsNotification() {
        if (NetworkStatus.getInstance(this).isConnected()) {
            ToastUtils.showSimpleToast(this, "Sending notification.");
            NotificationSender notificationSender = new NotificationSender();
            notificationSender.sendNotification(story);
        } else {
            ToastUtils.showSimpleToast(this, ResourceUtils.getLocalizedString(getApplicationContext(), R.string.dialog_title_offline));
        }
    }

    /**
     * Used only when the "iSC" extra asks for an immediate share after the story loads. The text
     * is the category, a fixed suffix, a newline and the share URL. Failures while showing the
     * sheet are ignored.
     */
    private void shareWithPayload() {

        String shareUrl = ShareIntentModel.getInstance(this).getShareUrl(story);
        String text = story.getCategory();
        text = text + " | via NewsPlus " + "\n" + shareUrl;

        ShareSheet shareSheet = new ShareSheet();
        try {
            shareSheet.show(getSupportFragmentManager(), shareSheet.getTag());
        } catch (Exception e) {

        }

        Bundle bundle = new Bundle();
        bundle.putString("windowTitle", "Share");
        bundle.putString("type", ShareSheet.TYPE_SHARE);
        bundle.putString(ShareSheet.EXTRA_SHARED_FROM, ShareSheet.TYPE_NOTIFICATION);
        bundle.putString("subject", story.getCategory());
        bundle.putString("text", text);
        bundle.putString("hash", story.getPostId());
        bundle.putInt("tabPosition", 0);
        bundle.putInt("subtabPosition", 1);
        bundle.putString("shareUrl", shareUrl);

        shareSheet.setArguments(bundle);
    }

    /**
     * Unlike shareWithPayload, the window title comes from the share string in lang's locale, and
     * the URL is also passed as "twUrl". Post ids starting with "tw-" add the buzzShare flag. Any
     * exception stops the sheet and is printed.
     */
    public void showShareFragment(Post story, int position) {
        try {
            String postId = story.getPostId();
            String shareUrl = ShareIntentModel.getInstance(getApplicationContext()).getShareUrl(story);
            String text = story.getCategory() + " | via NewsPlus \n" + shareUrl;
            ShareSheet shareSheet = new ShareSheet();
            shareSheet.show(getSupportFragmentManager(), shareSheet.getTag());
            Bundle bundle = new Bundle();
            bundle.putString("windowTitle", ResourceUtils.getStringForLocale(new Locale(lang), R.string.action_share, getApplicationContext()));
            bundle.putString("subject", story.getCategory());
            bundle.putString("text", text);
            bundle.putString("hash", postId);
            bundle.putString("type", ShareSheet.TYPE_SHARE);
            bundle.putString(ShareSheet.EXTRA_SHARED_FROM, ShareSheet.TYPE_NOTIFICATION);
            bundle.putInt("tabPosition", 0);
            bundle.putInt("subtabPosition", 0);
            bundle.putString("viewName", viewName);
            bundle.putString("lang", story.getLanguage());
            bundle.putString("shareUrl", shareUrl);
            bundle.putString("twUrl", shareUrl);
            if (story.getPostId() != null && story.getPostId().startsWith("tw-")) {
                bundle.putBoolean("buzzShare", true);
            }
            shareSheet.setArguments(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the post parameters with the share parameters and logs them before opening the sheet.
     * An exception while logging means the sheet is never opened.
     */
    public void shareStory(Post story, int position) {
        try {
            String postId = story.getPostId();
            Map<String, String> params = AnalyticsEvents.postParams(story);
            params.putAll(AnalyticsEvents.buildShareParams(postId, viewName, story.getLanguage()));
            Analytics.getInstance().logEvent(params);
            showShareFragment(story, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, only a toast is shown. Otherwise the story is saved and confirmed. An image story
     * with no image URL also starts a SearchTask with no listener on the default pool to fetch it
     * by id.
     */
    public void onStorySaved(Post story, int pos) {
        if (!NetworkStatus.getInstance(getApplicationContext()).isConnected()) {
            ToastUtils.showSimpleToast(getApplicationContext(), ResourceUtils.getLocalizedString(getApplicationContext(), R.string.dialog_title_offline));
        } else {
            try {
                String postId = story.getPostId();
                StoryStore.getInstance().saveStory(story);
                ToastUtils.showSimpleToast(getApplicationContext(), ResourceUtils.getLocalizedString(getApplicationContext(), R.string.story_saved));
                if (story != null && story.isImage() && TextUtils.isEmpty(story.getImageUrl())) {
                    new SearchTask(null).executeOnExecutor(RequestExecutor.defaultPool, postId);
                }
                Analytics.getInstance().logEvent(AnalyticsEvents.buildSaveParams(postId, viewName, story.getLanguage()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as onStorySaved: offline toast, otherwise remove from StoryStore, confirm and
     * log.
     */
    public void deleteStory(Post story, int pos) {
        if (!NetworkStatus.getInstance(getApplicationContext()).isConnected()) {
            ToastUtils.showSimpleToast(getApplicationContext(), ResourceUtils.getLocalizedString(getApplicationContext(), R.string.dialog_title_offline));
        } else {
            try {
                String postId = story.getPostId();
                StoryStore.getInstance().removeStory(story);
                ToastUtils.showSimpleToast(getApplicationContext(), ResourceUtils.getLocalizedString(getApplicationContext(), R.string.story_deleted));
                Analytics.getInstance().logEvent(AnalyticsEvents.buildDeleteParams(postId, viewName, story.getLanguage()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The like is recorded in the liked feed for the story's language. The "Liked" toast appears
     * before like() runs, so it still shows if that call throws.
     */
    public void likeStory(Post story, int pos) {
        if (!NetworkStatus.getInstance(getApplicationContext()).isConnected()) {
            ToastUtils.showSimpleToast(getApplicationContext(), ResourceUtils.getLocalizedString(getApplicationContext(), R.string.dialog_title_offline));
        } else {
            try {
                String postId = story.getPostId();
                LikedStoriesFeed likedFeed = StoryStore.getLikedFeed(story.getLanguage(), null);
                ToastUtils.showSimpleToast(getApplicationContext(), "Liked");
                likedFeed.like(story);
                Analytics.getInstance().logEvent(AnalyticsEvents.buildLikeParams(postId, viewName, null, story.getLanguage()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of likeStory, using the unlike feed call and the unlike event.
     */
    public void unlikeStory(Post story, int pos) {
        if (!NetworkStatus.getInstance(getApplicationContext()).isConnected()) {
            ToastUtils.showSimpleToast(getApplicationContext(), ResourceUtils.getLocalizedString(getApplicationContext(), R.string.dialog_title_offline));
        } else {
            try {
                String postId = story.getPostId();
                LikedStoriesFeed likedFeed = StoryStore.getLikedFeed(story.getLanguage(), null);
                ToastUtils.showSimpleToast(getApplicationContext(), "UnLiked");
                likedFeed.unlike(story);
                Analytics.getInstance().logEvent(AnalyticsEvents.buildUnlikeParams(postId, viewName, null, story.getLanguage()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the confirmation toast and then hands the story to a new ReportManager. Unlike its
     * siblings, this path has no try/catch.
     */
    public void reportStory(Post story, int pos) {
        if (!NetworkStatus.getInstance(getApplicationContext()).isConnected()) {
            ToastUtils.showSimpleToast(getApplicationContext(), ResourceUtils.getLocalizedString(getApplicationContext(), R.string.dialog_title_offline));
        } else {
            ToastUtils.showSimpleToast(getApplicationContext(), "Reported.");
            ReportManager fb = new ReportManager();
            fb.report(story);
        }

    }

    /**
     * Looks up the pager each time and installs a fresh adapter. The first call comes from
     * onCreate; a later call from the text icon replaces the web page with the story page.
     */
    public void showFragment(Fragment fragment) {
        this.viewPager = (HorizontalViewPager) this.findViewById(R.id.tabs_viewpager);
        setupViewPager(this.viewPager, fragment);
    }

    /**
     * One off-screen page is kept, and night mode follows the same settings flag used for tinting.
     * A swipe out waits 300 ms and closes the screen only if the pager still shows page 0.
     */
    private void setupViewPager(final HorizontalViewPager pager, Fragment fragment) {
        pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager(), fragment);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(1);
        pager.setNightMode(SettingsModel.getInstance().getSettings().isFullScreen());
        pager.setOnSwipeOutListener(new HorizontalViewPager.OnSwipeOutListener() {

            @Override
            public void onSwipeOut() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pager.getCurrentItem() == 0) {
                            finish();
                        }
                    }
                }, 300);
            }

            @Override
            public void onSwipeCancelled() {

            }
        });
    }

    /**
     * Single-page adapter over the one given fragment. Returning POSITION_NONE from the position
     * lookup marks every item as changed. When a new adapter is set, the old fragment is then
     * dropped instead of reused.
     */
    class StoryPagerAdapter extends FragmentStatePagerAdapter {
        Fragment fragment;

        public StoryPagerAdapter(FragmentManager fm, Fragment fragment2) {
            super(fm);
            fragment = fragment2;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance for any position; with a count of 1, only position 0 is
            // requested.
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Builds plain text and sends it straight to one package's contact picker. The text is the
     * share URL, then "\n\n" plus the app message if one is set. Next comes a topic link from the
     * first source when sources exist and topic sharing is on. Last comes the download text when
     * that preference is on. For example, URL U with message M gives "U\n\nM".
     */
    public void shareViaWhatsApp(Post story, int position) {
        if (story == null) {
            return;
        }
        try {
            String text = ShareIntentModel.getInstance(this).getShareUrl(story);
            // Created only for its text helpers; this sheet is never shown.
            ShareSheet shareSheet = new ShareSheet();

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (StringUtils.isNotBlank(AppPreferences.getInstance().getShareAppMessage())) {
                text = text + "\n\n" + AppPreferences.getInstance().getShareAppMessage();
            }
            String tpc1 = "";
            if (story != null && ListUtils.isNotEmpty(story.getSources()) && AppPreferences.getInstance().isShareTopic()) {
                tpc1 = shareSheet.buildTopicLink(story.getSources().get(0));
                text = text + tpc1;
            }
            if (AppPreferences.getInstance().isShareAppGetLink()) {
                text = text + shareSheet.getAppDownloadText();
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"));
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.whatsapp");
            // Has its own catch, so a failed launch still reaches the analytics event below.
            try {
                startActivity(shareIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Logs the first source's name, or null when there are no sources, with the screen
            // name and the country code from settings.
            String tpc = null;
            if (ListUtils.isNotEmpty(story.getSources())) {
                tpc = story.getSources().get(0).getName();
            }
            String screen = AnalyticsEvents.Screen.videoDetail.name();
            String cnt = SettingsModel.getInstance().getSettings().getCountryCode();
            Analytics.getInstance().logEvent(AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.EVENT_SHARE, tpc, screen, cnt));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Takes the first result as the story; a null or empty list leaves everything unchanged and
     * the icons stay hidden. An "iSC" extra set to true opens the share sheet at once. The refresh
     * that follows schedules another delayed icon step.
     */
    @Override
    public void onStoriesLoaded(List<Post> stories) {
        if (ListUtils.isNotEmpty(stories)) {
            story = stories.get(0);
            if (getIntent().hasExtra("iSC")) {
                if (getIntent().getBooleanExtra("iSC", false)) {
                    shareWithPayload();
                }
            }
            updateButtonVisibility();
            onStoryReady(story);
        }

    }

    /**
     * Needs storyFragment to exist. Only a non-null, non-empty page is forwarded, together with
     * the current story.
     */
    @Override
    public void onItemLoaded(PostPage postPage) {
        if (postPage != null && !postPage.isEmpty()) {
            storyFragment.showLoading();
            storyFragment.onRelatedLoaded(postPage, story);
        }
    }

    /**
     * Converts the source to a topic and then to a feed item, and blocks or unblocks it in the
     * interests profile for this device and lang. The toast joins the word and the feed id with no
     * space, so an id of 42 shows "Blocked42". The analytics event is logged in both cases.
     */
    public void blockSource(FeedSource source, int position, boolean block) {
        FeedItem item = SourceMapper.topicToSource(ItemMapper.itemToTopic(source));
        if (block) {
            ToastUtils.showSimpleToast(getApplicationContext(), "Blocked" + item.getFeedId());
            MyInterestsModel.forProfile(AppUtils.getDeviceId(), lang).blockSource(item);

        } else {
            ToastUtils.showSimpleToast(getApplicationContext(), "unBlocked" + item.getFeedId());
            MyInterestsModel.forProfile(AppUtils.getDeviceId(), lang).unblockSource(item);

        }
        Analytics.getInstance().logEvent(AnalyticsEvents.buildBlockParams(item.getFeedId(), viewName, block));
    }

}
