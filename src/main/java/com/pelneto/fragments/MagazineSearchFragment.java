/*
 * Lets the user search for tags and pick which ones to attach to a magazine document. When the
 * view is created, the fragment binds its views and sets up a wrapping tag list. It reads the
 * "lang" and "mzid" arguments and loads the stored magazine for the current session token,
 * preselecting any tags already attached. Typing in the search field waits 100 ms after the last
 * edit, then requests suggestions and parses the reply's "d"/"tpL" array into FeedSource items
 * shown as tags. Tapping a tag toggles it in selectedItems; the back button saves the selection
 * into the document, stores it, and may queue an "update" sync before finishing the activity.
 */
package com.pelneto.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.pelneto.R;
import com.pelneto.adapters.TagsAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.MagazineRepository;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.config.ApiConfig;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.AppConfig;
import com.pelneto.data.AppConstants;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.FeedSource;
import com.pelneto.data.Language;
import com.pelneto.data.Settings;
import com.pelneto.data.StringPair;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.MagazineSyncTask;
import com.pelneto.tasks.SuggestionsTask;
import com.pelneto.tasks.ResponseCallback;
import com.pelneto.util.AppUtils;
import com.pelneto.utils.FontManager;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own listener both for tag taps from the adapter (ItemClickListener) and for the
 * back button (View.OnClickListener).
 */
public class MagazineSearchFragment extends Fragment implements ItemClickListener, View.OnClickListener {

    /**
     * Created empty in setupRecyclerView; the positions it reports in onItemClick index into
     * results, so both must list the same sources in the same order.
     */
    TagsAdapter adapter;

    /**
     * Comes from the "lang" argument and is used as the l and langEdition query parameters, for
     * the search font, and as the source type of a newly created document.
     */
    String language;

    String magazineId;

    private RecyclerView recyclerView;

    private String analyticsScreen;


    private ProgressBar progressBar;

    private AutoCompleteTextView searchSuggestions;
    private ImageView searchClose;

    /**
     * Read in onCreateView, so it is set before onViewCreated uses it for theming, the hint color
     * and the suggestion query's country and locale.
     */
    Settings settings;


    private ImageView backButton;


    private View toolbarDivider;

    private RelativeLayout completeLayout;

    private Context context;


    /**
     * The magazine being edited; after readArguments it is either the stored copy or a new
     * ArticlePost, and saveSelection writes the chosen tags into it.
     */
    ArticlePost searchDoc = null;


    /**
     * Keyed by FeedSource name, so two sources with the same name count as one selection, and
     * tapping either removes it.
     */
    private HashMap<String, FeedSource> selectedItems = new HashMap<>();


    private void trackScreen() {
        Analytics.getInstance().logEvent(AnalyticsEvents.screenViewEvent(analyticsScreen, null, null, null));
    }

    /**
     * Needs an arguments bundle, since getArguments() is dereferenced directly; edition must be
     * set before loadDocument because it is part of the repository lookup key.
     */
    private void readArguments() {
        language = getArguments().getString("lang");
        magazineId = getArguments().getString("mzid");
        edition = AppUtils.getSessionToken();
        loadDocument();
    }

    /**
     * Uses a Flexbox manager so tags flow left to right and wrap onto new lines like chips instead
     * of forming a single column.
     */
    private void setupRecyclerView() {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
        // row direction, wrapping, items packed to the start
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        adapter = new TagsAdapter(this, new ArrayList());
        recyclerView.setAdapter(adapter);
    }

    /**
     * For each saved attachment, its icon is marked as a selected tag, the feed goes into
     * selectedItems under its name, and it is appended to results. The tags are then built from
     * the same list in the same order. Example: attachments [A, B] give results [A, B] and tags
     * [A, B], so tapping position 1 toggles B.
     */
    private void loadSavedItems() {
        if (ListUtils.isNotEmpty(searchDoc.getAttachments())) {
            List<String> selected = new ArrayList<>();
            for (FeedSource feed : searchDoc.getAttachments()) {
                selected.add(feed.getIcon());
                selectedItems.put(feed.getName(), feed);
                results.add(feed);
            }
            adapter.setSelectedTags(selected);
            adapter.setTags(toDisplayItems(searchDoc.getAttachments()));
        }
    }

