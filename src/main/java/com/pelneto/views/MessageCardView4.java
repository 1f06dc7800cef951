/*
 * Feed card that shows a message line, an action label and an icon taken from a Post. The
 * constructor inflates the layout into the view itself and looks up its children once. bindPost
 * then stores the post and position, wires the action click, sets the theme colors and fills in
 * the content. A tap on the action row goes to the feed actions handler along with the stored post
 * and position.
 */
package com.pelneto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.Post;

public class MessageCardView4 extends FeedCardView implements View.OnClickListener {

    private FeedCardView rootView;
    private TextView messageView;
    private CustomTextView actionText;
    private CircleImageView iconView;
    private LinearLayout actionView;

    private View dividerView;

    public MessageCardView4(Context context) {
        super(context);
        initView(context, null, 0);
    }

    /**
     * Because this view is passed as the root, the layout is attached to it and inflate returns
     * the view itself, so rootView is this card. bindViews must run afterwards, since findViewById
     * only finds children once they are inflated.
     */
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        rootView = (FeedCardView) LinearLayout.inflate(context, R.layout.list_message_card_view_layout, this);
        bindViews();
    }

    private void initStyle() {
        actionView.setOnClickListener(this);
    }

    private void bindViews() {


        LinearLayout messageWrapper = findViewById(R.id.message_card_Wrapper);
        actionView = findViewById(R.id.message_action);
        messageView = findViewById(R.id.message_card_text);

        actionText = findViewById(R.id.message_action_text);
        iconView = findViewById(R.id.message_card_icon);

        dividerView = findViewById(R.id.list_card_divider);

    }

    /**
     * The text stays white in both modes, and only the divider color follows night mode.
     */
    private void applyColors() {
        boolean isDarkMode = isNightMode();
        int textColor, dividerColor;
        if (isDarkMode) {
            textColor = ContextCompat.getColor(getContext(), R.color.White);
            dividerColor = ContextCompat.getColor(getContext(), R.color.list_divider_dark);
        } else {
            textColor = ContextCompat.getColor(getContext(), R.color.White);
            dividerColor = ContextCompat.getColor(getContext(), R.color.list_divider_light);
        }

        messageView.setTextColor(textColor);
        dividerView.setBackgroundColor(dividerColor);
    }

    /**
     * The post's category becomes the message and its link becomes the action label. The post id,
     * compared without case, picks the layout: "socialSignInMsg" hides the action and shows the
     * user icon, while "socialEmptyMsg" shows the action and the discover icon. Any other id
     * leaves visibility and icon as they already were.
     */
    private void bindContent() {
        messageView.setText(getPelnetoPost().getCategory());
        actionText.setText(getPelnetoPost().getLink());
        if (getPelnetoPost().getPostId().equalsIgnoreCase("socialSignInMsg")) {
            actionView.setVisibility(GONE);
            iconView.setImageResource(R.drawable.user_icon_message_card);
        } else if(getPelnetoPost().getPostId().equalsIgnoreCase("socialEmptyMsg")) {
            actionView.setVisibility(VISIBLE);
            iconView.setImageResource(R.drawable.discover_icon_message_card);
        }
    }

    /**
     * Does nothing when no handler is set. Only the action row's id is handled, because that is
     * the only view given this listener.
     */
    @Override
    public void onClick(View v) {
        if (getFeedActionsHandler() == null) return;
        int viewID = v.getId();
        switch (viewID) {
            case R.id.message_action:
                getFeedActionsHandler().onMessageActionClick(getPelnetoPost(), getPosition());
                break;
        }
    }

    /**
     * A null post or a failed inflate leaves the card untouched. The post and position have to be
     * stored before the helpers run, since bindContent and onClick read them back through
     * getPelnetoPost and getPosition.
     */
    @Override
    public void bindPost(Post post, int position) {
        if (rootView == null) return;
        if (post == null) return;

        setPelnetoPost(post);
        setPosition(position);

        initStyle();
        applyColors();
        bindContent();
    }
}
