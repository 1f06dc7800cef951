/*
 * Shows one story as a row of swipeable pages chosen by intent extras. onCreate starts StoryTask
 * on the download pool, which looks the story up and, on the main thread, calls showStory.
 * showStory builds the page list through addPages and only then attaches the adapter, the tabs and
 * the starting page. The parallel lists pages, titles and kinds are filled together by addPage, so
 * one index means the same page in all three, and kinds maps a requested PAGE_* value to a pager
 * position. RelatedTask runs once, on demand, and hands its feed to the text fragment.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.activities.ui.HorizontalViewPager;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.data.CardType;
import com.pelneto.data.Post;
import com.pelneto.data.PostPage;
import com.pelneto.feed.FeedRequest;
import com.pelneto.feed.FeedSource;
import com.pelneto.feed.StoryStore;
import com.pelneto.fragments.BasicWebViewFragment;
import com.pelneto.fragments.FullStoryFragment;
import com.pelneto.fragments.PhotoViewFragment;
import com.pelneto.fragments.RelatedBuzzFragment;
import com.pelneto.fragments.VideoViewFragment;
import com.pelneto.fragments.WebViewFragment;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.web.jsbridge.BuzzPageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The story screen: the pages of one story side by side, its text (FullStoryFragment), its
 * publisher's web page, its related stories (360) and the buzz around it. Opened from a card, a
 * comment, a notification or the page bridge (showNewsArticle, show360View) for result 2468. The
 * story is taken from the store, or fetched from the backend, before the pages are built; the
 * page flags ("showStory", "showWeb", "showVeooz360", "showV360*") arrive as "true"/"false".
 */
public class TextWebRelBuzzActivity extends BaseToolbarActivity {

    /**
     * Passed to startActivityForResult by startStory, so the opener can tell this screen's result
     * apart.
     */
    public static final int REQUEST_CODE = 2468;
    /**
     * The PAGE_* values are page kinds, not positions: showStory finds the position with
     * kinds.indexOf. For example, with no text page and a web page shown, PAGE_WEB (1) sits at
     * position 0.
     */
    public static final int PAGE_TEXT = 0;
    public static final int PAGE_WEB = 1;
    public static final int PAGE_RELATED = 2;
    public static final int PAGE_BUZZ = 3;

    /**
     * Taken from the "hash" extra; used as the lookup key and passed to the pages as urlHash, link
     * or topicId.
     */
    String storyId;
    /**
     * Starts as the settings' country code and is replaced by the story's language in showStory,
     * so pages built in addPages get the story's language whenever the story was found.
     */
    String lang;
    /**
     * Null until showStory runs, and stays null when the story could not be had.
     */
    Post story;
    HorizontalViewPager viewPager;
    TabLayout tabLayout;
    ProgressBar progressBar;
    FullStoryFragment storyFragment;
    /**
     * Only addPage appends to these three lists, so they always have equal length.
     */
    final List<Fragment> pages = new ArrayList<>();
    final List<String> titles = new ArrayList<>();
    final List<Integer> kinds = new ArrayList<>();
    /**
     * Set once and never cleared, so loadRelatedStories starts at most one load per screen
     * instance.
     */
    RelatedTask relatedTask;

