/*
 * Binds one suggestion card: a name, an image or letter avatar, and a video badge. It works for
 * four item types, each read through its own getters. The holder keeps the bound object so a tap
 * on the card returns that same object to the listener registered with setListener. Binding stops
 * early when the item yields no title, so such items leave the views as an earlier bind set them.
 */
package com.pelneto.search;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.CharacterDrawable;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.FeedItem;
import com.pelneto.data.Settings;
import com.pelneto.data.UserProfile;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.ResultListener;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.StringUtils;

public class TopicViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {
  private ResultListener listener;
  /**
   * The last object passed to bind, sent to the listener as is on click.
   */
  Object item = null;

  public RelativeLayout cardHolder;
  public ImageView videoOverlay;
  public CustomTextView nameView;
  public LinearLayout nameHolder;
  public ImageView image;
  public ImageView addRemoveButton;

  public TopicViewHolder(View itemView) {
    super(itemView);
    LinearLayout cardView = itemView.findViewById(R.id.topicCard);
    cardHolder = itemView.findViewById(R.id.topicCardHolder);
    cardHolder.setOnClickListener(this);
    nameHolder = itemView.findViewById(R.id.topicNameHolder);
    nameView = itemView.findViewById(R.id.topicCardName);
    image = itemView.findViewById(R.id.topicCardImage);
    videoOverlay = itemView.findViewById(R.id.video_image_overlay);
    addRemoveButton = itemView.findViewById(R.id.add_remove_topic);

    // Name text is 14sp on tablets and 13sp otherwise, set once per holder.
    if (DimenUtils.getInstance(nameView.getContext()).isTablet()) {
      nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    } else {
      nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.topicCardHolder) {
      // setListener must have been called before the first tap, since listener starts null.
      listener.onResult(item, null);
    }
  }

  public void setListener(MyInterestsFragment topicsFragment) {
    listener = topicsFragment;
  }

  public void bind(Object o) {
    // The item is stored before any type check, so even an item that returns early below can still
    // be sent on click.
    item = o;
    String id = AppUtils.getDeviceId();
    Settings settings = SettingsModel.getInstance().getSettings();
    MyInterestsModel model =
        MyInterestsModel.forProfile(id, settings.getCountryCode());
    String title = null;
    String urlToImage = null;
    boolean isVideo = false;
    String topicName = null;
    // Only BaseFeedItem and FeedItem carry the video flag, and ArticlePost has no image URL, so
    // posts always get the letter avatar. Any other type leaves title null and ends at the blank
    // check.
    if (o instanceof BaseFeedItem) {
      BaseFeedItem ba = (BaseFeedItem) item;
      title = ba.getName();
      String dis = ba.getDescription();
      urlToImage = ba.getImageUrl();
      topicName = ba.getId();
      isVideo = ba.isVideo();
      model.isFollowed(topicName);
    } else if (o instanceof FeedItem) {
      FeedItem ba = (FeedItem) item;
      title = ba.getTitle();
      String dis = ba.getDescription();
      urlToImage = ba.getImageUrl();
      isVideo = ba.isVideo();
      model.isFollowed(ba.getId());
    } else if (o instanceof UserProfile) {
      UserProfile ba = (UserProfile) item;
      title = ba.getName();
      String dis = ba.getDescription();
      urlToImage = ba.getImageUrl();
      model.isFollowed(ba.getId());
    } else if (o instanceof ArticlePost) {
      ArticlePost ba = (ArticlePost) item;
      title = ba.getTitle();
      String dis = ba.getDescription();
      model.isFollowed(ba.getId());
    }

    // A null, empty or blank title stops the bind before any view is touched; this also keeps
    // charAt(0) below from failing.
    if (StringUtils.isBlank(title)) {
      return;
    }

    boolean isNight = SettingsModel.getInstance().getSettings().isFullScreen();

    nameView.setText(title);
    addRemoveButton.setVisibility(View.GONE);
    image.setMinimumHeight(120);

    // create a new CharacterDrawable
    char avatarChar = title.charAt(0);
    // For a hashtag title the avatar uses the character after "#", e.g. "#news" gives "n"; a title
    // of just "#" keeps "#".
    if (title.startsWith("#") && title.length() > 1) {
      avatarChar = title.charAt(1);
    }
    CharacterDrawable avatarDrawable =
        new CharacterDrawable(
            String.valueOf(avatarChar),
            Color.parseColor(ColorPalette.nextColor()));

    // With a URL, the letter avatar serves as Glide's placeholder and as its error image, and a
    // palette colour fills the background behind the crossfaded picture. Without one, the avatar
    // is set directly.
    if (!TextUtils.isEmpty(urlToImage)) {
      image.setBackgroundColor(Color.parseColor(ColorPalette.nextColor()));
      GlideApi.with(image.getContext())
          .load(urlToImage)
          .apply(new RequestOptions().placeholder(avatarDrawable).error(avatarDrawable))
          .centerCrop()
          .transition(DrawableTransitionOptions.withCrossFade(300))
          .into(image);
    } else {
      image.setMinimumHeight(120);
      image.setImageDrawable(avatarDrawable);
    }

    // Both branches set the overlay so a recycled holder never keeps the previous item's badge.
    if (isVideo) {
      videoOverlay.setVisibility(View.VISIBLE);
    } else {
      videoOverlay.setVisibility(View.GONE);
    }

    // Name colours always come from the light card palette.
    int lightBg = ContextCompat.getColor(nameView.getContext(), R.color.card_bg_light);
    int lightText = ContextCompat.getColor(nameView.getContext(), R.color.card_text_color_light);
    nameHolder.setBackgroundColor(lightBg);
    nameView.setTextColor(lightText);
  }
}
