/*
 * Renders a video post as a card with a title, a source line, the first media image, a 360 badge
 * and like or unlike controls. bindPost stores the post and position, sets the listeners and
 * applies the current night-mode theme, then fills each part. onClick forwards taps to the feed
 * actions handler. After a like or unlike it reruns bindLikes, so the controls follow the stored
 * like state. The like state and like count come from StoryStore and StoryRepository, looked up by
 * the post id rather than read from the bound post.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.FeedSource;
import com.pelneto.data.MediaItem;
import com.pelneto.data.Post;
import com.pelneto.feed.StoryStore;
import com.pelneto.cards.StoryRepository;
import com.pelneto.images.GlideApi;
import com.pelneto.util.ListUtils;
import com.pelneto.util.TimeUtils2;
import com.pelneto.util.AppUtils;

import java.util.List;

public class VideoCardView extends FeedCardView implements View.OnClickListener {

    /**
     * View.inflate returns the non-null root it was given, so this is the card itself.
     */
    private FeedCardView rootView;

    // views
    private LinearLayout card360Wrapper;
    private ImageView card360Icon;
    private RelativeLayout cardContainer;
    private ImageView cardImage;
    private ImageView shareIcon;
    private CustomTextView metadataView;
    private CustomTextView titleView;
    private LinearLayout likesWrapper;
    private LinearLayout unLikesWrapper;
    private LinearLayout shareWrapper;
    private TextView likesCount;
    private TextView unLikesCount;
    private ImageView likesImage;
    private ImageView unLikesImage;
    private ImageView overflowIcon;


    public VideoCardView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        rootView = (FeedCardView) LinearLayout.inflate(context, R.layout.video_card_view, this);
        findViews();
    }

    private void bindImage(Post post) {
        List<MediaItem> items = post.getMediaItems();
        // The image is cleared before the empty check, so a reused card never keeps the previous
        // post's image when the new post has none.
        com.bumptech.glide.Glide.with(cardImage.getContext()).clear(cardImage);
        if (ListUtils.isEmpty(items)) {
            return;
        }

        // Only the first media item is shown; an empty list or a null URL leaves the image empty.
        String src = items.get(0).getUrl();
        if (src == null) {
            return;
        }

        // centerCrop fills the image view and trims the overflow instead of letting the image box
        // itself.
        GlideApi.with(cardImage.getContext())
                .load(src)
                .apply(new com.bumptech.glide.request.RequestOptions().centerCrop())
                .into(cardImage)
        ;
    }

    private void bindLikes(Post post) {

        String id = post.getId();
        // Reads the repository's copy of the post for this id, and uses it for both the language
        // and the likes count.
        Post storedPost = StoryRepository.getInstance().getPost(id);

        // The liked flag is asked of the StoryStore instance for the stored post's language.
        boolean isLiked = StoryStore.getInstance(storedPost.getLanguage(), null).isLiked(id);
        // The two wrappers swap. A liked post shows the unlike control with its count, and an
        // unliked post shows the like control.
        if (isLiked) {
            likesWrapper.setVisibility(View.GONE);
            unLikesWrapper.setVisibility(View.VISIBLE);
            unLikesCount.setText(AppUtils.formatCount(storedPost.getLikesCount(), 0));
        } else {
            likesWrapper.setVisibility(View.VISIBLE);
            unLikesWrapper.setVisibility(View.GONE);
            // A zero or negative count hides the number but keeps its space; a positive count
            // shows it again.
            if (storedPost.getLikesCount() <= 0) {
                likesCount.setVisibility(View.INVISIBLE);
            } else {
                likesCount.setVisibility(View.VISIBLE);
            }
            likesCount.setText(AppUtils.formatCount(storedPost.getLikesCount(), 0));
        }
    }

    private void bindMetadata(Post post) {
        // The time is formatted before the source checks. A missing source or source name returns
        // without touching metadataView.
        String timestamp = TimeUtils2.formatRelativeTime(post.getPublishedTime(), getContext());

        // build source name (fox news) and timestamp (x days ago)
        FeedSource source = post.getFeedSource();
        if (source == null)
            return;

        String feedSource = source.getName();
        if (feedSource == null)
            return;
        // A visible card reads like "Daily  · ", with two spaces and no time. A hidden card reads
        // like "Daily · 2h ago ".
        String metadata = String.format("%s  %s ", feedSource, "\u00b7");
        // the timestamp is only shown when the card is hidden
        if (isHidden()) {
            metadata = String.format("%s %s %s ", feedSource, "\u00b7", timestamp);
        }

        metadataView.setText(metadata);
    }

    private void bindTitle(Post post) {
        // title
        titleView.setTypeface(post.getLanguage());
        titleView.setText(post.getTitle());
    }

    /**
     * rootView and titleView have no case of their own in onClick, so their taps take the default
     * branch as post clicks.
     */
    private void setClickListeners() {
        rootView.setOnClickListener(this);
        cardImage.setOnClickListener(this);
        titleView.setOnClickListener(this);
        card360Wrapper.setOnClickListener(this);
        shareWrapper.setOnClickListener(this);
        likesWrapper.setOnClickListener(this);
        unLikesWrapper.setOnClickListener(this);
    }

    private void findViews() {

        cardContainer = findViewById(R.id.card_container);
        likesWrapper = findViewById(R.id.likesWrapper);
        unLikesWrapper = findViewById(R.id.unLikesWrapper);
        shareWrapper = findViewById(R.id.card_share_wrapper);
        cardImage = (ImageView) findViewById(R.id.video_card_image);
        metadataView = (CustomTextView) findViewById(R.id.list_card_metadata);
        titleView = (CustomTextView) findViewById(R.id.video_card_title);
        card360Wrapper = findViewById(R.id.card_360_wrapper);
        card360Icon = findViewById(R.id.card_360_icon);
        shareIcon = findViewById(R.id.share_icon);

        likesImage = findViewById(R.id.likesImage);
        unLikesImage = findViewById(R.id.unLikesImage);
        overflowIcon = findViewById(R.id.list_card_overflow);

        likesCount = findViewById(R.id.likes_count);
        unLikesCount = findViewById(R.id.unLikes_count);
    }

    /**
     * In night mode the 360 icon shares the bottom-button colour. In day mode it uses the primary
     * colour, while the like, unlike, overflow and share icons and the count and metadata text
     * keep the bottom-button colour.
     */
    public void applyTheme(boolean isNightModeOn) {
        int bgColor;

        int bottom_btn_color;
        int card_summary_color;
        int video_icons_color;

        if (isNightModeOn) {
            bgColor = ContextCompat.getColor(getContext(), R.color.night_webview_color);

            bottom_btn_color = ContextCompat.getColor(getContext(), R.color.bottom_btn_color_dark);
            card_summary_color = ContextCompat.getColor(getContext(), R.color.card_summary_dark);
            video_icons_color = bottom_btn_color;
        } else {
            bgColor = ContextCompat.getColor(getContext(), R.color.White);

            bottom_btn_color = ContextCompat.getColor(getContext(), R.color.bottom_btn_color_light);
            card_summary_color = ContextCompat.getColor(getContext(), R.color.card_summary_light);
            video_icons_color = ContextCompat.getColor(getContext(), R.color.primaryColor);
        }

        titleView.setTextColor(card_summary_color);
        likesCount.setTextColor(bottom_btn_color);
        unLikesCount.setTextColor(bottom_btn_color);

        metadataView.setTextColor(bottom_btn_color);
        PorterDuffColorFilter filter360Video = new PorterDuffColorFilter(video_icons_color, PorterDuff.Mode.SRC_ATOP);
        this.card360Icon.setColorFilter(filter360Video);

        PorterDuffColorFilter filterBottom = new PorterDuffColorFilter(bottom_btn_color, PorterDuff.Mode.SRC_ATOP);
        likesImage.setColorFilter(filterBottom);
        unLikesImage.setColorFilter(filterBottom);
        overflowIcon.setColorFilter(filterBottom);
        shareIcon.setColorFilter(filterBottom);

        // The outer background is cleared, and the theme colour goes on the inner container
        // instead.
        rootView.setBackground(null);
        cardContainer.setBackgroundColor(bgColor);
    }

    @Override
    public void onClick(View v) {
        // No handler means no tap has any effect, including the like refresh below.
        if (getFeedActionsHandler() == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.card_360_wrapper:
                getFeedActionsHandler().on360Click(getPelnetoPost(), getPosition());
                break;
            case R.id.card_share_wrapper:
                getFeedActionsHandler().onShareClick(getPelnetoPost(), getPosition());
                break;
            case R.id.video_card_image:
                getFeedActionsHandler().onImageClick(getPelnetoPost(), getPosition());
                break;
            case R.id.video_card_source_image:
            case R.id.video_card_source:
            case R.id.video_card_author:
                getFeedActionsHandler().onSourceClick(getPelnetoPost(), getPosition());
                break;
            // The handler runs first, and bindLikes then rereads the stored state to swap the like
            // and unlike controls.
            case R.id.likesWrapper:
                getFeedActionsHandler().onLikeClick(getPelnetoPost(), getPosition());
                bindLikes(getPelnetoPost());
                break;
            case R.id.unLikesWrapper:
                getFeedActionsHandler().onUnlikeClick(getPelnetoPost(), getPosition());
                bindLikes(getPelnetoPost());
                break;
            // Any other registered view, such as the card root or the title, opens the post.
            default:
                getFeedActionsHandler().onPostClick(getPelnetoPost(), getPosition());
        }
    }

    @Override
    public void bindPost(Post pelnetoPost, int position) {
        if (rootView == null) {
            return;
        }

        if (pelnetoPost == null) {
            return;
        }

        // The position and post are stored before the listeners are set, because onClick reads
        // both when it forwards a tap.
        setPosition(position);
        setPelnetoPost(pelnetoPost);
        setClickListeners();

        // The theme is reapplied on every bind, so a reused card picks up a changed night-mode
        // setting.
        applyTheme(isNightMode());

        bindMetadata(pelnetoPost);
        bindTitle(pelnetoPost);
        // The badge is shown for posts that have one and hidden otherwise.
        bindNewsBadge(pelnetoPost);  // 360 badge
        bindImage(pelnetoPost);
        bindLikes(pelnetoPost);
    }


    private void bindNewsBadge(Post post) {
        if (post.hasNewsBadge()) {
            card360Wrapper.setVisibility(View.VISIBLE);
        } else {
            card360Wrapper.setVisibility(View.GONE);
        }
    }

}
