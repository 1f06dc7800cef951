/*
 * Shows the comments of one story in a pull-to-refresh list and lets the signed-in user post a new
 * one. onCreate reads the story id, link and page type from the intent and gets the per-story
 * CommentFeedCache. It then calls loadComments, which either shows up to ten cached comments at
 * once or starts a CommentsLoadTask; both paths end in onCommentsLoaded, which fills the
 * CommentsAdapter and the cache. Scrolling near the end starts a CommentsPageTask whose results
 * come back through onCommentsLoaded with type "page" and are appended. A posted comment is put at
 * the top, its id is prepended to the cache, and finish then reports RESULT_OK to the caller.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.request.RequestOptions;
import com.pelneto.R;
import com.pelneto.activities.base.ActivityLauncher;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.activities.ui.ActivityNavigator;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomRecyclerView;
import com.pelneto.activities.ui.EndlessScrollListener;
import com.pelneto.adapters.CommentsAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.CommentFeedCache;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.PostCommentTask;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.feed.FeedRequest;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.CardType;
import com.pelneto.data.FeedSource;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.AccountActions;
import com.pelneto.tasks.CommentsLoadTask;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.ArticleIds;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.views.VideoPostCardView;
import com.pelneto.web.handlers.FeedActionsHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CommentsListActivity extends BaseToolbarActivity implements AccountActions.CommentsListener, FeedActionsHandler, ItemClickListener, View.OnClickListener {

    /**
     * Request code that start passes to startActivityForResult; the caller matches it to read the
     * RESULT_OK or RESULT_CANCELED code set in finish, which tells whether a comment was posted.
     */
    public static int commentsRequestCode = 5526;

    /**
     * Each instance keeps its own values, which onCreate reads from its intent. Page tasks copy
     * them when they are created.
     */
    private String mzId, storyLink;
    String pageType;
    private EditText shareCommentField;
    private CustomRecyclerView recyclerView;
    /**
     * Per-story cache for the (mzId, storyLink) pair; it holds the ordered comment ids, the loaded
     * Post list and the paging state that onLoadMore checks.
     */
    CommentFeedCache commentCache;
    private CommentsAdapter commentsAdapter;
    ImageView shareButton;
    CircleImageView userImage;
    RelativeLayout commentsContainer;
    LinearLayout commentLayout;
    EndlessScrollListener endlessScrollListener;
    private ProgressBar contentLoader;
    SwipeRefreshLayout swipeLayout;
    /**
     * Set by addComment and read in finish to choose RESULT_OK over RESULT_CANCELED.
     */
    boolean commentAdded = false;

    /**
     * Source label sent with the analytics events from onStoryClick, onCommentClick and
     * onCommentView.
     */
    String analyticsSource = "commentsPage";


    /**
     * Pull-to-refresh always forces a network load that skips the cached first page;
     * onCommentsLoaded then hides the spinner through stopRefreshing.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadComments(true, CommentsListActivity.this);
        }
    };

    /**
     * Created during field initialisation with the activity as context; the RecyclerView and the
     * EndlessScrollListener share it, so the listener reads the same visible positions the list
     * uses.
     */
    final LinearLayoutManager layoutManager = new LinearLayoutManager(this);


    /**
     * Opening the screen through here makes the three extras use the keys onCreate reads, and the
     * result arrives under commentsRequestCode.
     */
    public static void start(Activity caller, String id, String link, String pageType) {
        Intent intent = createIntent(caller, id, link, pageType);
        caller.startActivityForResult(intent, commentsRequestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be read before CommentFeedCache.getInstance below, which keys the cache
        // on them.
        mzId = getIntent().getStringExtra("mzid");
        storyLink = getIntent().getStringExtra("link");
        pageType = getIntent().getStringExtra("pageType");
        shareCommentField = (EditText) findViewById(R.id.share_comment);
        shareButton = (ImageView) findViewById(R.id.shareBtn);
        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);

        LinearLayout commentsLayout = (LinearLayout) findViewById(R.id.storyandcomment_wrapper);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);

        userImage = (CircleImageView) findViewById(R.id.user_img);

        commentsContainer = (RelativeLayout) findViewById(R.id.comments_activity_container);

        // Assigned before loadComments runs and before the scroll listener is attached, since both
        // read it.
        commentCache = CommentFeedCache.getInstance(mzId, storyLink);
        // The request carries only the story id; the repository gets the link and page type as
        // separate arguments.
        FeedRequest request = new FeedRequest();
        request.setParam(mzId);

        shareCommentField.requestFocus();

        StoryRepository.getInstance().getStoryForPage(storyLink, pageType, request);

        setupTitle();
        setupRefresh();

        // The avatar is set only for a signed-in user. With no URL, or when Glide fails, the
        // default user icon is shown; a signed-out user sees whatever the layout holds.
        if (SessionManager.getInstance().isLoggedIn() == true) {
            String url = SessionManager.getInstance().getUser().getVideoUrl();
            if(StringUtils.isNotBlank(url)){
                // The image is decoded at 30 dp square, converted to pixels for this screen, to
                // fit the small avatar view.
                GlideApi.with(this).load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.ic_action_default_user).error(R.drawable.ic_action_default_user))
                        .override(DimenUtils.dpToPx(userImage.getContext(), 30), DimenUtils.dpToPx(userImage.getContext(), 30))
                        .into(userImage);
            } else {
                userImage.setImageDrawable(ContextCompat.getDrawable(userImage.getContext(), R.drawable.ic_action_default_user));
            }
        }

        shareButton.setOnClickListener(this);
        contentLoader = (ProgressBar) findViewById(R.id.content_loader);

        recyclerView = (CustomRecyclerView) findViewById(R.id.reyclerview_message_list);


        // The adapter starts empty and onCommentsLoaded fills it, so the list stays blank until
        // the first load returns.
        commentsAdapter = new CommentsAdapter(this, new ArrayList<Post>(), pageType);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentsAdapter);

        // The listener reports the next page number. A task is started only while the cache says
        // more pages remain, and its results are appended in onCommentsLoaded under type "page".
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                String desc = "Page no:: " + page + " totalCount " + totalItemsCount;
                if (commentCache.isAllLoaded(page) == false) {
                    RequestExecutor executor = RequestExecutor.getInstance();
                    // The task gets this activity as its listener plus copies of the ids, so it
                    // can read the cache on a pool thread without touching activity fields.
                    CommentsPageTask page_task = new CommentsPageTask(CommentsListActivity.this, page, mzId, storyLink);
                    page_task.executeOnExecutor(executor.defaultPool);
                }
                Log.d("EndlessScrollListener", desc);
            }
        };

        recyclerView.setEndlessScrollListener(endlessScrollListener);

        // An expired cache forces a network load. Otherwise the first ten cached ids are shown at
        // once if there are any, and loadComments falls back to the network when the cache holds
        // no ids.
        if (commentCache.isExpired()) {
            loadComments(true, this);
        } else {
            loadComments(false, this);
        }

        // The theme is applied last, after every view it restyles has been looked up.
        applyCommentTheme();
    }

    /**
     * Inner AsyncTask that resolves one page of comment ids into Posts through CommentFeedCache on
     * a background thread and passes them to the listener on the main thread.
     */
    public class CommentsPageTask extends AsyncTask<String, String, List<Post>> {

        /**
         * The default of 1 is always overwritten by the constructor.
         */
        int page = 1;
        AccountActions.CommentsListener listener;
        String mzId, storyLink;

        public CommentsPageTask(AccountActions.CommentsListener listener, int page, String mzId, String storyLink) {
            this.page = page;
            this.listener = listener;
            this.mzId = mzId;
            this.storyLink = storyLink;
        }

        @Override
        protected List<Post> doInBackground(String... params) {
            try {

                // The cache is looked up again from the copied ids. getPage gives the ids for this
                // page, and getComments turns them into Post objects.
                CommentFeedCache feedCache = CommentFeedCache.getInstance(mzId, storyLink);
                List<String> ids = feedCache.getPage(page);
                List<Post> comments = feedCache.getComments(mzId, storyLink, ids);
                return comments;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(List<Post> Posts) {

            if (Posts != null) {
                // refresh false with type "page" makes onCommentsLoaded append these items rather
                // than replace the list.
                listener.onCommentsLoaded(Posts, false, "page");
            }

        }
    }

    /**
     * These extra keys must match the ones onCreate reads.
     */
    private static Intent createIntent(Activity caller, String id, String link, String pageType) {
        Intent intent = new Intent(caller, CommentsListActivity.class);
        intent.putExtra("mzid", id);
        intent.putExtra("link", link);
        intent.putExtra("pageType", pageType);
        return intent;
    }

    private void sendComment() {
        // When offline, nothing is sent or added locally; only a toast is shown.
        if (NetworkStatus.getInstance(this).isConnected()) {

            String message = shareCommentField.getText().toString();
            if (StringUtils.isBlank(message) == false) {
                // The same new id goes to the server request, the local Post, the cached id list
                // and the stored record, so all of them refer to one comment.
                String commentId = ArticleIds.newId();
                PostCommentTask task = new PostCommentTask(SessionManager.getInstance().getUser().getChannel(), mzId, storyLink, message, commentId);
                // The upload runs asynchronously. The comment is shown locally right away, without
                // waiting for the upload to finish.
                task.execute();

                // Local copy of the comment, built from the same id and text sent to the server
                // and timestamped with the current time in milliseconds.
                Post Post = new Post();
                Post.setMedia(commentId);
                Post.setState(message);
                Post.setCount(Long.valueOf(System.currentTimeMillis()));

                // Author details come from the signed-in user's record: its share URL becomes the
                // icon, its channel the name, and its video URL the image.
                ArticleMeta articleMeta = SessionManager.getInstance().getUser();
                FeedSource FeedSource = new FeedSource();
                FeedSource.setIcon(articleMeta.getShareUrl());
                FeedSource.setName(articleMeta.getChannel());
                MediaItem image = new MediaItem();
                image.setUrl(articleMeta.getVideoUrl());
                FeedSource.setParent(image);
                // The list shows a comment's author from the post's author item (getThumb).
                Post.setAuthorItem(FeedSource);
                // addComment puts the Post at the top of the list, clears the input field and sets
                // commentAdded.
                addComment(Post);

                // A null or empty id list is replaced with a new list so the new id can be
                // inserted.
                List<String> commentIds = commentCache.getCommentIds();
                if (ListUtils.isEmpty(commentIds)) {
                    commentIds = new ArrayList<String>();
                }

                // Inserting at index 0 keeps the newest comment first, matching its place at the
                // top of the adapter, so a later cached load shows it among the first ten.
                commentIds.add(0, commentId);
                commentCache.setCommentIds(commentIds);

                CouchbaseStore.getInstance().save(Post);

            }
        } else {
            ToastUtils.showSimpleToast(getApplicationContext(), ResourceUtils.getLocalizedString(getApplicationContext(), R.string.dialog_title_offline));
        }
    }

    private void setupRefresh() {
        // The spinner cycles through these four colours while refreshing.
        swipeLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeLayout.setOnRefreshListener(refreshListener);
    }

    // layout shown by this activity
    @Override
    protected int getLayoutId() {
        return R.layout.activity_comments_list;
    }

    @Override
    protected int getContentType() {
        return 1;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow closes the screen through finish, so the result code and exit
            // animation still apply.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * forced true skips the cache and starts a CommentsLoadTask. forced false uses the cache when
     * it holds ids. Cached results arrive synchronously with type "cached"; network results arrive
     * later with type "updated".
     */
    private void loadComments(boolean forced, AccountActions.CommentsListener listener) {
        // fetch comments
        if (forced == false) {
            List<String> commentIds = commentCache.getCommentIds();

            if (ListUtils.isNotEmpty(commentIds)) {
                // only the first 10 cached comments are loaded
                final List<String> autoLoad = commentIds.subList(0, Math.min(commentIds.size(), 10));
                List<Post> comments = commentCache.getComments(mzId, storyLink, autoLoad);
                onCommentsLoaded(comments, true, "cached");
                return;
            }

        }

        // The task reports back to the given listener with refresh true and type "updated".
        CommentsLoadTask commentTask = new CommentsLoadTask(listener, mzId, storyLink, true, "updated");
        commentTask.executeOnExecutor(RequestExecutor.defaultPool);

    }

    @Override
    public void onCommentsLoaded(List<Post> items, boolean refresh, String type) {
        // A load that finishes after the activity is destroyed only stops the spinner and leaves
        // the views and the cache untouched.
        if (isDestroyed()) {
            stopRefreshing();
            return;
        }
        if (type.equals("page")) {
            // The cached Post list is extended in place and stored back, so it holds every page
            // loaded so far in the same order as the adapter.
            List<Post> items2 = commentCache.getComments();
            items2.addAll(items);
            commentCache.setComments(items2);
            commentsAdapter.appendItems(items);
        } else {
            // For "updated", the list is rebuilt from all ids now in the cache, not taken from the
            // items passed in. "cached" items are shown as they were passed.
            if (type.equals("updated")) {
                List<String> ids = commentCache.getCommentIds();
                items = commentCache.getComments(mzId, storyLink, ids);
            }

            // Replacing the list and scrolling to position 0 resets the view to the newest
            // comments, and the same list becomes the cache's Post list.
            List<Post> modifiedItems = addHeaderItem(items);
            recyclerView.scrollToPosition(0);
            commentsAdapter.replaceItems(modifiedItems);
            commentCache.setComments(modifiedItems);

        }

        hideContentLoader();
        stopRefreshing();
    }


    public List<Post> addHeaderItem(List<Post> items) {
        Post headerObject = new Post();
        headerObject.setMedia("header");
        headerObject.setState("COMMENTS");

        return items;
    }

    /**
     * The FeedActionsHandler and ItemClickListener callbacks with empty bodies ignore their
     * events; only story, comment and link clicks further down do anything.
     */
    @Override
    public void onPostAction(Post item, int action) {

    }

    @Override
    public void onPostSourceAction(Post post, FeedSource source, int index) {

    }

    @Override
    public void onPostMenuAction(Post post, int index, String option) {

    }

    @Override
    public void onSourceAction(FeedSource source, int action) {

    }

    @Override
    public void onSourceToggle(FeedSource source, int category, boolean status) {

    }

    @Override
    public void onMenuAction(int action) {

    }

    @Override
    public void onIndexAction(int action) {

    }


    @Override
    public void onCardBound(VideoPostCardView card) {

    }

    @Override
    public void onObjectAction(Object object, int index, int action) {

    }

    @Override
    public void onPostMute(Post Post, int index) {

    }

    @Override
    public void onTagMute(String tag, int index) {

    }

    @Override
    public void onTagFollow(String tag, int index) {

    }

    @Override
    public void onTagOpen(String tag, int index) {

    }

    @Override
    public void onSourceSelected(FeedSource source, int index) {

    }

    @Override
    public void onPostDismiss(Post post, int index) {

    }

    @Override
    public void onTagSelected(String tag, int index) {

    }

    @Override
    public void onPostPin(Post Post, int index) {

    }

    @Override
    public void onPostUnpin(Post Post, int index) {

    }

    @Override
    public void onPostFollow(Post Post, int index) {

    }

    @Override
    public void onPostCopy(Post Post, int index) {

    }

    @Override
    public void onPostHighlight(Post Post, int index) {

    }

    @Override
    public void onPostExpand(Post Post, int index) {

    }

    @Override
    public void onPostCollapse(Post Post, int index) {

    }

    @Override
    public void onPostDelete(Post Post, int index) {

    }

    @Override
    public void onPostShare(Post Post, int index) {

    }

    @Override
    public void onPostLike(Post Post, int index) {

    }

    @Override
    public void onPostUnlike(Post Post, int index) {

    }

    @Override
    public void onPostSave(Post Post, int index) {

    }

    @Override
    public void onPostReport(Post Post, int index) {

    }

    @Override
    public void onPostHide(Post Post, int index) {

    }

    @Override
    public void onPostOpen(Post Post, int index) {

    }

    @Override
    public void onPostLongPress(Post Post, int index) {

    }

    @Override
    public void onPostTranslate(Post Post, int index) {

    }


    /**
     * Social posts open their group URL directly, and null items are ignored. Other posts go to
     * openCommentStory, and any exception it throws is logged.
     */
    public void openComment(Post item, int index) {

        if (item != null && item.isSocialPost()) {
            ActivityNavigator.openUrl(this, Uri.parse(item.getGroup()), 0);
            return;
        } else if (item == null) {
            return;
        }
        try {
            openCommentStory(item, index);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * On TV, the story opens through ActivityNavigator with request code 1 for detail-style page
     * types and 1111 for all others. On other devices, video posts open the video player and the
     * rest open TextWebRelBuzzActivity, whose boolean flag is true for those same detail-style
     * page types.
     */
    public void openCommentStory(Post item, int index) {

        try {
            String commentId = item.getPostId();
            if (DeviceProfile.getInstance().isTv()) {
                String id = item.getGroup();

                // A group value with no host is treated as a path and prefixed with the API base
                // URL; a full URL is used as it is.
                Uri uri = Uri.parse(Uri.parse(id).getHost() == null ? ApiUrls.baseUrl() + id : id);
                int requestCode = 1111;

                if (pageType.equals("news360") || pageType.equals("photo360") || pageType.equals("Video360") || pageType.equalsIgnoreCase("fullstory") || pageType.equals("photodetail") || pageType.equalsIgnoreCase("Video360")) {
                    requestCode = 1;
                }


                ActivityNavigator.openStory(this, uri, item, pageType, requestCode);
            } else {

                if (item.getType().equalsIgnoreCase(CardType.VIDEO.toString())) {
                    ActivityLauncher.openVideo(this, item.getGroup(), item.getPostId());
                } else if (pageType.equals("news360") || pageType.equals("photo360") || pageType.equals("Video360") || pageType.equalsIgnoreCase("fullstory") || pageType.equals("photodetail") || pageType.equalsIgnoreCase("Video360")) {
                    TextWebRelBuzzActivity.startStoryPlain(this, commentId, -1, true);
                } else {
                    TextWebRelBuzzActivity.startStoryPlain(this, commentId, -1, false);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only video-type posts with at least one item do anything. The first item's owner is the
     * video source, opened through ActivityNavigator on TV and through VideoViewActivity
     * elsewhere.
     */
    public void openVideoComment(Post item, int index) {
        try {
            String commentId = item.getPostId();
            if (item.getItems().isEmpty() == false) {
                String source = item.getItems().get(0).getOwner();
                String type = item.getType();
                if (ApiUrls.video.equalsIgnoreCase(type)) {
                    if (DeviceProfile.getInstance().isTv()) {
                        String id = source;
                        ActivityNavigator.openStory(this, Uri.parse(id), item, pageType, 1);
                    } else {
                        VideoViewActivity.start(this, source, commentId, item.getLanguage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onPostBookmark(Post item, int index) {

    }

    @Override
    public void onSourceBookmark(FeedSource source, int index) {

    }

    @Override
    public void onPostView(Post Post, int index) {

    }

    @Override
    public void onPostOverflow(Post Post, int index) {

    }

    @Override
    public void onPostRate(Post Post, int index) {

    }

    /**
     * Tracks the click with its list index, then tries to open the post as a video, which does
     * nothing for posts that are not videos.
     */
    @Override
    public void onStoryClick(Post Post, int index) {

        try {
            String commentId = Post.getPostId();
            Analytics.getInstance().track(AnalyticsEvents.buildStoryClickParams(commentId, analyticsSource, Post.getLanguage(), index));

            //open video post
            openVideoComment(Post, index);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommentClick(Post Post, int index) {

        try {
            String commentId = Post.getPostId();

            // When the comment has an action, that action's language goes into the event with flag
            // true; otherwise the story id goes in with flag false.
            if (Post.getAction() != null) {
                Analytics.getInstance().track(AnalyticsEvents.buildCommentParams(commentId, analyticsSource, Post.getLanguage(), Post.getAction().getLanguage(), true));
            }else{
                Analytics.getInstance().track(AnalyticsEvents.buildCommentParams(commentId, analyticsSource, Post.getLanguage(), mzId, false));
            }

            openComment(Post, index);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommentReply(Post Post, int index) {

    }

    @Override
    public void onCommentLike(Post Post, int index) {

    }

    @Override
    public void onCommentDislike(Post Post, int index) {

    }

    @Override
    public void onCommentReport(Post Post, int index) {

    }

    @Override
    public void onCommentShare(Post Post, int index) {

    }

    @Override
    public void onCommentProfile(Post Post, int index) {

    }

    /**
     * Starts from the post's own analytics parameters, merges the comment parameters (including
     * the index) over them, and tracks one combined event before opening the comment.
     */
    @Override
    public void onCommentView(Post Post, int index) {


        try {
            String commentId = Post.getPostId();
            Map<String, String> params = AnalyticsEvents.postParams(Post);
            if (Post.getAction() != null) {
                params.putAll(AnalyticsEvents.buildCommentParams(commentId, analyticsSource, Post.getLanguage(), Post.getAction().getLanguage(), true, index));
                Analytics.getInstance().track(params);
            }else{
                params.putAll(AnalyticsEvents.buildCommentParams(commentId, analyticsSource, Post.getLanguage(), mzId, false, index));
                Analytics.getInstance().track(params);
            }

            openComment(Post, index);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * position indexes the adapter's current items. Only posts with a non-blank group URL are
     * considered, and only the app's deep-link schemes or its known hosts are opened; other links
     * are ignored.
     */
    @Override
    public void onLinkClick(int position, View textView) {
        List<Post> posts = commentsAdapter.getItems();
        if (ListUtils.isNotEmpty(posts)) {
            Post post = posts.get(position);

            if (post != null && StringUtils.isNotBlank(post.getGroup())) {
                String url = post.getGroup();
                try {
                    Uri uri = Uri.parse(url);
                    String domain = uri.getHost();
                    String scheme = uri.getScheme();

                    if ("storyline".equalsIgnoreCase(scheme) || "sl".equalsIgnoreCase(scheme) || "dailyreader".equalsIgnoreCase(scheme)) {
                        openDeepLink(uri);
                    } else if (domain != null && (domain.contains("storyline.example") || domain.contains("dailyreader.example"))) {
                        openDeepLink(uri);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * A path whose first segment is "shared" must have at least three segments, type then id, with
     * ".html" removed from each. For example, /shared/video/abc.html opens video abc, while photo
     * and other types open the text story. On the app's hosts, a first segment starting with "@"
     * opens the magazine whose id is the third segment. A short path or missing host throws an
     * exception, which is caught and logged.
     */
    private void openDeepLink(Uri uri) {

        List<String> segments = uri.getPathSegments();
        if (ListUtils.isNotEmpty(segments)) {
            try {
                String first = segments.get(0);

                switch (first) {

                    case "shared":
                        String storyId = segments.get(2).replace(".html", "");
                        String type = segments.get(1).replace(".html", "");
                        if ("photo".equalsIgnoreCase(type)) {
                            TextWebRelBuzzActivity.startStoryPlain(this, storyId, -1, false);
                        } else if ("video".equalsIgnoreCase(type)) {
                            VideoViewActivity.start(this, null, storyId, null);
                        } else {
                            TextWebRelBuzzActivity.startStoryPlain(this, storyId, -1, false);
                        }
                        return;
                }

                // Reached only when the first segment is not "shared".
                if (uri.getHost().contains("dailyreader") ||uri.getHost().contains("storyline")) {
                    if (segments.get(0).startsWith("@")) {
                        String id = segments.get(2);
                        MagazineDetailActivity.launch(this, id);
                        return;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void finish() {

        // The keyboard is hidden before the window closes, because onCreate gives the input field
        // focus.
        hideKeyboard();

        Intent intent = new Intent();
        // The intent carries no data; the result code alone tells the caller whether a comment was
        // added.
        if (commentAdded) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        super.finish();
        // The exit animation is set right after super.finish so that it applies to this closing
        // transition.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    // hides the content loader
    public void hideContentLoader() {
        ProgressBar bar = contentLoader;
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    // stops the refresh indicator
    public void stopRefreshing() {
        swipeLayout.setRefreshing(false);
    }

    /**
     * Hides the soft keyboard from the focused view.
     */
    public void hideKeyboard() {
        // With no focused view there is no window token, so nothing is done.
        if (getCurrentFocus() != null) {
            //Hide the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    public void setupTitle() {
        setTitle("Comments");
    }

    // applies the day or night theme to the comment views
    public void applyCommentTheme() {


        shareCommentField.setBackgroundResource(R.drawable.comment_text_bg);
        commentLayout.setBackgroundResource(R.drawable.comment_bg);
        recyclerView.setBackgroundResource(R.drawable.comment_background);
        commentsContainer.setBackgroundResource(R.drawable.comment_text_bg);


        // Day backgrounds are set first; in night mode the branch overwrites all four backgrounds
        // and the text colour. textColor is a resource id that ContextCompat.getColor resolves.
        int textColor = R.color.Black;
        if (SettingsModel.getInstance().getSettings().isNightMode() == true) {
            textColor = R.color.White;
            recyclerView.setBackgroundResource(R.drawable.comment_background_nm);
            shareCommentField.setBackgroundResource(R.drawable.comment_text_bg_nm);
            commentLayout.setBackgroundResource(R.drawable.comment_bg_nm);
            commentsContainer.setBackgroundResource(R.drawable.comment_background_nm);
        }

        shareCommentField.setTextColor(ContextCompat.getColor(this, textColor));
    }


    @Override
    public void onClick(View view) {
        // onCreate registers only the send button with this listener.
        if (view.getId() == R.id.shareBtn) {


            sendComment();

        }
    }

    public void addComment(Post comment) {

        // Arrays.asList wraps the single comment in a list to fit the adapter's list-based
        // prepend.
        commentsAdapter.prependItems(Arrays.asList(comment));
        shareCommentField.setText("");
        commentAdded = true;
    }
}
