/*
 * Shows the signed-in user's stories in a pull-to-refresh list, backed by a PostCollection loaded
 * from FeedCacheUtil. Once the view exists and a session is logged in, it loads the cache and
 * starts a SyncArticlesTask. onSyncResult merges one id list into the store, re-saves the posts
 * for a second list, and hands two more lists to a FetchTask. The fetch reply replaces or merges
 * posts, saves the cache and redraws. Each task carries a start time, and only replies matching
 * the latest one are handled. When active is false, most handlers return early and a support
 * banner replaces the content.
 */
package com.pelneto.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.R;
import com.pelneto.activities.EditStoryActivity;
import com.pelneto.activities.ImageViewActivity;
import com.pelneto.activities.PostAImageActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.EndlessScrollListener;
import com.pelneto.adapters.ParentListAdapter;
import com.pelneto.articletask.DeleteArticleTask;
import com.pelneto.articletask.SaveArticlesTask;
import com.pelneto.articletask.SyncArticlesTask;
import com.pelneto.feed.FeedCacheUtil;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.CardType;
import com.pelneto.data.JarItem;
import com.pelneto.data.PostCollection;
import com.pelneto.data.Settings;
import com.pelneto.data.json.ArticleConverter;
import com.pelneto.listeners.ErrorListener;
import com.pelneto.listeners.RefreshListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.FetchTask;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.views.ArticleCardView;
import com.pelneto.views.FeedCardView;
import com.pelneto.views.MessageCardView6;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MyStoriesFragment extends Fragment implements ArticleCardView.CardActionsHandler,
        SyncArticlesTask.SyncArticlesListener,
        FetchTask.FetchListener,
        View.OnClickListener,
        RefreshListener,
        ErrorListener {

    /**
     * Set once in initState and never changed. When false, the list is never set up, the banner is
     * shown, and most callbacks return at once.
     */
    private boolean active;

    private LinearLayout titleHeader;
    private CustomTextView headerTitle;
    private LinearLayout contentWrapper;
    private FrameLayout messageCardContainer;
    private FrameLayout jrnSupportMsgWrapper;

    private CustomTextView jrnSupportMsg;

    private RecyclerView recycleList;

    private RelativeLayout fragmentRoot;

    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private EndlessScrollListener scrollListener;
    private GridLayoutManager gridLayoutManager;
    private ParentListAdapter adapter;

    private View toolbarDivider;

    private Activity activity;
    private Settings userSettings;
    /**
     * Posts keyed by name. It is reloaded from the cache on pull-to-refresh, reload and first
     * load, changed by sync, fetch and delete, and written back with FeedCacheUtil.saveCache.
     */
    private PostCollection storyStore;

    private SyncArticlesTask syncTask;
    /**
     * Timestamp of the latest sync request. onSyncResult and onSyncCancelled drop any reply whose
     * timestamp differs, so a newer pull-to-refresh makes an older in-flight sync harmless.
     */
    private long syncStartTime;

    private FetchTask fetchTask;
    /**
     * Timestamp of the latest FetchTask, used the same way by onFetchResponse and onFetchFailed to
     * ignore stale replies.
     */
    private long fetchTime;

    public MyStoriesFragment() {
    }

    private void cancelAdapter() {
        if (adapter != null) adapter.clear();
    }

    /**
     * A null cache result is replaced by an empty collection, so storyStore is non-null after this
     * call.
     */
    private void loadStories() {
        storyStore = FeedCacheUtil.loadCache(true);

        if (storyStore == null) {
            storyStore = new PostCollection();
        }
    }

    /**
     * Must run after bindViews. The scroll callbacks toggle refreshLayout, and the layout manager
     * built here is attached later in setupList.
     */
    private void initState() {
        activity = getActivity();
        userSettings = SettingsModel.getInstance().getSettings();

        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullToRefresh();
            }
        };

        gridLayoutManager = new GridLayoutManager(getContext(), 1);

        // Only the top-edge callbacks are used. Swipe refresh is off while the list is scrolled
        // away from the top, so a downward drag scrolls the list instead of starting a refresh.
        scrollListener = new EndlessScrollListener(gridLayoutManager, 2) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // not needed
            }

            @Override
            public void onLeaveTop() {
                // disable swipe refresh
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onReachTop() {
                // enable swipe refresh
                refreshLayout.setEnabled(true);
            }
        };

        // onViewCreated reads this right after initState to choose between the story list and the
        // support banner.
        active = AppUtils.isLollipopMr1OrLater();
    }

    /**
     * With no session there is nothing to sync, so pull-to-refresh is switched off and only the
     * login message card is shown.
     */
    private void showLoginPrompt() {
        refreshLayout.setEnabled(false);

        // show login msg
        showMessage(ResourceUtils.getLocalizedString(getContext(), R.string.mystories_login_msg), false);
    }

    /**
     * Also reached from onError, refreshList and deleteStory after background work, so it bails
     * out when the activity is gone before touching views.
     */
    private void showTitlePrompt() {
        if (getActivity() == null || getActivity().isDestroyed()) return;

        // show title prompt
        showMessage(ResourceUtils.getLocalizedString(getContext(), R.string.mystories_title), true);
    }

    /**
     * isFullScreen picks the dark palette (black header, white title, dark backgrounds), otherwise
     * the light one. It runs before the active check, so the support banner text is themed as
     * well.
     */
    private void applyTheme() {
        int dropShadow;
        int textColor;
        int titleBgRes;
        int pageBgRes;
        int titleTextRes;

        if (userSettings.isFullScreen()) {
            dropShadow = R.drawable.toolbar_dropshadow_dark;
            titleBgRes = R.color.Black;
            titleTextRes = R.color.White;
            textColor = R.color.list_summary_dark;
            pageBgRes = R.color.recycle_bg_dark;
        } else {
            dropShadow = R.drawable.toolbar_dropshadow_light;
            titleBgRes = R.color.White;
            titleTextRes = R.color.Black;
            textColor = R.color.list_summary_light;
            pageBgRes = R.color.recycle_bg_light;
        }

        titleHeader.setBackgroundColor(ContextCompat.getColor(getContext(), titleBgRes));
        headerTitle.setTextColor(ContextCompat.getColor(getContext(), titleTextRes));
        toolbarDivider.setBackgroundResource(dropShadow);

        fragmentRoot.setBackgroundColor(ContextCompat.getColor(getContext(), pageBgRes));
        recycleList.setBackgroundColor(ContextCompat.getColor(getContext(), pageBgRes));
        jrnSupportMsg.setTextColor(ContextCompat.getColor(getContext(), textColor));
    }

    /**
     * Used only when active is false. It swaps the whole content area for the support message.
     */
    private void showSupportBanner() {
        contentWrapper.setVisibility(View.GONE);
        jrnSupportMsgWrapper.setVisibility(View.VISIBLE);
    }


    private void bindViews(View root) {

        fragmentRoot = root.findViewById(R.id.fragment_root);

        contentWrapper = root.findViewById(R.id.content_wrapper);

        titleHeader = root.findViewById(R.id.titleHeader);
        headerTitle = root.findViewById(R.id.headerTitle);

        toolbarDivider = root.findViewById(R.id.toolbar_divider);

        refreshLayout = root.findViewById(R.id.refresh_layout);
        recycleList = root.findViewById(R.id.recycle_list);

        messageCardContainer = root.findViewById(R.id.message_card_container);

        jrnSupportMsgWrapper = root.findViewById(R.id.jrn_support_msg_wrapper);
        jrnSupportMsg = root.findViewById(R.id.jrn_support_msg);
    }

    /**
     * Needs initState's listener and layout manager. It reads enableNestedScroll from
     * getArguments(), so the fragment must be created with an arguments Bundle.
     */
    private void setupList(View root) {
        refreshLayout.setOnRefreshListener(onRefreshListener);

        refreshLayout.setOnRefreshListener(onRefreshListener);

        recycleList.setLayoutManager(gridLayoutManager);

        recycleList.addOnScrollListener(scrollListener);

        recycleList.setNestedScrollingEnabled(getArguments().getBoolean("enableNestedScroll", false));

    }

    /**
     * Each call builds a new adapter, discarding the old one. The list passed in is sorted in
     * place with PostCollection.COMPARATOR before it is handed over.
     */
    private void showStories(List<JarItem> arts) {
        messageCardContainer.removeAllViews();
        messageCardContainer.setVisibility(View.GONE);
        recycleList.setVisibility(View.VISIBLE);

        adapter = new ParentListAdapter(this);
        // Must come before setAdapter, because RecyclerView.Adapter rejects a stable-id change
        // once it has registered observers.
        adapter.setHasStableIds(true);

        recycleList.setAdapter(adapter);

        if (ListUtils.isNotEmpty(arts)) {
            // sort the articles first
            Collections.sort(arts, PostCollection.COMPARATOR);
        }

        adapter.setItems(arts);
    }

    /**
     * Collects the stored posts for the given ids, skipping empty ids and ids not in the store,
     * and sends them to SaveArticlesTask on the post pool. For example, ids [a, "", b] with only a
     * stored sends [a]. If nothing matches, no task starts.
     */
    private void loadStoriesByIds(List<String> ids) {
        if (ListUtils.isEmpty(ids) || storyStore == null || storyStore.getPosts() == null)
            return;

        JarItem art;
        List<JarItem> arts = new LinkedList<>();
        for (String id : ids) {
            if (TextUtils.isEmpty(id)) continue;

            art = storyStore.getPosts().get(id);

            if (art == null) continue;

            arts.add(art);
        }

        if (ListUtils.isEmpty(arts)) {
            return;
        }

        new SaveArticlesTask(arts, System.currentTimeMillis()).executeOnExecutor(RequestExecutor.postPool);
    }

    private void setRefreshing(boolean refresh) {
        refreshLayout.setRefreshing(refresh);
    }


    /**
     * Rereads the cache before syncing, so the sync request is built from what is saved on disk,
     * not from in-memory edits. The spinner is stopped later by refreshList.
     */
    private void onPullToRefresh() {
        // load saved stories
        loadStories();

        // sync articles
        syncArticles();
    }

    public PostCollection getStoryStore() {
        return storyStore;
    }

    /**
     * Redraws from the cache only, with no network request.
     */
    public void reload() {
        if (!active) return;

        // clear current adapter
        cancelAdapter();

        loadStories();

        refreshList();
    }

    /**
     * Most sync and fetch outcomes end here (offline, cancelled, failed, empty or applied), which
     * is also what turns off the spinner started in onStoriesReady. An empty store shows the title
     * prompt instead of the list.
     */
    public void refreshList() {
        // failsafe
        if (!active) return;

        List<JarItem> arts = null;
        if (storyStore != null) {
            arts = storyStore.getPostList();
        }

        // show stories
        if (ListUtils.isEmpty(arts)) {
            showTitlePrompt();
        } else {
            showStories(arts);
        }

        // stop refresh loader
        setRefreshing(false);

    }

    /**
     * When offline, it only redraws from the store and shows a toast. Otherwise it sends the
     * current post list (null if there is no store) with a fresh syncStartTime. The reply comes
     * back through onSyncResult or onSyncCancelled.
     */
    @SuppressWarnings("unchecked")
    public void syncArticles() {
        // failsafe
        if (!active) return;

        // if no network connection
        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            // only refresh the list
            refreshList();

            ToastUtils.showSimpleToast(getContext(), "Can't Sync articles, you are offline!");
            return;
        }

        List<JarItem> arts = null;
        if (storyStore != null) {
            arts = storyStore.getPostList();
        }

        // store start time locally
        syncStartTime = System.currentTimeMillis();

        // make request
        syncTask = new SyncArticlesTask(arts, this, syncStartTime);
        syncTask.executeOnExecutor(RequestExecutor.postPool);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    public int getHeaderOffset(boolean expand) {
        return 0;
    }

    @Override
    public void setUserVisibleHint(final boolean value) {
        super.setUserVisibleHint(value);
    }

    public void onStateChanged(boolean active) {
        if (!this.active) return;
    }

    @Override
    public void onClick(View view) {
        // failsafe
        if (!active) return;

        int id = view.getId();
        switch (id) {
            default:
                break;
        }
    }

    /**
     * RefreshListener callback. Unlike onPullToRefresh it does not sync; it opens
     * EditStoryActivity with no story name.
     */
    @Override
    public void onRefresh() {
        EditStoryActivity.start(getActivity(), 1, null);
    }

    @Override
    public void onError() {
        // show my stories title
        showTitlePrompt();
    }

    /**
     * Changes only memory; deleteStory saves the cache right after calling this.
     */
    private void removeFromStore(JarItem art) {
        if (storyStore == null) return;

        // update in local store
        storyStore.removePost(art);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_my_stories, container, false);
    }

    /**
     * Order matters: applyTheme needs the views from bindViews and userSettings from initState.
     * When logged in, onStoriesReady starts the cache load and sync chain.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        initState();
        applyTheme();

        if (active) {
            setupList(view);

            SessionManager sm = SessionManager.getInstance();
            if (sm.isLoggedIn()) {
                // proceed
                onStoriesReady(sm.getUser());
                onFetchStarted();
            } else {
                // show login msg
                showLoginPrompt();
            }
        } else {
            showSupportBanner();
        }
    }

    private void onSyncStarted() {

    }
    private void onFetchStarted() {

    }

    /**
     * A card whose slug matches the JRN_PHOTO name (ignoring case) opens PostAImageActivity with
     * the item's version, count, rank and name. Every other card opens EditStoryActivity for that
     * name. onOverflowRequested routes the same way.
     */
    @Override
    public void onCardClicked(int position, JarItem art) {
        // failsafe
        if (!active) return;

        if (StringUtils.isNotBlank(art.getSlug()) &&
                CardType.JRN_PHOTO.name().equalsIgnoreCase(art.getSlug())) {

            PostAImageActivity.start(getActivity(), art.getVersion(),
                    art.getCount(), art.getRank(), 2, art.getName());
        } else {
            // pull up editor activity
            EditStoryActivity.start(getActivity(), 2, art.getName());
        }
    }

    /**
     * Requires a non-empty thumbnail, which becomes the value opened. Photo cards open
     * ImageViewActivity with it, plus the description and the session user's thumbnail URL. Other
     * cards open it with TextWebRelBuzzActivity.startStoryPlain.
     */
    @Override
    public void onShareRequested(int position, JarItem art) {
        // failsafe
        if (!active) return;

        if (art == null) return;

        String val = art.getThumbnail();
        if (TextUtils.isEmpty(val)) return;

        if (StringUtils.isNotBlank(art.getSlug()) &&
                CardType.JRN_PHOTO.name().equalsIgnoreCase(art.getSlug())) {

            ImageViewActivity.start(activity, val, art.getVersion(), art.getDescription(),
                    SessionManager.getInstance().getUser().getThumbnailUrl());

        } else {
            TextWebRelBuzzActivity.startStoryPlain(activity, val, -1, false);
        }


    }

    /**
     * The item's summary is shown as editor comments. An empty summary shows nothing, because
     * showCommentsDialog returns early.
     */
    @Override
    public void onEditRequested(int position, JarItem art) {
        // failsafe
        if (!active) return;

        if (art == null) return;

        // show editor comments from summary field
        showCommentsDialog(art.getSummary());
    }

    @Override
    public void onDeleteRequested(int position, JarItem art) {
        // failsafe
        if (!active) return;

        // create remove from my stories req
        deleteStory(position, art);
    }

    @Override
    public void onOverflowRequested(int position, JarItem art) {
        // failsafe
        if (!active) return;

        if (StringUtils.isNotBlank(art.getSlug()) &&
                CardType.JRN_PHOTO.name().equalsIgnoreCase(art.getSlug())) {

            PostAImageActivity.start(getActivity(), art.getVersion(),
                    art.getCount(), art.getRank(), 2, art.getName());
        } else {
            // pull up editor activity
            EditStoryActivity.start(getActivity(), 2, art.getName());
        }
    }

    /**
     * Turns the spinner on before anything else. refreshList turns it off when the sync chain
     * reaches it.
     */
    private void onStoriesReady(ArticleMeta user) {
        // show progress loader
        setRefreshing(true);

        loadStories();

        syncArticles();

        onSyncStarted();
    }

    /**
     * isAdded guards against getContext() returning null when this runs after the fragment is
     * detached. The card replaces any earlier message card and hides the list.
     */
    private void showMessageCard(String title, String desc, boolean showAllDetailsLater) {
        // failsafe
        if (!isAdded()) return;

        FeedCardView v = DimenUtils.createMessageCard(getContext(), MessageCardView6.CardType.MESSAGE_CARD, title,
                desc, "/assets/images/write_story.png",
                showAllDetailsLater, this);
        v.setNightMode(SettingsModel.getInstance().getSettings().isFullScreen());
        v.render();

        // remove all existing views & add card
        messageCardContainer.removeAllViews();
        messageCardContainer.addView(v);

        // show msg card only
        recycleList.setVisibility(View.GONE);
        messageCardContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog cannot be cancelled by back or outside touch. The OK button has a null listener,
     * and AlertDialog buttons dismiss the dialog by default, so OK still closes it.
     */
    private void showCommentsDialog(String comments) {
        // failsafe
        if (TextUtils.isEmpty(comments)) return;

        View editorCommentsView = getActivity().getLayoutInflater().inflate(R.layout.dialog_editor_comments, null);
        TextView tv = editorCommentsView.findViewById(R.id.editor_comments);

        tv.setText(comments);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        builder.setView(editorCommentsView);

        builder.setCancelable(false);

        builder.setPositiveButton("OK", null);

        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    private void showMessage(String title, boolean showAllDetailsLater) {
        // default is description less card
        showMessageCard(title, null, showAllDetailsLater);
    }

    private void removeFromList(JarItem art) {
        if (adapter == null) return;

        adapter.removeItem(art);
    }

    /**
     * Applies the ids to the visible adapter first, then to the store, which is saved. With no
     * store in memory, the cache is updated directly from the ids. A null or empty list changes
     * nothing.
     */
    @SuppressWarnings("unchecked")
    private void mergeStories(List<String> ids) {
        if (ListUtils.isEmpty(ids)) return;

        if (adapter != null) adapter.updateItems(ids);

        if (storyStore == null) {
            FeedCacheUtil.updateCache(ids);
        } else {
            storyStore.addIds(ids);
            FeedCacheUtil.saveCache(storyStore, false);
        }
    }

    /**
     * dArt holds the dirty ids and rArt the favourite ids from the sync reply; note the FetchTask
     * constructor takes them in the opposite order. If both are empty, it only redraws. If no
     * session is logged in, nothing happens, not even a redraw.
     */
    private void fetchArticles(List<String> dArt, List<String> rArt) {
        // nothing to fetch, refresh list
        if (ListUtils.isEmpty(dArt) && ListUtils.isEmpty(rArt)) {
            refreshList();
            return;
        }

        if (SessionManager.getInstance().isLoggedIn()) {
            String userId = SessionManager.getInstance().getUser().getChannel();

            // store start time locally
            fetchTime = System.currentTimeMillis();

            // make request
            fetchTask = new FetchTask(userId, rArt, dArt, this, fetchTime);
            fetchTask.executeOnExecutor(RequestExecutor.getPool);
        }
    }

    /**
     * The delete request is sent first, then the item is removed from the store and the adapter
     * and the cache is saved, without waiting for the server reply. When only the placeholder row
     * remains, the title prompt replaces the list.
     */
    private void deleteStory(int pos, final JarItem art) {
        // if no network connection
        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            ToastUtils.showSimpleToast(getContext(), "You are offline!");
            return;
        }

        long now = System.currentTimeMillis();

        // build a delete article task
        new DeleteArticleTask(art, now).executeOnExecutor(RequestExecutor.postPool);

        // remove this article from local store
        removeFromStore(art);

        // remove this article from current adapter
        removeFromList(art);

        // save new updated store to cache
        FeedCacheUtil.saveCache(getStoryStore(), false);

        // nothing left to show, show no stories msg
        if (adapter != null && adapter.hasPlaceholderOnly()) {
            // show my stories title
            showTitlePrompt();
            // clear adapter
            adapter.clear();
        }
    }

    /**
     * Stale cancellations are ignored so they cannot overwrite the state of a newer sync.
     */
    @Override
    public void onSyncCancelled(long timeStamp) {
        // failsafe
        if (!active) return;

        // check if request are in sync
        if (timeStamp != syncStartTime) return;

        ToastUtils.showSimpleToast(getContext(), "Sync Query Cancelled!");

        refreshList();
    }

    /**
     * A null reply only redraws. If "ec" is present, an error toast shows and every list stays
     * null. Then mergeStories and loadStoriesByIds return at once, and fetchArticles(null, null)
     * redraws. A reply with neither "ec" nor "d" takes that same path with no toast.
     */
    @Override
    public void onSyncResult(int code, JSONObject json, long timeStamp) {
        if (!active) return;

        // check if request are in sync
        if (timeStamp != syncStartTime) return;

        if (json == null) {
            refreshList();
            return;
        }

        List<String> dirtyArticles = null;
        List<String> mdArticles = null;
        List<String> favArticles = null;
        List<String> discardedArticles = null;
        String errorMessage = null;

        if (json.has("ec")) {
            errorMessage = "Sync articles error!";
        } else if (json.has("d")) {
            // If parsing fails partway, the lists read before the failure keep their values and
            // are still applied below.
            try {
                json = json.getJSONObject("d");

                if (json.has("cUAL")) {
                    discardedArticles = JsonUtils.toStringList(json.getJSONArray("cUAL"));
                }

                if (json.has("mDAL")) {
                    dirtyArticles = JsonUtils.toStringList(json.getJSONArray("mDAL"));
                }
                if (json.has("fDAL")) {
                    favArticles = JsonUtils.toStringList(json.getJSONArray("fDAL"));
                }
                if (json.has("dAL")) {
                    mdArticles = JsonUtils.toStringList(json.getJSONArray("dAL"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "JSON parse error!";
            }
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtils.showSimpleToast(getContext(), errorMessage);
        }

        // Merging runs before the fetch, so the fetch reply is applied on top of the merged store
        // and cache.
        mergeStories(mdArticles);

        // load all discarded articles
        loadStoriesByIds(discardedArticles);

        fetchArticles(dirtyArticles, favArticles);
    }

    /**
     * Stale failures are ignored. A current failure keeps whatever is stored and redraws it.
     */
    @Override
    public void onFetchFailed(long timeStamp) {
        // failsafe
        if (!active) return;

        // check if request are in sync
        if (timeStamp != fetchTime) return;

        ToastUtils.showSimpleToast(getContext(), "Couldn't update the articles!");

        refreshList();
    }

    /**
     * An empty or unparseable reply only redraws. Otherwise each post replaces the stored post of
     * the same name; if its name was in dirtyArticles, it is first combined with the local copy by
     * FeedCacheUtil.mergeStory. For example, dirty [x] and a reply [x, y] merge x with the stored
     * x and store y as received. The store is then saved and redrawn.
     */
    @Override
    public void onFetchResponse(int code, JSONObject json, List<String> dirtyArticles, List<String> ids, long timeStamp) {
        if (!active) return;

        // check if request are in sync
        if (timeStamp != fetchTime) return;

        List<JarItem> arts = ArticleConverter.parseList(json);

        if (ListUtils.isEmpty(arts)) {
            refreshList();
            return;
        }

        // A set gives constant-time membership checks for each post in the loop below.
        Set<String> convertedStories = new HashSet<>();
        // add all dirty articles in hash set
        if (ListUtils.isNotEmpty(dirtyArticles)) {
            convertedStories.addAll(dirtyArticles);
        }

        JarItem localArt;
        for (JarItem art : arts) {
            if (art == null) continue;

            localArt = null;
            // localArt stays null when the store has no posts, so mergeStory may receive null as
            // the local copy.
            if (storyStore != null && ListUtils.isNotEmpty(storyStore.getPosts())) {
                localArt = storyStore.getPosts().get(art.getName());
            }

            // check if dirty article
            if (convertedStories.contains(art.getName())) {
                art = FeedCacheUtil.mergeStory(art, localArt);
            }

            // purge from local cache
            storyStore.removeId(art.getName());
            // add the updated article
            storyStore.addPost(art);

        }

        FeedCacheUtil.saveCache(storyStore, true);

        // refresh list
        refreshList();
    }

    /**
     * The profile's app bar is fully collapsed: the list then scrolls under it, so pulling down
     * expands the header instead of refreshing; refresh works again once the header is out.
     */
    public void setAppBarCollapsed(boolean collapsed) {
        // The null check covers calls that arrive before onViewCreated has bound the views.
        if (refreshLayout != null)
            refreshLayout.setEnabled(!collapsed);
    }
}
