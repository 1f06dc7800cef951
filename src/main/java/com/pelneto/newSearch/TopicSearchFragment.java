/*
 * Shows a grid of topics and, while the user types, a list of server search suggestions, with
 * voice input through the platform SpeechRecognizer. onViewCreated sets things up in a fixed
 * order: readArguments fills languageCode before bindViews uses it for topicLoader, then the
 * theme, the adapter and the listeners. Topics load asynchronously: loadTopics starts a
 * FeedFetchTask with this fragment as its listener and returns an empty list, and showItems later
 * lays the items out in a three-column grid. Keystrokes are debounced through handler, fetched by
 * SuggestionsTask and parsed on the UI thread, while emptying the box restores the topic grid.
 */
package com.pelneto.newSearch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.R;
import com.pelneto.activities.SourceActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.ui.tooltip.MicTooltip;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TopicTiles2;
import com.pelneto.config.ApiConfig;
import com.pelneto.data.AppConstants.FeedState;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.FeedSource;
import com.pelneto.data.Settings;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.data.json.SourceMapper;
import com.pelneto.listeners.ResultListener;
import com.pelneto.tasks.AccountActions.FollowListener;
import com.pelneto.tasks.AccountActions.ItemsListener;
import com.pelneto.tasks.AccountActions.ResponseCallback;
import com.pelneto.tasks.FeedFetchTask;
import com.pelneto.tasks.ItemsLoadTask;
import com.pelneto.tasks.SuggestionsTask;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for search-box text, for row taps and for the loading callbacks
 * of the tasks it starts.
 */
