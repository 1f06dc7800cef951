/*
 * Feeds a RecyclerView grid of ArticlePost magazines for SuggestionsFragment2, with three row
 * kinds: a magazine tile, a saved-stories tile and an empty-state message card. setItems replaces
 * the list, may prepend a favourite entry or a message entry, rebuilds the slug-to-position index
 * and refreshes the view. getItemViewType chooses the row kind from position 0, showEmptyCard and
 * mode. onCreateViewHolder then inflates or builds the matching view, and onBindViewHolder sizes
 * each tile from the screen width and column count and loads cover art with Glide. Tile clicks go
 * back to the fragment as its ItemClickListener, and construction records a screen-view analytics
 * event.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.ColorPalette;
import com.pelneto.fragments.SuggestionsFragment2;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.views.FeedCardView;
import com.pelneto.views.MessageCardView6;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

////////////////////////////////////////////////////////////////////////////////
///// MAGAZINE GRID ADAPTER
///////////////////////////////////////////////////////////////////////////////

public class MagazineGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * When setItems gets a non-empty list, this field holds that same list, so inserting the
   * favourite entry at index 0 also changes the caller's list.
   */
  List<ArticlePost> items = new ArrayList<>();
  /**
   * Maps each post's slug to its position. With duplicate slugs the later position wins, because
   * HashMap.put overwrites.
   */
  Map<String, Integer> positionIndex = new HashMap<>();
  Context context;
  SuggestionsFragment2 fragment;
  ItemClickListener listener;
  String fontPath;

  MessageCardView6.MessageCardListener messageCardHandler;

  /**
   * True only after setItems received no articles while favourites were off; it makes position 0
   * the empty message card.
   */
  boolean showEmptyCard = false;
  boolean showFavourite = false;
  /**
   * Mode 0 turns position 0 into the saved-stories tile, and mode 2 switches the empty-state text
   * to the friends message.
   */
  int mode = 0;

  public MagazineGridAdapter(SuggestionsFragment2 fg, String fontPath, boolean showLogo, int mode) {
    fragment = fg;
    this.fontPath = fontPath;
    context = fragment.getContext();
    listener = fg;
    this.mode = mode;
    messageCardHandler = fg;

    final int png_color = ContextCompat.getColor(fragment.getContext(), R.color.light_gray);
    final PorterDuffColorFilter filter = new PorterDuffColorFilter(png_color, PorterDuff.Mode.SRC_ATOP);
    final int pngPrimaryColor = ContextCompat.getColor(fragment.getContext(), R.color.primaryColor);
    final PorterDuffColorFilter primaryFilter = new PorterDuffColorFilter(pngPrimaryColor, PorterDuff.Mode.SRC_ATOP);

    // Stable ids are declared, and getItemId returns the position itself as the id.
    setHasStableIds(true);
    trackScreen();
  }

  /**
   * Inserts a placeholder post tagged with the source URL "message_card" at index 0, so an empty
   * list still has one row for the empty or favourite view type to occupy.
   */
  private void addMessageCard(){
    ArticlePost card = new ArticlePost();
    card.setSourceUrl("message_card");
    items.add(0, card);
  }

  /**
   * With no articles, the list ends as just the message placeholder. Example: null articles with
   * showFavourite false gives one item, showEmptyCard true and type 2 at position 0. With
   * showFavourite true, showEmptyCard is false, so that single row becomes the saved-stories tile
   * in mode 0 and a magazine tile otherwise.
   */
  public void setItems(List<ArticlePost> articles) {
    ArticlePost card = new ArticlePost();
    card.setKind("favourite");

    if (articles == null || articles.isEmpty()) {
      if (showFavourite) {
        items = Arrays.asList(card);
      }
      items = new ArrayList<>();
      addMessageCard();
      if(!showFavourite) {
        showEmptyCard = true;
      }else{
        showEmptyCard = false;
      }
      buildPositionIndex(items);
      notifyDataSetChanged();
      return;
    }
    items = articles;
    if (showFavourite) {
      items.add(0, card);
    }
    // Clears a leftover empty-card flag so that position 0 renders as real content once articles
    // arrive.
    if (showEmptyCard) {
      showEmptyCard = false;
    }
    buildPositionIndex(items);
    notifyDataSetChanged();
  }

  /**
   * Takes effect only on the next setItems call, which is where the favourite entry is added.
   */
  public void setShowFavourite(boolean showFavourite){
    this.showFavourite = showFavourite;
  }


  @Override
  public long getItemId(int position) {
    return new Integer(position).longValue();
  }

  //might be good to look at various way to implement this.
  @Override
  public int getItemViewType(int position) {
    //position == 0 is the favourites
    int itemType = 0;
    // The empty-card check comes first so that it wins over the saved-stories tile in mode 0. For
    // example, mode 0 with showEmptyCard gives 2 at position 0, mode 0 without it gives 1, and
    // every other position gives 0.
    if(position == 0 && showEmptyCard) {
      itemType = 2;
    }else if(mode == 0 && position == 0){
      itemType = 1;
    }
    return itemType;

  }

  /**
   * Builds one of three message cards, each with night mode taken from the full-screen setting.
   * When offline, it builds a retry card with the offline title and the "noInternet" tag, and only
   * this card gets the message-card handler. In mode 2 it builds a card with only the friends
   * text. Otherwise it builds a card with the sign-in title, text and add image.
   */
  public View createEmptyView(){

    MessageCardView6.CardType cardType = MessageCardView6.CardType.MESSAGE_CARD;
    String title = ResourceUtils.getLocalizedString(context, R.string.signin_magazines_empty_title);
    String text = ResourceUtils.getLocalizedString(context, R.string.signin_magazines_empty_text);

    if (!NetworkStatus.getInstance(context).isConnected()) {
      title = ResourceUtils.getLocalizedString(context, R.string.dialog_title_offline);
      cardType = MessageCardView6.CardType.RETRY_CARD;
      FeedCardView msgCard = DimenUtils.createMessageCard(context, cardType, title, null, "noInternet");
      msgCard.setMessageCardHandler(messageCardHandler);
      msgCard.setNightMode(SettingsModel.getInstance().getSettings().isFullScreen());
      msgCard.render();
      return msgCard;
    }

    if (mode == 2) {
      text = ResourceUtils.getLocalizedString(context, R.string.friends_magazines_empty_text);
      FeedCardView msgCard = DimenUtils.createMessageCard(context, cardType, text, null, null);
      msgCard.setNightMode(SettingsModel.getInstance().getSettings().isFullScreen());
      msgCard.render();
      return msgCard;
    }

    FeedCardView msgCard = DimenUtils.createMessageCard(context, cardType, title, text, "/assets/images/add.png");
    msgCard.setNightMode(SettingsModel.getInstance().getSettings().isFullScreen());
    msgCard.render();
    return msgCard;
  }

  /**
   * Sends a magazines-list screen-view event carrying the session token and the font path.
   */
  public void trackScreen() {
    String userId = AppUtils.getSessionToken();
    Analytics.track(AnalyticsEvents.screenViewEvent(AnalyticsEvents.Screen.magazinesList.getViewName(), userId, null, fontPath));
  }

  /**
   * Rebuilt from scratch on every setItems call, so positions always refer to the current list; a
   * null list keeps the previous index.
   */
  private void buildPositionIndex(List<ArticlePost> items){
    if(items == null){
      return;
    }
    positionIndex = new HashMap<>();
    for(int i = 0; i < items.size(); i++){
      ArticlePost post = items.get(i);
      positionIndex.put(post.getSlug(), i);
    }
  }

  public ArticlePost getItem(int position){
    return items.get(position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = null;
    switch (viewType) {

      case 0:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.magazine_grid_layout, parent, false);
        MagazineViewHolder mvh = new MagazineViewHolder(v);
        return mvh;

      case 1:
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_stories_grid_view, parent, false);
        SavedStoriesViewHolder savedStoriesViewHolder = new SavedStoriesViewHolder(v);
        return savedStoriesViewHolder;

      case 2:
        // The empty-state view is built in code rather than inflated, and its holder has nothing
        // left to bind later.
        v = createEmptyView();
        EmptyViewHolder evh = new EmptyViewHolder(v);
        return evh;
    }
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ArticlePost article = items.get(position);

    // calculate image size for views
    int numberOfColumns = 3;
    int cardMargin = 0;
    if(DeviceProfile.getInstance().isLargeScreen()){
      numberOfColumns = 5;
    }

    // The width is cast to an int before dividing, so any remainder is dropped: 410 dp over 3
    // columns gives 136 dp.
    int itemWidth = (int) DeviceProfile.getInstance().getWidthDp() / numberOfColumns;
    int itemWidthPx = DimenUtils.dpToPx(context, itemWidth);
    int itemHeight = itemWidth + 46;
    int itemHeightPx = DimenUtils.dpToPx(context, itemHeight);
    boolean nightMode = SettingsModel.getInstance().getSettings().isFullScreen();

    switch (holder.getItemViewType()) {
      case 0:
        MagazineViewHolder mholder = (MagazineViewHolder) holder;
        String title = article.getTitle();

        //slugs ending in "-post" show their summary as title
        if (StringUtils.isNotBlank(article.getSlug()) && article.getSlug().endsWith("-post")) {
          title = article.getSummary();
        }
        mholder.titleText.setText(title);
        mholder.titleText.setTypeface(fontPath);
        mholder.nameHolder.setClickable(false);
        mholder.listContainer.setClickable(true);

        //get the left image
        String imageUrl = article.getSourceName();
        if (StringUtils.isBlank(imageUrl)) {
          imageUrl = article.getBody();
          String temp = article.getRawBody();
          if (StringUtils.isNotBlank(temp) && temp.startsWith("http://")) {
            imageUrl = temp;
          }
        }
        //nothing more to bind without a title
        if (StringUtils.isBlank(article.getTitle())) {
          return;
        }

        // The palette index for position 0 is remapped to 5; every other position uses its own
        // index, so position 3 uses colorAt(3).
        int viewPosition = position == 0 ? 5 : position;
        String colorValue = "";
        if(article != null && ListUtils.isNotEmpty(article.getImages()) && article.getImages().get(0) != null && StringUtils.isNotBlank(article.getImages().get(0).getCopyright())){
          colorValue = article.getImages().get(0).getCopyright();
        }
        if(StringUtils.isBlank(colorValue)) {
          colorValue = ColorPalette.colorAt(viewPosition);
        }

        mholder.gradientView.getLayoutParams().height = DimenUtils.dpToPx(context, 46);
        mholder.gradientView.setBackgroundColor(ContextCompat.getColor(context, R.color.card_bg_light));
        // The same colour drawable serves as the tile background, the Glide placeholder and the
        // error image, so a failed load leaves a solid tile.
        final ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(colorValue));
        mholder.listContainer.getLayoutParams().height = itemHeightPx;
        mholder.listContainer.getLayoutParams().width = itemWidthPx;
        mholder.leftImage.getLayoutParams().height = itemHeightPx;
        mholder.leftImage.getLayoutParams().width = itemWidthPx;
        mholder.leftImage.setBackground(colorDrawable);

        if (!TextUtils.isEmpty(imageUrl)) {
          final MagazineViewHolder mvh = mholder;
          mholder.titleText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.card_text_color_light));
          GlideApi.getRequestManager(mholder.leftImage.getContext())
                  .load(imageUrl)
                  .apply(new RequestOptions().placeholder(colorDrawable).error(colorDrawable))
                  .centerCrop()
                  .transition(DrawableTransitionOptions.withCrossFade(300))
                  .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                      return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                      // Nothing is changed once the fragment is detached, since its context is
                      // needed for colours below.
                      if(fragment == null || !fragment.isAdded()){
                        return false;
                      }
                      mvh.leftImage.setBackground(null);
                      mvh.gradientView.setVisibility(View.VISIBLE);
                      // Uses the drawable's intrinsic size, so any drawable type Glide delivers,
                      // such as a GIF, is measured the same way.
                      int w = resource.getIntrinsicWidth();
                      int h = resource.getIntrinsicHeight();
                      // The ratio is computed in doubles so that a 600 by 900 image gives 1.5 and
                      // not an integer 1. Portrait images of flagged articles keep the full tile
                      // height and the gradient strip. All other images shrink the image to a
                      // square of itemWidthPx and hide the gradient.
                      if(((double)h)/((double)w) > 1 && article.isFlag9Alias()){
                        mvh.leftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mvh.gradientView.setVisibility(View.VISIBLE);
                        mvh.titleText.setTextColor(ContextCompat.getColor(context, R.color.card_text_color_light));
                      }
                      else {
                        mvh.leftImage.getLayoutParams().height = itemWidthPx;
                        mvh.gradientView.setVisibility(View.GONE);
                        mvh.leftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mvh.listContainer.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.card_bg_light));
                        mvh.titleText.setTextColor(ContextCompat.getColor(context, R.color.card_text_color_light));
                      }
                      return false;
                    }
                  }).into(mholder.leftImage);
        } else {
          // Without any URL, the tile shows the solid colour with the gradient strip visible.
          mholder.leftImage.setImageDrawable(colorDrawable);
          mholder.gradientView.setVisibility(View.VISIBLE);
          mholder.titleText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.card_text_color_light));
        }
        break;
      case 1:
        SavedStoriesViewHolder sholder = (SavedStoriesViewHolder) holder;
        // The icon area is itemHeight minus 46 dp, which equals the tile width, so the
        // saved-stories icon is square like magazine covers. cardMargin is 0, so the wrapper
        // matches the tile size.
        final Drawable icon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_save, null);
        sholder.cardWrapper.getLayoutParams().height = itemHeightPx + cardMargin;
        sholder.cardWrapper.getLayoutParams().width = itemWidthPx + cardMargin;
        sholder.icon.getLayoutParams().height = DimenUtils.dpToPx(context, itemHeight-46);
        sholder.icon.getLayoutParams().width = itemWidthPx;
        sholder.icon.setImageDrawable(icon);
        sholder.titleText.setText("Saved Stories");
        sholder.divider.setVisibility(View.VISIBLE);
        if (nightMode) {
          sholder.cardWrapper.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.recycle_bg_dark));
          sholder.titleText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.card_text_color_light));
          sholder.divider.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.list_divider_dark));
        } else {
          sholder.cardWrapper.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.recycle_bg_white));
          sholder.titleText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.card_text_color_light));
          sholder.divider.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.list_divider_light));
        }
        break;
    }
  }

  /**
   * Both the container and the name holder register this listener. However, onClick forwards only
   * views whose id is list_container or title_container, and clicks from any other id do nothing.
   */
  public class MagazineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public CustomTextView titleText;
    public FrameLayout listContainer;
    public LinearLayout nameHolder;
    public ImageView leftImage;
    public View gradientView;


    public MagazineViewHolder(View convertView) {
      super(convertView);
      listContainer = (FrameLayout) convertView.findViewById(R.id.list_container);
      LinearLayout magazineCard = (LinearLayout) convertView.findViewById(R.id.magazineCard);
      if (listContainer != null) {
        listContainer.setOnClickListener(this);
      }
      nameHolder = (LinearLayout) convertView.findViewById(R.id.magazineNameHolder);
      if (nameHolder != null) {
        nameHolder.setOnClickListener(this);
      }
      titleText = (CustomTextView) convertView.findViewById(R.id.list_text);
      leftImage = (ImageView) convertView.findViewById(R.id.list_left_image);
      gradientView = (View) convertView.findViewById(R.id.view_gradient);
    }

    @Override
    public void onClick(View v) {
      int id = v.getId();
      switch (id) {
        case R.id.list_container:
        case R.id.title_container:
          // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter has pending
          // updates; the value is passed on unchanged.
          listener.onItemClick(getAdapterPosition(),v);
          return;

      }
    }
  }

  /**
   * Only the card wrapper is wired for clicks; the lock icon is looked up but not kept.
   */
  public class SavedStoriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public CustomTextView titleText;
    public LinearLayout cardWrapper;
    public ImageView icon;
    public View divider;

    public SavedStoriesViewHolder(View convertView) {
      super(convertView);
      cardWrapper = (LinearLayout) convertView.findViewById(R.id.savedStories_card_wrapper);
      divider = convertView.findViewById(R.id.list_card_divider);
      icon = (ImageView) convertView.findViewById(R.id.saved_stories_icons);
      ImageView lockIcon = (ImageView) convertView.findViewById(R.id.saved_stories_lock_icons);
      titleText = (CustomTextView) convertView.findViewById(R.id.saved_stories_title);
      if(cardWrapper != null){
        cardWrapper.setOnClickListener(this);
      }
    }

    @Override
    public void onClick(View v) {
      listener.onItemClick(getAdapterPosition(),v);
    }
   }

  public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View convertView) {
      super(convertView);
    }
  }

  @Override
  public int getItemCount() {
    // The count includes any favourite entry or message placeholder inserted by setItems.
    return items.size();
  }
}