    /**
     * Looks the magazine up by magazineId and the session-token edition; when nothing is stored, a
     * blank document carrying the id and language is created, and nothing is preselected.
     */
    private void loadDocument() {
        searchDoc = MagazineRepository.getInstance().getMagazine(magazineId, edition);
        if (searchDoc != null) {
            loadSavedItems();
        } else {
            searchDoc = new ArticlePost();
            searchDoc.setMagazineId(magazineId);
            searchDoc.setSourceType(language);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Skips the work until bindViews has set the search field.
     */
    public void hideKeyboard(){
        if(searchSuggestions != null){
            hideSoftInput();
        }
    }

    /**
     * Does nothing when the fragment is detached or no view has focus, because the window token
     * comes from the currently focused view.
     */
    public void hideSoftInput() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Passes the device id and language to MyInterestsModel.forProfile; any value it returns is
     * not kept here.
     */
    public void configureLanguage() {
        MyInterestsModel.forProfile(AppUtils.getDeviceId(), language);
    }

    /**
     * Requires bindViews and a non-null settings; the close button starts hidden and appears only
     * once text is typed.
     */
    protected void setupSearchView() {
        searchClose.setVisibility(View.GONE);
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers searchTextWatcher; the close handler then shows
                // the current selection again directly.
                searchSuggestions.setText("");
                hideKeyboard();
                searchClose.setVisibility(View.GONE);
                if (ListUtils.isNotEmpty(selectedItems)) {
                    displayItems(new ArrayList<>(selectedItems.values()));
                }
            }
        });

