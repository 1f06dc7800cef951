/*
 * Shows the languages held by the shared LanguageInfoModel as tiles in a two-column grid and
 * passes the id of a tapped language to a registered listener. onCreate fetches the analytics
 * instance and the screen name, and onStart reports a screen view with them. onViewCreated builds
 * the grid and fills its adapter from buildLanguageItems. onItemClick reports the tapped language
 * name as a selection event, then hands the language id to the listener. The listener must be set
 * through setTopicSelectionListener before a tile is tapped, since onItemClick calls it without a
 * null check.
 */
package com.pelneto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.adapters.TopicGridAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.StringPair;
import com.pelneto.language.LanguageInfo;
import com.pelneto.language.LanguageInfoModel;
import com.pelneto.listeners.ItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LanguageTilesFragment extends Fragment implements ItemClickListener {
    private RecyclerView topicList;
    private Button moreButton;
    private RecyclerView.Adapter tileAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Host callback set through setTopicSelectionListener; it receives the id of each tapped
     * language.
     */
    private TopicSelectionListener listener;
    private Analytics analytics;
    /**
     * Screen name of the language-selection screen, set in onCreate and used as the source of both
     * the screen-view and the selection events.
     */
    private String languageSource;

    /**
     * Implemented by the host to receive the chosen language id, which is the second string of the
     * tapped tile's pair.
     */
    public interface TopicSelectionListener {
        void onTopicSelected(String newTopic);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_lang_tiles, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = Analytics.getInstance();
        languageSource = AnalyticsEvents.Screen.selectLanguage.getViewName();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this fragment reports another screen view.
        analytics.track(AnalyticsEvents.screenViewEvent(languageSource, null, null, null));
    }

    public void setTopicSelectionListener(TopicSelectionListener topicSelectionListener) {
        listener = topicSelectionListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        moreButton = (Button) view.findViewById(R.id.btn_more);
        topicList = (RecyclerView) view.findViewById(R.id.topic_tilas);
        // Two columns in vertical orientation; the override makes canScrollVertically() return true instead of the
        // default.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
		
		topicList.setLayoutManager(gridLayoutManager);
        // The adapter gets this fragment as its click listener, so tile taps come back through
        // onItemClick.
        tileAdapter = new TopicGridAdapter(this, buildLanguageItems());
        topicList.setAdapter(tileAdapter);
    }

    @Override
    public void onItemClick(int position, View v) {
        if (tileAdapter instanceof TopicGridAdapter) {
            // The first string of the pair is the language name, which is tracked; the second is
            // the language code, which the listener stores.
            String topicName = ((TopicGridAdapter) tileAdapter).getItem(position).getFirst();
            // One event map is built and sent twice: through track, and through trackEvent under
            // the tile-selected event name.
            Map<String, String> eventData = AnalyticsEvents.itemSelected(topicName, languageSource, AnalyticsEvents.ACTION_SELECT);
            analytics.track(eventData);
            analytics.trackEvent(AnalyticsEvents.EVENT_TILE_SELECTED, eventData);
            listener.onTopicSelected(((TopicGridAdapter) tileAdapter).getItem(position).getSecond());
        }
    }

    @Override
    public void onItemAction(int position) {

    }

    @Override
    public void onItemSecondaryAction(int position) {

    }

    /**
     * Makes one StringPair per language, in the model's order, with the name first, the id second
     * and null third; with no languages the grid is empty.
     */
    public List<StringPair> buildLanguageItems() {
        List<StringPair> items = new ArrayList<>();
        LanguageInfoModel model = LanguageInfoModel.getInstance();
        List<LanguageInfo> languages = model.getLanguages();
        for (LanguageInfo language : languages) {
            items.add(new StringPair(language.getName(), language.getId(), null));
        }
        return items;
    }
}
