/*
 * Screen that edits Home's tab list in memory and writes it only when Save is pressed. The listed
 * tabs live in tabs, are shown by TabsAdapter, and change by drag (onItemMoved) and by tap
 * (onTabClick). New picks come from ReorderTabsFragment, which receives the listed tabs keyed by
 * display name. Nothing in this class stores the tabs except Save, so leaving any other way sends
 * no RESULT_OK.
 */
package com.pelneto.reordering;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TabUtils;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.HomeTabsCache;
import com.pelneto.data.Tab;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.util.ListUtils;
import com.pelneto.views.TabTypeMenuListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Personalises the home screen's sub-tabs (request 50007): the tabs Home shows now are listed
 * (a long press drags a tab to a new place, a tap removes it), and ReorderTabsFragment below offers
 * topics, sources or magazines (picked in the type menu) to add. Save keeps the new list in
 * HomeTabsCache, where Home reads its tabs, and answers RESULT_OK so Home rebuilds them.
 */
public class ReorderTabsActivity extends BaseToolbarActivity
        implements ReorderTouchCallback.ReorderListener, ItemClickListener {

    public static final int REQUEST_CODE = 50007;
    /**
     * Menu item id of the Save action, matched in onOptionsItemSelected.
     */
    private static final int MENU_SAVE = 1;

    private List<Tab> tabs;
    private TabsAdapter adapter;
    private ReorderTabsFragment suggestions;

    public static void start(Activity activity) {
        // Started for a result, so the caller can rebuild its tabs when RESULT_OK comes back.
        activity.startActivityForResult(new Intent(activity, ReorderTabsActivity.class), REQUEST_CODE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reorder_tabs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reorder_tabs_title);
        // The same tabs as Home shows: the kept ones, or else those of the raw home_tabs.
        tabs = TabUtils.getHomeTabs(this, true);
        if (ListUtils.isEmpty(tabs)) {
            // An empty kept list falls back to the home_tabs defaults for the current country,
            // with empty tabs removed.
            tabs = TabUtils.removeEmptyTabs(TabUtils.getTabs(this, "home_tabs",
                    SettingsModel.getInstance().getSettings().getCountryCode()));
        }

        RecyclerView list = findViewById(R.id.reorder_tabs_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TabsAdapter();
        list.setAdapter(adapter);
        // Drags reach onItemMoved through ReorderTouchCallback, which gets this activity as its
        // listener.
        new ItemTouchHelper(new ReorderTouchCallback(this)).attachToRecyclerView(list);

        suggestions = new ReorderTabsFragment();
        LinkedHashMap<String, Tab> selected = new LinkedHashMap<>();
        for (Tab tab : tabs) {
            // Keyed by display name, so two tabs with the same name leave one entry, the later
            // one.
            selected.put(tab.getDisplayName(this), tab);
        }
        suggestions.setSelectedTabs(selected);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.reorder_tabs_suggestions, suggestions).commitNow();
        findViewById(R.id.reorder_tab_type).setOnClickListener(new TabTypeMenuListener(this, suggestions));
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (fromPosition < 0 || toPosition < 0) return;
        // The list and the adapter change together so the rows keep matching tabs.
        Collections.swap(tabs, fromPosition, toPosition);
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onTabClick(int position, View view) {
        if (position < 0) return;
        // A tap drops the tab from the list at once; the change is stored only when Save writes
        // the list.
        tabs.remove(position);
        adapter.notifyItemRemoved(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SAVE, 0, R.string.reorder_tabs_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SAVE) {
            saveTabs();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The listed tabs, then the picked ones as feed tabs of their kind, become Home's tabs. */
    private void saveTabs() {
        List<Tab> result = new ArrayList<>(tabs);
        // Until the fragment has made its adapter there are no picks, so only the listed tabs are
        // saved.
        if (suggestions.getAdapter() != null) {
            for (Tab picked : suggestions.getAdapter().getSelectedTabs()) {
                Tab tab = new Tab();
                // Each pick becomes a new Tab: its type serves as id, page type and event name,
                // and its id as topic id. Example: a pick of type T with id 42 gives id T,
                // pageType T, eventName T and topicId 42, titled with the pick's display name.
                tab.setId(picked.getType());
                tab.setPageType(picked.getType());
                tab.setTopicId(picked.getId());
                tab.setTitle(picked.getDisplayName(this));
                tab.setEventName(picked.getType());
                tab.setTs(true);
                // Picks go after the listed tabs, in the order the fragment's adapter returns
                // them.
                result.add(tab);
            }
        }
        // Saved before setResult and finish, so the new list is already stored when the caller
        // handles RESULT_OK.
        CouchBaseManager.getInstance().save(new HomeTabsCache(result, this), true);
        setResult(RESULT_OK);
        finish();
    }

    private class TabsAdapter extends RecyclerView.Adapter<TabViewHolder> {

        @NonNull
        @Override
        public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reorder_tab_row, parent, false);
            // Each new row gets this activity and the dark theme setting as read when the row is
            // created.
            return new TabViewHolder(view, ReorderTabsActivity.this,
                    SettingsModel.getInstance().getSettings().isDarkTheme());
        }

        @Override
        public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
            // Rows show the display name, the same name used as the key in the map given to the
            // fragment.
            holder.nameView.setText(tabs.get(position).getDisplayName(ReorderTabsActivity.this));
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }
    }
}
