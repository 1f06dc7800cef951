/*
 * Hosts one feed in a single HomeFeedFragment. Every start overload goes through createIntent,
 * which packs the item into extras. onCreate reads them back, first overwriting some of them from
 * a "url" extra when one is given, rebuilds a BaseFeedItem, and on a fresh start commits the
 * fragment through showFeed. showFeed runs again on refresh and on retry, each time replacing the
 * previous fragment. The options menu is rebuilt from showFollow, the followed state and
 * refreshFeed, so every change to these is followed by invalidateOptionsMenu.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.fragments.HomeFeedFragment;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ToastUtils;

/**
 * The feed of one topic, city, source or other page type (saved stories, notifications, published
 * stories) in a HomeFeedFragment under a toolbar titled with its name. A topic or source opened
 * with showFollow gets a follow / unfollow action; "refresh" shows once updateIcon says a newer
 * feed is ready. Extras: "viewName" (the page type), "topicId", "topic" (its name), "showFollow",
 * "isFollowTopicCard", "isCityFeed", "iFN", "userId", "isSource", "url" (a feed's address: its pageType,
 * topicId and link).
 */
public class TopicActivity extends BaseToolbarActivity {

    /**
     * Item ids checked in onOptionsItemSelected; the refresh item is ordered after the follow
     * item.
     */
    private static final int MENU_FOLLOW = 1;
    private static final int MENU_REFRESH = 2;

    /**
     * Rebuilt from the extras in onCreate. Only id, name, locked state and country code are set on
     * it; the category is read straight from the intent in getFeedType.
     */
    protected BaseFeedItem topic;
    protected String pageType;
    private boolean showFollow;
    /**
     * Set by updateIcon and cleared when the refresh item is used.
     */
    private boolean refreshFeed;

    public static void start(Activity activity, BaseFeedItem topic, boolean showFollow, String pageType) {
        // Started without a result, with request code 0 and no notification flag.
        activity.startActivity(createIntent(activity, topic, showFollow, pageType, false, 0, false, null));
    }

    /** With followTopicCard, the feed starts with a card offering to follow the topic. */
    public static void start(Activity activity, BaseFeedItem topic, boolean showFollow, String pageType, boolean followTopicCard) {
        activity.startActivity(createIntent(activity, topic, showFollow, pageType, followTopicCard, 0, false, null));
    }

    /** The stories of the user userId (pageType "published"). */
    public static void start(Activity activity, BaseFeedItem topic, boolean showFollow, String pageType, String userId) {
        activity.startActivity(createIntent(activity, topic, showFollow, pageType, false, 0, false, userId));
    }

    public static void start(Activity activity, BaseFeedItem topic, boolean showFollow, String pageType, int requestCode,
                             boolean followTopicCard, boolean fromNotification) {
        activity.startActivityForResult(createIntent(activity, topic, showFollow, pageType, followTopicCard,
                requestCode, fromNotification, null), requestCode);
    }

    /** An older screen's topic, for the result code 7999, which the home screen reads as this screen's. */
    public static void startActivityForResult(Activity activity, PelnetoTopic topic, boolean showFollow, String pageType) {
        // Only the id and name of the older topic carry over into the new item.
        BaseFeedItem item = new BaseFeedItem();
        item.setId(topic.getTopicId());
        item.setName(topic.getTopicName());
        activity.startActivityForResult(createIntent(activity, item, showFollow, pageType, false, 7999, false, null), 7999);
    }

