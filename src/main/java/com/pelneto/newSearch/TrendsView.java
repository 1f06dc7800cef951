/*
 * A feed card that lists the child items of a "trends" feed item in a single-column
 * `RecyclerView`. `bindTrends` stores the item and calls `refreshView`, which builds a new adapter
 * each time and hands it the current listener. For that reason, `setListener` has to be called
 * before binding for the clicks to reach it.
 */
package com.pelneto.newSearch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class TrendsView extends com.pelneto.views.FeedCardView {

    private com.pelneto.views.FeedCardView topicView;
    private RecyclerView recyclerView;
    private LinearLayout container;
    private SearchSuggestionsAdapter adapter;
    private com.pelneto.listeners.ResultListener listener;
    String viewName;
    BaseFeedItem trendsData;


    public TrendsView(Context context, int type) {
        super(context);
        init(context, null, 0);

    }

    private void init(Context ctx, AttributeSet attrs, int uiType) {
        // Inflating with this view as root attaches the layout and returns this view, so the cast
        // succeeds. `container` and `recyclerView` are only found after this.
        topicView  = (com.pelneto.views.FeedCardView) inflate(ctx, R.layout.trends_view_layout,this);
        initStyle();
        setupMargins();
    }

    private void initStyle() {
        container = (LinearLayout) findViewById(R.id.container);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    /**
     * A grid with one span behaves like a vertical list. Nested scrolling is turned off so that
     * the outer feed does the scrolling. The listener is copied into the adapter at this moment,
     * so a later `setListener` reaches only the next adapter.
     */
    private void setupRecycler() {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.clearOnScrollListeners();
        recyclerView.setLayoutManager(manager);

        adapter = new SearchSuggestionsAdapter(getContext());
        adapter.setClickListener(listener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only the top margin of 2 dp is applied, by changing the container's existing layout params
     * in place.
     */
    private void setupMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();

        int topMargin = DimenUtils.dpToPx(getContext(), 2);
        int lrMargin = DimenUtils.dpToPx(getContext(), 10);

        params.topMargin = topMargin;

    }

    public String getViewName() {
        return viewName;
    }

    /**
     * A new, empty adapter is installed on every refresh. It is filled only when the stored item
     * is titled "trends" (ignoring case) and has children. Otherwise visibility is left unchanged,
     * except that an empty child list hides the card.
     */
    public void refreshView() {
        setupRecycler();
        BaseFeedItem item = trendsData;
        if (item != null && "trends".equalsIgnoreCase(item.getTitle())) {
            List<BaseFeedItem> defaultItems = item.getChildren();
            if (ListUtils.isNotEmpty(defaultItems)) {
                setVisibility(VISIBLE);
                // The children are copied into a `List<Object>` because the adapter takes mixed
                // suggestion types.
                showItems(new ArrayList<Object>(defaultItems));

            } else {
                setVisibility(GONE);
            }
        }

    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public void setListener(com.pelneto.listeners.ResultListener listener) {
        this.listener = listener;
    }
    /**
     * The item is cast to `BaseFeedItem`, so any other type throws `ClassCastException`.
     */
    public void bindTrends(Object item, int type) {
        if(topicView == null) return;
        trendsData = (BaseFeedItem) item;
        refreshView();
    }
    /**
     * Relies on `refreshView` having created the adapter first.
     */
    public void showItems(List<Object> suggestions) {
        adapter.setItems(suggestions);
        recyclerView.setVisibility(VISIBLE);
    }

}
