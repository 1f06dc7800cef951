/*
 * Shows the feed related to one post. setupList reads the link from the arguments and looks the
 * post up in StoryRepository; when it is not cached, BuzzFetchTask fetches it on the download pool
 * and loadListener keeps the first result. Once a post is known, showRelatedFeed embeds a
 * HomeFeedFragment in fragmentContainer, colours the texts and shows progressContainer4.
 * showRelatedFeed relies on the views and settings stored by onCreateView and on
 * progressContainer4 from setupList. The remaining overrides keep the local adapter and list in
 * step with cards, ads and video playback.
 */
package com.pelneto.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.EndlessScrollListener;
import com.pelneto.adapters.FeedAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.AdDataResponse;
import com.pelneto.data.CardType;
import com.pelneto.data.IndexedValues;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.AccountActions;
import com.pelneto.tasks.BuzzFetchTask;
import com.pelneto.util.AnimationUtils2;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.ListUtils;
import com.pelneto.views.BuzzCardView;
import com.pelneto.views.VideoPostCardView;
import com.pelneto.web.jsbridge.BuzzPageCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RelatedBuzzFragment extends BaseFeedFragment implements BuzzPageCallback {
    /**
     * Found in setupList; onVisibilityChanged toggles it, so setupList must run before
     * showRelatedFeed or showNoResults.
     */
    LinearLayout progressContainer4;
    /**
     * When null, getAdIndex defers to the base class and onFeedHeaderClick logs NO_POSITION.
     */
    GridLayoutManager layoutManager;
    EndlessScrollListener refresher;
    FeedAdapter adapter;
    CustomTextView progressText2;
    Settings settings;
    /**
     * The post whose related feed is shown, taken from the repository cache or from the first
     * fetched post; showRelatedFeed needs it non-null.
     */
    Post buzz;
    FrameLayout fragmentContainer;
    CustomTextView refreshIndicatorText;
    /** Opened from a shared link ("isPelnetoDigest"); the embedded feed is told so. */
    boolean isSharedLink;

    /**
     * Receives the results of the BuzzFetchTask started in setupList.
     */
    AccountActions.BuzzLoadListener loadListener = new AccountActions.BuzzLoadListener() {
        @Override
        public void onLoaded(List<Post> buzz) {
            // The fragment may have been detached while the fetch ran, and showRelatedFeed needs
            // getActivity() for its transaction.
            if (getActivity() == null) {
                return;
            }
            // A null or empty result leaves any earlier buzz in place, so the null check below
            // decides whether the feed can be shown.
            if (ListUtils.isNotEmpty(buzz)) {
                RelatedBuzzFragment.this.buzz = buzz.get(0);
            }
            if (RelatedBuzzFragment.this.buzz == null) {
                return;
            }
            showRelatedFeed();
        }
    };

    public RelatedBuzzFragment() {
        // The refresh listener is built here but never attached to a view.
        new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Analytics.getInstance().logEvent(AnalyticsEvents.buildPullToRefreshParams(viewName, topicId, feedLink, lang));
                refreshFromServer();
            }
        };
    }

    /**
     * Precondition: buzz is non-null; both callers ensure it first.
     */
    private void showRelatedFeed() {
        // Video posts get the inherited feed header.
        isHeaderVisible = buzz.isVideo();
        if (buzz.isNews()) {
        }
        // The embedded feed is logged as the related screen and loads the same link this fragment
        // received. The digest flag is added only when true, so otherwise the child finds it
        // absent.
        Bundle bundle = new Bundle();
        bundle.putString("viewName", AnalyticsEvents.Screen.related.name());
        bundle.putString("type", "news360");
        bundle.putString("link", feedLink);
        bundle.putBoolean("renderView", true);
        if (isSharedLink) {
            bundle.putBoolean("isPelnetoDigest", isSharedLink);
        }

        Fragment fragment = new HomeFeedFragment();
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the add go through even after the activity state was saved,
        // as can happen when the fetch callback arrives late; such an add can be lost on restore.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(fragmentContainer.getId(), fragment);
        transaction.commitAllowingStateLoss();
        applyTheme();
        onVisibilityChanged(true);
    }

    /*****
     * Applies the theme colours to the progress text and the refresh indicator
     ******/

    private void applyTheme() {
        // Full-screen settings pick the dark palette; otherwise the light one is used.
        int bgColor, titleColor, textColor;
        if (settings.isFullScreen()) {
            bgColor = ContextCompat.getColor(getContext(), R.color.about_us_textColor);
            titleColor = ContextCompat.getColor(getContext(), R.color.feed_refresher_text_dark);
            textColor = ContextCompat.getColor(getContext(), R.color.White);
        } else {
            bgColor = ContextCompat.getColor(getContext(), R.color.White);
            titleColor = ContextCompat.getColor(getContext(), R.color.feed_refresher_text_light);
            textColor = ContextCompat.getColor(getContext(), R.color.Black);
        }

        progressText2.setTextColor(bgColor);
        // Hides the inherited progressContainer, while onVisibilityChanged(true) shows
        // progressContainer4 right after applyTheme returns.
        progressContainer.setVisibility(View.GONE);

        refreshIndicatorText.setTextColor(titleColor);
        // This second call replaces the bgColor set above, so the progress text ends up in
        // textColor.
        progressText2.setTextColor(textColor);
    }

    @Override
    public int getAdIndex() {
        int adIndex = 0;
        if (layoutManager != null) {
            // The ad goes just after the last visible row. If rows 0 to 4 are on screen, the index
            // is 5. With no visible rows, NO_POSITION (-1) gives 0.
            adIndex = layoutManager.findLastVisibleItemPosition() + 1;
        } else {
            adIndex = super.getAdIndex();
        }
        return adIndex;

    }

    @Override
    public void onFeedHeaderClick() {
        if (recyclerView == null) return;
        enableRefresh();
        // Scrolling to the top also resets scrollDistance, so the inherited scroll tracking counts
        // from zero again.
        recyclerView.scrollToPosition(0);
        scrollDistance = 0;
        int position = layoutManager != null ? layoutManager.findLastVisibleItemPosition() : RecyclerView.NO_POSITION;
        Analytics.getInstance()
                .logEvent(AnalyticsEvents.buildFeedHeaderParams(viewName, topicId, feedLink, lang, position));
    }

    @Override
    public void showNoResults() {
        // A fresh adapter is built on every call, which drops any items the list held. It starts
        // on page 0 with the load-more row visible.
        adapter = new FeedAdapter(this);
        adapter.setFeedType(feedType);
        adapter.setLoadMoreVisible(true);
        adapter.onPageSelected(0);
        adapter.setExpanded(isFromRelated);
        recyclerView.setAdapter(adapter);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        onVisibilityChanged(true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupList(View view) {
        getActivity();
        NestedScrollView nestedScrollView = view.findViewById(R.id.relatedBuzz_scrollview);
        LinearLayout relatedBuzzContainer = view.findViewById(R.id.relatedBuzz_container);
        progressContainer4 = view.findViewById(R.id.progress_container);
        // The arguments must carry "link"; with no arguments this line throws.
        feedLink = getArguments().getString("link");
        isSharedLink = getArguments().getBoolean("isPelnetoDigest", false);
        // A cached post shows the feed at once. Otherwise the fetch runs off the main thread and
        // loadListener continues from there.
        buzz = StoryRepository.getInstance().getStory(feedLink);
        if (buzz == null) {
            // Fetches only this one link with the current feed's request, so currentFeed must
            // already be set.
            new BuzzFetchTask(loadListener, null, Arrays.asList(feedLink), feedType, currentFeed.getRequest())
                    .executeOnExecutor(RequestExecutor.downloadPool);
        } else {
            showRelatedFeed();
        }
    }


    /** Puts an ad card into the list at position. */
    @Override
    public void onCardInserted(int position, int value, Post post) {
        if (adapter == null) {
            return;
        }
        // The items are copied before the insert. position must lie between 0 and the item count,
        // or ArrayList.add throws IndexOutOfBoundsException.
        List<Post> posts = new ArrayList<>(adapter.getItems());
        posts.add(position, post);
        adapter.updateItems(posts);
    }

    //Appends the loaded posts to the current feed list
    @Override
    public void renderCards(List<Post> posts) {
        // Posts that arrive before showNoResults has created an adapter are dropped.
        if (adapter != null) {
            adapter.appendItems(posts);
        }
    }

    @Override
    public int indexOfFeedSource(AdDataResponse adResponse, List<String> postHashes) {
        // Reports index 0 whatever the ad response or hashes.
        return 0;
    }

    @Override
    public void loadStaticPage(String url, String key) {

    }

    @Override
    public void onReload() {
        Log.d("RELOAD", "ReloadPage");
    }

    @Override
    public int indexOfFeedItem(IndexedValues inlineIndex, List<String> postHashes) {
        return 0;
    }

    @Override
    public void loadInitialFeed() {
        try {
            // Only page 1 is read. An empty page skips the list update but still hides the
            // progress below.
            List<String> postHashes = currentFeed.getIdPage(1);
            if (ListUtils.isNotEmpty(postHashes)) {
                removeAdCards();
                List<Post> posts = StoryRepository.getInstance()
                        .getStoriesForPage(postHashes, currentFeed.getRequest().getType(),
                                currentFeed.getRequest());
                this.postHashes = postHashes;
                // lastPostId records the final hash of the page: for hashes [a, b, c] it is c.
                lastPostId = postHashes.get(postHashes.size() - 1);
                currentFeed.setPosts(posts);
                scrollDistance = 0;
                // Any exception in this block, including one from a null adapter, is caught and
                // printed, and the later steps are skipped.
                adapter.setItems(currentFeed.getPosts());
                indexOfFeedSource(nativeAd, this.postHashes);
                if (refresher != null) {
                    refresher.reset();
                }
                if (adManager != null) {
                    adManager.start();
                }
            }
            hideProgress();
            progressContainer.setVisibility(View.GONE);
            isResumed = true;
            showNativeAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAdStarted() {

        // Runs only while the FAB menu is open; the rotate call closes it, and the other buttons
        // are hidden and the main icon restored.
        if (isFabMenuOpen) {
            // Flips isFabMenuOpen to false and rotates the FAB with that new value, so this block
            // runs only once per opening of the menu.
            AnimationUtils2.rotate(fabTertiary, isFabMenuOpen = !isFabMenuOpen);
            AnimationUtils2.conceal(fabSecondary, 0, 0, fabSecondary.getWidth(), fabSecondary.getHeight());
            AnimationUtils2.conceal(fabQuaternary, 0, 0, fabQuaternary.getWidth(),
                    fabQuaternary.getHeight());
            fabTertiary.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.writers_main_icon));
        }
    }

    @Override
    public void onAdStopped() {
        // The stored video position selects the row to stop, and the playing flag is cleared
        // first. The row must exist in the adapter, and its laid-out view is expected to be a
        // LinearLayout wrapping a FrameLayout that wraps the card.
        int currentVideoposition = AppPreferences.getInstance().getInt("positionvideo");
        AppPreferences.getInstance().putBoolean("videoPlaying", false);
        if (recyclerView != null && recyclerView.getAdapter() != null &&
                recyclerView.getAdapter() instanceof FeedAdapter &&
                ((FeedAdapter) recyclerView.getAdapter()).getItemCount() > currentVideoposition) {
            Post post = ((FeedAdapter) recyclerView.getAdapter()).getItem(currentVideoposition);
            // Buzz videos, and retweets whose parent is a buzz video, stop through BuzzCardView.
            // Plain VIDEO posts stop through VideoPostCardView below. Type names are compared
            // ignoring case.
            if (post!=null&&(post.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name()) ||
                    (post.getType().equalsIgnoreCase(CardType.BUZZ_RETWEET.name())&&post.getParent()!=null&&post.getParent().getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())))) {
                // findViewByPosition returns null for rows that are not laid out, and then nothing
                // is stopped.
                if (((LinearLayout) recyclerView.getLayoutManager().findViewByPosition(currentVideoposition)) != null &&
                        (((LinearLayout) recyclerView.getLayoutManager().findViewByPosition(currentVideoposition)).getChildAt(0) instanceof FrameLayout)) {
                    FrameLayout item = ((FrameLayout) ((LinearLayout) recyclerView.getLayoutManager().findViewByPosition(currentVideoposition)).getChildAt(0));
                    if (item.getChildAt(0) instanceof BuzzCardView) {
                        ((BuzzCardView) item.getChildAt(0)).stopVideo(viewName);
                    }
                }
            }else if (post!=null&&post.getType().equalsIgnoreCase(CardType.VIDEO.name())){
                if( ((LinearLayout) recyclerView.getLayoutManager().findViewByPosition(currentVideoposition)) != null &&
                        (((LinearLayout) recyclerView.getLayoutManager().findViewByPosition(currentVideoposition)).getChildAt(0) instanceof FrameLayout)){
                    FrameLayout item = ((FrameLayout) ((LinearLayout) recyclerView.getLayoutManager().findViewByPosition(currentVideoposition)).getChildAt(0));
                    if (item.getChildAt(0) instanceof VideoPostCardView) {
                        ((VideoPostCardView) item.getChildAt(0)).stopVideo(viewName);
                    }
                }
            }
        }
    }


    @Override
    public void showNativeAd() {
    }

    @Override
    public void onPullToRefresh() {

    }

    @Override
    public void onVisibilityChanged(boolean shown) {
        // progressContainer4 must already have been found by setupList, or this throws.
        if (shown) {
            progressContainer4.setVisibility(View.VISIBLE);
        } else {
            progressContainer4.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // The ad is paused before the base pause and resumed after the base resume, so it plays
        // only while the fragment is resumed.
        if (adManager != null) adManager.pauseCurrentAd();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adManager != null) adManager.resumeCurrentAd();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates related_buzz_layout and keeps its list, containers and texts; fragmentContainer
        // hosts the embedded HomeFeedFragment.
        View view = inflater.inflate(R.layout.related_buzz_layout, container, false);
        recyclerView = view.findViewById(R.id.related_recycleview);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.fragment_container);
        fragmentContainer = (FrameLayout) view.findViewById(R.id.fragment_container1);
        progressText2 = (CustomTextView)view.findViewById(R.id.progress_text);
        refreshIndicatorText = (CustomTextView) view.findViewById(R.id.refresh_indicator_text);
        // settings is read once here, so applyTheme uses the values current when the view was
        // created.
        settings = SettingsModel.getInstance().getSettings();
        return view;
    }


}