    /**
     * The intent that opens topic's feed of pageType; requestCode is the one the caller starts it
     * for, fromNotification sends back to the home screen when it closes.
     */
    public static Intent createIntent(Activity activity, BaseFeedItem topic, boolean showFollow, String pageType,
                                      boolean followTopicCard, int requestCode, boolean fromNotification, String userId) {
        Intent intent = new Intent(activity, TopicActivity.class);
        intent.putExtra("viewName", pageType);
        intent.putExtra("topicId", topic.getId());
        // An item with an empty name shows its id as the title instead.
        intent.putExtra("topic", TextUtils.isEmpty(topic.getName()) ? topic.getId() : topic.getName());
        intent.putExtra("category", topic.getCategory());
        // The item's locked state travels as "isSource".
        intent.putExtra("isSource", topic.isLocked());
        intent.putExtra("showFollow", showFollow);
        intent.putExtra("isFollowTopicCard", followTopicCard);
        intent.putExtra("iFN", fromNotification);
        intent.putExtra(ApiUrls.userId, userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A page's showFeed names the feed by its address, as ActivityNavigator reads one.
        Uri url = intent.hasExtra("url") ? Uri.parse(intent.getStringExtra("url")) : null;
        // The address overrides the viewName, topicId and link extras. For example
        // "...?pageType=source&topicId=42" gives viewName "source", topicId "42" and a null link.
        // A query without pageType gives a null viewName, and pageType then falls back to "topic".
        if (url != null) intent.putExtra("viewName", url.getQueryParameter("pageType"))
                .putExtra("topicId", url.getQueryParameter("topicId")).putExtra("link", url.getQueryParameter("link"));
        pageType = intent.getStringExtra("viewName");
        if (TextUtils.isEmpty(pageType)) pageType = "topic";
        // The web pages' showFeed sends "showFollow" as a string.
        Object follow = intent.getExtras() == null ? null : intent.getExtras().get("showFollow");
        // A missing extra counts as true. Either a Boolean or a string is accepted, because both
        // turn into "true" or "false" through String.valueOf; anything else counts as false.
        showFollow = follow == null || Boolean.parseBoolean(String.valueOf(follow));
        topic = new BaseFeedItem();
        topic.setId(intent.getStringExtra("topicId"));
        topic.setName(intent.getStringExtra("topic"));
        topic.setLocked(intent.getBooleanExtra("isSource", false));
        topic.setCountryCode(SettingsModel.getInstance().getSettings().getCountryCode());
        setTitle(topic.getName());
        // After a restore the fragment manager brings back the old fragment, so a new one is added
        // only on a fresh start.
        if (savedInstanceState == null) showFeed();
    }

    /** The feed type the fragment loads: the writers' category has its own feed. */
    private String getFeedType() {
        // The "category" extra comes from createIntent; any letter case of "WRITERS" switches the
        // feed type and leaves viewName unchanged.
        return "WRITERS".equalsIgnoreCase(getIntent().getStringExtra("category")) ? "writers" : pageType;
    }

    private void showFeed() {
        Intent intent = getIntent();
        Bundle args = new Bundle();
        args.putString("type", getFeedType());
        args.putString("topicId", topic.getId());
        args.putString("topic", topic.getName());
        args.putString("link", intent.getStringExtra("link"));
        args.putString("viewName", pageType);
        args.putBoolean("renderView", true);
        args.putBoolean("isCityFeed", intent.getBooleanExtra("isCityFeed", false));
        args.putBoolean("isFollowTopicCard", intent.getBooleanExtra("isFollowTopicCard", false));
        args.putString(ApiUrls.userId, intent.getStringExtra(ApiUrls.userId));
        // Only the notifications page passes vt 2.
        if ("appnotifications".equals(pageType)) args.putInt("vt", 2);
        Fragment fragment = new HomeFeedFragment();
        fragment.setArguments(args);
        // replace, not add, so calling showFeed again on refresh or retry swaps the feed instead
        // of stacking a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private boolean canFollow() {
        // Example: a "published" feed, a city feed or an item without an id gets no follow action,
        // even with showFollow.
        return showFollow && !TextUtils.isEmpty(topic.getId()) && !getIntent().getBooleanExtra("isCityFeed", false)
                && ("topic".equals(pageType) || "source".equals(pageType));
    }

    private MyInterestsModel interests() {
        // The interests profile is keyed by the device id and the topic's language.
        return MyInterestsModel.forProfile(AppUtils.getDeviceId(), topic.getLanguage());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (canFollow()) {
            // The title shows the current state, "following" when the topic is already followed,
            // and changes each time the menu is rebuilt.
            boolean followed = interests().isTopicFollowed(topic.getId());
            menu.add(0, MENU_FOLLOW, 0, followed ? R.string.following : R.string.topic_follow)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (refreshFeed) {
            menu.add(0, MENU_REFRESH, 1, R.string.topic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_FOLLOW:
                MyInterestsModel model = interests();
                // The state is read before toggling, so the toast names what was just done:
                // unfollowing when the topic had been followed.
                boolean followed = model.isTopicFollowed(topic.getId());
                if (followed) model.unfollowSource(topic);
                else model.followSource(topic);
                ToastUtils.showSimpleToast(this, getString(followed ? R.string.unfollow_topic_toast
                        : R.string.follow_topic_toast, topic.getName()));
                invalidateOptionsMenu();
                return true;
            case MENU_REFRESH:
                // The flag is cleared before the menu is rebuilt, so the refresh item disappears
                // and the feed reloads through showFeed.
                setRefreshFeed(false);
                invalidateOptionsMenu();
                showFeed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A newer feed is ready: offers to show it. */
    public void updateIcon() {
        setRefreshFeed(true);
        invalidateOptionsMenu();
    }

    public void setRefreshFeed(boolean refreshFeed) {
        this.refreshFeed = refreshFeed;
    }

    /** The feed could not be loaded: offers to try again or to close the screen. */
    public void showErrorDialog() {
        // No dialog is shown once the screen is closing.
        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setMessage(R.string.generic_error)
                .setPositiveButton(R.string.topic_retry, (dialog, which) -> showFeed())
                .setNegativeButton(R.string.text_cancel, (dialog, which) -> finish())
                .show();
    }

    @Override
    public void finish() {
        // Opened from a notification with no screen behind it: the home screen takes its place.
        if (getIntent().getBooleanExtra("iFN", false) && isTaskRoot()) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        super.finish();
    }
}
