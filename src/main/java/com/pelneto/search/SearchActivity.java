/*
 * Screen that hosts one interests or search list fragment below a header with back, search and mic
 * buttons and a text box. Callers open it with start or startWithTab, whose extras ("lang",
 * "type", "tab") decide which fragment createFragment builds. onCreate must set the theme, bind
 * views and tint them before setupUi adds the fragment, then wire listeners. The fragment is
 * registered as the box's text watcher, and the search button hands it the typed text as a
 * BaseFeedItem. Voice results come back through onActivityResult and are written into the box.
 */
package com.pelneto.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.pelneto.R;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Settings;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

  ImageView backButton, micButton, searchButton;
  AppCompatEditText searchBox;
  FrameLayout fragmentContainer;
  MyInterestsFragment suggestionsFragment;
  LinearLayout backWrapper, searchWrapper, micWrapper;
  ConstraintLayout headerContainer;
  /**
   * Both the mic and search clicks act on typed text only while this stays GONE; it is public so
   * other code can change it.
   */
  public int searchVisibility = View.GONE;
  String lang;
  /**
   * Header icon tint chosen by applyTheme, kept so the mic icon can be re-tinted when it is
   * swapped later.
   */
  int tintColor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The chosen theme must be set before setContentView so the inflated layout picks it up. Views
    // must be bound before applyTheme, which tints them.
    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    super.onCreate(savedInstanceState);
    if (SettingsModel.getInstance().getSettings().isFullScreen()) {
      setTheme(R.style.WebStory360Theme_Night);
    } else {
      setTheme(R.style.DetailStory360Theme);
    }
    setContentView(R.layout.search_activity);
    bindViews();

    applyTheme();
    Settings settings = SettingsModel.getInstance().getSettings();
    lang = getIntent().getStringExtra("lang");
    // A missing or empty "lang" extra falls back to the settings' country code, which then goes
    // into the fragment's arguments.
    if (TextUtils.isEmpty(lang)) {
      lang = settings.getCountryCode();
    }
    setupUi();
    // Runs after setupUi so the box is already visible when it takes focus and the keyboard is
    // forced open.
    focusSearchBox(this);
  }

  /**
   * Opens the search for the language: type -1 searches (startWithTab picks the tab), types 0, 1,
   * 2 and 3 list the followed topics, people, magazines and sources.
   */
  public static void start(Activity activity, String lang, int type) {
    startWithTab(activity, lang, type, 0);
  }

  /** Tabs of the search (type -1): 0 topics, 1 sources, 2 people, 3 magazines. */
  public static void startWithTab(Activity activity, String lang, int type, int tab) {
    if (activity == null) {
      return;
    }
    Intent intent = new Intent(activity, SearchActivity.class);
    intent.putExtra("lang", lang);
    intent.putExtra("type", type);
    intent.putExtra("tab", tab);
    activity.startActivity(intent);
  }

  /** The list the intent's type and tab ask for; the topic search by default. */
  private MyInterestsFragment createFragment() {
    // Defaults apply when extras are absent: type -1 and tab 0. Type checks come first, so type 0
    // wins whatever the tab. Example: type -1, tab 2 gives PeopleSuggestionsFragment. The tab 1
    // check is not tied to a type, so any type other than 0 to 3 with tab 1 gives
    // SourceSearchFragment. Everything else, such as type -1 with tab 0, falls through to
    // TopicsSearchFragment.
    int type = getIntent().getIntExtra("type", -1);
    int tab = getIntent().getIntExtra("tab", 0);
    if (type == 0) return new TopicInterestsFragment();
    if (type == 1 || (type == -1 && tab == 2)) return new PeopleSuggestionsFragment();
    if (type == 2 || (type == -1 && tab == 3)) return new MagazinesFragment();
    if (type == 3) return new SourceSuggestionsFragment();
    if (tab == 1) return new SourceSearchFragment();
    return new TopicsSearchFragment();
  }

  public void focusSearchBox(Activity activity) {
    if (activity == null) {
      return;
    }
    searchBox.requestFocus();
    InputMethodManager imm =
        (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
  }

  public static void hideKeyboard(Activity activity) {
    if (activity == null) {
      return;
    }
    InputMethodManager inputMethodManager =
        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    View currentFocusedView = activity.getCurrentFocus();
    // With nothing focused, a fresh unattached View stands in so getWindowToken is not called on
    // null.
    if (currentFocusedView == null) {
      currentFocusedView = new View(activity);
    }
    inputMethodManager.hideSoftInputFromWindow(
        currentFocusedView.getWindowToken(), 0);
  }

  private void startVoiceSearch() {
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    intent.putExtra(
        RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    intent.putExtra(
        RecognizerIntent.EXTRA_PROMPT,
        "Voice searching...");
    // This request code must match the case in onActivityResult, which is the only place the
    // spoken text is read back.
    startActivityForResult(intent, 6444);
  }

  public void attachListeners() {
    backWrapper.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            finish();
          }
        });
    micWrapper.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // With text in the box the mic acts as a clear button: it empties the box and puts
            // back the tinted mic icon, undoing showCloseIcon. Otherwise it starts voice input.
            if (searchVisibility == View.GONE
                && StringUtils.isNotBlank(searchBox.getText().toString())) {
              searchBox.setText("");
              micButton.setImageDrawable(
                  ContextCompat.getDrawable(SearchActivity.this, R.drawable.ic_mic_icon));
              PorterDuffColorFilter colorFilter =
                  new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
              micButton.setColorFilter(colorFilter);
            } else {
              startVoiceSearch();
            }
          }
        });
    searchWrapper.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (searchVisibility == View.GONE
                && StringUtils.isNotBlank(searchBox.getText().toString())) {
              String searchString = searchBox.getText().toString();
              // A fallback fragment made here is not added to the fragment manager; it only
              // receives the onResult call below.
              if (suggestionsFragment == null) {
                suggestionsFragment = new TopicsSearchFragment();
              }
              BaseFeedItem baseFeedItem = new BaseFeedItem();
              baseFeedItem.setName(searchString);
              baseFeedItem.setActive(Boolean.TRUE);
              baseFeedItem.setSearchable(true);
              baseFeedItem.setCountryCode(SettingsModel.getInstance().getSettings().getCountryCode());
              baseFeedItem.setFromSearch(true);
              // The title is the lowercased query with spaces turned into underscores, e.g. "New
              // York" becomes "new_york".
              baseFeedItem.setTitle(searchString.toLowerCase().replaceAll(" ", "_"));
              suggestionsFragment.onResult(baseFeedItem, searchString);
            }
          }
        });
    // MyInterestsFragment must be a TextWatcher for this call; showSuggestions runs first in
    // setupUi so the field is set by now.
    searchBox.addTextChangedListener(suggestionsFragment);
  }

  public AppCompatEditText getSearchBox() {
    return searchBox;
  }

  public void setupSearchBox() {
    searchBox.setVisibility(View.VISIBLE);
    searchBox.setHint(
        ResourceUtils.getLocalizedString(getApplicationContext(), R.string.search_box_hint_topics));
  }

  // Identify Views
  private void bindViews() {
    backWrapper = findViewById(R.id.header_back_buttom_wrapper);
    searchWrapper = findViewById(R.id.header_search_buttom_wrapper);
    micWrapper = findViewById(R.id.header_mic_buttom_wrapper);
    headerContainer = findViewById(R.id.header_container);
    backButton = findViewById(R.id.header_back_button);
    searchButton = findViewById(R.id.header_search_button);
    micButton = findViewById(R.id.header_mic_button);
    searchBox = findViewById(R.id.search_suggestions_view);
    fragmentContainer = findViewById(R.id.fragment_container);
    findViewById(R.id.toolbar_divider);
  }

  public void setupUi() {
    showSuggestions();
    setupSearchBox();
    attachListeners();
  }

  public void applyTheme() {
    final boolean isNight = SettingsModel.getInstance().getSettings().isFullScreen();
    int headerBg;
    if (isNight) {
      headerBg = ContextCompat.getColor(getApplicationContext(), R.color.inner_tabs_bg_dark);
      tintColor = ContextCompat.getColor(getApplicationContext(), R.color.White);
    } else {
      headerBg = ContextCompat.getColor(getApplicationContext(), R.color.White);
      tintColor = ContextCompat.getColor(getApplicationContext(), R.color.Black);
    }

    headerContainer.setBackgroundColor(headerBg);
    PorterDuffColorFilter colorFilter =
        new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    backButton.setColorFilter(colorFilter);
    micButton.setColorFilter(colorFilter);
    searchButton.setColorFilter(colorFilter);
  }

  public void showCloseIcon() {
    micButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_close));
    PorterDuffColorFilter colorFilter =
        new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    micButton.setColorFilter(colorFilter);
  }

  public void showSuggestions() {
    // After a recreation the fragment manager already holds the earlier fragment, so it is reused
    // and no second one is added.
    suggestionsFragment = (MyInterestsFragment) getSupportFragmentManager()
        .findFragmentById(fragmentContainer.getId());
    if (suggestionsFragment != null) {
      return;
    }
    FragmentTransaction t = getSupportFragmentManager().beginTransaction();
    suggestionsFragment = createFragment();
    Bundle args = new Bundle();
    // Every fragment made here gets the same arguments: type 20, the search flag and the resolved
    // language.
    args.putInt("type", 20);
    args.putBoolean("showSearch", true);
    args.putString("lang", lang);
    suggestionsFragment.setArguments(args);
    t.add(fragmentContainer.getId(), suggestionsFragment);
    t.commit();
  }

  @Override
  public void finish() {
    // The keyboard is hidden while the window still has focus. The reverse slide animation is
    // applied right after super.finish, pairing with the one in onCreate.
    hideKeyboard(this);
    super.finish();
    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 6444:
        if (resultCode == RESULT_OK) {
          ArrayList<String> thingsYouSaid =
              data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
          // The first entry is taken as the best match. Setting it into the box also fires the
          // fragment's text watcher, and the mic is disabled after a successful voice search.
          if (!thingsYouSaid.isEmpty()) {
            String bestResult = thingsYouSaid.get(0);
            searchBox.setText(bestResult);
            micButton.setEnabled(false);
          }
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
