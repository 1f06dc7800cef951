/*
 * Lets the user pick one of their magazines from a bottom sheet and adds the post passed to init
 * into the chosen one. Creating the view builds the list and starts a background load with the
 * current language and session token. onFeedLoaded then fills the magazines list and the adapter
 * in step, so a tapped row index selects the matching magazine. A tap starts an add sync and
 * records an analytics event, and onStoryAdded reports the outcome with a toast and closes the
 * sheet.
 */
package com.pelneto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.Post;
import com.pelneto.listeners.ActivityCallback;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.FeedLoadTask2;
import com.pelneto.tasks.MagazineListener;
import com.pelneto.tasks.MagazineSyncTask;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.web.handlers.FeedActionsHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing the signed-in user's magazines (FeedCache, through FeedLoadTask2); the
 * story given to init goes into the one tapped (MagazineSyncTask "add").
 */
public class MagazinePickerSheet extends BottomSheetDialogFragment implements MagazineListener, ActivityCallback {

    private FeedActionsHandler host;
    private Post post;
    private int position;
    private String language;
    private String source;
    /**
     * Kept index-for-index with the adapter's titles so that the clicked row position picks the
     * right magazine; both are only ever filled together in onFeedLoaded.
     */
    private final List<ArticlePost> magazines = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public void init(FeedActionsHandler host, Post post, int position) {
        this.host = host;
        this.post = post;
        this.position = position;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText("Add to Magazine");
        title.setPadding(32, 32, 32, 16);
        root.addView(title);
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, pos, id) -> addTo(magazines.get(pos)));
        root.addView(list);
        // Reads language at this moment, so setLanguage has to be called before the sheet's view
        // is created; the list itself arrives later through onFeedLoaded.
        new FeedLoadTask2(this, "cachedFeed", 0, language, AppUtils.getSessionToken()).executeOnExecutor(RequestExecutor.defaultPool);
        return root;
    }

    @Override
    public void onFeedLoaded(List<ArticlePost> items) {
        // Before onCreateView there is no adapter to fill, and a null result leaves the earlier
        // list as it was.
        if (adapter == null || items == null) return;
        magazines.clear();
        adapter.clear();
        for (ArticlePost magazine : items) {
            // Null entries are skipped in both lists alike, so positions still line up: items [A,
            // null, B] give rows A and B at positions 0 and 1.
            if (magazine == null) continue;
            magazines.add(magazine);
            adapter.add(magazine.getTitle());
        }
        if (magazines.isEmpty() && getContext() != null)
            ToastUtils.showSimpleToast(getContext(), "Create a magazine first");
    }

    private void addTo(ArticlePost magazine) {
        // Without a post from init there is nothing to add, so the sheet just closes.
        if (post == null) {
            dismissAllowingStateLoss();
            return;
        }
        new MagazineSyncTask(this, magazine, post.getPostId(), "add", null, AppUtils.getSessionToken())
                .executeOnExecutor(RequestExecutor.defaultPool);
        // The event is recorded as soon as the request starts, before its outcome is known.
        Analytics.getInstance().track(AnalyticsEvents.addToMagazine(source, post.getPostId(), magazine.getId()));
    }

    @Override
    public void onStoryAdded(String storyId, String slug, int resultCode) {
        // A result code of 0 counts as success, and any other value shows the failure toast.
        if (getContext() != null)
            ToastUtils.showSimpleToast(getContext(), resultCode == 0 ? "Story Added" : "Couldn't add the story");
        // isAdded keeps the sheet from dismissing itself after it was already closed or detached
        // while the task ran.
        if (isAdded()) dismissAllowingStateLoss();
    }
}