    /**
     * Opens the story on the page of the given kind (PAGE_*; -1 for the text, or the related page
     * of a 360 story), with its web page and its related page offered as asked.
     */
    public static void startStory(Activity activity, String storyId, int tabIndex, boolean showWeb, boolean show360) {
        Intent intent = new Intent(activity, TextWebRelBuzzActivity.class);
        intent.putExtra("hash", storyId);
        // A negative tab with show360 opens the related page. For example, (-1, show360 true)
        // stores 2; (-1, show360 false) stores -1, and showStory then falls back to the "view"
        // extra and then to the text page.
        intent.putExtra("tabIndex", tabIndex < 0 && show360 ? PAGE_RELATED : tabIndex);
        // The flags travel as strings because flag() reads them with getStringExtra; a boolean
        // extra would read back as null and fall back to the default.
        intent.putExtra("showWeb", String.valueOf(showWeb));
        intent.putExtra("showVeooz360", String.valueOf(show360));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Opens a story with its web page; show360 also offers (and opens on) its related stories. */
    public static void startStoryPlain(Activity activity, String storyId, int tabIndex, boolean show360) {
        startStory(activity, storyId, tabIndex, true, show360);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text_web_rel_buzz;
    }

    /**
     * A missing extra gives byDefault; any other value gives true only for "true" in any letter
     * case, as Boolean.parseBoolean decides.
     */
    private boolean flag(String name, boolean byDefault) {
        String value = getIntent().getStringExtra(name);
        return value == null ? byDefault : Boolean.parseBoolean(value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        super.onCreate(savedInstanceState);
        viewPager = findViewById(R.id.tabs_viewpager);
        tabLayout = findViewById(R.id.story_tabs);
        progressBar = findViewById(R.id.story_progress);
        // May be null or blank; StoryTask then returns null without a lookup, and addPages can
        // still build pages from URL extras.
        storyId = getIntent().getStringExtra("hash");
        lang = SettingsModel.getInstance().getSettings().getCountryCode();
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }
        // The progress bar stays up until showStory hides it, whatever the result.
        new StoryTask().executeOnExecutor(RequestExecutor.downloadPool, storyId);
    }

    /** Builds the pages once the story is known (or could not be had). */
    void showStory(Post post) {
        story = post;
        progressBar.setVisibility(View.GONE);
        if (story != null) {
            lang = story.getLanguage();
            if (!getIntent().hasExtra("title")) {
                // A title passed by the caller wins; otherwise the source's getIcon value is used,
                // or the category when the story has no source.
                setTitle(story.getSource() != null ? story.getSource().getIcon() : story.getCategory());
            }
        }
        addPages();
        // Example: the story was not found and there is no "storyUrl", no "webUrl" and no 360
        // flag, so no page was added and the screen closes with a toast.
        if (pages.isEmpty()) {
            ToastUtils.showSimpleToast(this, getString(R.string.story_not_found));
            finish();
            return;
        }
        // The adapter reads the lists directly, so it is attached only after addPages has filled
        // them.
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(1);
        viewPager.setNightMode(SettingsModel.getInstance().getSettings().isFullScreen());
        tabLayout.setupWithViewPager(viewPager);
        // A single page needs no tabs.
        tabLayout.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
        int kind = getIntent().getIntExtra("tabIndex", -1);
        if (kind < 0) {
            kind = pageOfView(getIntent().getStringExtra("view"));
        }
        // indexOf returns -1 when that kind was not added, and Math.max turns it into the first
        // page. For example, asking for PAGE_BUZZ without "showV360Buzz" opens position 0. When
        // two pages share a kind, the first one is chosen.
        viewPager.setCurrentItem(Math.max(kinds.indexOf(kind), 0));
    }

    /** The page a bridge's "view" names ("web", "buzz", "360"/"stories"); the text otherwise. */
    private static int pageOfView(String view) {
        // A null view becomes "", which matches no name and so gives the text page. The checks run
        // in order, so a value holding both "web" and "buzz" gives PAGE_WEB.
        String name = view == null ? "" : view.toLowerCase();
        if (name.contains("web")) {
            return PAGE_WEB;
        } else if (name.contains("buzz")) {
            return PAGE_BUZZ;
        } else if (name.contains("360") || name.contains("stories") || name.contains("related")) {
            return PAGE_RELATED;
        }
        return PAGE_TEXT;
    }

    private void addPages() {
        String hash = storyId;
        // The text page: the story itself, or the page the bridge named when the story is not to be had.
        if (flag("showStory", true) && !getIntent().hasExtra("v360SummaryUrl")) {
            // A photo story is recognised by comparing its type with the PHOTO card name, ignoring
            // case.
            if (story != null && (story.isVideo() || CardType.PHOTO.name().equalsIgnoreCase(story.getType()))) {
                // A video or photo story gets its own page: the picture or the player's thumbnail,
                // its caption, source and time.
                Bundle args = new Bundle();
                args.putString(AnalyticsEvents.STORY_ID, hash);
                args.putString(AnalyticsEvents.REFERRER, getIntent().getStringExtra("viewName"));
                args.putString("url", story.getUrl());
                args.putString("type", story.getType());
                // isVideo is checked first, so a video story whose type also reads as photo gets
                // the video page.
                Fragment fragment = story.isVideo() ? new VideoViewFragment() : new PhotoViewFragment();
                fragment.setArguments(args);
                addPage(PAGE_TEXT, R.string.story_tab_text, fragment);
            } else if (story != null) {
                Bundle args = new Bundle();
                args.putString("urlHash", hash);
                args.putString("type", "fullstory");
                // Falls back to "fullstory" when the caller gave no viewName.
                args.putString("viewName", getIntent().hasExtra("viewName") ? getIntent().getStringExtra("viewName") : "fullstory");
                args.putString("lang", lang);
                args.putBoolean("iFN", true);
                storyFragment = new FullStoryFragment();
                storyFragment.setArguments(args);
                addPage(PAGE_TEXT, R.string.story_tab_text, storyFragment);
            } else if (getIntent().hasExtra("storyUrl")) {
                // Without a story, the text page is built from the "storyUrl" extra when there is
                // one.
                addPage(PAGE_TEXT, R.string.story_tab_text, webPage(getIntent().getStringExtra("storyUrl")));
            }
        }
        if (flag("showV360Summary", false)) {
            addPage(PAGE_TEXT, R.string.story_tab_text, webPage(getIntent().getStringExtra("v360SummaryUrl")));
        }
        // The publisher's page.
        String webUrl = getIntent().getStringExtra("webUrl");
        // A "webUrl" extra wins over the story's own URL.
        if (StringUtils.isBlank(webUrl) && story != null) {
            webUrl = story.getUrl();
        }
        // showWeb defaults to true, so the web page appears whenever there is a URL, unless the
        // flag is passed as anything other than "true".
        if (flag("showWeb", true) && StringUtils.isNotBlank(webUrl)) {
            Bundle args = new Bundle();
            args.putString("url", webUrl);
            args.putString("viewName", "fullStoryExternal");
            args.putString("urlHash", hash);
            args.putString("lang", lang);
            WebViewFragment fragment = new WebViewFragment();
            fragment.setArguments(args);
            addPage(PAGE_WEB, R.string.story_tab_web, fragment);
        }
        // The related stories (360): the bridge's page, or the story's related feed.
        if (flag("showV360Stories", false)) {
            // The bridge's stories page takes precedence; "showVeooz360" is read only when
            // "showV360Stories" is not "true".
            addPage(PAGE_RELATED, R.string.story_tab_related, webPage(getIntent().getStringExtra("v360StoriesUrl")));
        } else if (flag("showVeooz360", false)) {
            // A given 360 URL is preferred. The feed page is built only when there is a non-blank
            // hash to key it by.
            if (getIntent().hasExtra("pelneto360Url")) {
                addPage(PAGE_RELATED, R.string.story_tab_related, webPage(getIntent().getStringExtra("pelneto360Url")));
            } else if (StringUtils.isNotBlank(hash)) {
                Bundle args = new Bundle();
                args.putString("link", hash);
                args.putString("type", "news360");
                args.putString("viewName", "related");
                args.putString("lang", lang);
                RelatedBuzzFragment fragment = new RelatedBuzzFragment();
                fragment.setArguments(args);
                addPage(PAGE_RELATED, R.string.story_tab_related, fragment);
            }
        }
        if (flag("showV360Buzz", false)) {
            addPage(PAGE_BUZZ, R.string.story_tab_buzz, webPage(getIntent().getStringExtra("v360BuzzUrl")));
        }
    }

    private Fragment webPage(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("topicId", storyId);
        args.putString("lang", lang);
        // Every bridge-named page is built the same way; only the URL differs, and topicId is
        // always the story id.
        args.putBoolean("renderView", false);
        BasicWebViewFragment fragment = new BasicWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void addPage(int kind, int title, Fragment fragment) {
        // Kind, title and fragment are appended together to keep the three lists in step.
        kinds.add(kind);
        titles.add(getString(title));
        pages.add(fragment);
    }

    /**
     * The page on screen when it is one the page bridge can ask to reload (a web or buzz page),
     * else null.
     */
    public BuzzPageCallback getCurrentBuzzPage() {
        // Null before the pager is set up or when no page was built, so the bridge gets no
        // callback then.
        if (viewPager == null || pages.isEmpty()) {
            return null;
        }
        // The pager's count is pages.size(), so its current item is always a valid index into
        // pages.
        Fragment page = pages.get(viewPager.getCurrentItem());
        return page instanceof BuzzPageCallback ? (BuzzPageCallback) page : null;
    }

    /**
     * Loads the story's related stories (its "news360" feed) for the list under the story text;
     * the text page asks for it once the story is shown.
     */
    public void loadRelatedStories() {
        // Nothing is loaded without a story, and a second call while a load exists or after one
        // has finished does nothing.
        if (story == null || relatedTask != null) {
            return;
        }
        relatedTask = new RelatedTask();
        // Keyed by the story's post id, not by storyId.
        relatedTask.executeOnExecutor(RequestExecutor.downloadPool, story.getPostId());
    }

    @Override
    protected void onDestroy() {
        if (relatedTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so RelatedTask does not touch the
            // fragment after the screen is gone.
            relatedTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Serves the fragments built in addPages instead of creating new ones, so positions match the
     * lists exactly.
     */
    class PagesAdapter extends FragmentStatePagerAdapter {

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /** The story from the store, else from the backend (/api/v2/stories/sync). */
    class StoryTask extends AsyncTask<String, Void, Post> {

        @Override
        protected Post doInBackground(String... ids) {
            // A blank id short-cuts to null, which showStory treats like a story that was not
            // found.
            if (StringUtils.isBlank(ids[0])) {
                return null;
            }
            try {
                // The local store is tried first; only on a miss is the story fetched, and the
                // first fetched post is taken.
                Post post = StoryRepository.getInstance().getStory(ids[0]);
                if (post == null) {
                    List<Post> posts = StoryRepository.getInstance().fetchStoriesFor(ids[0]);
                    post = ListUtils.isNotEmpty(posts) ? posts.get(0) : null;
                }
                return post;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Post post) {
            // The result is dropped if the screen closed while the lookup ran.
            if (!isFinishing() && !isDestroyed()) {
                showStory(post);
            }
        }
    }

    /** The related stories of a story: the "news360" feed keyed by its id, with its posts. */
    class RelatedTask extends AsyncTask<String, Void, PostPage> {

        @Override
        protected PostPage doInBackground(String... ids) {
            try {
                // lang is read when the task runs, so it is the story's language once showStory
                // has set it.
                FeedRequest request = new FeedRequest("news360", null, ids[0], lang);
                FeedSource source = StoryStore.getFeed(request);
                PostPage page = source.loadFeed();
                // A page that reports content but holds no loaded posts has them loaded here with
                // its own page size, still off the main thread.
                if (page != null && !page.isEmpty() && ListUtils.isEmpty(page.getPosts())) {
                    page.setPosts(page.loadPosts(null, page.pageSize));
                }
                return page;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(PostPage page) {
            // The result is delivered only to a text fragment that is still attached.
            // storyFragment is null when the text page was a photo, video or web page, and nothing
            // is delivered then.
            if (page != null && page.getPosts() != null && storyFragment != null && storyFragment.isAdded()) {
                // The fragment is told it is loading before it gets the page and the story, in
                // this order.
                storyFragment.showLoading();
                storyFragment.onRelatedLoaded(page, story);
            }
        }
    }
}
