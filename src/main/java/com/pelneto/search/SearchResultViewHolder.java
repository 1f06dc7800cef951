/*
 * Binds one search result row: a title, an optional subtitle, a letter or loaded image on the left
 * and, on the right, either a navigation arrow or a follow toggle. The constructor looks up the
 * views, sets click handling, builds the tint filters and applies colors and text sizes once. bind
 * fills the row from whichever supported item type it gets and stores the follow state as a
 * Boolean in the right wrapper's tag. onClick either passes a card tap to the ResultListener or
 * reads that tag to follow or unfollow through MyInterestsModel, log analytics and swap the icon.
 * Images load through Glide into a custom target that keeps its request in the left image's tag.
 */
package com.pelneto.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.CharacterDrawable;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.FeedItem;
import com.pelneto.data.Language;
import com.pelneto.data.Tab;
import com.pelneto.data.UserProfile;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.ResultListener;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;

public class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  public ConstraintLayout card;
  public LinearLayout rightImageWrapper;
  public CustomTextView titleView;
  public CustomTextView subtitleView;
  public ImageView leftImage;
  public ImageView overlayImage;
  public ImageView rightImage;
  public ImageView verifiedImage;
  public View divider;
  /**
   * Gates the Glide load in bind; nothing in this class sets it to anything but true.
   */
  boolean loadImages = true;
  boolean showRightImage = true;
  /**
   * Cross-fade factory built once in the constructor and reused by each image load in bind.
   */
  com.bumptech.glide.request.transition.DrawableCrossFadeFactory imageRequestOptions;
  /**
   * Gray tints idle icons and the topic arrow; primary tints the following icon.
   */
  PorterDuffColorFilter grayFilter, primaryFilter;
  Activity activity;
  /**
   * Holds the settings language code rather than a font name; it goes to
   * CustomTextView.setTypeface and is reused in onClick as the language for MyInterestsModel and
   * analytics.
   */
  String typeface;
  String source;
  Context context;
  /**
   * Item from the last bind call; onClick acts on it.
   */
  Object item;
  int imageSizePx;
  private ResultListener listener;

  public SearchResultViewHolder(
      View itemView, String source, Activity activity, boolean showRightImage) {
    super(itemView);
    this.source = source;
    this.context = itemView.getContext();
    this.activity = activity;
    this.showRightImage = showRightImage;

    divider = itemView.findViewById(R.id.list_divider);
    card = itemView.findViewById(R.id.topicCard);
    // The card and the right wrapper share this holder as their click listener, and onClick tells
    // them apart by view id.
    card.setOnClickListener(this);
    rightImageWrapper = itemView.findViewById(R.id.list_right_image_wrapper);
    rightImageWrapper.setOnClickListener(this);
    titleView = itemView.findViewById(R.id.list_text);
    subtitleView = itemView.findViewById(R.id.list_sub_text);
    leftImage = itemView.findViewById(R.id.list_left_image);
    overlayImage = itemView.findViewById(R.id.video_image_overlay);
    rightImage = itemView.findViewById(R.id.list_right_image);
    verifiedImage = itemView.findViewById(R.id.list_verified_image);
    // cross-fade for loaded images
    com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder builder = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
    builder.setCrossFadeEnabled(true);
    imageRequestOptions = builder.build();
    typeface = SettingsModel.getInstance().getSettings().getLanguageCode();

    // colors
     int primaryColor = ContextCompat.getColor(context, R.color.primaryColor);
    int grayColor = ContextCompat.getColor(context, R.color.light_gray);

    // SRC_ATOP keeps each icon's own alpha and replaces its color, so the vector shape stays while
    // its tint changes.
    grayFilter = new PorterDuffColorFilter(grayColor, PorterDuff.Mode.SRC_ATOP);
    primaryFilter = new PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

    // Colors and text sizes are read from settings only here, so a holder keeps the look it was
    // created with for as long as it lives.
    applyThemeColors();
    applyTextSizes();

    // With showRightImage false the right column stays hidden for this holder's lifetime; bind
    // still updates the icon, but it is never shown.
    if (!showRightImage) {
      rightImageWrapper.setVisibility(View.GONE);
      rightImage.setVisibility(View.GONE);
    } else {
      rightImageWrapper.setVisibility(View.VISIBLE);
      rightImage.setVisibility(View.VISIBLE);
    }
  }

  private void applyThemeColors() {
    boolean isNightMode = SettingsModel.getInstance().getSettings().isNightMode();

    if (isNightMode) {
      card.setBackgroundColor(ContextCompat.getColor(context,R.color.inner_tabs_bg_dark));
      titleView.setTextColor(ContextCompat.getColor(context, R.color.hzv_item_text_dark));
      subtitleView.setTextColor(ContextCompat.getColor(context, R.color.hzv_item_subtext_dark));
      divider.setBackgroundColor(ContextCompat.getColor(context,R.color.list_divider_dark));
    } else {
      card.setBackgroundColor(ContextCompat.getColor(context,R.color.White));
      titleView.setTextColor(ContextCompat.getColor(context,R.color.hzv_item_text_light));
      subtitleView.setTextColor(ContextCompat.getColor(context, R.color.hzv_item_subtext_light));
      divider.setBackgroundColor(ContextCompat.getColor(context, R.color.list_divider_light));
    }
  }

  private void applyTextSizes() {
    boolean isLargeSize = DimenUtils.getInstance(context).isLargeText();
    // Large text raises only the title, from 16 to 19 sp; the subtitle is 14 sp either way.
    float titleSize = isLargeSize ? 19 : 16;
    float subtitleSize = isLargeSize ? 14 : 14;

    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
    subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleSize);
  }

  /**
   * Must be called before any card tap, since onClick uses the listener without a null check.
   */
  public void setListener(ResultListener listener) {
    this.listener = listener;
  }

  /**
   * Holders are recycled across items, so the subtitle, overlay and verified badge visibilities
   * are set on both sides of their tests rather than left from the previous item.
   */
  public void bind(Object item) {
    this.item = item;

    // Follow state comes from the interests model for the language currently in settings.
    MyInterestsModel mux =
        MyInterestsModel.forProfile(
            AppUtils.getDeviceId(),
            SettingsModel.getInstance().getSettings().getLanguageCode());
    String topicName, subText, imageUrl, id;
    boolean isTopic = false, isVideo = false, isVerified = false;
    boolean followed;
    // The first matching type wins. Only BaseFeedItem can mark a row as a topic; UserProfile is
    // checked against followed authors and the other types against followed topics. Tab rows have
    // no subtitle or image, and any other type leaves the title null.
    if (item instanceof BaseFeedItem) {
      BaseFeedItem feedItem = ((BaseFeedItem) item);
      topicName = feedItem.getName();
      subText = feedItem.getSubtitle();
      id = feedItem.getId();
      imageUrl = feedItem.getImageUrl();
      isTopic = feedItem.isTopic();
      isVideo = feedItem.isVideo();
      followed = mux.isTopicFollowed(id);
    } else if (item instanceof FeedItem) {
      FeedItem fi = ((FeedItem) item);
      topicName = fi.getTitle();
      subText = fi.getSubtitle();
      id = fi.getId();
      imageUrl = fi.getImageUrl();
      isVideo = fi.isVideo();
      followed = mux.isTopicFollowed(id);
    } else if (item instanceof UserProfile) {
      UserProfile user = ((UserProfile) item);
      topicName = user.getName();
      subText = user.getDescription();
      // Profile image urls are adjusted by buildImageUrl before loading.
      imageUrl = buildImageUrl(user.getImageUrl(), user.getId());
      id = user.getId();
      isVerified = user.isVerified();
      followed = mux.isAuthorFollowed(id);
    } else if (item instanceof ArticlePost) {
      ArticlePost post = (ArticlePost) item;
      topicName = post.getTitle();
      subText = post.getSubtitle();
      imageUrl = post.getImageUrl();
      id = post.getId();
      isVerified = post.isVerified();
      followed = mux.isTopicFollowed(id);
    } else if (item instanceof Tab) {
      Tab tab = (Tab) item;
      topicName = tab.getTitle(context);
      id = tab.getId();
      followed = mux.isTopicFollowed(id);
      subText = null;
      imageUrl = null;
    } else {
      topicName = null;
      id = null;
      followed = false;
      subText = null;
      imageUrl = null;
    }
    // A null or empty title hides the whole row and returns before any other view is touched, so
    // unsupported item types never show.
    if (TextUtils.isEmpty(topicName)) {
      card.setVisibility(View.GONE);
      return;
    }
    // show views
    card.setVisibility(View.VISIBLE);

    // initial setup
    titleView.setText(topicName);
    titleView.setTypeface(typeface);
    if (!TextUtils.isEmpty(subText)) {
      // The subtitle always uses the English code as its typeface, whatever the title uses.
      subtitleView.setTypeface(Language.ENGLISH.getCode());
      subtitleView.setText(subText);
      subtitleView.setVisibility(View.VISIBLE);
      subtitleView.setAlpha(0.8f);
    } else {
      subtitleView.setVisibility(View.GONE);
    }
    card.setClickable(true);
    // A topic gets a 16 dp gray arrow, and its wrapper neither takes clicks nor shows a
    // background, so only the card reacts to a tap on the row.
    if (isTopic) {
      androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_right_arrow, null);
      rightImage.setImageDrawable(drawable);
      imageSizePx = DimenUtils.dpToPx(context, 16);
      rightImage.getLayoutParams().height = imageSizePx;
      rightImage.getLayoutParams().width = imageSizePx;
      rightImage.setColorFilter(grayFilter);
      rightImageWrapper.setClickable(false);
      rightImageWrapper.setBackground(null);
    } else {
      // A followed item shows the following icon, gray in night mode and primary in day mode;
      // others show the follow icon in gray. Both are sized to 20 dp.
      if (followed) {
        androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawable =
            androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_following, null);
        rightImage.setImageDrawable(drawable);
        boolean isNightMode = SettingsModel.getInstance().getSettings().isNightMode();
        if (isNightMode) {
          rightImage.setColorFilter(grayFilter);
        } else {
          rightImage.setColorFilter(primaryFilter);
        }
      } else {
        androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawable =
            androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_follow, null);
        rightImage.setImageDrawable(drawable);
        rightImage.setColorFilter(grayFilter);
      }
      imageSizePx = DimenUtils.dpToPx(context, 20);
      rightImage.getLayoutParams().height = imageSizePx;
      rightImage.getLayoutParams().width = imageSizePx;
      // Turned back on here because a topic bound earlier into this recycled holder may have
      // switched it off.
      rightImageWrapper.setClickable(true);
    }

    if (isVideo) {
      overlayImage.setVisibility(View.VISIBLE);
    } else {
      overlayImage.setVisibility(View.GONE);
    }

    if (isVerified) {
      verifiedImage.setVisibility(View.VISIBLE);
    } else {
      verifiedImage.setVisibility(View.GONE);
    }

    // onClick reads this Boolean to choose between follow and unfollow, so it must be set before
    // the wrapper can be tapped.
    rightImageWrapper.setTag(followed);

    // image loading
    char c = topicName.charAt(0);
    // The avatar letter is the first character, or the second when the title starts with "#":
    // "#news" gives n, while "#" alone keeps #.
    if (topicName.startsWith("#") && topicName.length() > 1) {
      c = topicName.charAt(1);
    }
    // Color comes from ColorPalette.getColorCode, with 5 dp converted to pixels as the last
    // argument.
    CharacterDrawable letterImage =
        new CharacterDrawable(String.valueOf(c), Color.parseColor(ColorPalette.getColorCode()), DimenUtils.dpToPx(context, 5));
    leftImage.setImageDrawable(letterImage);
    // The letter drawable is set first and also serves as Glide's placeholder, fallback and error
    // image, so a missing or failed image leaves the letter in place.
    if (!TextUtils.isEmpty(imageUrl) && loadImages) {
      // Loaded as a fixed 60 dp square, center-cropped, then rounded with a radius of 15, which
      // Glide takes in pixels.
      int avatarSizePx = DimenUtils.dpToPx(context, 60);
      com.bumptech.glide.request.RequestOptions requestOptions =
          new com.bumptech.glide.request.RequestOptions()
              .placeholder(letterImage)
              .fallback(letterImage)
              .error(letterImage)
              .override(avatarSizePx, avatarSizePx)
              .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(15));

      GlideApi.getRequestManager(leftImage.getContext())
          .load(imageUrl)
          .apply(requestOptions)
          .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(imageRequestOptions))
          .into(
              createImageTarget(
                  leftImage,
                  letterImage));
    }
  }

  @Override
  public void onClick(View v) {
    // The keyboard is hidden on every tap, before the tapped view is handled.
    hideKeyboard(activity);
    switch (v.getId()) {
      case R.id.topicCard:
        listener.onResult(item, source);
        break;
      case R.id.list_right_image_wrapper:
        SessionManager.getInstance().isLoggedIn();
        // Cast without a null check, so bind must have stored the tag first.
        boolean followed = (Boolean) rightImageWrapper.getTag();
        // The interests model is picked with the language code captured at construction, while
        // bind uses the one in settings at bind time.
        MyInterestsModel mux =
            MyInterestsModel.forProfile(AppUtils.getDeviceId(), typeface);
        // A followed item is unfollowed; each type branch updates the model and logs its own
        // event. An item that matches none of the branches only has its icon and tag flipped.
        if (followed) {
          if (item instanceof BaseFeedItem) {
            BaseFeedItem feedItem = ((BaseFeedItem) item);
            String name = feedItem.getId();
            mux.unfollowSource(feedItem);
            if (feedItem.isTag()) {
              Analytics.getInstance().logEvent(AnalyticsEvents.buildUnfollowTopicParams(name, source, typeface));
            } else {
              Analytics.getInstance().logEvent(AnalyticsEvents.buildUnfollowTopicParams(name, source, typeface));
            }
          } else if (item instanceof ArticlePost) {
            String slug = ((ArticlePost) item).getId();
            mux.setTopicFollowed(context, ((ArticlePost) item), false);

            // Signed out, the model opens sign-in and stores no change, so this return also skips
            // the icon update below.
            if (!SessionManager.getInstance().isLoggedIn()) return;
            Analytics.getInstance().logEvent(AnalyticsEvents.buildMagazineUnfollowParams(slug, source, typeface));
          } else if (item instanceof UserProfile) {
            mux.setUserFollowed(context, ((UserProfile) item), false);

            // Same sign-in guard as the post branch: when signed out, the icon and tag stay as
            // they were.
            if (!SessionManager.getInstance().isLoggedIn()) return;
            String slug = ((UserProfile) item).getId();
            Analytics.getInstance().logEvent(AnalyticsEvents.buildFollowPeopleTapParams(source, slug));
          }
          // The icon and tag change together, so the next tap takes the opposite branch.
          androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawable =
              androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_follow, null);
          rightImage.setImageDrawable(drawable);
          rightImage.setColorFilter(grayFilter);
          rightImageWrapper.setTag(false);
        } else {
          // Mirror of the unfollow path: the model follows the item for its type, then analytics
          // records it.
          if (item instanceof BaseFeedItem) {
            BaseFeedItem feedItem = ((BaseFeedItem) item);
            String name = feedItem.getId();
            mux.followSource(feedItem);
            if (feedItem.isTag()) {
              Analytics.getInstance().logEvent(AnalyticsEvents.buildFollowTopicParams(name, source, typeface));
            } else {
              Analytics.getInstance().logEvent(AnalyticsEvents.buildFollowTopicParams(name, source, typeface));
            }
          } else if (item instanceof ArticlePost) {
            String slug = ((ArticlePost) item).getId();
            mux.setTopicFollowed(context, ((ArticlePost) item), true);

            if (!SessionManager.getInstance().isLoggedIn()) return;
            Analytics.getInstance().logEvent(AnalyticsEvents.buildMagazineFollowParams(slug, source, typeface));
          } else if (item instanceof UserProfile) {
            mux.setUserFollowed(context, ((UserProfile) item), true);

            if (!SessionManager.getInstance().isLoggedIn()) return;
            String slug = ((UserProfile) item).getId();
            Analytics.getInstance().logEvent(AnalyticsEvents.buildFollowPeopleTapParams(source, slug));
          }
          androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawable =
              androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_following, null);
          rightImage.setImageDrawable(drawable);
          // After a follow the icon is tinted primary even in night mode, where bind would use
          // gray.
          rightImage.setColorFilter(primaryFilter);
          rightImageWrapper.setTag(true);
        }
        break;
    }
  }

  // hides the soft keyboard of the given activity
  public static void hideKeyboard(Activity activity) {
    if (activity == null) {
      return;
    }
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    View v = activity.getCurrentFocus();
    // With no focused view, a new View stands in, so imm still receives a view's window token.
    if (v == null) {
      v = new View(activity);
    }
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

  public void setSelectedState(boolean state) {}

  // target that puts every loaded or placeholder drawable into the given image view
  public com.bumptech.glide.request.target.Target createImageTarget(final ImageView target, final Drawable placeholderImage) {
    return new com.bumptech.glide.request.target.Target<Drawable>() {
      @Override
      public void onStart() {}

      @Override
      public void onStop() {}

      @Override
      public void onDestroy() {}

      @Override
      public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb) {}

      // Glide keeps the active request in the view's tag and uses it to clear the earlier load
      // when this ImageView is reused. This is the left image's tag, separate from the right
      // wrapper's Boolean tag.
      @Override
      public com.bumptech.glide.request.Request getRequest() {
        Object tag = target.getTag();
        return tag instanceof com.bumptech.glide.request.Request ? (com.bumptech.glide.request.Request) tag : null;
      }

      @Override
      public void setRequest(com.bumptech.glide.request.Request request) {
        target.setTag(request);
      }

      // Receives the letter drawable that bind set as the error image.
      @Override
      public void onLoadFailed(Drawable errorDrawable) {
        target.setImageDrawable(errorDrawable);
      }

      @Override
      public void onLoadStarted(Drawable placeholder) {
        target.setImageDrawable(placeholder);
      }

      // On clear the placeholder is put back, so a recycled row does not keep an old image.
      @Override
      public void onLoadCleared(Drawable placeholder) {
        target.setImageDrawable(placeholder);
      }

      @Override
      public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
        // DrawableImageViewTarget serves only as the view adapter the cross-fade draws through.
        // When the transition declines, as DrawableCrossFadeFactory does for images from the
        // memory cache, the drawable is set directly.
        if (!transition.transition(resource, new com.bumptech.glide.request.target.DrawableImageViewTarget(target))) {
          // transition not applied, set the drawable directly
          target.setImageDrawable(resource);
        }
      }

      @Override
      public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
        // Fixed 250 by 250; Glide asks the target for a size only when a request has no override,
        // and the loads in bind always set one.
        cb.onSizeReady(250, 250);
      }
    };
  }

  /**
   * Returns null for an empty url. For ids starting with "fb\t", "https:" is put in front unless
   * the url already starts with "https", and "?type=large" is appended, so a url beginning with //
   * becomes an https url ending in that query. Any other id leaves the url as it is.
   */
  private String buildImageUrl(String imgUrl, String id) {
    if (TextUtils.isEmpty(imgUrl)) {
      return null;
    }

    String updatedUrl = imgUrl;
    if (!TextUtils.isEmpty(id)) {
      if (id.startsWith("fb\t")) {
        if (!updatedUrl.startsWith("https")) {
          updatedUrl = "https:" + updatedUrl;
        }
        updatedUrl = updatedUrl + "?type=large";
      }
    }

    return updatedUrl;
  }
}
