/*
 * Feed card listing a post's recommended topics, one RecommendationTopicCard per topic, plus a
 * more button. bindPost stores the position and post, colors the background and rebuilds the topic
 * rows. Each row shares this card's actions handler and the single MyInterestsModel built at
 * construction for the current device and profile. The more button asks the actions handler to
 * show more recommendations for the bound post.
 */
package com.pelneto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.FeedSource;
import com.pelneto.data.Post;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;

import java.util.List;

public class RecommendationsCard extends FeedCardView
        implements View.OnClickListener {

    private LinearLayout cardContainer;
    private LinearLayout topicsContainer;
    private CustomTextView moreButton;
    private FeedCardView innerCard;
    private MyInterestsModel interestsModel;

    public RecommendationsCard(Context context) {
        super(context);
        initView(context, null, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Inflate the Views
        innerCard = (FeedCardView) inflate(context, R.layout.recommendations_card_view, this);

        findViews();
        bindClicks();
        initInterests();
    }

    private void applyBackground(boolean nightMode) {
        int bgColor;

        bgColor = ContextCompat.getColor(getContext(), R.color.night_webview_color);

        cardContainer.setBackgroundColor(bgColor);
    }

    private void bindClicks() {
        // innerCard is this card, because inflate with a root returns the root; its taps reach
        // onClick, but only the more button is handled there.
        innerCard.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    private void findViews() {
        cardContainer = (LinearLayout) findViewById(R.id.card_container);
        topicsContainer = (LinearLayout) findViewById(R.id.card_rec_topics_container);
        moreButton = (CustomTextView) findViewById(R.id.card_rec_more);
    }

    private void initInterests() {
        String profileId = SettingsModel.getInstance().getSettings().getProfileId();
        // Built once per card view from the device id and the settings' profile id; it is not
        // rebuilt when binding a new post.
        this.interestsModel = MyInterestsModel.forProfile(AppUtils.getDeviceId(), profileId);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.card_rec_more:
                this.getFeedActionsHandler().showMoreRecommendations(getPelnetoPost(), getPosition());
                break;
        }
    }

    @Override
    public void bindPost(Post pelnetoPost, int position) {
        if(innerCard == null) return;
        if(pelnetoPost == null) return;

        this.setPosition(position);
        this.setPelnetoPost(pelnetoPost);

        applyBackground(isNightMode());

        bindTopics(pelnetoPost);
    }

    private void bindTopics(Post pelnetoPost) {
        if (pelnetoPost == null) return;

        List<FeedSource> topics = pelnetoPost.getRecommendedTopics();

        // Walks backwards so removals do not shift indices still to be visited; only earlier topic
        // rows are removed, and other children stay.
        for (int i = topicsContainer.getChildCount() - 1; i >= 0; i--) {
            if (topicsContainer.getChildAt(i) instanceof RecommendationTopicCard) {
                topicsContainer.removeViewAt(i);
            }
        }

        if (ListUtils.isEmpty(topics)) return;

        int position = 0;

        // Zero height plus a weight lets the container size the rows by weight, and every row gets
        // the same weight and therefore an equal share. Rows are inserted at indices 0 to n-1,
        // ahead of any remaining children.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0
                );
        layoutParams.weight = 16.69f;

        for (FeedSource topic : topics) {
            RecommendationTopicCard topicCard = createTopicCard(topic, position);
            topicsContainer.addView(topicCard, position, layoutParams);
            position++;
        }
    }

    private RecommendationTopicCard createTopicCard(FeedSource topic, int position) {
        RecommendationTopicCard topicCard = new RecommendationTopicCard(getContext());
        topicCard.setFeedActionsHandler(getFeedActionsHandler());
        // Night mode is always on for these rows. The handler and interests model are set before
        // bindTopic, which reads the follow state immediately.
        topicCard.setNightMode(true);
        topicCard.setInterestsModel(interestsModel);
        topicCard.bindTopic(getPelnetoPost(), getPosition(), topic, position);

        return topicCard;
    }
}
