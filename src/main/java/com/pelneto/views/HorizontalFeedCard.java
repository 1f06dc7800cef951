/*
 * Section card that shows a list of feed items under a heading, laid out as a horizontal strip or
 * as a one-column vertical stack, with optional add and "more" controls. The integer viewType,
 * fixed before initView runs, picks the layout resource, text sizes, layout manager, colors, item
 * limit and click targets. Values 13, 14, 15, 16 and 20 get special handling, and any other value
 * falls back to the generic horizontal layout. bindPost stores the post and position, then render
 * wires clicks, rebuilds the adapter, decides the more row and hands the items from the post's
 * extra categories to the adapter.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelneto.R;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.adapters.TopicFeedAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.ContentCategories;
import com.pelneto.data.Post;
import com.pelneto.listeners.ResultListener;
import com.pelneto.cards.SettingsModel;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.List;

public class HorizontalFeedCard extends FeedCardView implements View.OnClickListener {

    /**
     * Read by setMoreText; for types 14, 15 and 20, render overwrites it based on whether the
     * extra category is selected.
     */
    private boolean showMore = true;
    private boolean showAdd = false;

    private FeedCardView innerCard;

    private ConstraintLayout container;

    private TopicFeedAdapter adapter;
    private ResultListener listener;
    private ImageView viewAllIcon;
    private ImageView headingIcon;
    private RecyclerView recyclerView;
    private CustomTextView addButton;
    private CustomTextView heading;
    private CustomTextView moreText;
    private CustomTextView viewAllText;
    private CustomTextView moreLabel;
    private CustomTextView messageText;
    private LinearLayout listWrapper;
    private LinearLayout messageWrapper;
    private LinearLayout viewAllButton;
    private LinearLayout moreWrapper;
    private ImageView rightArrow;
    private View moreDivider;

    /**
     * Defaults to 0, the generic horizontal feed; the int constructor sets it before inflation so
     * the matching layout is chosen.
     */
    private int viewType = 0;

    /**
     * Passed to the adapter as its source, and to the listener and analytics as this section's
     * identifier.
     */
    String viewName;

    /**
     * With this constructor viewType is still 0 when initView runs, so the generic layout and text
     * sizes are used; setting viewType later does not redo either.
     */
    public HorizontalFeedCard(Context context) {
        super(context);
        initView(context, null, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Inflate the Views
        if (viewType == 13) {
            // inflate with a root attaches the layout to this view and returns the root, so
            // innerCard is this card itself; its only use here is the non-null check in bindPost.
            innerCard = (FeedCardView) inflate(context, R.layout.horizontal_trends_layout, this);
        } else if (viewType == 14 || viewType == 15 || viewType == 20) {
            innerCard = (FeedCardView) inflate(context, R.layout.horizontal_topstories_layout, this);
        } else {
            innerCard = (FeedCardView) inflate(context, R.layout.horizontal_feed_layout, this);
        }

        // findViews must run before setupTextSizes, which dereferences heading, container and
        // listWrapper.
        findViews();

        setupTextSizes();
    }

    private void applyColors(boolean darkMode) {
        int headingColor;
        int summaryColor;
        int metaColor;
        int iconColor;
        int dividerColor;
        int btnsColor;
        int textColor;
        int backgroundColor;


        // The palette follows the global night-mode setting read here. At night every view type
        // shares one palette, while the day branch varies the heading and background by viewType.
        if (SettingsModel.getInstance().getSettings().isNightMode()) {
            backgroundColor = ContextCompat.getColor(
                    getContext(), R.color.Black);
            headingColor = ContextCompat.getColor(
                    getContext(), R.color.White);
            btnsColor = ContextCompat.getColor(getContext(), R.color.White);
            metaColor = ContextCompat.getColor(getContext(), R.color.card_metadata_color_light);
            iconColor = ContextCompat.getColor(getContext(), R.color.pref_icon_color);
            textColor = ContextCompat.getColor(getContext(), R.color.card_summary_dark);
            summaryColor = ContextCompat.getColor(
                    getContext(), R.color.card_summary_dark);
        } else {
            backgroundColor = ContextCompat.getColor(
                    getContext(), R.color.White);

            // By day, type 16 sits on the primary color with a white heading, and type 15 gets a
            // white heading over the black list background set below.
            if(viewType == 16) {
                backgroundColor = ContextCompat.getColor(
                        getContext(), R.color.primaryColor);
                headingColor = ContextCompat.getColor(
                        getContext(), R.color.White);
                dividerColor = ContextCompat.getColor(
                        getContext(), R.color.list_divider_light);
            }else if(viewType == 14 || viewType == 13 || viewType == 20) {
                headingColor = ContextCompat.getColor(
                        getContext(), R.color.Black);
                dividerColor = ContextCompat.getColor(
                        getContext(), R.color.list_divider_light);
            } else if(viewType == 15) {
                headingColor = ContextCompat.getColor(getContext(), R.color.White);
                metaColor = ContextCompat.getColor(getContext(), R.color.card_metadata_color_light);
            } else {
                headingColor = ContextCompat.getColor(getContext(), R.color.Black);
                dividerColor = ContextCompat.getColor(
                        getContext(), R.color.list_divider_light);
            }

            btnsColor = ContextCompat.getColor(getContext(), R.color.primaryColor);
            iconColor = ContextCompat.getColor(getContext(), R.color.list_btns_light);
            textColor = ContextCompat.getColor(getContext(), R.color.card_text_color_light);
            summaryColor = ContextCompat.getColor(
                    getContext(), R.color.card_summary_light);
        }

        // List background: transparent for 13, black for 15, otherwise the background chosen above
        // (white by day, black at night, primary color for 16 by day).
        if(viewType == 13) {
            listWrapper.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trans));
        }else if(viewType == 15) {
            listWrapper.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Black));
        } else {
            listWrapper.setBackgroundColor(backgroundColor);
        }

        heading.setTextColor(headingColor);

        moreText.setTextColor(summaryColor);

        if(moreLabel != null) {
            moreLabel.setTextColor(summaryColor);
        }

        viewAllButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.view_more_btn_style));
        viewAllText.setTextColor(textColor);

        messageText.setTextColor(headingColor);

        addButton.setTextColor(btnsColor);

        // SRC_ATOP tints only the icon's opaque pixels with iconColor; create can return null, in
        // which case the view-all image is left unchanged.
        VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_action_add, null);
        if (icon != null) {
            PorterDuffColorFilter filter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            icon.setColorFilter(filter);
            viewAllIcon.setImageDrawable(icon);
        }

        if(rightArrow != null) {
            PorterDuffColorFilter filter = new PorterDuffColorFilter(summaryColor, PorterDuff.Mode.SRC_ATOP);
            rightArrow.setColorFilter(filter);
        }
    }

    /**
     * Called on every render; updateAddButton may then remove the add button's listener again,
     * which is why render calls them in this order.
     */
    private void bindClicks() {

        addButton.setOnClickListener(this);
        moreWrapper.setOnClickListener(this);
        viewAllButton.setOnClickListener(this);
    }

    /**
     * findViewById returns null for ids absent from the inflated layout; applyColors null-checks
     * only moreLabel and rightArrow.
     */
    private void findViews() {

        container = (ConstraintLayout) findViewById(R.id.container);
        moreDivider = (View) findViewById(R.id.more_divider);

        listWrapper = (LinearLayout) findViewById(R.id.horizontalListWrapper);
        moreWrapper = (LinearLayout) findViewById(R.id.more_wrapper);
        messageWrapper = (LinearLayout) findViewById(R.id.horizontalListMessageWrapper);

        viewAllButton = (LinearLayout) findViewById(R.id.horizontalListViewAllBtn);

        LinearLayout heading_container = (LinearLayout) findViewById(R.id.heading_container);

        heading = (CustomTextView) findViewById(R.id.horizontalListWrapper_heading);
        moreText = (CustomTextView) findViewById(R.id.horizontalListWrapper_more);
        moreLabel = (CustomTextView) findViewById(R.id.horizontalListWrapper_morelbl);
        messageText = (CustomTextView) findViewById(R.id.horizontalListMessageText);

        viewAllText = (CustomTextView) findViewById(R.id.horizontalListViewAllBtnText);

        recyclerView = (RecyclerView) findViewById(R.id.horizontalListWrapper_list);
        addButton = (CustomTextView) findViewById(R.id.horizontalListWrapper_add);

        viewAllIcon = (ImageView) findViewById(R.id.horizontalListViewAllBtnImage);
        headingIcon = (ImageView) findViewById(R.id.horizontalListWrapper_heading_icon);
        rightArrow = (ImageView) findViewById(R.id.action_right_arrow);

    }

    public HorizontalFeedCard(Context context, int viewType) {
        super(context);
        this.setViewType(viewType);
        initView(context, null, 0);
    }

    /**
     * Types 14, 15 and 20 use a one-column grid, which stacks items vertically, with nested
     * scrolling disabled and scroll listeners removed; every other type scrolls sideways.
     */
    private void setupList() {
        LinearLayoutManager layoutManager;

        if (viewType == 14 || viewType == 15 || viewType == 20) {
            layoutManager = new GridLayoutManager(getContext(), 1);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.clearOnScrollListeners();
        } else {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }

        recyclerView.setLayoutManager(layoutManager);

        // A new adapter is built on every render from the current listener, actions handler,
        // viewName, position and viewType, so these must be set before bindPost.
        adapter = new TopicFeedAdapter(getContext());
        adapter.setTopicListener(this.listener);
        adapter.setItemClickListener(getFeedActionsHandler());
        adapter.setSource(viewName);
        adapter.setViewMode(getPosition());
        adapter.setFeedType(viewType);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Heading sizes in sp, large screen/otherwise: 16/15 bold for 14, 15, 16 and 20; 13/12 for 13;
     * 19/18 for every other type. Type 16 also gets an all-caps heading with its icon, a 15dp top
     * margin and 10dp left and bottom padding on the list.
     */
    private void setupTextSizes() {
        if (viewType == 13 || viewType == 14 || viewType == 15 || viewType == 16 || viewType == 20) {
            if (viewType == 14 || viewType == 15 || viewType == 16 || viewType == 20) {
                if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
                    heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                heading.setTypeface(heading.getTypeface(), Typeface.BOLD);
            } else {
                if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
                    heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                } else {
                    heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
            }
            if(viewType == 16) {
                heading.setAllCaps(true);
                headingIcon.setVisibility(VISIBLE);
                // Edits the existing params in place; the cast requires container's parent to give
                // it LinearLayout params.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)container.getLayoutParams();
                params.topMargin = DimenUtils.dpToPx(getContext(), 15);

                int paddingSize = DimenUtils.dpToPx(getContext(), 10);
                listWrapper.setPadding(paddingSize,0,0,paddingSize);
            }
        } else {
            if (DimenUtils.getInstance(getContext()).isLargeScreen()) {
                heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            } else {
                heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }
    }

    /**
     * When the row is shown, blank text keeps the label's current text rather than clearing it;
     * hiding the row also drops its click listener so the gone row cannot fire.
     */
    public void setMoreText(String text) {
        if (showMore == true) {
            if(StringUtils.isNotBlank(text)) {
                moreLabel.setText(text);
            }
            moreWrapper.setVisibility(VISIBLE);
            moreWrapper.setOnClickListener(this);
        } else {
            moreWrapper.setVisibility(GONE);
            moreWrapper.setOnClickListener(null);
        }
    }

    public void setHeading(String text) {
        heading.setText(text);
    }

    /**
     * Swaps the list, add button and more row for a text message; showItems reverses this for the
     * list and the message.
     */
    public void showMessage(String message) {
        recyclerView.setVisibility(GONE);
        addButton.setVisibility(GONE);
        moreWrapper.setVisibility(GONE);

        messageWrapper.setVisibility(VISIBLE);
        messageText.setText(message);
    }

    public void setShowAdd(boolean show) {
        this.showAdd = show;
    }

    public String getViewName() { return this.viewName; }

    public void setShowMore(boolean show) {
        this.showMore = show;
    }

    @Override
    public void render() {
        // Clicks are bound first so updateAddButton can then unbind the add button, and
        // setMoreText("") shows the more row with its old label before the per-type logic decides.
        bindClicks();

        setupList();

        updateAddButton();

        setMoreText("");

        // Three paths: 14/15/20 read the selected state and items from the post's extra; 13 and 16
        // show the extra's items directly; every other type only applies colors and shows no items
        // here.
        if(viewType != 13 && viewType != 16) {
            if(viewType == 14 || viewType == 15 || viewType == 20) {
                ContentCategories extra = this.getPelnetoPost().getExtra();

                // A selected category shows the more row labelled with its slug, and an unselected
                // one hides it; the divider is hidden either way.
                if(extra.isSelected()) {
                    moreDivider.setVisibility(GONE);
                    this.setShowMore(true);
                    this.setMoreText(extra.getSlug());
                } else {
                    moreDivider.setVisibility(GONE);
                    this.setShowMore(false);
                    this.setMoreText(null);
                }
                List items = extra.getItems();
                // An empty list hides the whole card and returns before colors are applied;
                // showItems makes the card visible again on a later bind.
                if (ListUtils.isEmpty(items)) {
                    this.setVisibility(GONE);
                    return;
                } else {
                    // Keeps the first sublist that ListUtils.partition returns for a size of
                    // min(limit, n), where the limit is 5 for 14 and 20 and 4 for 15. Example: 12
                    // items of type 14 give min(5, 12) = 5. The min keeps the size from exceeding
                    // a shorter list.
                    if(viewType == 14 || viewType == 20) {
                        items = (List) ListUtils.partition(items, Math.min(5,items.size())).get(0);
                    } else if(viewType == 15) {
                        items = (List) ListUtils.partition(items, Math.min(4,items.size())).get(0);
                    }
                    if (ListUtils.isNotEmpty(items)) {
                        this.showItems(items);
                    } else {
                        this.setVisibility(GONE);
                    }
                }

                applyColors(isNightMode());
            } else {
                applyColors(isNightMode());
            }
        } else {
            List<Object> items = this.getPelnetoPost().getExtra().getItems();

            if (ListUtils.isNotEmpty(items)) {
                if(viewType == 16) {
                    // Appends a sticky "viewMore" item shown as More Topics unless the list
                    // already ends with one, so rendering the same list again does not add a
                    // second.
                    Object o = items.get(items.size() -1);

                    boolean shouldAdd = true;

                    if(o instanceof BaseFeedItem && ((BaseFeedItem)o).getTitle().equalsIgnoreCase("viewMore")) {
                        shouldAdd = false;
                    }

                    if(shouldAdd) {
                        BaseFeedItem item = new BaseFeedItem();
                        item.setTitle("viewMore");
                        item.setDisplayName("More Topics");
                        item.setSticky(true);

                        items.add(item);
                    }
                    applyColors(false);
                } else {
                    applyColors(isNightMode());
                }

                this.showItems(items);
            } else {
                this.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Nothing happens unless an actions handler or a listener is set; the listener-backed
        // buttons check the listener again because only the handler may be present.
        if(this.getFeedActionsHandler() != null || listener != null) {

            switch (v.getId()) {
                // View-all reports viewName through the listener's onFailed, and add reports it
                // through onRemoved.
                case R.id.horizontalListViewAllBtn:
                    if (listener != null) {
                        listener.onFailed(viewName);
                    }
                    break;
                case R.id.horizontalListWrapper_add:
                    if (listener != null) {
                        listener.onRemoved(viewName);
                    }
                    break;
                case R.id.more_wrapper:
                    // Only 14, 15 and 20 react to the more row. The item carries the category slug
                    // as display name and its name as title. Type 20 opens TopicActivity in
                    // "topic" mode with an extra true flag, 14 in "topic" mode and 15 in
                    // "topvideos" mode. Each logs its own analytics event with the category name
                    // and viewName.
                    if (viewType == 14 || viewType == 15 || viewType == 20) {

                        BaseFeedItem item = new BaseFeedItem();

                        ContentCategories extra = this.getPelnetoPost().getExtra();

                        item.setDisplayName(extra.getSlug());
                        item.setTitle(extra.getName());
                        if(viewType == 20) {
                            TopicActivity.start(this.getActivity(), item, true, "topic", true);
                            Analytics.getInstance().logEvent(AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.MORE_TOPIC_NEWS, extra.getName(), viewName, null));
                        } else if(viewType == 14) {
                            TopicActivity.start(this.getActivity(), item, true, "topic");
                            Analytics.getInstance().logEvent(AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.MORE_TOPIC_STORIES, extra.getName(), viewName, null));
                        } else if(viewType == 15) {
                            TopicActivity.start(this.getActivity(), item, true, "topvideos");
                            Analytics.getInstance().logEvent(AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.MORE_TOP_VIDEOS, extra.getName(), viewName, null));
                        }
                    }

                    break;
            }
        }
    }

    public void updateAddButton() {

        // Hiding also clears the listener that bindClicks attached, so the gone button stays
        // inert.
        if(showAdd) {
            addButton.setVisibility(VISIBLE);
        } else {
            addButton.setVisibility(GONE);
            addButton.setOnClickListener(null);
        }
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public void setViewType(int viewType) { this.viewType = viewType; }

    @Override
    public void bindPost(Post pelnetoPost, int position) {
        // A null post is ignored without clearing the previous binding. The heading is replaced
        // only for a non-blank category, otherwise it keeps its earlier text. Post and position
        // are stored before render reads them.
        if(innerCard == null) return;
        if(pelnetoPost == null) return;

        if(StringUtils.isNotBlank(pelnetoPost.getCategory())) {
            this.setHeading(pelnetoPost.getCategory());
        }

        this.setPelnetoPost(pelnetoPost);
        this.setPosition(position);

        render();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void showItems(List<Object> items) {
        // Relies on setupList in render having created the adapter; it also restores visibility
        // removed by an earlier empty bind or by showMessage.
        adapter.setItems(items);
        this.setVisibility(VISIBLE);
        recyclerView.setVisibility(VISIBLE);
        messageWrapper.setVisibility(GONE);
    }
}