        searchSuggestions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        int searchHintColor = ContextCompat.getColor(context, R.color.edittext_hint_color_light);
        // Full-screen mode uses the dark hint color, the same choice that applyTheme makes for the
        // close icon.
        if (settings.isFullScreen()) {
            searchHintColor = ContextCompat.getColor(context, R.color.edittext_hint_color_dark);
        }
        PorterDuffColorFilter searchHintCF = new PorterDuffColorFilter(searchHintColor, PorterDuff.Mode.SRC_ATOP);
        searchClose.setColorFilter(searchHintCF);
        searchSuggestions.addTextChangedListener(searchTextWatcher);
        searchSuggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent(AnalyticsEvents.searchClicked(analyticsScreen));
            }
        });
        searchSuggestions.setHintTextColor(searchHintColor);
        searchSuggestions.setHint("Search #tags for 360°");
        searchSuggestions.setTypeface(FontManager.getInstance().getFont(language));
        hideKeyboard();
    }

    public void resetSearch() {
        hideKeyboard();
        AppConstants.FeedState searchState = AppConstants.FeedState.LOADED;
    }


    /**
     * Writes the selected sources as the document's attachments, or an empty list when nothing is
     * selected, and saves the document locally. Only a document with a non-blank title also queues
     * an "update" sync with its source URL and logs the chosen tag names. Example: a selection of
     * {"x": X} stores [X] and logs ["x"].
     */
    public void saveSelection() {
        hideSoftInput();
        if (ListUtils.isNotEmpty(selectedItems)) {
            searchDoc.setAttachments(new ArrayList(selectedItems.values()));
            CouchbaseStore.getInstance().save(searchDoc);
            if (StringUtils.isNotBlank(searchDoc.getTitle())) {
                MagazineSyncTask magazineSyncTask = new MagazineSyncTask(null, searchDoc,
                        null, "update", null, searchDoc.getSourceUrl());
                magazineSyncTask.executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
                Analytics.getInstance().logEvent(AnalyticsEvents.buildMagazineTagsSavedParams(analyticsScreen, magazineId, new ArrayList(selectedItems.keySet())));
            }
        } else if (searchDoc != null) {
            searchDoc.setAttachments(new ArrayList());
            CouchbaseStore.getInstance().save(searchDoc);
            if (StringUtils.isNotBlank(searchDoc.getTitle())) {
                MagazineSyncTask magazineSyncTask = new MagazineSyncTask(null, searchDoc,
                        null, "update", null, searchDoc.getSourceUrl());
                magazineSyncTask.executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
                Analytics.getInstance().logEvent(AnalyticsEvents.buildMagazineTagsSavedParams(analyticsScreen, magazineId, new ArrayList<String>()));
            }
        }


    }

    /**
     * Debounces searching: each edit cancels the runnable still waiting and schedules a new one,
     * so a request is made only after typing pauses for 100 ms. The Handler is bound to the looper
     * of the thread that constructs the fragment.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        Handler searchHandler = new Handler();
        Runnable pendingSearch = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            if (pendingSearch != null) {
                searchHandler.removeCallbacks(pendingSearch);
            }
            pendingSearch = new Runnable() {
                @Override
                public void run() {
                    // The editable is read when the runnable fires, so the query is the field's
                    // text at that moment, not at the keystroke that scheduled it.
                    final String query = editable.toString().trim();
                    // With an empty query and no selection, the runnable stops here; when there is
                    // a selection, the selected tags are shown again.
                    if (TextUtils.isEmpty(query)) {
                        if (!ListUtils.isNotEmpty(selectedItems)) {
                            return;
                        }
                        displayItems(new ArrayList<FeedSource>(selectedItems.values()));
                    }
                    Uri.Builder uriBuilder = new Uri.Builder();
                    uriBuilder.scheme(ApiConfig.SCHEME)
                            .authority(ApiConfig.AUTHORITY)
                            .appendQueryParameter("l", language)
                            .appendQueryParameter("g", settings.getCountryName());
                    uriBuilder.appendPath("api").appendPath("v2").appendPath("suggestions").appendPath("search")
                            .appendQueryParameter("q", query)
                            .appendQueryParameter("langEdition", language)
                            .appendQueryParameter("c", String.valueOf(suggestionLimit));
                    // The city parameter, set to the locale, is added only when the country code
                    // equals the English language's native name, ignoring case.
                    if (settings.getCountryCode().equalsIgnoreCase(Language.ENGLISH.getNativeName())) {
                        uriBuilder.appendQueryParameter("city", settings.getLocale());
                    }
                    String url = uriBuilder.build().toString();
                    SuggestionsTask suggestionsTask = new SuggestionsTask(new ResponseCallback() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            // Missing responses and any status other than 200 are dropped without
                            // a message, so the tags on screen stay as they were.
                            if (response == null) {
                                return;
                            }
                            if (response.getStatusCode() != 200) {
                                return;
                            }
                            String currentQuery = searchSuggestions.getText().toString();
                            if (TextUtils.isEmpty(currentQuery)) {
                                // the field was cleared meanwhile
                                return;
                            }
                            handleSuggestionResponse(response.getBody(), query);
                        }
                    });
                    // The URL and the HTTP method are passed as the task's two arguments.
                    suggestionsTask.executeOnExecutor(RequestExecutor.getInstance().defaultPool,
                            url, "GET");
                }
            };
            searchHandler.postDelayed(pendingSearch, 100);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field hides the close button with INVISIBLE, which keeps its layout space,
            // and shows the selection at once without waiting for the debounced runnable.
            if (s.length() > 0) {
                searchClose.setVisibility(View.VISIBLE);
            } else {
                searchClose.setVisibility(View.INVISIBLE);
                if (ListUtils.isNotEmpty(selectedItems)) {
                    displayItems(new ArrayList<>(selectedItems.values()));
                }
            }
        }
    };

    /**
     * Starts from light-theme colors and overrides them in full-screen mode with a light text
     * color, dark background, dark drop shadow, dark hint and white back arrow; in light mode the
     * text color is left unchanged.
     */
    public void applyTheme() {
        boolean fullScreen = settings.isFullScreen();
        int backgroundColor_light = ContextCompat.getColor(context, R.color.recycle_bg_white);
        int completeLayoutBG = ContextCompat.getColor(context, R.color.search_bg_light);
        int hintColor = ContextCompat.getColor(searchSuggestions.getContext(), R.color.edittext_hint_color_light);
        int colorPrimary = ContextCompat.getColor(searchSuggestions.getContext(), R.color.Black);

        toolbarDivider.setBackgroundResource(R.drawable.toolbar_dropshadow_light);

        if (fullScreen) {
            searchSuggestions.setTextColor(backgroundColor_light);
            completeLayoutBG = ContextCompat.getColor(context, R.color.search_bg_dark);
            toolbarDivider.setBackgroundResource(R.drawable.toolbar_dropshadow_dark);

            hintColor = ContextCompat.getColor(searchSuggestions.getContext(), R.color.edittext_hint_color_dark);
            colorPrimary = ContextCompat.getColor(searchSuggestions.getContext(), R.color.White);
        }
        PorterDuffColorFilter searchHintCF = new PorterDuffColorFilter(hintColor, PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter colorPrimaryCF = new PorterDuffColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);

        searchClose.setColorFilter(searchHintCF);
        backButton.setColorFilter(colorPrimaryCF);
        completeLayout.setBackgroundColor(completeLayoutBG);
    }


    /**
     * An empty or missing result leaves the previous tags on screen instead of clearing them.
     */
    public void updateItems(List<FeedSource> result) {
        if (ListUtils.isEmpty(result)) {
            // Nothing to update
            return;
        }
        displayItems(result);
    }


    /**
     * The sources behind the adapter's current tags, by position; displayItems replaces it with
     * the list it is given, while loadSavedItems appends to it.
     */
    private List<FeedSource> results = new ArrayList<>();

    /**
     * Hides the progress bar in every case; only a non-empty list replaces results (the same list
     * object, not a copy) and rebuilds the tags in matching order.
     */
    public void displayItems(List<FeedSource> result) {
        hideProgress();
        if (ListUtils.isNotEmpty(result)) {
            results = result;
            List<StringPair> dataset = toDisplayItems(result);
            adapter.setTags(dataset);
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        if (results.size() >= position) {
            toggleSelection(results.get(position));
        }
    }

    @Override
    public void onItemDismissed(int position) {

    }

    @Override
    public void onItemChanged(int position) {

    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible) {
        super.setUserVisibleHint(isFragmentVisible);
        Log.d("UserVisibleHint Topic ", "" + isFragmentVisible);
        if (getView() != null) {
            resetSearch();
        } else {
            loadPending = true;
        }
    }


    private boolean loadPending = false;

    @Override
    public void onClick(View view) {
        // The selection is saved before the activity finishes, so the stored document reflects the
        // last toggles.
        if (view.getId() == R.id.search_back_btn) {
            saveSelection();
            getActivity().finish();
        }
    }

    /**
     * Sent as the c query parameter of each suggestion request.
     */
    private int suggestionLimit = 10;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftInput();
        trackScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Session token from AppUtils; together with magazineId it is the key for loading the stored
     * magazine.
     */
    String edition;


    /**
     * Must run first in onViewCreated, because every later setup step uses the views bound here;
     * it also sets the screen name that trackScreen logs in onResume.
     */
    public void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.magazine_tilas);
        RelativeLayout cardContainer = rootView.findViewById(R.id.search_frame);
        this.searchSuggestions = (AutoCompleteTextView) rootView.findViewById(R.id.search_suggestions);
        this.searchClose = rootView.findViewById(R.id.search_close);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.content_loader);
        this.progressBar.setVisibility(View.GONE);
        this.toolbarDivider = rootView.findViewById(R.id.toolbar_divider);
        this.backButton = rootView.findViewById(R.id.search_back_btn);
        this.backButton.setOnClickListener(this);

        analyticsScreen = AnalyticsEvents.Screen.mz_search.getViewName();
        completeLayout = rootView.findViewById(R.id.complete_layout);

    }

    /**
     * Maps each source to StringPair(icon, name, null) in list order, so tag i always corresponds
     * to source i.
     */
    public List<StringPair> toDisplayItems(List<FeedSource> result) {
        List<StringPair> dataset = new ArrayList<>();
        for (FeedSource feedSource : result) {
            dataset.add(new StringPair(feedSource.getIcon(), feedSource.getName(), null));
        }
        return dataset;
    }

    /**
     * Caches the context and settings, which setupSearchView and applyTheme need during
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_magazine_search_layout, container, false);
        context = getContext();
        settings = SettingsModel.getInstance().getSettings();
        return rootView;
    }

    /**
     * The order matters: views are bound before the recycler is set up, and the adapter exists
     * before readArguments, because loadSavedItems pushes tags into it. Settings from onCreateView
     * are in place before the search view and theme use them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        setupRecyclerView();
        readArguments();
        configureLanguage();
        setupSearchView();
        applyTheme();
        loadPending = true;

        if (loadPending) {
            resetSearch();
            loadPending = false;
        }

        int grayColor = ContextCompat.getColor(context, R.color.light_gray);
        PorterDuffColorFilter darkgrayFilter = new PorterDuffColorFilter(grayColor, PorterDuff.Mode.SRC_ATOP);
        int primaryColor = ContextCompat.getColor(context, R.color.primaryColor);
        PorterDuffColorFilter primaryFilter = new PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

        if (!NetworkStatus.getInstance(getContext()).is4G()) {
            NetworkStatus.getInstance(getContext()).isWifi();
        }

        configureLanguage();
        hideProgress();
    }

    /**
     * Tapping a source whose name is already selected removes that entry; otherwise the source is
     * added under its name.
     */
    public void toggleSelection(FeedSource source) {
        if (selectedItems.containsKey(source.getName())) {
            selectedItems.remove(source.getName());
        } else {
            selectedItems.put(source.getName(), source);
        }
    }


    /**
     * Expects a body of the form {"d": {"tpL": [...]}}. A missing key or an empty array changes
     * nothing, and a JSON or mapping error is caught and printed, so a bad body leaves the current
     * tags in place.
     */
    private void handleSuggestionResponse(String response, String query) {
        try {
            if (TextUtils.isEmpty(response)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            JSONArray topicArray = null;
            if (jsonObject.has("d")) {
                JSONObject contentObject = jsonObject.getJSONObject("d");
                if (contentObject != null) {
                    if (contentObject.has("tpL")) {
                        topicArray = contentObject.getJSONArray("tpL");
                    }
                }
            }

            if (topicArray != null && topicArray.length() > 0) {
                List<FeedSource> items = ItemMapper.parseItems(topicArray);
                updateItems(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
