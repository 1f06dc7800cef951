/*
 * Row for one recommended topic: it shows the topic's text and a follow or unfollow icon, and
 * routes taps to a FeedActionsHandler. bindTopic stores the topic and its index, applies the
 * theme, sets the text and reads the initial follow state from a MyInterestsModel.
 * setFeedActionsHandler, setInterestsModel and setNightMode must be called before bindTopic.
 * Tapping either icon flips the local following flag and calls follow or unfollow, and any other
 * tap opens the topic.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.FeedSource;
import com.pelneto.data.Post;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.web.handlers.FeedActionsHandler;

public class RecommendationTopicCard extends LinearLayout implements View.OnClickListener {

    private LinearLayout container;
    private LinearLayout topicContainer;
    private CustomTextView nameView;
    private ImageView followIcon;
    private ImageView unfollowIcon;
    private View divider;
    private FeedActionsHandler feedActionsHandler;
    private FeedSource topic;
    private int position;
    private boolean nightMode;
    /**
     * Local follow state: set from the interests model when an enabled topic is bound, then
     * flipped on each icon tap without rereading the model.
     */
    private boolean following;
    private MyInterestsModel interestsModel;

    public RecommendationTopicCard(Context context) {
        super(context);
        initView(context, null, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Inflate the Views
        container = (LinearLayout) inflate(context, R.layout.recommendation_card_topic, this);

        findViews();
        bindClicks();
    }

    private void bindName(FeedSource topic) {
        nameView.setText(topic.getIcon());
    }

    private void bindClicks() {
        container.setOnClickListener(this);
        nameView.setOnClickListener(this);
        followIcon.setOnClickListener(this);
        unfollowIcon.setOnClickListener(this);
    }

    private void findViews() {
        topicContainer = (LinearLayout) findViewById(R.id.rec_topic_container);
        nameView = (CustomTextView) findViewById(R.id.rec_topic_name);

        followIcon = (ImageView) findViewById(R.id.rec_topic_follow_img);
        unfollowIcon = (ImageView) findViewById(R.id.rec_topic_unfollow_img);

        divider = (View) findViewById(R.id.rec_topic_divider);
    }

    /**
     * The state flips first, then the icons swap and the handler is told using the new state;
     * feedActionsHandler must be set or this throws.
     */
    private void toggleFollow() {
        following = !following;
        if(following) {
            followIcon.setVisibility(GONE);
            unfollowIcon.setVisibility(VISIBLE);
            feedActionsHandler.followTopic(topic, position);
        } else {
            unfollowIcon.setVisibility(GONE);
            followIcon.setVisibility(VISIBLE);
            feedActionsHandler.unfollowTopic(topic, position);
        }
    }

    private void onNameClick() {
        feedActionsHandler.openTopic(topic, position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rec_topic_follow_img:
            case R.id.rec_topic_unfollow_img:
                // view changes follow
                toggleFollow();
                break;
            case R.id.rec_topic_name:
                onNameClick();
                break;
            // The row container and any other unmatched id open the topic, the same as a tap on
            // the name.
            default:
                onNameClick();
                break;
        }
    }

    public void setFeedActionsHandler(FeedActionsHandler feedActionsHandler) {
        this.feedActionsHandler = feedActionsHandler;
    }

    public void setInterestsModel(MyInterestsModel model) {
        this.interestsModel = model;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * pelnetoPost and position are not stored; the stored position is pos, the topic's index
     * inside the recommendations card. A null topic leaves the previous binding in place.
     */
    public void bindTopic(Post pelnetoPost, int position, FeedSource topic, int pos) {
        if(topic == null) return;

        this.topic = topic;
        this.position = pos;

        applyTheme(nightMode);

        bindName(topic);
        updateFollowState(topic);
    }

    private void applyTheme(boolean nightMode) {
        int topicNameColor;
        int topicIconColor;
        int dividerColor;

        if (nightMode) {
            // Resource ids are chosen first and resolved to color ints below, reusing the same
            // variables; the tint filter is applied to the follow icon only.
            topicNameColor = topicIconColor = R.color.card_rec_topic_name_dark;
            topicIconColor = topicIconColor = R.color.card_rec_topic_icon_dark;
            dividerColor = R.color.card_rec_title_border_dark;
        } else {
            topicNameColor = topicNameColor = R.color.card_rec_topic_name_light;
            topicIconColor = topicIconColor = R.color.card_rec_topic_icon_light;
            dividerColor = R.color.card_rec_title_border_light;
        }

        topicNameColor = ContextCompat.getColor(getContext(), topicNameColor);
        topicIconColor = ContextCompat.getColor(getContext(), topicIconColor);
        dividerColor = ContextCompat.getColor(getContext(), dividerColor);

        PorterDuffColorFilter filter = new PorterDuffColorFilter(topicIconColor, PorterDuff.Mode.SRC_ATOP);

        topicContainer.setBackgroundColor(Color.TRANSPARENT);
        nameView.setTextColor(topicNameColor);
        followIcon.setColorFilter(filter);
        divider.setBackgroundColor(dividerColor);
    }

    private void updateFollowState(FeedSource topic) {
        // Disabled topics skip the follow lookup, so neither icon is made visible here and
        // following keeps its earlier value.
        if (!topic.isEnabled()) {
            return;
        }

        // Looked up by topic name; interestsModel must be set before an enabled topic is bound.
        following = interestsModel.isTopicFollowed(topic.getName());

        if (following) {
            unfollowIcon.setVisibility(VISIBLE);
        } else {
            followIcon.setVisibility(VISIBLE);
        }
    }
}
