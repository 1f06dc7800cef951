/*
 * Shows a scrollable feed of posts in a RecyclerView and handles paging, share animations, video
 * autoplay, floating action buttons and ad insertion. onCreateView binds the views, setupList sets
 * up the layout manager and listeners, and loadInitialFeed puts page one of currentFeed into
 * feedAdapter, which showNoResults creates. After that, the endless scroll listener maps each new
 * page to an entry in postHashes and runs FetchPostsTask, which appends posts in the background.
 * The "positionvideo" and "videoPlaying" keys in AppPreferences record which card is playing
 * video. The scroll handler, onAdStopped and the stop helpers read and clear these keys, so the
 * state lasts from one scroll event to the next. Ads come back through onCardInserted, which
 * inserts each ad into both the adapter items and postHashes at the same index so the two lists
 * stay in step.
 */
package com.pelneto.fragments;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelneto.R;
import com.pelneto.activities.EditStoryActivity;
import com.pelneto.activities.ExternalActivity;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.PostAImageActivity;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.ui.EndlessScrollListener;
import com.pelneto.activities.ui.SpacingItemDecoration;
import com.pelneto.activities.ui.fab.FabHelper;
import com.pelneto.activities.ui.snap.AlignedSnapHelper;
import com.pelneto.activities.ui.snap.FlickDirection;
import com.pelneto.adapters.FeedAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.config.ApiConfig;
import com.pelneto.data.AdDataResponse;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.CardStyle;
import com.pelneto.data.CardType;
import com.pelneto.data.DisplayMode;
import com.pelneto.data.IndexedValues;
import com.pelneto.data.Post;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.PlaceholderCards;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.cards.TopicRepository;
import com.pelneto.cards.TopicTiles2;
import com.pelneto.model.ui.PostViewHolder;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.FeedFetchTask;
import com.pelneto.tasks.FeedListener2;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AnimationUtils2;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.views.BuzzCardView;
import com.pelneto.views.FeedCardView2;
import com.pelneto.views.HorizontalFeedCard;
import com.pelneto.views.NativeAdCardView;
import com.pelneto.views.VideoPostCardView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Gets its feed state (currentFeed, feedSource, postHashes, lastPostId, handler and the FAB views)
 * from BaseFeedFragment and receives the FeedListener2 callbacks for cached items, response items
 * and inserted ad cards.
 */
public class HomeFeedFragment extends BaseFeedFragment implements FeedListener2 {

  /**
   * Created in setupList with one or two columns. It stays null until then, which is why
   * getAdIndex and the scroll handlers check it before use.
   */
  private GridLayoutManager layoutManager;
  /**
   * Created in setupList and reset after each initial load so paging starts again from the new
   * list. requestMoreItems needs it to be non-null.
   */
  private EndlessScrollListener endlessScrollListener;
  /**
   * Holds the last paging task started. fetchPostsForHash checks its status so that at most one
   * FetchPostsTask is running at any time.
   */
  private FetchPostsTask fetchTask;
  /**
   * Replaced by a new instance each time showNoResults runs. Most callers check it for null first.
   */
  FeedAdapter feedAdapter;
  private AppBarLayout appBar2;

  /**
   * Set to true by the app bar offset listener once the bar is at least 70% collapsed.
   */
  boolean appBarCollapsed;

  /**
   * Opens the story editor with mode 1 and no existing story when the session is logged in.
   * Otherwise it sends the user to sign-in. The writers FAB menu calls it.
   */
  private void openStoryEditor() {
    if (SessionManager.getInstance().isLoggedIn()) {
      EditStoryActivity.start(getActivity(), 1, null);
    } else {
      SigninActivity.start(getActivity());
    }
  }

  /**
   * Same login gate as openStoryEditor, but it opens the image post screen with -1 for both index
   * arguments and mode 1.
   */
  private void openImagePost() {
    if (SessionManager.getInstance().isLoggedIn()) {
      PostAImageActivity.start(getActivity(), null, -1, -1,
          1, null);
    } else {
      SigninActivity.start(getActivity());
    }
  }