public class TopicSearchFragment extends Fragment implements ItemsListener, ResultListener, TextWatcher {
    private SpeechRecognizer speechRecognizer;
    private Intent speechIntent;
    /**
     * Stops startVoiceListening from starting a second session; cleared on end of speech, error,
     * results and stopVoiceInput.
     */
    private boolean isListening = false;
    String languageCode;
    RecyclerView suggestionsRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    View rootView;
    AppCompatEditText searchEditText;
    ImageView micButton;
    FeedState loadState;
    LinearLayout headerContainer, micButtonWrapper;
    /**
     * Replaced by a new instance in showDefaultList and showResults; the null checks elsewhere
     * treat null as the list not yet being set up.
     */
    SearchResultsAdapter suggestionsAdapter;
    MyInterestsModel topicLoader;
    TopicTiles2 topicsSource;
    String viewName;
    int iconColor;
    View toolbarDivider;
    /**
     * Set by dataListener when a follow changes and consumed by onStart once the search box is
     * empty; showItems clears it when a load returns nothing.
     */
    boolean hasPendingReload = false;
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh clears the load state and fetches with the same third argument
            // loadTopics uses when the source is due for a reload.
            loadState = null;
            FeedFetchTask feedFetchTask = new FeedFetchTask(topicsSource,
                    TopicSearchFragment.this, 0);
            feedFetchTask.executeOnExecutor(RequestExecutor.defaultPool);
        }
    };
    /**
     * Registered on topicLoader in setClickListeners and removed in onDestroyView.
     */
    FollowListener dataListener = new FollowListener() {
        @Override
        public void onFollowChanged(BaseFeedItem item, boolean following) {
            if (suggestionsAdapter == null) return;
            // The flag is set before the early return below, so onStart can still reload later
            // even if the box holds text right now.
            hasPendingReload = true;
            SettingsModel settingsModel = SettingsModel.getInstance();
            String countryCode = settingsModel.getSettings().getCountryCode();

            MyInterestsModel.forProfile(AppUtils.getDeviceId(), countryCode).sync();
            // While the box holds text the suggestion list stays on screen; the default grid is
            // rebuilt only when the box is empty.
            if (getSearchBox() == null || getSearchBox().getText().length() > 0) {
                return;
            }

            suggestionsRecyclerView.invalidate();
            showDefaultList();
            suggestionsRecyclerView.smoothScrollToPosition(0);
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * posted runnables run on that thread.
     */
    Handler handler = new Handler();
    /**
     * The latest scheduled suggestion request, kept so the next keystroke can cancel it.
     */
    Runnable pendingSuggestionRequest = null;

    /**
     * Always returns an empty list; the topics themselves arrive later through the task started
     * here, and no task starts without an activity.
     */
    private List<Object> loadTopics() {
        if (getActivity() == null) {
            return new ArrayList<>();
        }
        topicsSource = TopicTiles2.getInstance(languageCode);
        // The only difference between the two branches is the third task argument, 0 when a reload
        // is due and 1 otherwise.
        if (topicsSource.isReloadDue()) {
            FeedFetchTask feedFetchTask = new FeedFetchTask(topicsSource,
                    this, 0);
            feedFetchTask.executeOnExecutor(RequestExecutor.defaultPool);
        } else {
            FeedFetchTask feedFetchTask = new FeedFetchTask(topicsSource,
                    this, 1);
            feedFetchTask.executeOnExecutor(RequestExecutor.defaultPool);
        }

        return new ArrayList<>();
    }

    private void applyMicWrapperStyle() {
        if (micButtonWrapper == null || micButton == null || micButtonWrapper == null) {
            return;
        }
        // Anchors the mic tooltip to the wrapper; hideSearchOverlay dismisses it again.
        MicTooltip.show(getActivity(), micButtonWrapper);
    }

    public void registerRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        setClickListeners();
    }

    /**
     * Restores the search box hint in the selected language.
     */
    public void resetHint() {
        if (searchEditText == null) {
            return;
        }
        // The hint text is looked up for the selected language rather than the device default.
        searchEditText.setHint(ResourceUtils.getLocalizedString(getContext(), R.string.search_box_hint_topics));
        searchEditText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.Gray));

    }

    public void resetSearchBox() {
        if (searchEditText != null) {
            // Clearing only non-blank text avoids firing the text watcher, whose empty-text branch
            // rebuilds the whole list, when there is nothing to clear.
            if (StringUtils.isNotBlank(searchEditText.getText().toString())) {
                searchEditText.setText("");
            }
            resetHint();
        }
        resetMicIcon();
    }

    /**
     * Goes through loadTopics, so each call starts another fetch task and returns an empty list.
     */
    public List<Object> getTopicList() {
        return loadTopics();
    }

    public AppCompatEditText getSearchBox() {
        return searchEditText;
    }

    public String getViewName() {
        // Returns the fixed interests-list name, not the viewName field read from the arguments;
        // trackSearchView logs the field instead.
        return AnalyticsEvents.Screen.interestsList.getViewName();
    }

    /**
     * Hides the virtual keyboard.
     */
    public void hideKeyboard() {
        if (getActivity() == null) return;
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getActivity().getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(getActivity());
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void hideSearchOverlay() {
        MicTooltip.dismiss();
    }

    public void showDefaultList() {
        // Each call builds a fresh adapter whose items are empty until showItems fills them.
        suggestionsAdapter = new SearchResultsAdapter(this, getViewName(), getActivity());
        suggestionsRecyclerView.setAdapter(suggestionsAdapter);
        suggestionsAdapter.setItems(getTopicList());
        suggestionsAdapter.setLoading(false);
    }

    public void readArguments() {
        Bundle data = getArguments();
        if (data != null) {
            // Falls back to the interests-list name when the caller passed no view name.
            viewName = data.getString("viewName",
                    AnalyticsEvents.Screen.interestsList.getViewName());
            Settings settings = SettingsModel.getInstance().getSettings();
            languageCode = data.getString("lang");
            // With no "lang" argument the country code from settings serves as the language;
            // without any arguments languageCode stays unset.
            if (TextUtils.isEmpty(languageCode)) {
                languageCode = settings.getCountryCode();
            }
            // Schedules the delayed re-attachment of the text watcher and the screen-view log.
            onSearchVisible(true);
        }
    }

    /**
     * Needs bindViews to have run, since it uses topicLoader, micButtonWrapper and searchEditText.
     */
    public void setClickListeners() {
        topicLoader.addListener(dataListener);
        micButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mic wrapper doubles as a clear button: with text in the box it clears it,
                // otherwise it starts voice input.
                if (searchEditText != null && StringUtils.isNotBlank(searchEditText.getText().toString())) {
                    searchEditText.setText("");
                    resetMicIcon();
                } else {
                    hideKeyboard();
                    hideSearchOverlay();

                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1111 is matched in onRequestPermissionsResult, which starts
                        // listening once the permission is granted.
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1111);
                    } else {
                        startVoiceListening();
                        showListeningHint();
                        int color = ContextCompat.getColor(getContext(), R.color.primaryColor);
                        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        micButton.setColorFilter(colorFilter);
                    }
                }
            }
        });
        // onSearchVisible removes this watcher before adding it again, so the later call does not
        // register it twice.
        searchEditText.addTextChangedListener(this);
    }

    public void resetAdapter() {
        showDefaultList();
        suggestionsRecyclerView.setAdapter(suggestionsAdapter);
        // Touching the list hides the keyboard; returning false lets the RecyclerView still handle
        // the touch and scroll.
        suggestionsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Debounce: typing "a" then "b" within 100 ms removes the request for "a", so only "ab" is
        // fetched.
        if (pendingSuggestionRequest != null) {
            handler.removeCallbacks(pendingSuggestionRequest);
        }
        // The close icon replaces the mic while text is present; onTextChanged restores the mic
        // when the box empties.
        if (getSearchBox() != null && !TextUtils.isEmpty(getSearchBox().getText().toString())) {
            showCloseIcon();
        }
        pendingSuggestionRequest = new Runnable() {
            @Override
            public void run() {
                // The runnable reads the editable when it runs, so it sees the text as it stands
                // then; whitespace-only text is skipped after trimming.
                if (suggestionsAdapter == null) return;
                String query = editable.toString().trim();
                if (TextUtils.isEmpty(query)) {
                    return;
                }
                SuggestionsTask suggestionsTask = new SuggestionsTask(new ResponseCallback() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        // Failed or non-200 responses are dropped without changing the list.
                        if (response == null || response.getStatusCode() != 200) {
                            return;
                        }
                        // If the box was cleared before the response arrived, the results are
                        // ignored so they do not replace the restored topic grid.
                        if (getSearchBox() != null && !TextUtils.isEmpty(getSearchBox().getText().toString())) {
                            parseSuggestions(response.getBody(), query);
                        }
                    }
                });
                suggestionsTask.executeOnExecutor(RequestExecutor.defaultPool,
                        buildSuggestionUrl(query), "GET");
            }
        };
        // 100 ms quiet time before a request is sent.
        handler.postDelayed(pendingSuggestionRequest, 100);
    }

    public void trackSearchView() {
        Analytics analytics = Analytics.getInstance();
        analytics.logEvent(AnalyticsEvents.screenViewEvent(viewName, null, null, null));
    }

    /**
     * Full-screen mode selects the dark palette. iconColor is kept in a field because
     * resetMicIcon, showCloseIcon, stopVoiceInput and the recognizer callbacks reuse it to restore
     * the mic tint. Needs bindViews first.
     */
    public void applyTheme() {
        int bgColor;
        int headerBack;
        if (SettingsModel.getInstance().getSettings().isFullScreen()) {
            bgColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);
            headerBack = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);
            iconColor = ContextCompat.getColor(getContext(), R.color.White);
            toolbarDivider.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.toolbar_divider_dark));
        } else {
            bgColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_light);
            headerBack = ContextCompat.getColor(getContext(), R.color.recycle_bg_light);
            iconColor = ContextCompat.getColor(getContext(), R.color.Black);
            toolbarDivider.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.search_stroke_light));
        }
        suggestionsRecyclerView.setBackgroundColor(bgColor);
        headerContainer.setBackgroundColor(headerBack);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        micButton.setColorFilter(colorFilter);
        searchEditText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.Gray));
        searchEditText.setTextColor(iconColor);

    }

    public void bindViews(View view) {
        micButtonWrapper = view.findViewById(R.id.header_mic_buttom_wrapper);
        headerContainer = view.findViewById(R.id.header_container);
        micButton = view.findViewById(R.id.header_mic_button);
        searchEditText = view.findViewById(R.id.search_suggestions_view);
        toolbarDivider = view.findViewById(R.id.toolbar_divider);
        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        suggestionsRecyclerView = view.findViewById(R.id.search_reccyclerview);
        // Uses languageCode, so readArguments has to run before this method.
        topicLoader = MyInterestsModel.forProfile(AppUtils.getDeviceId(), languageCode);
        searchEditText.setVisibility(View.VISIBLE);
    }


    public void showListeningHint() {
        if (searchEditText == null) {
            return;
        }
        // resetHint puts the normal hint back when speech ends or fails.
        searchEditText.setHint("Listening ...");
        searchEditText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
    }

    /**
     * Switches to a vertical list for suggestions, replacing the grid set by showItems, and marks
     * the new adapter as loading.
     */
    public void showResults(List<Object> items) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        suggestionsRecyclerView.setLayoutManager(layoutManager);
        suggestionsAdapter = new SearchResultsAdapter(this, getViewName(), getActivity());
        suggestionsRecyclerView.setAdapter(suggestionsAdapter);
        suggestionsAdapter.setItems(items);
        suggestionsAdapter.setLoading(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.topic_search_layout,
                container, false);
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: arguments before views, views before theme and adapter, and the adapter
        // before listeners that expect it.
        hideKeyboard();
        readArguments();
        bindViews(view);
        applyTheme();
        resetAdapter();
        registerRefreshListener();
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusSearchBox();
            }
        });

        // Free-form recognition in the device's default locale; the recognizer is destroyed in
        // onDestroyView.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                getActivity().getPackageName());

        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                Log.d("Voice recog", "onReadyForSpeech");
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.d("Voice recog", "onBeginningOfSpeech");
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                Log.d("Voice recog", "onRmsChanged");
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                Log.d("Voice recog", "onBufferReceived");
            }

            @Override
            public void onEndOfSpeech() {
                Log.d("Voice recog", "onEndOfSpeech");
                // End of speech and errors both restore the normal tint and hint and allow a new
                // session.
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                micButton.setColorFilter(colorFilter);
                isListening = false;
                resetHint();
            }

            @Override
            public void onError(int error) {
                Log.d("Voice recog", "onError " + error);
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                micButton.setColorFilter(colorFilter);
                isListening = false;
                resetHint();
            }

            @Override
            public void onResults(Bundle results) {
                Log.d("Voice recog", "onResults " + results.toString());
                ArrayList<String> strlist = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // The first entry is taken as the recognized text; setting it fires the text
                // watcher, so suggestions are fetched for what was spoken.
                searchEditText.setText(strlist.get(0));
                isListening = false;
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                Log.d("Voice recog", "onPartialResults");
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                Log.d("Voice recog", "onEvent");
            }

        });
        applyMicWrapperStyle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1111: {
                // An interrupted permission request can return empty results, hence the length
                // check before reading the first entry.
                if (grantResults != null && grantResults.length >= 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startVoiceListening();
                    int color = ContextCompat.getColor(getContext(), R.color.primaryColor);
                    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    micButton.setColorFilter(colorFilter);
                    showListeningHint();
                }
            }
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout == null) {
            return;
        }
        if (refreshing) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Opens the topic with the true flag and logs the view name where onResult logs the typed
     * query.
     */
    public void openTopic(BaseFeedItem topic, AppCompatActivity activity) {
        hideKeyboard();
        TopicActivity.start(activity, topic, true, "topic");
        Analytics analytics = Analytics.getInstance();
        analytics.logEvent(AnalyticsEvents.buildTopicTapParams(topic.getTitle(),
                getViewName(), languageCode));

    }

    @Override
    public void onResult(Object item, String query) {
        hideKeyboard();
        if (item instanceof BaseFeedItem) {
            BaseFeedItem topic = (BaseFeedItem) item;
            if (topic.isSticky() || topic.isFeatured() || topic.isExpanded()) {
                TopicActivity.start(getActivity(), topic, false, "topic");
                Analytics analytics = Analytics.getInstance();
                analytics.logEvent(AnalyticsEvents.buildTopicTapParams(topic.getTitle(),
                        query, languageCode));
            } else if (topic.isLocked()) {
                SourceActivity.start(getActivity(), SourceMapper.topicToSource(topic), true);
                Analytics.getInstance().logEvent(AnalyticsEvents.buildSourceTapParams(topic.getTitle(), query, languageCode));
            }
        }


    }

    /**
     * Called from the task callback, so the work is posted to the UI thread; it expects an object
     * "d" holding an array "tpL".
     */
    private void parseSuggestions(final String body, final String query) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(body)) {
                        return;
                    }
                    JSONObject data = new JSONObject(body);
                    if (data.has("d")) {
                        JSONObject jsonObject = data.getJSONObject("d");
                        List<Object> results = new ArrayList<>();
                        JSONArray sArray = null;
                        if (jsonObject != null && jsonObject.has("tpL")) {
                            sArray = jsonObject.getJSONArray("tpL");
                        }
                        List<BaseFeedItem> topics;
                        if (sArray != null && sArray.length() > 0) {
                            List<FeedSource> searchResults = ItemMapper.parseItems(sArray);
                            topics = ItemMapper.itemsToTopics(searchResults);
                            topics.get(0).isBookmarked();
                            searchResults.get(0).isEnabled();
                            List<BaseFeedItem> unlockTopics = new ArrayList<>();
                            List<Object> lockTopics = new ArrayList<>();
                            // Unlocked topics come first and locked ones after them as sources:
                            // topics A (unlocked), B (locked), C (unlocked) give A, C, source of
                            // B.
                            for (BaseFeedItem topic : topics) {
                                if (topic.isLocked()) {
                                    lockTopics.add(SourceMapper.topicToSource(topic));
                                } else {
                                    unlockTopics.add(topic);
                                }
                            }
                            results.addAll(unlockTopics);
                            results.addAll(lockTopics);
                        }
                        // An empty result keeps whatever list is on screen instead of showing a
                        // blank one.
                        if (ListUtils.isNotEmpty(results)) {
                            showResults(results);
                        }
                    }

                } catch (Exception e) {
                    // Malformed JSON or any other failure is logged and leaves the list unchanged.
                    e.printStackTrace();
                }

            }

        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Pull-to-refresh is disabled while the user has typed text, so a swipe cannot reload the
        // topics under the suggestions.
        if (s.length() > 0) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(false);
            }
        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(true);
            }
            resetMicIcon();
            // Rereading the arguments also schedules onSearchVisible, which logs another screen
            // view.
            readArguments();
            resetAdapter();
            // resetAdapter has already started one fetch; this call starts another and sets an
            // empty list until showItems arrives.
            suggestionsAdapter.setItems(getTopicList());
        }
    }

    @Override
    public void onSearchVisible(boolean visible) {
        // The 50 ms delay runs the body after the current message; the watcher is removed first so
        // it ends up registered exactly once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getSearchBox() == null) return;

                getSearchBox().removeTextChangedListener(TopicSearchFragment.this);
                if (visible) {
                    AppCompatEditText box = getSearchBox();
                    box.addTextChangedListener(TopicSearchFragment.this);
                    Editable s = box.getText();
                    // Existing text is replayed through the watcher callbacks so its suggestions
                    // are fetched as if it had just been typed.
                    if (s != null && s.toString().length() > 0) {
                        onTextChanged(s.toString(), 0, 0, 0);
                        afterTextChanged(box.getText());
                    }
                    trackSearchView();
                }
            }
        }, 50);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keyboard, tooltip and any voice session are closed before the recognizer is released;
        // errors from destroy are ignored.
        hideKeyboard();
        hideSearchOverlay();
        stopVoiceInput();
        if (speechRecognizer != null) {
            try {
                speechRecognizer.destroy();
            } catch (Exception e) {
                // do nothing
            }
        }
        // Requires bindViews to have run, since topicLoader is created there.
        topicLoader.removeListener(dataListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads the topics when a follow change arrived while the search box is empty.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (suggestionsAdapter != null && hasPendingReload) {
            // Returning before clearing the flag keeps the reload pending for a later onStart.
            if (getSearchBox() == null || getSearchBox().getText().length() > 0) return;
            hasPendingReload = false;
            suggestionsAdapter.setLoading(false);
            FeedFetchTask topicsFeedTask = new FeedFetchTask(topicsSource,
                    this, 1);
            topicsFeedTask.executeOnExecutor(RequestExecutor.defaultPool);
            // The follow data is loaded from cache first, and a network load starts only when that
            // cache has expired.
            topicLoader.loadFromCache();
            if (topicLoader.isCacheExpired()) {
                ItemsLoadTask itemsLoadTask = new ItemsLoadTask(
                        this, 0, false);
                itemsLoadTask.executeOnExecutor(RequestExecutor.defaultPool);
            }
        }
    }

    @Override
    public void onLoaded(String params) {

    }

    @Override
    public void onFailed(String params) {

    }

    @Override
    public void onRemoved(String params) {

    }

    @Override
    public void showItems(final List<Object> items) {
        if (getActivity() == null) return;
        setRefreshing(false);
        if (getActivity() == null) return;
        FeedState state = FeedState.LOADED;
        // Items are copied into a new list before being handed to the adapter; an empty load
        // clears any pending reload.
        List<Object> topicItems = new ArrayList<>();
        if (ListUtils.isNotEmpty(items)) {
            topicItems.addAll(items);
        } else {
            hasPendingReload = false;
        }
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every item but the last two takes one of three columns, and the last two each
                // span the full row: with 8 items, positions 0–5 fill two rows of three and 6 and
                // 7 are full width. The check uses the list passed in, not the copy.
                if (position < items.size() - 2) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        suggestionsRecyclerView.setLayoutManager(layoutManager);
        suggestionsAdapter.setItems(topicItems);
    }

    public void resetMicIcon() {
        if (micButton == null) {
            return;
        }
        // Puts the mic drawable back and retints it with the colour chosen in applyTheme.
        micButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_mic_icon));
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        micButton.setColorFilter(colorFilter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a speech result delivered with request code 6444; the first match fills the box
        // and the mic button is disabled.
        if (requestCode == 6444 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> matchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (!matchList.isEmpty()) {
                String input = matchList.get(0);
                searchEditText.setText(input);
                micButton.setEnabled(false);
                isListening = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Swaps the mic drawable for a close icon; the wrapper's click handler then clears the text
     * instead of starting voice input.
     */
    public void showCloseIcon() {

        if (micButton == null) {
            return;
        }
        micButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_close));
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        micButton.setColorFilter(colorFilter);

    }

    public void stopVoiceInput() {
        if (speechRecognizer != null) {
            // Stops then cancels any session; the flag and tint are reset even when no recognizer
            // exists.
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
        }
        isListening = false;
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        if (micButton != null) {
            micButton.setColorFilter(colorFilter);
        }

    }

    /**
     * Query parameters appear in call order, and Uri.Builder encodes them: with language "en" and
     * query "rock" the result ends /api/v2/suggestions/search?l=en&g=<country name>&q=rock&c=7.
     */
    public String buildSuggestionUrl(String query) {
        Settings settings = SettingsModel.getInstance().getSettings();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ApiConfig.SCHEME).authority(ApiConfig.AUTHORITY)
                .appendQueryParameter("l", languageCode)
                .appendQueryParameter("g", settings.getCountryName());
        builder.appendPath("api").appendPath("v2");
        builder.appendPath("suggestions");
        builder.appendPath("search")
                .appendQueryParameter("q", query)
                .appendQueryParameter("c", "7");
        return builder.build().toString();
    }

    public void focusSearchBox() {
        if (getActivity() == null) {
            return;
        }
        if (searchEditText != null) {
            searchEditText.requestFocus();
        } else {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though the focus change came from code rather than a
        // direct tap.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void startVoiceListening() {

        // Needs the recognizer created in onViewCreated; a call during an active session is
        // ignored.
        if (!isListening) {
            speechRecognizer.startListening(speechIntent);
            isListening = true;
        }

    }
}
