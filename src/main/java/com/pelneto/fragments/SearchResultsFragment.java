/*
 * Lets the user pick a set of people through a debounced suggestion search and stores the picks as
 * the tags of a magazine document. onViewCreated binds the views, builds a flexbox bubble list,
 * loads or creates the document and preselects its existing tags, then attaches the search watcher
 * and applies the theme. Each pause in typing sends one suggestions request, and parsed results
 * replace the bubble list and the results list that item positions index into. Taps toggle
 * profiles in selectedItems, keyed by user id. Pressing back writes that selection into the
 * document, and for "-post" slugs also into the session user, saves it locally, syncs it when
 * titled, and finishes the activity.
 */
package com.pelneto.fragments;

import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.pelneto.R;
import com.pelneto.adapters.BubbleAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.MagazineRepository;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.Language;
import com.pelneto.data.Settings;
import com.pelneto.data.StringPair;
import com.pelneto.data.UserProfile;
import com.pelneto.data.json.ItemConverter;
import com.pelneto.data.AppConstants.FeedState;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.AccountActions;
import com.pelneto.tasks.MagazineSyncTask;
import com.pelneto.tasks.SuggestionsTask;
import com.pelneto.util.AppUtils;
import com.pelneto.utils.FontManager;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsFragment extends Fragment implements ItemClickListener, View.OnClickListener {
    Settings settings;
    com.pelneto.adapters.BubbleAdapter adapter;
    String language;
    String magazineId;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ImageView searchClose;
    private AutoCompleteTextView searchSuggestions;
    private View toolbarDivider;
    private ImageView backButton;
    /**
     * Sent as the "c" query parameter of every suggestions request.
     */
    private int suggestionLimit = 10;
    private Context context;
    /**
     * Marks that resetSearch must run once the view exists. setUserVisibleHint sets it when it is
     * called before the view is created.
     */
    private boolean loadPending = false;
    /**
     * Backs the bubble positions. onItemClick looks profiles up here by adapter position, so it
     * must hold the same list, in the same order, as the bubbles shown.
     */
    private List<UserProfile> results = new ArrayList<>();
    ArticlePost searchDoc = null;
    /**
     * The current picks, keyed by user id, so picking the same profile twice toggles it off
     * instead of duplicating it. saveSelection writes its values out.
     */
    private HashMap<String, UserProfile> selectedItems = new HashMap<>();
    private RelativeLayout completeLayout;
    private String analyticsScreen;
    String edition;

    /**
     * Debounces typing into suggestion requests and restores the selection whenever the box is
     * emptied.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        Handler handler = new Handler();
        Runnable pending = null;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence.length() > 0) {
                searchClose.setVisibility(View.VISIBLE);
            } else {
                searchClose.setVisibility(View.INVISIBLE);
                // An empty box shows the current picks again, or an empty list when nothing is
                // picked.
                if (ListUtils.isNotEmpty(selectedItems)) {
                    updateItems(new ArrayList<>(selectedItems.values()));
                } else {
                    updateItems(new ArrayList<>());
                }
            }
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // Each keystroke cancels the request still waiting from the previous one. Typing "abc"
            // within 100ms per key therefore sends one request, for "abc".
            if (pending != null) {
                handler.removeCallbacks(pending);
            }
            pending = new Runnable() {
                @Override
                public void run() {
                    // The text is read when the runnable fires, not when it was posted, so it is
                    // the latest text.
                    final String query = editable.toString().trim();

                    if (TextUtils.isEmpty(query)) {
                        if (ListUtils.isNotEmpty(selectedItems)) {
                            updateItems(new ArrayList<>(selectedItems.values()));
                        } else {
                            // An empty query with nothing picked ends here without a request.
                            return;
                        }
                    }
                    Uri.Builder builder = AppUtils.newCommonUriBuilder();
                    builder.appendPath("api").appendPath("v2").appendPath("authors").appendPath("suggestions").
                            appendQueryParameter("q", query).appendQueryParameter("c", suggestionLimit + "");

                    // The "city" parameter, taken from the locale, is added only when the country
                    // code matches the English language's native name, ignoring case.
                    boolean isEnglish = settings.getCountryCode().equalsIgnoreCase(Language.ENGLISH.getNativeName());
                    if (isEnglish) {
                        builder.appendQueryParameter("city", settings.getLocale());
                    }
                    String endPoint = builder.build().toString();

                    SuggestionsTask task = new SuggestionsTask(new AccountActions.ResponseCallback() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            // A missing response is logged with status 0. Any non-200 status is
                            // logged with that status, and the list is left unchanged.
                            if (response == null) {
                                Analytics.getInstance().logEvent(AnalyticsEvents.buildSearchParams(analyticsScreen, query, 0));
                                return;
                            }
                            if (response.getStatusCode() == 200) {
                                // A response that arrives after the box has been cleared is
                                // dropped, so it cannot overwrite the picks shown by
                                // onTextChanged.
                                if (!TextUtils.isEmpty(searchSuggestions.getText().toString())) {
                                    String content = response.getBody();
                                    handleSuggestionResponse(content, query);
                                }
                            } else {
                                Analytics.getInstance().logEvent(AnalyticsEvents.buildSearchParams(analyticsScreen, query, response.getStatusCode()));
                            }

                        }
                    });
                    task.executeOnExecutor(RequestExecutor.getInstance().defaultPool, endPoint, "GET");
                }
            };
            // Wait briefly after the last keystroke before querying suggestions
            handler.postDelayed(pending, 100);
        }
    };

    private void trackScreen() {
        Analytics.getInstance().logEvent(AnalyticsEvents.screenViewEvent(analyticsScreen, null, null, null));
    }

    /**
     * Requires arguments holding "lang" and "mzid", because getArguments() is used without a null
     * check. The session token becomes the edition used to look up the document.
     */
    private void readArguments() {
        this.language = getArguments().getString("lang");
        magazineId = getArguments().getString("mzid");
        edition = AppUtils.getSessionToken();
        loadDocument();
    }

    /**
     * Lays bubbles out left to right, wrapping onto new rows. The adapter must exist before
     * readArguments runs, because loadSavedItems writes into it.
     */
    private void setupRecyclerView() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BubbleAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each saved tag goes into selectedItems, results and the adapter's selected ids, so the saved
     * tags appear preselected and their positions line up with results.
     */
    private void loadSavedItems() {
        if (ListUtils.isNotEmpty(searchDoc.getTags())) {
            List<String> tags = new ArrayList<>();
            for (UserProfile profile : searchDoc.getTags()) {
                tags.add(profile.getUserId());
                selectedItems.put(profile.getUserId(), profile);
                results.add(profile);
            }
            adapter.setSelectedTags(tags);
            adapter.setItems(toDisplayItems(searchDoc.getTags()));
        }
    }

    private void loadDocument() {
        // A document not found for this magazine and edition is replaced by a new one carrying the
        // magazine id, with the language stored as its source type.
        searchDoc = MagazineRepository.getInstance().getMagazine(magazineId, edition);
        if (searchDoc == null) {
            searchDoc = new ArticlePost();
            searchDoc.setMagazineId(magazineId);
            searchDoc.setSourceType(language);
        }
        ArticleMeta user = SessionManager.getInstance().getUser();
        // For "-post" slugs with a logged-in user who has tags, the user's tags replace the
        // document's tags before they are preselected.
        if (searchDoc != null && user != null && ListUtils.isNotEmpty(user.getTags()) && searchDoc.getSlug().endsWith("-post")) {
            UserDataMapper userDataMapper = new UserDataMapper();
            searchDoc.setTags(userDataMapper.toUserProfiles(user.getTags()));
        } else if (searchDoc != null && ListUtils.isEmpty(searchDoc.getTags())) {
            searchDoc.setTags(searchDoc.getTags());
        }
        loadSavedItems();
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void hideKeyboard() {
        if (searchSuggestions != null) {
            hideSoftInput();
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token. It does nothing when the
     * fragment is detached or no view has focus.
     */
    public void hideSoftInput() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void configureLanguage() {
        MyInterestsModel.forProfile(AppUtils.getDeviceId(), language);
    }

    protected void setupSearchView() {
        searchClose.setVisibility(View.GONE);
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchSuggestions.setText("");
                hideKeyboard();
                searchClose.setVisibility(View.GONE);
                if (ListUtils.isNotEmpty(selectedItems)) {
                    updateItems(new ArrayList<>(selectedItems.values()));
                }
            }
        });
        searchSuggestions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        int hintColor = ContextCompat.getColor(context, R.color.edittext_hint_color_light);
        // Full-screen mode switches the hint and close-button tint from the light colour to the
        // dark colour. applyTheme later picks the same colour.
        if (settings.isFullScreen()) {
            hintColor = ContextCompat.getColor(context, R.color.edittext_hint_color_dark);
        }
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(hintColor, PorterDuff.Mode.SRC_ATOP);
        searchClose.setColorFilter(colorFilter);


        searchSuggestions.addTextChangedListener(searchTextWatcher);
        searchSuggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent(AnalyticsEvents.searchClicked(analyticsScreen));

            }
        });
        searchSuggestions.setHintTextColor(hintColor);
        searchSuggestions.setHint("Search delegates ");
        searchSuggestions.setTypeface(FontManager.getInstance().getFont(language));
        hideKeyboard();
    }

    public void resetSearch() {
        hideKeyboard();
        FeedState loadState = FeedState.LOADED;
    }

    /**
     * Both branches store the current picks, or an empty list when none are picked, in the
     * document, save it to CouchbaseStore, and run a MagazineSyncTask "update" only when the
     * document has a non-blank title. Only for "-post" slugs is the logged-in session user's tag
     * list also rewritten and saved. The order of the stored tags follows HashMap iteration.
     */
    public void saveSelection() {
        hideSoftInput();
        if (searchDoc != null && StringUtils.isNotBlank(searchDoc.getSlug()) && searchDoc.getSlug().endsWith("-post")) {
            UserDataMapper userDataMapper = new UserDataMapper();
            if (ListUtils.isNotEmpty(selectedItems)) {
                searchDoc.setTags(new ArrayList<>(selectedItems.values()));
                ArticleMeta user = SessionManager.getInstance().getUser();
                // The session user is updated only when someone is logged in.
                if (user != null) {
                    user.setTags(userDataMapper.toTags(new ArrayList<>(selectedItems.values())));
                    SessionManager.getInstance().saveUser(user);
                }
                CouchbaseStore.getInstance().save(searchDoc);
                if (StringUtils.isNotBlank(searchDoc.getTitle())) {
                    new MagazineSyncTask(null, searchDoc, null, "update", null, searchDoc.getSourceUrl()).executeOnExecutor(RequestExecutor.defaultPool);
                }
            } else if (searchDoc != null) {
                searchDoc.setTags(new ArrayList<UserProfile>());
                ArticleMeta user = SessionManager.getInstance().getUser();
                if (user != null) {
                    user.setTags(new ArrayList<String>());
                    SessionManager.getInstance().saveUser(user);
                }
                CouchbaseStore.getInstance().save(searchDoc);
                if (StringUtils.isNotBlank(searchDoc.getTitle())) {
                    new MagazineSyncTask(null, searchDoc, null, "update", null, searchDoc.getSourceUrl()).executeOnExecutor(RequestExecutor.defaultPool);
                }
            }
        } else {
            if (ListUtils.isNotEmpty(selectedItems)) {
                searchDoc.setTags(new ArrayList<>(selectedItems.values()));
                CouchbaseStore.getInstance().save(searchDoc);
                if (StringUtils.isNotBlank(searchDoc.getTitle())) {
                    new MagazineSyncTask(null, searchDoc, null, "update", null, searchDoc.getSourceUrl()).executeOnExecutor(RequestExecutor.defaultPool);
                }
            } else if (searchDoc != null) {
                searchDoc.setTags(new ArrayList<UserProfile>());
                CouchbaseStore.getInstance().save(searchDoc);
                if (StringUtils.isNotBlank(searchDoc.getTitle())) {
                    new MagazineSyncTask(null, searchDoc, null, "update", null, searchDoc.getSourceUrl()).executeOnExecutor(RequestExecutor.defaultPool);
                }
            }
        }
    }

    /**
     * Starts from the light palette and switches to the dark background, divider, hint and white
     * button tint in full-screen mode. The close button takes the hint colour and the back button
     * takes the button tint.
     */
    public void applyTheme() {
        boolean isFullScreen = settings.isFullScreen();
        int textColor = ContextCompat.getColor(context, R.color.recycle_bg_white);
        int frameBg = ContextCompat.getColor(context, R.color.search_bg_light);
        //Search close/back button tint color
        int hintTextColor = ContextCompat.getColor(searchSuggestions.getContext(), R.color.edittext_hint_color_light);
        int btnTintColor = ContextCompat.getColor(searchSuggestions.getContext(), R.color.Black);

        toolbarDivider.setBackgroundResource(R.drawable.toolbar_dropshadow_light);
        if (isFullScreen) {
            searchSuggestions.setTextColor(textColor);
            frameBg = ContextCompat.getColor(context, R.color.search_bg_dark);
            toolbarDivider.setBackgroundResource(R.drawable.toolbar_dropshadow_dark);

            hintTextColor = ContextCompat.getColor(searchSuggestions.getContext(), R.color.edittext_hint_color_dark);
            btnTintColor = ContextCompat.getColor(searchSuggestions.getContext(), R.color.White);
        }
        final PorterDuffColorFilter search_hint_color = new PorterDuffColorFilter(hintTextColor, PorterDuff.Mode.SRC_ATOP);
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(btnTintColor, PorterDuff.Mode.SRC_ATOP);
        searchClose.setColorFilter(search_hint_color);
        backButton.setColorFilter(colorFilter);
        completeLayout.setBackgroundColor(frameBg);
    }

    @Override
    public void onItemClick(int position, View v) {
        // position indexes results, which updateItems swaps to whatever list is displayed.
        if (results.size() < position) {
            return;
        }
        toggleSelection(results.get(position));
    }

    @Override
    public void onItemDismissed(int position) {

    }

    @Override
    public void onItemChanged(int position) {

    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.search_back_btn) {
            saveSelection();
            // The selection is saved before the host activity is closed.
            getActivity().finish();
        }

    }

    /**
     * A non-empty list replaces results and the bubbles together. An empty list clears the bubbles
     * but leaves results as it was.
     */
    public void updateItems(List<UserProfile> topics) {
        hideProgress();
        if (ListUtils.isNotEmpty(topics)) {
            results = topics;
            List<StringPair> bubbleList = toDisplayItems(topics);
            adapter.setItems(bubbleList);
        } else {
            adapter.setItems(new ArrayList<>());
        }
    }

    /**
     * Empty or null lists are ignored, so a search with no hits keeps the current bubbles.
     */
    public void displayItems(List<UserProfile> profiles) {
        if (ListUtils.isEmpty(profiles)) {
            return;
        }
        updateItems(profiles);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("UserVisibleHint Topic ", isVisibleToUser + "");

        // Before the view exists, the reset is deferred through loadPending until onViewCreated.
        if (getView() != null) {
            resetSearch();
        } else {
            loadPending = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        hideSoftInput();
        trackScreen();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void bindViews(View view) {
        recyclerView = view.findViewById(R.id.magazine_tilas);
        RelativeLayout searchFrame = view.findViewById(R.id.search_frame);
        searchSuggestions = view.findViewById(R.id.search_suggestions);
        searchClose = view.findViewById(R.id.search_close);
        progressBar = view.findViewById(R.id.content_loader);
        progressBar.setVisibility(View.GONE);
        toolbarDivider = view.findViewById(R.id.toolbar_divider);
        backButton = view.findViewById(R.id.search_back_btn);
        backButton.setOnClickListener(this);
        // The analytics screen name is set here, during view creation, and onStart and the search
        // callbacks use it afterwards.
        analyticsScreen = AnalyticsEvents.Screen.mz_search.getViewName();
        completeLayout = view.findViewById(R.id.complete_layout);
    }

    /**
     * Builds one bubble per profile, in the same order, labelled with the name and keyed by the
     * user id.
     */
    public List<StringPair> toDisplayItems(List<UserProfile> topics) {
        List<StringPair> bubbleList = new ArrayList<>();
        for (UserProfile topicItem : topics) {
            bubbleList.add(new StringPair(topicItem.getName(), topicItem.getUserId(), null));
        }
        return bubbleList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_magazine_search_layout, container, false);
        // Caches the context and settings that setupSearchView, applyTheme and the search watcher
        // read later.
        context = getContext();
        settings = SettingsModel.getInstance().getSettings();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: the views must be bound before the adapter is built, and the adapter must
        // exist before readArguments preselects saved tags. The search box and theme are set up
        // last.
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
        int darkGray = ContextCompat.getColor(context, R.color.light_gray);
        PorterDuffColorFilter darkColorFilter = new PorterDuffColorFilter(darkGray, PorterDuff.Mode.SRC_ATOP);
        int brand_color = ContextCompat.getColor(context, R.color.primaryColor);
        PorterDuffColorFilter brandColorFilter = new PorterDuffColorFilter(brand_color, PorterDuff.Mode.SRC_ATOP);

        if (!NetworkStatus.getInstance(getContext()).is4G()) {
            NetworkStatus.getInstance(getContext()).isWifi();
        }
        configureLanguage();
        hideProgress();

    }

    /**
     * Adds the profile when its user id is absent and removes it when present. Two taps on the
     * same profile therefore leave the selection unchanged.
     */
    public void toggleSelection(UserProfile item) {
        if (selectedItems.containsKey(item.getUserId())) {
            selectedItems.remove(item.getUserId());
        } else {
            selectedItems.put(item.getUserId(), item);
        }

    }


    private void handleSuggestionResponse(String content, String query) {
        try {
            // An empty body or a null "d" counts as a successful search with no results and is
            // logged with status 200.
            if (TextUtils.isEmpty(content)) {
                Analytics.getInstance().logEvent(AnalyticsEvents.buildSearchParams(analyticsScreen, query, 200));
                return;
            }
            JSONObject container = new JSONObject(content);
            if (container.isNull("d")) {
                Analytics.getInstance().logEvent(AnalyticsEvents.buildSearchParams(analyticsScreen, query, 200));
                return;
            }
            JSONArray results = null;
            // Results are read from the "aL" array inside the "d" object, and only a non-empty
            // array reaches displayItems. This local results hides the field, which displayItems
            // then updates through updateItems.
            if (container.has("d")) {
                JSONObject resultContainer = container.getJSONObject("d");
                if (resultContainer != null && resultContainer.has("aL")) {
                    results = resultContainer.getJSONArray("aL");
                }
            }
            if (results != null && results.length() > 0) {
                displayItems(ItemConverter.parseList(results));
            }
        } catch (Exception e) {
            // Malformed JSON or a parse failure is printed and swallowed, leaving the list
            // unchanged.
            e.printStackTrace();
        }
    }
}