  /**
   * Attached to swipeRefresh in setupList. It records the pull-to-refresh event before reloading,
   * so the event goes out even if the refresh fails.
   */
  SwipeRefreshLayout.OnRefreshListener refreshListener4 = new SwipeRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh() {
      Analytics.getInstance()
          .track(AnalyticsEvents.buildPullToRefreshParams(viewName, topicId, feedLink, lang));
      refreshFromServer();
    }
  };

  /**
   * Asks the endless listener to load again. FetchPostsTask uses this when a page came back empty
   * but the feed has not reached its last id.
   */
  public void requestMoreItems() {
    endlessScrollListener.requestLoad();
    Log.d("Appending", "Scroll reseting");
  }

  /**
   * Returns the slot just after the last visible row. For example, with rows 4 to 7 on screen it
   * returns 8. Before setupList has made a layout manager, it falls back to the base rule.
   */
  @Override
  public int getAdIndex() {
    if (layoutManager != null) {
      return layoutManager.findLastVisibleItemPosition() + 1;
    } else {
      return super.getAdIndex();
    }
  }

  /**
   * Adapter position of the card whose share animation was last scheduled. The idle scroll handler
   * moves it to the first visible card, and negative values stop the runnable.
   */
  int shareAnimationPosition = 0;
  /**
   * Runs after the "shareAnimationTime" delay that the idle scroll handler sets. It calls onDetach
   * on the share view of the card at shareAnimationPosition, but only when that card is still laid
   * out as a PostViewHolder.
   */
  Runnable shareAnimationRunnable = new Runnable() {
    @Override
    public void run() {
      Log.d("SHARE_ANIMATION", "================================");
      // The runnable removes its own pending callbacks and stops when the fragment is not visible.
      // onPause() clears it too, so it does not fire after the fragment leaves the screen.
      if (!isVisibleToUser) {
        if(handler.hasCallbacks(shareAnimationRunnable)) {
          handler.removeCallbacks(shareAnimationRunnable);
        }
        return;
      }
      if (layoutManager == null || feedAdapter == null) {
        return;
      }
      if (shareAnimationPosition < 0) {
        return;
      }
      // Returns null when the position is not laid out, and null fails the instanceof test, so an
      // off-screen card is skipped.
      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(shareAnimationPosition);
      if (holder instanceof PostViewHolder) {
        Log.d("SHARE_ANIMATION", "First Completed Animating Hash: " + shareAnimationPosition);
        ((PostViewHolder) holder).getShareView().onDetach();
      }
    }
  };

  /**
   * Returns the list to the top. It turns refresh back on, expands the app bar, scrolls to row 0
   * and resets scrollDistance. An expired "foryou" feed is reloaded from the server only when
   * feedReady is true. The go-to-top event records the last visible position.
   */
  @Override
  public void onFeedHeaderClick() {
    if (recyclerView != null) {
      enableRefresh();
      if (appBar2 != null) {
        appBar2.setExpanded(true, true);
      }
      recyclerView.scrollToPosition(0);
      scrollDistance = 0;
      if (feedSource != null && feedSource.isExpired()) {
        if (StringUtils.isNotEmpty(feedType) && feedType.equalsIgnoreCase("foryou")
            && feedReady) {
          loadFeedFromServer(true, true);
        }
      }
      int positon = layoutManager.findLastVisibleItemPosition();
      Analytics.getInstance().track(
          AnalyticsEvents
              .buildGotoTopParams(viewName, topicId, feedLink, lang, positon));
    }
  }

  /**
   * Builds a new FeedAdapter from the fragment's current flags (feed type, owner id, new-user
   * header, magazine remove menu, related expansion) and attaches it. This throws away any items
   * the previous adapter held. loadInitialFeed later fills this adapter.
   */
  @Override
  public void showNoResults() {
    feedAdapter = new FeedAdapter(this);
    feedAdapter.setFeedType(feedType);
    feedAdapter.setUserId(ownerId);
    feedAdapter.setHomeFeed(true);
    feedAdapter.setHeaderVisible(isNewUser);
    feedAdapter.setEnabled(showMzRemoveMenu);
    feedAdapter.setRefreshing(AppPreferences.getInstance().isPt());
    feedAdapter.onPageSelected(0);
    feedAdapter.setExpanded(isFromRelated);
    recyclerView.setAdapter(feedAdapter);
  }

  /**
   * Prepares the list once per view. It sets the background color from night mode, picks the
   * column count, adds the touch and scroll listeners, adds the endless paging and autoplay
   * listener, and attaches the flick snap helper when it applies.
   */
  @Override
  public void setupList(View root) {
    if (SettingsModel.getInstance().getSettings().isNightMode()) {
      coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getContext(),
              R.color.recycle_bg_dark));
      recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(),
              R.color.recycle_bg_dark));
    } else {
      coordinatorLayout.setBackgroundColor(ContextCompat.getColor(
              getContext(), R.color.recycle_bg_light));
      recyclerView.setBackgroundColor(ContextCompat.getColor(
              getContext(), R.color.recycle_bg_light));
    }
    // Large screens get two columns with SpacingItemDecoration(2, 30, false) and SCROLL mode.
    // Other screens get a single column in LIST mode.
    if (DeviceProfile.getInstance().isLargeScreen()) {
      listMode = DisplayMode.SCROLL;
      layoutManager = new GridLayoutManager(getContext(), 2);
      recyclerView.addItemDecoration(new SpacingItemDecoration(2, 30, false));
    } else {
      listMode = DisplayMode.LIST;
      layoutManager = new GridLayoutManager(getContext(), 1);
    }
    // Prefetch lets up to 20 items be prepared ahead of the first layout.
    layoutManager.setItemPrefetchEnabled(true);
    layoutManager.setInitialPrefetchItemCount(20);
    recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
    recyclerView.setLayoutManager(layoutManager);
    // FOCUS_BLOCK_DESCENDANTS stops card children from taking focus.
    recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    // Every touch on the list hides the keyboard. The intercept path also asks HomeActivity to
    // load a banner ad if it has none. It returns false, so touches still reach the cards and
    // scrolling.
    recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
      @Override
      public void onTouchEvent(RecyclerView rv,
                               MotionEvent e) {
        hideKeyboard();
      }

      @Override
      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        hideKeyboard();
        if (getActivity() instanceof HomeActivity) {
          ((HomeActivity) getActivity()).loadBannerAdIfEmpty();
        }
        return false;
      }

      @Override
      public void onRequestDisallowInterceptTouchEvent(
              boolean disallowIntercept) {

      }
    });

    // Adds each vertical delta to scrollDistance and moves the share animation to the new top card
    // whenever scrolling comes to rest.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        scrollDistance += dy;
      }

      @Override
      public void onScrollStateChanged(RecyclerView rv,
            int newState) {
        // Only SCROLL_STATE_IDLE is handled. Dragging and settling states pass through unchanged.
        if (layoutManager != null && feedAdapter != null) {
          switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
              // The cast to LinearLayoutManager works because GridLayoutManager extends it.
              int lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
              int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
              // The first completely visible position is used. When no item is fully visible, it
              // falls back to the first partially visible position.
              if(firstVisible < 0) {
                firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
              }

              // If the top card has not changed, the pending runnable is left to fire as
              // scheduled.
              if (shareAnimationPosition == firstVisible) {
                return;
              }

              // Stops the share animation on the old card and on both visible ends. Example: with
              // shareAnimationPosition 3 and cards 5 to 8 now visible, it stops cards 3, 8 and 5,
              // then schedules the runnable for 5. Entries of -1 are skipped.
              List<Integer> positions = new ArrayList<>();
              positions.add(shareAnimationPosition);
              positions.add(lastVisible);
              positions.add(firstVisible);

              for (Integer index : positions) {
                if(index > -1) {
                  RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                  if (holder instanceof PostViewHolder) {
                    if(handler.hasCallbacks(shareAnimationRunnable)) {
                      handler.removeCallbacks(shareAnimationRunnable);
                    }
                    ((PostViewHolder) holder).getShareView().stopShareAnimation();
                  }
                }
              }

              shareAnimationPosition = firstVisible;
              if(handler.hasCallbacks(shareAnimationRunnable)) {
                handler.removeCallbacks(shareAnimationRunnable);
              }
              // The delay comes from the "shareAnimationTime" preference in seconds. For example,
              // 4 becomes 4000 ms.
              handler.postDelayed(shareAnimationRunnable, TimeUnit.SECONDS.toMillis(AppPreferences.getInstance().getInt("shareAnimationTime")));
              break;
          }
        }

      }

    });

    // Page numbers from the listener map to postHashes indexes, so page 3 fetches with
    // postHashes.get(2). Pages beyond the list return quietly, and any exception is printed rather
    // than thrown.
    endlessScrollListener = new EndlessScrollListener(layoutManager, 20) {
      @Override
      public void onLoadMore(int totalItemsCount, int page) {
        int position = page - 1;
        String hashKey;
        try {
          if (postHashes == null
              || position >= postHashes.size()) {
            return;
          }
          hashKey = postHashes.get(position);
          fetchPostsForHash(hashKey, page);

        } catch (Exception e) {
          e.printStackTrace();
        }

      }

      // Called when the listener reports idle. It gives maybeShowAd a chance to place an ad.
      @Override
      public void onIdle() {
        maybeShowAd();
      }
      // Drives video autoplay on every scroll. Playback is skipped on TV and when offline. It
      // follows the autoPlay setting, where "off" still lets an already playing video be handled.
      // It then finds the fully visible card, stops the previous video when it scrolls away, and
      // starts the video in the new card.
      @Override
      public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);

        if (DeviceProfile.getInstance().isTv()) {
          return;
        }

        NetworkStatus network =
            NetworkStatus.getInstance(getContext());
        if (!network.isConnected()) {
          return;
        }
        // getAutoPlay() must return a non-null value, because it is compared with equalsIgnoreCase
        // right away.
        String autoPlay = SettingsModel.getInstance().getSettings().getAutoPlay();
        if (autoPlay.equalsIgnoreCase("off")
            && !AppPreferences.getInstance().getBooleanFlag("videoPlaying")) {
          return;
        }
        if (autoPlay.equalsIgnoreCase("wifi") && !network.isWifi()) {
          return;
        }
        if (autoPlay.equalsIgnoreCase("above4G") && !network.isFastNetwork()) {
          return;
        }

        Rect recyclerViewRect = new Rect();
        recyclerView.getGlobalVisibleRect(recyclerViewRect);
        // -2 means no card is completely visible and -1 means no card qualifies. Only -1 and other
        // negatives stop here. -2 goes on so that a playing video can still be stopped.
        int position = findPlayingVideoPosition(recyclerViewRect);
        if (position < 0 && position != -2) {
          return;
        }

        // Both values come from AppPreferences. They are written when a video stops (set to -1 and
        // false) and by the card views when playback starts.
        int oldPosition =
            AppPreferences.getInstance().getInt("positionvideo");
        boolean videoplaying = AppPreferences.getInstance().getBoolean("videoPlaying", false);
        int visibleoldPosition = getVisiblePercent(recyclerViewRect, oldPosition);

        // Keeps the current video playing while enough of it stays visible. Scrolling down keeps
        // it at 30% or more, and scrolling up keeps it at 60% or more. Example: dy = 12 with the
        // old card 45% visible returns, so playback continues. -1 means the old card is off-screen
        // and does not count.
        if (dy > 0 && visibleoldPosition >= 30 && visibleoldPosition != -1) {
          return;
        }
        if (dy < 0 && visibleoldPosition >= 60 && visibleoldPosition != -1) {
          return;
        }
        // With no card fully visible and a video playing, the card at oldPosition has its video
        // stopped.
        if ((position == -2 && videoplaying) && (oldPosition != position && videoplaying)) {
          // Assumes each row is a LinearLayout whose first child is a FrameLayout that holds the
          // card view. The same layout is used throughout this handler and in onAdStopped.
          LinearLayout previousView =
            (LinearLayout) recyclerView.getLayoutManager().findViewByPosition(oldPosition);
          if (previousView != null
              && previousView.getChildAt(0) instanceof FrameLayout) {
            FrameLayout catview = (FrameLayout) previousView.getChildAt(0);
            if (catview.getChildAt(0) instanceof BuzzCardView) {
              BuzzCardView buzzCardView = (BuzzCardView) catview.getChildAt(0);
              if (buzzCardView != null) {
                // The stored state is cleared before stopVideo, so a later scroll sees no playing
                // video even if stopping throws.
                AppPreferences.getInstance().putInt("positionvideo", -1);
                AppPreferences.getInstance().putBoolean("videoPlaying", false);

                if (recyclerView.getAdapter() instanceof FeedAdapter &&
                    ((FeedAdapter) recyclerView.getAdapter()).getItemCount() > oldPosition) {
                  Post pelnetoPost = ((FeedAdapter) recyclerView.getAdapter())
                      .getItem(oldPosition);
                  // Re-binds only a buzz video or a retweet whose parent is a buzz video, so that
                  // card is drawn again in its stopped state.
                  if (pelnetoPost != null && (pelnetoPost.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())
                      || (pelnetoPost.getType().equalsIgnoreCase(CardType.BUZZ_RETWEET.name())
                      && pelnetoPost.getParent() != null
                      && pelnetoPost.getParent().getType()
                      .equalsIgnoreCase(CardType.BUZZ_VIDEO.name())))) {
                    ((FeedAdapter) recyclerView.getAdapter()).notifyItemSafely(oldPosition);
                  }

                  buzzCardView.stopVideo(viewName);
                  refreshHomeActivity(pelnetoPost);
                }
              }
            } else if (catview.getChildAt(0) instanceof VideoPostCardView) {
              VideoPostCardView videoCardView = (VideoPostCardView) catview.getChildAt(0);
              if (videoCardView != null) {
                AppPreferences.getInstance().putInt("positionvideo", -1);
                AppPreferences.getInstance().putBoolean("videoPlaying", false);

                if (recyclerView.getAdapter() instanceof FeedAdapter &&
                    ((FeedAdapter) recyclerView.getAdapter()).getItemCount() > oldPosition) {
                  Post pelnetoPost =
                    ((FeedAdapter) recyclerView.getAdapter()).getItem(oldPosition);

                  if (pelnetoPost != null && pelnetoPost.getType().equalsIgnoreCase(CardType.VIDEO.name())) {
                    ((FeedAdapter) recyclerView.getAdapter()).notifyItemSafely(oldPosition);
                  }

                  videoCardView.stopVideo(viewName);
                  refreshHomeActivity(pelnetoPost);
                }
              }
            }
          }
        }

        // findViewByPosition(position) returns null for a position with no attached view, and null
        // fails instanceof, so this also covers -2 and off-screen positions.
        if (!(recyclerView.getLayoutManager().findViewByPosition(position) instanceof LinearLayout)) {
          return;
        }
        // Runs only after the instanceof test above, so the cast cannot fail here.
        LinearLayout view =
          (LinearLayout) recyclerView.getLayoutManager().findViewByPosition(position);
        if (view == null) {
          return;
        }

        if (!(view.getChildAt(0) instanceof FrameLayout)) {
          return;
        }

        FrameLayout catview = (FrameLayout) view.getChildAt(0);

        // The fully visible card differs from the one playing, so the old card's video is stopped
        // before the new one starts. This uses the same branch logic as the no-card-visible case
        // above.
        if (oldPosition != position && videoplaying) {
          LinearLayout previousView =
            (LinearLayout) recyclerView.getLayoutManager().findViewByPosition(oldPosition);
          if (previousView != null
              && previousView.getChildAt(0) instanceof FrameLayout) {
            FrameLayout catview1 = (FrameLayout) previousView.getChildAt(0);
            if (catview1.getChildAt(0) instanceof BuzzCardView) {
              BuzzCardView buzzCardView = (BuzzCardView) catview1.getChildAt(0);
              if (buzzCardView != null) {
                AppPreferences.getInstance().putInt("positionvideo", -1);
                AppPreferences.getInstance().putBoolean("videoPlaying", false);

                if (recyclerView.getAdapter() instanceof FeedAdapter &&
                    ((FeedAdapter) recyclerView.getAdapter()).getItemCount() > oldPosition) {
                  Post pelnetoPost =
                    ((FeedAdapter) recyclerView.getAdapter()).getItem(oldPosition);
                  if (pelnetoPost != null && (pelnetoPost.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())
                      || (pelnetoPost.getType().equalsIgnoreCase(CardType.BUZZ_RETWEET.name())
                      && pelnetoPost.getParent() != null
                      && pelnetoPost.getParent().getType()
                      .equalsIgnoreCase(CardType.BUZZ_VIDEO.name())))) {
                    ((FeedAdapter) recyclerView.getAdapter()).notifyItemSafely(oldPosition);
                  }

                  buzzCardView.stopVideo(viewName);
                  refreshHomeActivity(pelnetoPost);
                }
              }
            } else if (catview1.getChildAt(0) instanceof VideoPostCardView) {
              VideoPostCardView videoCardView = (VideoPostCardView) catview1.getChildAt(0);
              if (videoCardView != null) {
                AppPreferences.getInstance().putInt("positionvideo", -1);
                AppPreferences.getInstance().putBoolean("videoPlaying", false);
                if (recyclerView.getAdapter() instanceof FeedAdapter &&
                    ((FeedAdapter) recyclerView.getAdapter()).getItemCount() > oldPosition) {
                  Post pelnetoPost = ((FeedAdapter) recyclerView.getAdapter())
                      .getItem(oldPosition);
                  if (pelnetoPost != null && pelnetoPost.getType().equalsIgnoreCase(CardType.VIDEO.name())) {
                    ((FeedAdapter) recyclerView.getAdapter()).notifyItemSafely(oldPosition);
                  }
                  videoCardView.stopVideo(viewName);
                  refreshHomeActivity(pelnetoPost);
                }
              }
            }
          }
        }

        // Routes the newly visible card by its type. Video cards are selected with no post, ad and
        // plain feed cards only refresh the banner, and buzz cards are checked for a YouTube
        // parent.
        if (catview.getChildAt(0) instanceof VideoPostCardView) {
          // This implies its a video card
          onFeedPostSelected(null);

        } else if (catview.getChildAt(0) instanceof NativeAdCardView
            || catview.getChildAt(0) instanceof FeedCardView2
            || catview.getChildAt(0) instanceof HorizontalFeedCard) {
          refreshHomeActivity(null);

        } else if (catview.getChildAt(0) instanceof BuzzCardView) {
          BuzzCardView buzzCardView =
              (BuzzCardView) catview.getChildAt(0);
          Post pelnetoPost = buzzCardView.getPelnetoPost();
          // Because pelnetoPost != null is tested first, the inner null test is always false. In
          // effect: a post that is not a BUZZ_VIDEO with a YouTube parent clears the video state,
          // and a null post falls through to onFeedPostSelected(null).
          if (pelnetoPost != null && (pelnetoPost == null ||
              !pelnetoPost.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name()) ||
              !hasYoutubeVideo(pelnetoPost))) {
            refreshHomeActivity(null);
          } else {
            onFeedPostSelected(pelnetoPost);
          }
        }
        // Starts playback only when the visible card differs from the stored one. When autoPlay is
        // "off" the card is still selected but nothing plays. Buzz cards play at once, while video
        // post cards play after a delay.
        if (catview.getChildAt(0) instanceof BuzzCardView
            || catview.getChildAt(0) instanceof VideoPostCardView) {
          if (catview.getChildAt(0) instanceof BuzzCardView) {
            BuzzCardView buzzCardView =
                (BuzzCardView) catview.getChildAt(0);
            if (buzzCardView != null) {
              if (oldPosition != position) {
                if (!autoPlay.equalsIgnoreCase("off")) {
                  buzzCardView.playVideoAtPosition(position, viewName);
                }
                onFeedPostSelected(buzzCardView.getPelnetoPost());
              }
            }
          } else if (catview.getChildAt(0) instanceof VideoPostCardView) {
            VideoPostCardView videoCardView =
                (VideoPostCardView) catview.getChildAt(0);
            if (videoCardView != null) {
              if (oldPosition != position) {
                if (!autoPlay.equalsIgnoreCase("off")) {
                  videoCardView.playVideoDelayed(position, viewName);
                }
                onFeedPostSelected(null);
              }
            }
          }
        }
      }
    };
    // Added after its own overrides are defined. It runs next to the share-animation scroll
    // listener, and each sees every scroll.
    recyclerView.addOnScrollListener(endlessScrollListener);
    recyclerView.setNestedScrollingEnabled(getArguments().getBoolean("enableNestedScroll", false));
    recyclerView.setNestedScrollingEnabled(true);
    // Pull-to-refresh goes to refreshListener4, which logs the event and then reloads from the
    // server.
    swipeRefresh.setOnRefreshListener(refreshListener4);
    // With a null item animator, RecyclerView shows inserts, removals and re-binds without
    // animation.
    recyclerView.setItemAnimator(null);

    // The flick snap helper is added only for the FLICK card style, never on TV, and not for the
    // listed personal, magazine or notification feed types.
    if (!feedType.equalsIgnoreCase("followingmzfeed")
        && !feedType.equalsIgnoreCase("mzP")
        && !feedType.equalsIgnoreCase("appnotifications")
        && !feedType.equalsIgnoreCase("sharedwithyou")
        && !feedType.equalsIgnoreCase("sharedwithmz")
        && !feedType.equalsIgnoreCase("myStories")
        && !feedType
        .equalsIgnoreCase("favourite")
        && !DeviceProfile.getInstance().isTv()
        && SettingsModel.getInstance().getSettings().getCardStyle()
        .equalsIgnoreCase(CardStyle.FLICK.getValue())) {
      new AlignedSnapHelper(
          FlickDirection.START,
          1,
          80.0F).attachToRecyclerView(recyclerView);
    }
  }

  /**
   * Appends to the current adapter. If no adapter exists yet, the posts are dropped.
   */
  @Override
  public void renderCards(List<Post> posts) {
    if (feedAdapter != null) {
      feedAdapter.appendItems(posts);
    }
  }

  /**
   * Shows page one of currentFeed. It sets up the FABs, adds placeholder cards at the top and a
   * load-more card at the end, fills the adapter, and logs loaded, empty or failed events. The log
   * string collects sizes along the way, for example "Feed Rendering Size 40 Hashes 20 Posts 20".
   */
  @Override
  public void loadInitialFeed() {
    try {
      String log = "Feed Rendering Size " + currentFeed.getIdCount();
      updateHeaderIfForYou();
      updateHeaderFlag();
      // Three FAB layouts: the primary FAB when the header shows and there are no writers, the
      // writers menu in bottomLayout when showWritersFab is set, and no FABs at all otherwise.
      if (isHeaderVisible && !showWritersFab) {
        bottomLayout.setVisibility(View.GONE);
        fabPrimary.show();
        fabPrimary.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // A non-empty feedLink opens the top tweets page for that link. Otherwise the FAB
            // opens the current topic, or "foryou" when no specific topic is set.
            if (StringUtils.isNotEmpty(feedLink)) {
              NetworkStatus network =
                  NetworkStatus.getInstance(getContext());
              if (!network.isConnected()) {
                ToastUtils.showSimpleToast(getContext(),
                    ResourceUtils
                        .getLocalizedString(getContext(),
                            R.string.dialog_title_offline));
                return;
              }
              String newUrl = ApiConfig.buildFeedUrl(feedLink, lang);
              Map<String, String> map = AnalyticsEvents
                  .buildEventWithSubParams(AnalyticsEvents.TOP_TWEETS_FAB_CLICK, topicId, viewName,
                      lang);
              Post story = StoryRepository.getInstance().getStoryById(feedLink);
              if (story != null) {
                map.putAll(AnalyticsEvents.postParams(story));
              }
              Analytics.getInstance().track(map);
              ExternalActivity
                  .startForResult(
                      getActivity(),
                      newUrl,
                      "Top tweets",
                      true);
            } else {
              // Uses the stored topic if one exists, or else a blank item marked with the
              // buzz-native flag. A specific topic keeps its id and name. "foryou" or an empty id
              // takes its title from the feed request.
              BaseFeedItem activeTopic =
                  TopicRepository.getInstance(lang).getTopic(topicId);
              if (activeTopic == null) {
                activeTopic = new BaseFeedItem();
                activeTopic.setBuzzNative(isBuzzNative);
              }
              if (StringUtils.isNotEmpty(topicId)
                  && !"foryou".equalsIgnoreCase(topicId)) {
                activeTopic.setId(topicId);
                activeTopic.setName(topicName);
              } else {
                activeTopic.setName(feedSource.getRequest().getTitle());
                activeTopic.setId("foryou");
                activeTopic.setBuzzNative(isBuzzNative);
              }
              // The offline check applies only to topics that are not buzz-native. Buzz-native
              // topics open even without a connection.
              if (!isBuzzNative
                  && !NetworkStatus.getInstance(getContext()).isConnected()) {
                ToastUtils.showSimpleToast(getContext(), ResourceUtils
                    .getLocalizedString(getContext(), R.string.dialog_title_offline));
              } else {
                Analytics.getInstance().track(
                    AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.TOPIC_FAB_CLICK, topicId, viewName, lang));
                TopicActivity.start(getActivity(), activeTopic,
                    true, "topic", 1, true, false);
              }
            }
          }
        });
        FabHelper.updateFab(fabPrimary, feedType);
      } else if (showWritersFab) {
        fabPrimary.hide();
        bottomLayout.setVisibility(View.VISIBLE);

        // Each tap flips isFabMenuOpen, rotates the main button, and reveals or conceals the two
        // sub-FABs from their corners.
        fabTertiary.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // isFabMenuOpen is the open or closed state of the writers FAB menu. A click flips it,
            // and the plus icon shows while the menu is open.
            boolean shouldRotate = !isFabMenuOpen;

            AnimationUtils2.rotate(view, shouldRotate);
            isFabMenuOpen = shouldRotate;
            if (isFabMenuOpen) {
              fabTertiary.setImageDrawable(
                  ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_plus_fab));
              AnimationUtils2.reveal(fabSecondary, fabSecondary.getWidth(),
                  fabSecondary.getHeight(), 0, 0);
              AnimationUtils2.reveal(fabQuaternary, fabQuaternary.getWidth(),
                  fabQuaternary.getHeight(), 0, 0);
            } else {
              AnimationUtils2.conceal(fabSecondary, 0, 0,
                  fabSecondary.getWidth(),
                  fabSecondary.getHeight());
              AnimationUtils2.conceal(fabQuaternary, 0, 0,
                  fabQuaternary.getWidth(),
                  fabQuaternary.getHeight());
              fabTertiary.setImageDrawable(
                  ContextCompat.getDrawable(getActivity(), R.drawable.writers_main_icon));
            }
          }
        });

        // After opening the editor, it taps the main button to close the menu. The menu was open
        // when this FAB was tapped, so the toggle closes it.
        fabSecondary.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openStoryEditor();
            fabTertiary.callOnClick();
          }
        });

        fabQuaternary.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openImagePost();
            fabTertiary.callOnClick();
          }
        });
      } else {
        fabPrimary.hide();
        bottomLayout.setVisibility(View.GONE);
      }

      // Page one's hashes and posts are changed together. Each placeholder is inserted at index 0
      // in both lists, so postHashes indexes match adapter positions.
      List<String> hashGroup = currentFeed.getIdPage(1);
      if (ListUtils.isNotEmpty(hashGroup)) {

        log += " Hashes " + hashGroup.size();
        removeAdCards();

        List<Post> posts = currentFeed.getPostPage(1);
        if (posts == null) {
          log += " Posts Null";
        } else {
          log += " Posts " + posts.size();
        }

        // adPosition counts the placeholders at the top. For example, a city card plus a social
        // card gives 2. Because each one is inserted at 0, the last one added appears first.
        adPosition = 0;
        if (posts != null && getArguments()
                .getBoolean("isCityFeed", false)) {
          Post locPost = PlaceholderCards.createChangeCityCard(activity);
          hashGroup.add(0, locPost.getHash());
          posts.add(0, locPost);
          adPosition++;
        }

        if (posts != null && getArguments()
                .getBoolean("isFollowTopicCard", false)) {
          Post locPost = PlaceholderCards.createAddInterestsCard(activity);
          hashGroup.add(0, locPost.getHash());
          posts.add(0, locPost);
          adPosition++;
        }

        if (posts != null && getArguments()
                .getBoolean("isSocialFeed", false)
            && AppPreferences.getInstance().isSocialCardEnabled()) {
          if (!SessionManager.getInstance().isLoggedIn()) {
            Post locPost = PlaceholderCards.createSocialSignInCard(activity);
            hashGroup.add(0, locPost.getHash());
            posts.add(0, locPost);
          } else {
            Post locPost = PlaceholderCards.createSocialEmptyCard(activity);
            hashGroup.add(0, locPost.getHash());
            posts.add(0, locPost);
          }
          adPosition++;
        }
        // postHashes becomes this page's hash list, including placeholders and any load-more card.
        // The paging listener indexes into it.
        postHashes = hashGroup;
        // hashGroup is known to be non-empty here. Placeholders go to the front, so its last entry
        // is still the page's last real hash.
        lastPostId = hashGroup.get(hashGroup.size() - 1);
        if (ListUtils.isNotEmpty(posts)) {

          // A load-more card is added only when more ids exist. Example: if the feed has 60 ids
          // and this page ends at id 20, the card is appended. If the page ends at id 60, it is
          // not.
          if (!lastPostId.equalsIgnoreCase(
              currentFeed.getIds()
                  .get(currentFeed.getIds().size() - 1))) {
            Post post = PlaceholderCards.createLoadMoreCard();
            postHashes.add(post.getHash());
            posts.add(post);
          }

          currentFeed.setPosts(posts);
          // scrollDistance builds up scroll distance from onScrolled. It is reset here and on header
          // click so it counts from the top of a fresh list.
          scrollDistance = 0;
          // The adapter takes the posts that were just stored back into currentFeed, so both hold
          // the same page including placeholders.
          feedAdapter.setItems(currentFeed.getPosts());
          isResumed = true;
          fetchFeedIfOnline();
          loadFromCache();

          // A preloaded ad goes in at index 1 once after the back-button flag is set, and always
          // for "news360". The flag is cleared first so it fires only once.
          if (AppPreferences.getInstance().getBooleanFlag("BackBtnFeedAd")
              || StringUtils.isNotEmpty(feedType) && feedType.equalsIgnoreCase("news360")) {
            AppPreferences.getInstance()
                .putBoolean("BackBtnFeedAd", false);
            insertPreloadedAd(1);
          }
          Analytics
              .getInstance()
              .track(
                  AnalyticsEvents
                      .buildFeedLoadedParams(viewName,
                          feedType,
                          topicId,
                          feedLink,
                          log,
                          isFromMagazine));
          if (isLocationFeed) {
            isLocationFeed = false;
            AppPreferences.getInstance().setLff(true);
            Analytics
                .getInstance()
                .track(
                    AnalyticsEvents
                        .buildLocationFeedLoadedParams(viewName, feedType,
                            feedLink, log));
          }
          // The first-launch event gets the time since the "HAST" timestamp in seconds to one
          // decimal. For example, 2300 ms becomes "2.3". The map is sent both as a plain event and
          // as FIRST_FEED_LOADED, then the first-launch flag is set and analytics is flushed.
          if (AppPreferences.getInstance().isFirstLaunch()) {
            Map<String, String> map = AnalyticsEvents
                .firstFeedLoadedEvent(viewName, feedType, topicId,
                    feedLink, log);
            long start = AppPreferences.getInstance()
                .getLong("HAST");
            if (start > 0) {
              DecimalFormat df =
                  new DecimalFormat("#.#");
              long finish =
                  System.currentTimeMillis();
              long timeElapsed = finish - start;

              map.put(AnalyticsEvents.LOAD_TIME, ""
                  + df.format(timeElapsed / 1000d));
            }
            Analytics.getInstance().track(map);
            Analytics
                .getInstance()
                .track(
                    AnalyticsEvents.FIRST_FEED_LOADED,
                    map);
            AppPreferences.getInstance()
                .setFsFlag(true);
            Analytics.getInstance().flush();
          }
          // "foryou" feeds also start a background fetch of trending topic tiles for the current
          // language on the shared request pool.
          if (feedType.equalsIgnoreCase("foryou")
              || feedType.equalsIgnoreCase("Eforyou")) {
            TopicTiles2 trendingParser =
                TopicTiles2
                    .getInstance(SettingsModel.getInstance().getSettings().getLanguage());

            new FeedFetchTask(trendingParser, null, 0)
                .executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
          }
        } else {
          Analytics
              .getInstance()
              .track(
                  AnalyticsEvents
                      .feedEmptyEvent(viewName,
                          feedType, topicId,
                          feedLink, log));
          if (AppPreferences.getInstance().isFirstLaunch()) {
            Map<String, String> map = AnalyticsEvents
                .buildFeedErrorParams(viewName, feedType, topicId,
                    feedLink, log);
            Analytics.getInstance().track(map);
            Analytics
                .getInstance()
                .track(
                    AnalyticsEvents.FIRST_FEED_FAILED,
                    map);
            AppPreferences.getInstance()
                .setFsFlag(true);
          }
        }
        // Resets paging so page counting starts over with the list that was just loaded.
        if (endlessScrollListener != null) {
          endlessScrollListener.reset();
        }
        if (adManager != null) {
          adManager.start();
        }

      } else {
        if (hashGroup == null) {
          log += " Hashes Null";
        } else {
          log += " Hashes 0";
        }
        Analytics
            .getInstance()
            .track(
                AnalyticsEvents
                    .feedEmptyEvent(viewName, feedType, topicId,
                        feedLink, log));
        if (AppPreferences.getInstance().isFirstLaunch()) {
          Map<String, String> map = AnalyticsEvents
              .buildFeedErrorParams(viewName, feedType, topicId,
                  feedLink, log);
          Analytics.getInstance().track(map);
          Analytics
              .getInstance()
              .track(AnalyticsEvents.FIRST_FEED_FAILED, map);
          AppPreferences.getInstance()
              .setFsFlag(true);
        }
      }
      // Reached after a loaded or an empty feed. An exception jumps to the catch block and goes
      // past these two calls.
      hideProgress();
      progressContainer.setVisibility(View.GONE);
    } catch (Exception e) {
      Analytics.logException(e, "Feed Render Exception");
      if (AppPreferences.getInstance().isFirstLaunch()) {
        Map<String, String> map = AnalyticsEvents
            .buildFeedErrorParams(viewName, feedType, topicId,
                feedLink, "Feed Render Exception");
        Analytics.getInstance().track(map);
        Analytics.getInstance().track(AnalyticsEvents.FIRST_FEED_FAILED, map);
        AppPreferences.getInstance().setFsFlag(true);
      }
    }
  }


  /**
   * Starts a FetchPostsTask for the given page only when feedSource.isHalfOrMore allows it for
   * this position and postHashes size, and no earlier task is still running. A position of -1 is
   * ignored, and exceptions are printed.
   */
  public void fetchPostsForHash(String hashKey, int position) {
    try {
      if (position == -1) {
        return;
      }

      if (feedSource.isHalfOrMore(position, postHashes.size())
          && (fetchTask == null || fetchTask.getStatus() != AsyncTask.Status.RUNNING)) {

        fetchTask = new FetchPostsTask(this, hashKey, position);
        fetchTask.executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Keeps the writers menu from staying open over an ad by running the same close steps as the
   * main button.
   */
  @Override
  public void onAdStarted() {

    // Closes the writers FAB menu if it is open when an ad starts. onPause() does the same.
    if (isFabMenuOpen) {

      boolean shouldRotate = !isFabMenuOpen;
      AnimationUtils2.rotate(fabTertiary, shouldRotate);
      isFabMenuOpen = shouldRotate;

      AnimationUtils2.conceal(fabSecondary, 0, 0,
          0,
          fabSecondary.getHeight());
      AnimationUtils2.conceal(fabQuaternary, 0, 0,
          fabQuaternary.getWidth(),
          fabQuaternary.getHeight());
      fabTertiary
          .setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.writers_main_icon));
    }
  }

  /**
   * Marks video as not playing, then stops the card at the stored "positionvideo". It uses
   * BuzzCardView for buzz videos and retweets of them, and VideoPostCardView for VIDEO items. It
   * does nothing when the row is not on screen.
   */
  @Override
  public void onAdStopped() {
    int oldPosition = AppPreferences.getInstance().getInt("positionvideo");

    AppPreferences.getInstance().putBoolean("videoPlaying", false);
    if (recyclerView != null && recyclerView.getAdapter() != null
        && recyclerView.getAdapter() instanceof FeedAdapter &&
        ((FeedAdapter) recyclerView.getAdapter()).getItemCount() > oldPosition) {
      Post pelnetoPost = ((FeedAdapter) recyclerView.getAdapter())
          .getItem(oldPosition);
      if (pelnetoPost != null && (pelnetoPost.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())
          || (pelnetoPost.getType().equalsIgnoreCase(CardType.BUZZ_RETWEET.name())
          && pelnetoPost.getParent() != null
          && pelnetoPost.getParent().getType()
          .equalsIgnoreCase(CardType.BUZZ_VIDEO.name())))) {

        // findViewByPosition returns null for a row that is not attached, and the null check after
        // this covers it.
        LinearLayout parentVew =
          (LinearLayout) recyclerView.getLayoutManager().findViewByPosition(oldPosition);

        if (parentVew != null
            && parentVew.getChildAt(0) instanceof FrameLayout) {
          FrameLayout catview = (FrameLayout) parentVew.getChildAt(0);

          if (catview.getChildAt(0) instanceof BuzzCardView) {
            BuzzCardView buzzCardView = (BuzzCardView) catview.getChildAt(0);

            buzzCardView.stopVideo(viewName);
          }
        }
      } else if (pelnetoPost != null && pelnetoPost.getType().equalsIgnoreCase(CardType.VIDEO.name())) {
        LinearLayout parentVew =
          (LinearLayout) recyclerView.getLayoutManager().findViewByPosition(oldPosition);

        if (parentVew != null
            && parentVew.getChildAt(0) instanceof FrameLayout) {
          FrameLayout catview = (FrameLayout) parentVew.getChildAt(0);
          if (catview.getChildAt(0) instanceof VideoPostCardView) {
            VideoPostCardView buzzCardView = (VideoPostCardView) catview.getChildAt(0);
            buzzCardView.stopVideo(viewName);
          }
        }
      }
    }
  }

  /**
   * A connection is required. Logged-in users get a MagazinePickerSheet set up with the post, its
   * position and its language, while others are sent to sign-in with a toast.
   */
  @Override
  public void onAddToMagazine(Post mzpost, int position) {
    NetworkStatus network = NetworkStatus.getInstance(getContext());
    if (!network.isConnected()) {
      ToastUtils.showSimpleToast(getContext(),
          ResourceUtils.getLocalizedString(getContext(),
              R.string.dialog_title_offline));
      return;
    }

    if (SessionManager.getInstance().isLoggedIn()) {
      MagazinePickerSheet s = new MagazinePickerSheet();
      s.init(this, mzpost, position);
      s.setLanguage(mzpost.getLanguage());
      s.setSource("copyLink");
      s.setSource(AnalyticsEvents.Screen.home.getViewName());

      s.show(getFragmentManager(),
          s.getTag());
    } else {
      ToastUtils.showSimpleToast(getContext(),
          ResourceUtils.getLocalizedString(getContext(),
              R.string.copy_link_signin));
      SigninActivity.start(getActivity());
    }
  }

  /**
   * Unlike the scroll listener and the runnable, this checks handler for null before removing
   * pending callbacks.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (isFabMenuOpen) {

      boolean shouldRotate = !isFabMenuOpen;
      AnimationUtils2.rotate(fabTertiary, shouldRotate);
      isFabMenuOpen = shouldRotate;

      AnimationUtils2.conceal(fabSecondary, 0, 0,
          0,
          fabSecondary.getHeight());
      AnimationUtils2.conceal(fabQuaternary, 0, 0,
          fabQuaternary.getWidth(),
          fabQuaternary.getHeight());
      fabTertiary
          .setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.writers_main_icon));
    }

    if (handler != null) {
      if(handler.hasCallbacks(shareAnimationRunnable)) {
        handler.removeCallbacks(shareAnimationRunnable);
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // The primary FAB is refreshed on start only when isShown() reports true.
    if (fabPrimary.isShown()) {
      FabHelper.updateFab(fabPrimary, feedType);
    }
  }

  /**
   * Inflates the feed layout and binds the list, the FABs and the app bar. The two writers
   * sub-FABs start hidden so the menu opens closed. A placeholder app bar is shown only while the
   * real one is mostly collapsed.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.pelneto_fragment_recycleview, container, false);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_list);
    coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.fragment_container);
    fabPrimary = (FloatingActionButton) rootView.findViewById(R.id.floating_buzz_button);
    bottomLayout = (LinearLayout) rootView.findViewById(R.id.writersButtonWrapper);
    fabSecondary = (FloatingActionButton) rootView.findViewById(R.id.write_story);
    fabTertiary = (FloatingActionButton) rootView.findViewById(R.id.floating_writers_main_button);
    fabQuaternary = (FloatingActionButton) rootView.findViewById(R.id.post_image);
    AnimationUtils2.hideInitially(fabSecondary);
    AnimationUtils2.hideInitially(fabQuaternary);
    appBar2 = (AppBarLayout) rootView.findViewById(R.id.appbar);
    final View dummyAppBar = rootView.findViewById(R.id.dummy_appbar);
    dummyAppBar.setVisibility(View.GONE);
    appBar2.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout,
          int verticalOffset) {
        // The collapse ratio is the offset divided by the scroll range. For example, an offset of
        // -140 with a range of 200 gives 0.7, which adds 20 px of top padding and shows the
        // placeholder bar. Between 0.6 and 0.7 neither branch runs, so the last state stays. With
        // a range and offset of 0 the ratio is NaN and neither branch runs.
        double totalScrollRange =
          Math.abs(verticalOffset)
          / (float) appBarLayout.getTotalScrollRange();

        if (totalScrollRange >= 0.7) {
          recyclerView.setPadding(0, 20, 0, 0);
          appBarCollapsed = true;
          dummyAppBar.setVisibility(View.VISIBLE);
        }

        if (totalScrollRange <= 0.6) {
          dummyAppBar.setVisibility(View.GONE);
          recyclerView.setPadding(0, 0, 0, 0);
        }
      }
    });
    return rootView;
  }

  public boolean hasYoutubeVideo(Post pelnetoPost) {
    if (pelnetoPost.getParent() != null) {
      Post locPost = pelnetoPost.getParent();
      String url = null;
      if (ListUtils.isNotEmpty(
          locPost.getMediaItems())) {
        url = locPost.getMediaItems().get(0).getOwner();
      }
      if (StringUtils.isNotEmpty(url)
          && url.contains("www.youtube.com")) {
        return true;
      }
      if (pelnetoPost.getType()
          .equalsIgnoreCase(CardType.BUZZ_NEWS.name())) {

      }
    }
    return false;
  }

  /**
   * Asks HomeActivity to load a banner ad if its slot is empty. Any other host activity is
   * ignored.
   */
  public void refreshHomeActivity(Post mzPost) {
    if (getActivity() != null
        && getActivity() instanceof HomeActivity) {
      ((HomeActivity) getActivity()).loadBannerAdIfEmpty();
    }
  }

  /**
   * Called by the autoplay handler whenever a video or buzz card becomes the selected card. It has
   * no body in this class.
   */
  public void onFeedPostSelected(Post pelnetoPost) {

  }

  /**
   * Returns -2 when no row is completely visible and -1 when no row qualifies. Otherwise it
   * returns the first completely visible row once any row in the visible range reaches 100%.
   * Example: with rows 4 to 6 visible and row 4 at 100%, it returns 4.
   */
  public int findPlayingVideoPosition(Rect recyclerViewRect) {
    int firstPosition =
        ((LinearLayoutManager) recyclerView.getLayoutManager())
            .findFirstCompletelyVisibleItemPosition();
    int lastPosition =
            ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
    if (firstPosition == -1) {
      return -2;
    }
    // firstPosition is no longer -1 here, so this catches only other negative values and a missing
    // last position.
    if (firstPosition < 0 || lastPosition < 0) {
      return -1;
    }
    Log.d("video position 0.1", "playing video at posiotion "
        + firstPosition);
    Log.d("video position 0.2", "playing video at posiotion "
            + lastPosition);

    for (int i = firstPosition; i <= lastPosition; i++) {
      if (getVisiblePercent(recyclerViewRect, i) >= 100) {
        return firstPosition;
      }
    }
    return -1;
  }

  /**
   * Returns -1 for a row that is not attached or has zero height. If the row reaches the list's
   * bottom edge, the visible part is list bottom minus row top. Otherwise it is row bottom minus
   * list top. Example: a row of height 400 with top 1600 and list bottom 1800 gives 200 × 100 /
   * 400 = 50. Integer division truncates, and results above 100 are capped.
   */
  public int getVisiblePercent(Rect recyclerViewRect, int position) {
    Rect rect = new Rect();
    if (recyclerView.getLayoutManager().findViewByPosition((position)) == null) {
      return -1;
    }
    recyclerView.getLayoutManager().findViewByPosition((position))
        .getGlobalVisibleRect(rect);
    if (recyclerView.getLayoutManager().findViewByPosition((position))
        .getHeight() <= 0) {
      return -1;
    }
    int percentage;
    if (rect.bottom >= recyclerViewRect.bottom) {
      int vizHeight = recyclerViewRect.bottom - rect.top;
      percentage =
        vizHeight * 100 / recyclerView.getLayoutManager()
          .findViewByPosition((position)).getHeight();
    } else {
      int vizHeight = rect.bottom - recyclerViewRect.top;
      percentage =
        vizHeight * 100 / recyclerView.getLayoutManager()
          .findViewByPosition((position)).getHeight();
    }

    if (percentage > 100) {
      percentage = 100;
    }
    return percentage;
  }

  /**
   * An empty storyId means adding the link failed. It shows the server message, or a default one,
   * and logs a failure. Otherwise it looks up the story when none was passed, opens the magazine
   * picker at position 0, logs success and hides the container.
   */
  @Override
  public void onLinkResult(String storyId, Post mzpost, String msg) {
    if (StringUtils.isEmpty(storyId)) {

      if (StringUtils.isNotEmpty(msg)) {
        ToastUtils.showSimpleToast(getContext(),
                msg);
      } else {
        ToastUtils.showSimpleToast(getContext(),
                "Unable to add this link");
      }
      Analytics
              .getInstance()
              .track(
                      AnalyticsEvents
                              .buildAddLinkResultParams(false));
      return;
    }
    if (mzpost == null) {
      mzpost = StoryRepository.getInstance().getStoryForPage(storyId, null, null);
    }

    onAddToMagazine(mzpost, 0);
    Analytics
            .getInstance()
            .track(
                    AnalyticsEvents
                            .buildAddLinkResultParams(true));
    container.setVisibility(View.GONE);
  }

  /**
   * Passes cached items to the adapter and returns the index it reports. Without an adapter it
   * returns 0.
   */
  @Override
  public int indexOfFeedSource(AdDataResponse response, List<String> hash) {
    if (feedAdapter == null) {
      return 0;
    }
    return feedAdapter.insertCachedItems(response, hash);
  }

  /**
   * Passes the response items to the adapter and returns the adapter's index. It returns 0 when
   * either the adapter or the item is missing.
   */
  @Override
  public int indexOfFeedItem(IndexedValues item, List<String> hashes) {
    if (feedAdapter != null && item != null) {
      return feedAdapter.insertResponseItems(item, hashes);
    }
    return 0;
  }

  /**
   * Inserts a native ad at oldPos in both the adapter items and postHashes so the two indexes stay
   * aligned. The gap position - oldPos is clamped at 0; for example, oldPos 8 with position 12
   * gives 4. The fragment is unregistered from adManager before the offset and position are
   * recorded. An out-of-range oldPos or a missing adapter throws, and the exception is caught and
   * printed.
   */
  @Override
  public void onCardInserted(int oldPos, int position, Post ADnativePost) {


    int pos = position-oldPos;

    if(pos < 0)
      pos = 0;

    Log.d("NLISTFEED FRAGMENT", String.format("Inserting ad post at position %s", oldPos));
    Log.d("NLISTFEED FRAGMENT", String.format("Ad position gap = %s", pos));
    if (adManager == null) {
      return;
    }
    try {
      // Works on a copy of the items so updateItems receives a new list.
      List<Post> list = new ArrayList<>(feedAdapter.getItems());

      adManager.unregisterListener(this);
      list.add(oldPos, ADnativePost);
      postHashes.add(oldPos, ADnativePost.getHash());
      feedAdapter.updateItems(list);

      adManager.addOffset(pos);
      adManager.recordAdPosition(oldPos);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * An inner task, so it reads the fragment's currentFeed, feedSource and postHashes directly. It
   * loads the posts that follow lastPostId in the background and appends them on the main thread.
   */
  public class FetchPostsTask extends AsyncTask<String, Integer, List<Post>> {

    String hashKey;
    BaseFeedFragment feedFragment;
    int position;

    public FetchPostsTask(BaseFeedFragment feedFragment, String hashKey,
                          int position) {
      this.feedFragment = feedFragment;
      this.hashKey = hashKey;
      this.position = position;

    }

    @Override
    protected List<Post> doInBackground(String... unused) {
      // Reads lastPostId through the fragment reference. An empty or null result becomes null so
      // that onPostExecute takes its end-of-feed path.
      List<Post> list =
          currentFeed.loadPosts(feedFragment.lastPostId, feedSource.getItemCount());
      if (ListUtils.isNotEmpty(list)) {
        return list;
      }
      return null;
    }

    @Override
    protected void onPostExecute(List<Post> list) {

      // If the fragment is no longer attached to an activity, the result is dropped.
      if (getActivity() == null) {
        return;
      }
      if (ListUtils.isNotEmpty(list)) {

        Analytics
            .getInstance()
            .track(
                AnalyticsEvents
                    .nextPageEvent(viewName,
                        hashKey,
                        position,
                        lang));
        // Appends at the page position this task was started with and logs the next-page event
        // with the same hash key.
        appendPosts(list, position);
      } else {
        // With no posts returned, the feed's last id decides the next step. If it matches this
        // task's hash key, the end of the feed is logged with the loaded and total counts.
        // Otherwise paging is requested again.
        String currentFeedItemLastHash = feedSource.loadFeed().getIds().get(feedSource.loadFeed().getIds().size() - 1);
        if (currentFeedItemLastHash.equals(hashKey)) {

          Analytics
                  .getInstance()
                  .track(
                          AnalyticsEvents
                                  .buildFeedEndedParams(viewName,
                                          topicId,
                                          feedLink,
                                          postHashes.size(),
                                          currentFeed.getIds()
                                                  .size(),
                                          lang,
                                          isFromMagazine));
        } else {
          requestMoreItems();
        }
      }
    }
  }
}
