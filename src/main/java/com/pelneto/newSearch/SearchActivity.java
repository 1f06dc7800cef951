/*
 * Topic search screen: a header holds back, mic and search buttons above an edit box, and a
 * TopicSearchFragment below it is registered as the edit box's text watcher. onCreate picks a
 * theme from the full-screen setting, binds and tints the views, and takes the language from the
 * "lang" extra or falls back to the country code. setupUi then adds the fragment before wiring the
 * listeners. The mic button clears the box when it holds text. Otherwise it asks for RECORD_AUDIO
 * or starts a SpeechRecognizer session whose first result is written into the box, with the
 * listening flag allowing only one session at a time.
 */
package com.pelneto.newSearch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.pelneto.R;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Language;
import com.pelneto.data.Settings;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.TopicsLoadTask;
import com.pelneto.util.LanguageUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SearchActivity extends AppCompatActivity {


    LinearLayout backButtonWrapper, searchButtonWrapper, micButtonWrapper;
    ImageView backButton, searchButton, micButton;
    ConstraintLayout headerContainer;
    AppCompatEditText searchEditText;
    FrameLayout fragmentContainer;
    TopicSearchFragment resultsFragment;
    String language;
    View toolbarDivider;
    private Intent recognizerIntent;
    private SpeechRecognizer speechRecognizer;
    /**
     * Guards against calling startListening again while a recognition session is already running;
     * cleared when speech ends, results arrive or an error is reported.
     */
    private boolean listening = false;
    /**
     * Icon tint chosen by applyTheme; the mic button goes back to it whenever a recognition
     * session ends or fails.
     */
    int micTint;

    private void initViews() {
        backButtonWrapper = findViewById(R.id.header_back_buttom_wrapper);
        searchButtonWrapper = findViewById(R.id.header_search_buttom_wrapper);
        micButtonWrapper = findViewById(R.id.header_mic_buttom_wrapper);
        headerContainer = findViewById(R.id.header_container);
        backButton = findViewById(R.id.header_back_button);
        searchButton = findViewById(R.id.header_search_button);
        micButton = findViewById(R.id.header_mic_button);
        searchEditText = findViewById(R.id.search_suggestions_view);
        fragmentContainer = findViewById(R.id.fragment_container);
        toolbarDivider = findViewById(R.id.toolbar_divider);

        searchButtonWrapper.setVisibility(View.GONE);
    }

    /**
     * A second tap during a session is ignored until a callback clears listening.
     */
    private void startListening() {
        if (!listening) {
            speechRecognizer.startListening(recognizerIntent);
            listening = true;
        }
    }

    /**
     * Starts the screen with request code 0, passing the language as the "lang" extra that
     * onCreate reads.
     */
    public static void start(Activity context, String language) {
        Intent intent = createIntent(context, language);
        context.startActivityForResult(intent, 0);
    }

    public void setListeners() {

        backButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        micButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With text present, the mic button acts as a clear button and only restores the
                // mic icon and tint.
                if(StringUtils.isNotBlank(searchEditText.getText().toString())) {
                    searchEditText.setText("");
                    resetMicIcon();
                } else {
                    // The keyboard is hidden before recording so it does not cover the screen
                    // while the user speaks.
                    SearchActivity.hideKeyboard(SearchActivity.this);
                    if (ContextCompat.checkSelfPermission(SearchActivity.this, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1; this class does not start listening once permission is
                        // granted, so a later tap is needed.
                        ActivityCompat.requestPermissions(SearchActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    } else {
                        startListening();
                        // The primary colour marks the mic as active; onEndOfSpeech and onError
                        // tint it back to micTint.
                        int primaryColor = ContextCompat.getColor(getApplicationContext(), R.color.primaryColor);
                        PorterDuffColorFilter porterDuffColorFilter =
                                new PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
                        micButton.setColorFilter(porterDuffColorFilter);
                    }
                }
            }
        });

        searchButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed text becomes a BaseFeedItem whose slug lowercases it and replaces spaces,
                // e.g. "World Cup" gives "world_cup"; toLowerCase uses the default locale.
                if (StringUtils.isNotBlank(searchEditText.getText().toString())) {
                    String title = searchEditText.getText().toString();
                    if (resultsFragment == null) {
                        resultsFragment = new TopicSearchFragment();
                    }

                    BaseFeedItem item = new BaseFeedItem();
                    item.setTitle(title);
                    item.setSticky(true);
                    item.setBookmarked(true);
                    item.setAuthor(SettingsModel.getInstance().getSettings().getCountryCode());
                    item.setHot(true);
                    item.setSlug(title.toLowerCase().replaceAll(" ","_"));
                    resultsFragment.onResult(item, title);
                    SearchActivity.hideKeyboard(SearchActivity.this);
                }
            }
        });

        // This depends on setupUi running loadResultsFragment first, so the watcher is the
        // fragment actually shown.
        searchEditText.addTextChangedListener(resultsFragment);

    }

    public void setupSearchBox() {
        searchEditText.setVisibility(View.VISIBLE);
        searchEditText.setHint(ResourceUtils.getLocalizedString(getApplicationContext(), R.string.search_box_hint_topics));
    }

    /**
     * The order matters: the fragment must exist before setListeners registers it as the text
     * watcher.
     */
    public void setupUi() {
        loadResultsFragment();
        setupSearchBox();
        setListeners();
    }

    /**
     * Used after clearing text, so the mic returns to its themed look.
     */
    public void resetMicIcon() {
        micButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mic_icon));
        PorterDuffColorFilter porterDuffColorFilter =
                new PorterDuffColorFilter(micTint, PorterDuff.Mode.SRC_ATOP);
        micButton.setColorFilter(porterDuffColorFilter);
    }

    public void applyTheme() {

        int bgColor;
        // Full-screen mode uses the dark header with white icons; otherwise the header is white
        // with black icons.
        if (SettingsModel.getInstance().getSettings().isFullScreen()) {
            bgColor = ContextCompat.getColor(getApplicationContext(), R.color.inner_tabs_bg_dark);

            micTint = ContextCompat.getColor(getApplicationContext(), R.color.White);
            toolbarDivider.setBackgroundResource(R.drawable.toolbar_dropshadow_dark);
        } else {
            bgColor = ContextCompat.getColor(getApplicationContext(), R.color.White);
            micTint = ContextCompat.getColor(getApplicationContext(), R.color.Black);
            toolbarDivider.setBackgroundResource(R.drawable.toolbar_dropshadow_light);
        }

        headerContainer.setBackgroundColor(bgColor);

        PorterDuffColorFilter porterDuffColorFilter =
                new PorterDuffColorFilter(micTint, PorterDuff.Mode.SRC_ATOP);


        backButton.setColorFilter(porterDuffColorFilter);
        micButton.setColorFilter(porterDuffColorFilter);
        searchButton.setColorFilter(porterDuffColorFilter);

    }


    public void loadResultsFragment() {
        // A topics load starts on the shared pool every time, even when an existing fragment is
        // reused below.
        new TopicsLoadTask(null, 0).executeOnExecutor(RequestExecutor.defaultPool, new String[0]);

        // After recreation the fragment manager has already restored the fragment, so reusing it
        // avoids stacking a second one in the container.
        resultsFragment = (TopicSearchFragment) getSupportFragmentManager()
                .findFragmentById(fragmentContainer.getId());
        if (resultsFragment != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        resultsFragment = new TopicSearchFragment();

        Bundle args = new Bundle();
        // The fragment reads these arguments; language must already be resolved, which onCreate
        // does before setupUi.
        args.putBoolean("showSearch", true);
        args.putString("lang", this.language);
        resultsFragment.setArguments(args);

        fragmentTransaction.add(fragmentContainer.getId(), resultsFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void finish() {
        // The keyboard is hidden while the window still exists, then the slide-right exit
        // animation replaces the default one.
        SearchActivity.hideKeyboard(this);
        super.finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a recognizer activity result with request code 6444: the first match fills the
        // box, the mic button is disabled and listening is cleared.
        if (requestCode == 6444) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (!results.isEmpty()) {
                    String text = results.get(0);
                    searchEditText.setText(text);
                    micButton.setEnabled(false);
                    listening = false;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate so it applies to this launch.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the layout inflates with it.
        if (SettingsModel.getInstance().getSettings().isFullScreen()) {
            setTheme(R.style.WebStory360Theme_Night);
        } else {
            setTheme(R.style.DetailStory360Theme);
        }
        setContentView(R.layout.search_activity);
        initViews();
        applyTheme();
        Settings settings = SettingsModel.getInstance().getSettings();
        // An empty or missing "lang" extra falls back to the country code from settings.
        language = getIntent().getStringExtra("lang");
        if (TextUtils.isEmpty(language)) {
            language = settings.getCountryCode();
        }

        setupUi();

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(SearchActivity.this);
            }
        });

        // The recognizer is created after setupUi; the mic listener uses it only on a later click,
        // by which time it exists.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        // A non-blank, non-English country code is turned into a locale tag for recognition;
        // otherwise the device default locale is passed.
        if (!StringUtils.isBlank(settings.getCountryCode())
                && !Language.ENGLISH.getCode().equalsIgnoreCase(settings.getCountryCode())) {
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LanguageUtils.toLocaleTag(settings.getCountryCode()));
        } else {
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        }
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());


        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onBeginningOfSpeech() {
                Log.d("Voice recog", "onBeginningOfSpeech");
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                Log.d("Voice recog", "onBufferReceived");
            }

            @Override
            public void onEndOfSpeech() {
                Log.d("Voice recog", "onEndOfSpeech");
                // When speech ends, the mic tint is restored and a new session is allowed, before
                // results arrive.
                PorterDuffColorFilter porterDuffColorFilter =
                        new PorterDuffColorFilter(micTint, PorterDuff.Mode.SRC_ATOP);
                micButton.setColorFilter(porterDuffColorFilter);
                listening = false;
            }

            @Override
            public void onError(int error) {
                // Errors are logged, the mic tint is restored and listening is cleared so the next
                // tap can start again.
                Log.d("C", "onError " + error);
                PorterDuffColorFilter porterDuffColorFilter =
                        new PorterDuffColorFilter(micTint, PorterDuff.Mode.SRC_ATOP);
                micButton.setColorFilter(porterDuffColorFilter);
                listening = false;
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                Log.d("Voice recog", "onEvent");
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                Log.d("Voice recog", "onPartialResults");
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
                Log.d("Voice recog", "onReadyForSpeech");
            }

            @Override
            public void onResults(Bundle results) {
                Log.d("Voice recog", "onResults " + results.toString());
                // Only the top hypothesis is used, and setting the text feeds it to the fragment
                // through its text watcher.
                ArrayList<String> result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                searchEditText.setText(result.get(0));
                listening = false;
            }

            @Override
            public void onRmsChanged(float v) {
                Log.d("Voice recog", "onRmsChanged");
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the recognizer releases its connection to the recognition service when the
        // screen goes away.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the keyboard on pause keeps it from staying up over whatever screen comes next.
        SearchActivity.hideKeyboard(this);
    }

    private static Intent createIntent(Activity context, String language) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("lang", language);
        return intent;
    }

    /**
     * close keyboard
     */
    public static void hideKeyboard(Activity activity) {
        // A null activity is a no-op.
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flags 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Open keyboard
     */
    public void showKeyboard(Activity activity) {
        // The activity argument is only null-checked; the input service and the edit box come from
        // this activity.
        if (activity == null) {
            return;
        }
        // Focus goes to the edit box first so the keyboard attaches to it; toggleSoftInput
        // toggles, so a tap while the keyboard is showing can hide it.
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

}
