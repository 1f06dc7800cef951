/*
 * Runs a screen for composing a photo story: the user picks or captures a JPEG, it is compressed
 * and uploaded, a description is entered, and the result is published to the server as a JarItem
 * article. Image upload, profile update and publishing each run as an AsyncTask on
 * RequestExecutor.postPool and report back through listener callbacks tagged with a request id; a
 * callback is ignored unless its id matches the latest one stored for that kind of work.
 * Publishing runs through a chain of dialogs: an author-info dialog while the session user's
 * profile fields are blank, a publish dialog for category, location and terms, and language
 * dialogs when the server answers with error code 22. One progress dialog at a time serves all
 * three tasks; its views are held in fields that updateProgress fills and dismissProgressDialog
 * clears.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.textfield.TextInputEditText;
import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.activities.ui.CustomAlertDialog;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.analytics.Analytics;
import com.pelneto.articletask.ImageUploadTask;
import com.pelneto.articletask.ProfileUpdateTask;
import com.pelneto.articletask.PublishArticleTask;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.feed.FeedCacheUtil;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticleMeta;
import com.pelneto.data.ArticleStatus;
import com.pelneto.data.CardType;
import com.pelneto.data.JarItem;
import com.pelneto.data.Language;
import com.pelneto.data.MediaInfo;
import com.pelneto.data.ReviewState;
import com.pelneto.data.Settings;
import com.pelneto.data.UserProfile;
import com.pelneto.data.json.ArticleConverter;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.DialogListener;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tracking.events.ArticleTracker;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.ArticleIds;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.LanguageUtils;
import com.pelneto.util.MediaUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements the three task listener interfaces itself, so each task is created with this activity
 * as its callback target, and each callback checks the request id before doing anything.
 */
public class PostAImageActivity extends BaseToolbarActivity implements ImageUploadTask.UploadListener, ProfileUpdateTask.ProfileUpdateListener, PublishArticleTask.PublishListener {

  /**
   * Set once a publish task has been started; finish() reads it to decide whether the caller gets
   * RESULT_OK.
   */
  public boolean published = false;
  /**
   * These view references are static so that the static setImageLoadError can reach them; onCreate
   * reassigns them each time the activity is created.
   */
  static ProgressBar progressBar;
  static CustomTextView loadingText;
  static LinearLayout bottomButtonWrapper;
  static LinearLayout imageWrapper;
  /**
   * Horizontal card margin in pixels, chosen in onCreate from the regular or large-screen
   * dimension and reused whenever the image wrapper is resized.
   */
  private int sideMargin = 0;
  ImageView removeImage;
  /**
   * True once an uploaded or preloaded image is shown. While true, tapping the image area does not
   * open the picker, and publishArticle refuses to publish while it is false.
   */
  boolean hasImage = false;

  /** Article being created through this Activity. */
  private JarItem article;

  /**
   * Non-null while an upload is running; uploadImage and publishArticle both refuse to start while
   * it is set, and onUploadFinished or cancelUploadTask clears it.
   */
  private ImageUploadTask imageUploadTask;
  /**
   * Incremented for each new upload, so callbacks from an older, cancelled task carry a smaller id
   * and are dropped.
   */
  private long imageRequestId;
  /**
   * The progress dialog that is currently shown, if any. showProgressDialog replaces it and
   * dismissProgressDialog clears it together with the three progress views.
   */
  private AlertDialog progressDialog;
  private ProgressBar dialogProgressBar;
  private TextView dialogPercentText1;
  private TextView dialogPercentText2;
  private EditText descriptionInput;

  /**
   * Incremented by publish() before each publish task; publish callbacks compare against it.
   */
  private long publishRequestId;
  /**
   * Request body for the profile update, created empty in onCreate and filled by submitAuthorInfo
   * just before the task is built.
   */
  protected ProfileUpdateTask.ProfileUpdateParams profileParams;
  private ProfileUpdateTask profileTask;
  /**
   * Set to the current time in milliseconds when each profile task is created, rather than
   * incremented like the other two ids.
   */
  private long profileRequestId;
  private PublishArticleTask publishTask;
  private TextView hintText;
  private RelativeLayout totalLayout;
  /**
   * Read from the "eM" extra and defaulting to 1. The value 2 makes the screen load an existing
   * article by id and requires an image URL in the intent.
   */
  private int entryMode;
  private Settings settings;
  /**
   * Session user, fetched lazily by isProfileIncomplete and showProfileDialog; showPublishDialog
   * and submitAuthorInfo read it without fetching, so they rely on one of those having run first.
   */
  ArticleMeta user;
  /**
   * Last bitmap delivered to the Glide target, kept in a static field.
   */
  static Bitmap bitmap;

  private TextInputEditText locationInput;
  /**
   * Location id taken from settings when the publish dialog opens. On submit it takes precedence
   * over whatever text is in the location field.
   */
  private String selectedLocation;
  /**
   * Target size in pixels for the Glide load. It starts from the "imgWidth" and "imgHeight"
   * extras, is replaced by the computed wrapper size, and is filled from the screen size by
   * getSize when either value is still zero.
   */
  int imageWidth;
  int imageHeight;
  ARImageView storyImageView;

  /**
   * Screen name passed to analytics with the author-info event and to the article tracker after a
   * profile update.
   */
  private String screenName = AnalyticsEvents.Screen.editPhotoStoryPage.getViewName();

  /**
   * Returns true when any of getShareUrl, getPosterUrl or getAuthorName on the session user is
   * blank. These are the three fields that showProfileDialog shows as name, email and phone.
   */
  private boolean isProfileIncomplete() {
    // The user is fetched only on first use and then cached in the field for the other dialogs.
    if (user == null) {
      user = SessionManager.getInstance().getUser();
    }

    boolean nameMissing = StringUtils.isBlank(user.getShareUrl());
    boolean emailMissing = StringUtils.isBlank(user.getPosterUrl());
    boolean phoneMissing = StringUtils.isBlank(user.getAuthorName());
    boolean profileIncomplete = nameMissing || emailMissing || phoneMissing;
    return profileIncomplete;
  }

  /**
   * Cancels the upload only while the task has not finished, and clears the field so that
   * uploadImage will accept a new upload.
   */
  private void cancelUploadTask() {
    if (imageUploadTask != null && imageUploadTask.getStatus() != AsyncTask.Status.FINISHED) {
      imageUploadTask.cancel(true);
      imageUploadTask = null;
    }
  }

  /**
   * Safe to call with no dialog showing. Clearing the progress views means that late progress
   * callbacks reach updateProgress but change nothing.
   */
  private void dismissProgressDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    progressDialog = null;
    dialogProgressBar = null;
    dialogPercentText1 = null;
    dialogPercentText2 = null;
  }

  /**
   * Unlike cancelUploadTask, this leaves profileTask set; onUpdateFinished is the place that
   * clears it.
   */
  private void cancelProfileTask() {
    if (profileTask != null && profileTask.getStatus() != AsyncTask.Status.FINISHED) {
      profileTask.cancel(true);
    }
  }

  /**
   * Builds a fresh draft with a new id as its name, the JRN_PHOTO card type as slug, English as
   * platform and DRAFT status.
   */
  private JarItem createDraftArticle() {
    String id = ArticleIds.newId();
    ArticleMeta user = SessionManager.getInstance().getUser();
    // With no session user, the author stays null and the draft is still created.
    String author = user != null ? user.getChannel() : null;
    JarItem article = new JarItem();
    article.setName(id);
    article.setSlug(CardType.JRN_PHOTO.name());
    article.setPlatform(Language.ENGLISH);
    article.setStatus(ArticleStatus.DRAFT);
    article.setAuthor(author);
    return article;
  }

  /**
   * Builds the profile update task with a session cookie taken from the temporary JSON in
   * AppPreferences and stores it in profileTask.
   */
  private ProfileUpdateTask createProfileTask() {
    // The new id must be stored before the task exists, because its progress and finish callbacks
    // compare against profileRequestId.
    profileRequestId = System.currentTimeMillis();

    String tempLd = AppPreferences.getInstance().getTempLd();

    String cookieValue = null;

    // Any parse failure (null or malformed JSON, or a missing key) is only logged. If reading
    // PLAY_SESSION fails, cookieValue stays null and the task is still built.
    try {
      JSONObject ldJSON = new JSONObject(tempLd);
      String cookie = ldJSON.getString("PLAY_SESSION");
      // For a stored value abc, the header value becomes PLAY_SESSION="abc"; including the quotes
      // and the trailing semicolon.
      cookieValue = "PLAY_SESSION=\"" + cookie + "\";";
      ldJSON.getJSONObject("user");
    } catch (Exception e) {
      e.printStackTrace();
    }

    profileTask = new ProfileUpdateTask(profileParams, this, profileRequestId, cookieValue);
    return profileTask;
  }



  /**
   * Must run after descriptionInput is bound in onCreate, because editing mode copies the loaded
   * description into it.
   */
  private void initArticle() {
    // In editing mode the article comes from the local store by the "aId" extra and may be null if
    // nothing is stored under that id. In other modes a draft is created only if none exists yet.
    if (entryMode == 2) {
      String articleId = getIntent().getStringExtra("aId");
      article = loadArticle(articleId);
      if (article != null)
        descriptionInput.setText(article.getDescription());
    } else if (article == null) {
      article = createDraftArticle();
    }
  }

  /**
   * Static so the Glide target can report a failure through the static views; it does nothing
   * unless both views are bound.
   */
  public static void setImageLoadError() {
    if (progressBar != null && loadingText != null) {
      progressBar.setVisibility(View.GONE);
      loadingText.setText("Error loading image");

    }
  }

  /**
   * Checks run in a fixed order: a running publish, connectivity, a running upload, description
   * length, and finally an image being present. Each failed check shows a toast and returns
   * without touching the article.
   */
  private void publishArticle() {
    // publishTask is cleared only in onPublished, so a second tap while a publish is running is
    // refused here.
    if (publishTask != null) {
      ToastUtils.showSimpleToast(getApplicationContext(), "Publish already in progress!");
      return;
    }
    if (!NetworkStatus.getInstance(getApplicationContext()).isConnected()) {
      ToastUtils.showSimpleToast(getApplicationContext(), "Network Unavailable!");
      return;
    }

    // Publishing with an upload still running would send the article before setImageUrl is called
    // in onUploadFinished.
    if (imageUploadTask != null) {
      ToastUtils.showSimpleToast(getApplicationContext(), "Image Upload in progress!");
      return;
    }

    String description = descriptionInput.getText().toString();
    int descriptionWordCount = StringUtils.countWords(description);

    // Accepted counts are 6 to 50 words: a 5-word description is rejected by the first test and a
    // 51-word one by the second. Text equal to the prompt "What do you want to talk about?", in
    // any case, is rejected as well.
    if (descriptionWordCount <= 5 || description.equalsIgnoreCase("What do you want to talk about?")) {
      ToastUtils.showSimpleToast(getApplicationContext(), "Description cannot be less than 5 words");
      return;
    } else if (descriptionWordCount > 50) {
      ToastUtils.showSimpleToast(getApplicationContext(), "Description cannot be more than 50 words");
      return;
    } else if (!hasImage) {
      ToastUtils.showSimpleToast(getApplicationContext(),"Image cannot be empty");
      return;
    }

    // The description is copied into the article only here, just before the task starts, so edits
    // made after publishing has begun are not sent.
    if (StringUtils.isNotBlank(description)) {
      article.setDescription(description);
      publish(article, false);
      // Set as soon as the task is started, not when the server confirms, so finish() reports
      // RESULT_OK even if the publish later fails.
      published = true;
    }

    return;
  }

  /**
   * Opens the article-details dialog for category, location and terms, unless the article already
   * has both a category (stored through setMimeType) and a location (stored through setHomepage),
   * in which case it publishes straight away.
   */
  private void showPublishDialog() {
    if(article != null && StringUtils.isNotBlank(article.getMimeType()) && StringUtils.isNotBlank(article.getHomepage())) {
      publishArticle();

      return;
    }
    View view = LayoutInflater.from(this).inflate(R.layout.published_alert_dialog,null);
    final AlertDialog alertdialog = new AlertDialog.Builder(this).create();
    alertdialog.setView(view);
    LinearLayout articleDetailsWrapper = (LinearLayout) view.findViewById(R.id.article_details_wrapper);
    LinearLayout authorDetailsWrapper = (LinearLayout) view.findViewById(R.id.author_details_wrapper);
    LinearLayout termsOfServiceWrapper = (LinearLayout) view.findViewById(R.id.terms_of_service_wrapper);
    LinearLayout categoryWrapper = (LinearLayout) view.findViewById(R.id.category_wrapper);
    TextView categoryText = (TextView) view.findViewById(R.id.category_text);
    Spinner categorySpinner = (Spinner) view.findViewById(R.id.category);
    // Stored in the field rather than a local variable, so the location view of the dialog that
    // was opened last is the one the activity keeps.
    locationInput = (TextInputEditText) view.findViewById(R.id.location);
    TextInputEditText authorName = (TextInputEditText) view.findViewById(R.id.author_name);
    TextInputEditText phoneNumber = (TextInputEditText) view.findViewById(R.id.phone_number);
    TextInputEditText email = (TextInputEditText) view.findViewById(R.id.email);
    TextInputEditText description = (TextInputEditText) view.findViewById(R.id.description);
    final CheckBox termsOfService = (CheckBox) view.findViewById(R.id.terms_of_service);
    TextView termsOfServiceLink = (TextView) view.findViewById(R.id.terms_of_service_page_click);
    TextView submitButton = (TextView) view.findViewById(R.id.submit);

    // The spinner's positions index this list, so onItemSelected can map a position back to its
    // label.
    List<String> category = new ArrayList<>();
    category.add("Politics");
    category.add("Entertainment");
    category.add("Crime");
    category.add("Local");
    category.add("Other News");
    ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, category);
    categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    categorySpinner.setAdapter(categoryAdapter);
    // The adapter reports the first item as selected, so the article gets a category even if the
    // user never touches the spinner.
    categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        String selected = category.get(pos);
        article.setMimeType(selected);
        // The selected view is recoloured to match the full-screen or normal theme, white or black
        // text respectively. It can be null before layout, hence the check.
        if (SettingsModel.getInstance().getSettings().isFullScreen()) {
          if (categorySpinner != null && categorySpinner.getSelectedView() != null)
            ((TextView) categorySpinner.getSelectedView())
                    .setTextColor(ContextCompat.getColor(PostAImageActivity.this, R.color.White));
        } else {
          if (categorySpinner != null && categorySpinner.getSelectedView() != null)
            ((TextView) categorySpinner.getSelectedView())
                    .setTextColor(ContextCompat.getColor(PostAImageActivity.this, R.color.Black));
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    // The same layout serves both dialogs; this one shows the article details and terms sections
    // and hides the author section.
    submitButton.setText("Submit");
    submitButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.White));
    articleDetailsWrapper.setVisibility(View.VISIBLE);
    authorDetailsWrapper.setVisibility(View.GONE);
    termsOfServiceWrapper.setVisibility(View.VISIBLE);

    // The terms box starts checked only if the stored profile for the user's channel records that
    // the terms were accepted.
    UserDataMapper userDataMapper = new UserDataMapper();
    UserProfile userProfile = userDataMapper.findUserProfile(user.getChannel());

    if (userProfile != null && userProfile.isTermsAccepted()) {
      termsOfService.setChecked(true);
    } else {
      termsOfService.setChecked(false);
    }

    // A location already on the article wins. Otherwise the settings location id is kept in
    // selectedLocation, and its name is shown if one exists.
    if (article != null && StringUtils.isNotBlank(article.getHomepage())) {
      locationInput.setText(article.getHomepage());
    } else if (settings != null && StringUtils.isNotBlank(settings.getLocationId())) {
      selectedLocation = settings.getLocationId();

      if(StringUtils.isNotBlank(settings.getLocationName())) {
        locationInput.setText(settings.getLocationName());
      }
    }

    // The field is not typed into directly here; tapping it opens LocationActivity, which is
    // started with a result.
    locationInput.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LocationActivity.launchFromEditStory(PostAImageActivity.this, false, true);
      }
    });

    // The terms page needs a connection, so offline taps show the localized offline title instead
    // of opening it.
    termsOfServiceLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NetworkStatus ns = NetworkStatus.getInstance(getApplicationContext());
        boolean connected = ns.isConnected();
        if (!connected) {
          ToastUtils.showSimpleToast(getApplicationContext(), ResourceUtils.getLocalizedString(getApplicationContext(), R.string.dialog_title_offline));
          return;
        }
        ExternalActivity.startForResult(PostAImageActivity.this, "https://www.portal.example/privacy_and_terms.html",
                ResourceUtils.getLocalizedString(getApplicationContext(), R.string.privacy_terms), false);
      }
    });

    // Validation order: a non-blank location, then agreement to the terms. Only after both pass
    // are the category, location and agreement flag written to the article and the publish
    // attempted.
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String selectedCategory = categorySpinner.getSelectedItem().toString();
        String loc = locationInput.getText().toString();
        boolean isAgreed = termsOfService.isChecked();

        // A blank field gets focus and an inline error instead of a toast.
        if (StringUtils.isBlank(loc)) {
          locationInput.requestFocus();
          locationInput.setError("Please Enter valid location");
          return;
        }

        if (!isAgreed) {
          ToastUtils.showSimpleToast(PostAImageActivity.this, "Cant publish without agreeing terms of service");
          return;
        }

        // The settings location id is preferred over the displayed text, which may just be the
        // location's name.
        if (StringUtils.isNotBlank(selectedLocation)) {
          article.setHomepage(selectedLocation);
        } else {
          article.setHomepage(loc);
        }

        // Also written on each spinner selection; setting it again here uses the value shown at
        // the moment of submitting.
        article.setMimeType(selectedCategory);
        article.setPlaceholder(isAgreed);

        // publishArticle can still refuse (for example, a description that is too short), but the
        // dialog is dismissed either way.
        publishArticle();
        alertdialog.dismiss();
      }
    });

    alertdialog.show();
  }

  /**
   * Shows the shared dialog layout with only the author section visible, prefilled from the
   * session user, and on a valid submit passes the values to submitAuthorInfo.
   */
  private void showProfileDialog() {
    // custom dialog
    View view = LayoutInflater.from(this).inflate(R.layout.published_alert_dialog,null);
    final AlertDialog alertdialog = new AlertDialog.Builder(this).create();
    alertdialog.setView(view);
    LinearLayout articleDetailsWrapper = (LinearLayout) view.findViewById(R.id.article_details_wrapper);
    LinearLayout authorDetailsWrapper = (LinearLayout) view.findViewById(R.id.author_details_wrapper);
    LinearLayout termsOfServiceWrapper = (LinearLayout) view.findViewById(R.id.terms_of_service_wrapper);
    LinearLayout categoryWrapper = (LinearLayout) view.findViewById(R.id.category_wrapper);
    TextView categoryText = (TextView) view.findViewById(R.id.category_text);
    Spinner categorySpinner = (Spinner) view.findViewById(R.id.category);
    locationInput = (TextInputEditText) view.findViewById(R.id.location);
    TextInputEditText authorName = (TextInputEditText) view.findViewById(R.id.author_name);
    TextInputEditText phoneNumber = (TextInputEditText) view.findViewById(R.id.phone_number);
    TextInputEditText email = (TextInputEditText) view.findViewById(R.id.email);
    TextInputEditText description = (TextInputEditText) view.findViewById(R.id.description);
    final CheckBox termsOfService = (CheckBox) view.findViewById(R.id.terms_of_service);
    TextView termsOfServiceLink = (TextView) view.findViewById(R.id.terms_of_service_page_click);
    TextView submitButton = (TextView) view.findViewById(R.id.submit);

    List<String> category = new ArrayList<>();
    category.add("Politics");
    category.add("Entertainment");
    category.add("Crime");
    category.add("Local");
    category.add("Other News");
    ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, category);
    categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    categorySpinner.setAdapter(categoryAdapter);
    categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        String selected = category.get(pos);
        article.setMimeType(selected);
        if (SettingsModel.getInstance().getSettings().isFullScreen())
        {
          if (categorySpinner != null && categorySpinner.getSelectedView() != null)
            ((TextView)categorySpinner.getSelectedView())
                    .setTextColor(ContextCompat.getColor(PostAImageActivity.this, R.color.White));

        } else {
          if (categorySpinner != null && categorySpinner.getSelectedView() != null)
            ((TextView)categorySpinner.getSelectedView())
                    .setTextColor(ContextCompat.getColor(PostAImageActivity.this, R.color.Black));
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    submitButton.setText("Submit");
    submitButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.White));
    // Only the author section is visible here, so the category listener set above is wired up but
    // not reachable by the user.
    articleDetailsWrapper.setVisibility(View.GONE);
    authorDetailsWrapper.setVisibility(View.VISIBLE);
    termsOfServiceWrapper.setVisibility(View.GONE);

    alertdialog.setTitle("Fill the author info to publish story");

    // Fetching the user here lets this dialog work even if isProfileIncomplete has not run yet.
    if (user == null) {
      user = SessionManager.getInstance().getUser();
    }

    // The prefills follow the same mapping as isProfileIncomplete: getShareUrl for the name,
    // getPosterUrl for the email, getAuthorName for the phone, plus getProvider for the
    // description.
    if (StringUtils.isNotBlank(user.getShareUrl())) {
      authorName.setText(user.getShareUrl());
    }

    if (StringUtils.isNotBlank(user.getPosterUrl())) {
      email.setText(user.getPosterUrl());
    }

    if (StringUtils.isNotBlank(user.getAuthorName())) {
      phoneNumber.setText(user.getAuthorName());
    }

    if (StringUtils.isNotBlank(user.getProvider())) {
      description.setText(user.getProvider());
    }

    // Checks run in order: a non-blank name, a valid email, then a phone of at least 10
    // characters. The first failure focuses its field, shows an inline error and keeps the dialog
    // open.
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String auName = authorName.getText().toString();
        String em = email.getText().toString();
        String phNo = phoneNumber.getText().toString();
        String des = description.getText().toString();

        if (StringUtils.isBlank(auName)) {
          authorName.requestFocus();
          authorName.setError("Please enter valid name!");
          return;
        }

        // isValidEmail returns false for null or empty input before applying the Android email
        // pattern.
        if (!isValidEmail(em)) {
          email.requestFocus();
          email.setError("Please enter valid email!");
          return;
        }

        // Only the length is checked, so "0123456789" passes while a 9-character value is
        // rejected; the characters themselves are not checked.
        if (StringUtils.isBlank(phNo) || phNo.length() < 10) {
          phoneNumber.requestFocus();
          phoneNumber.setError("Please enter valid phone number!");
          return;
        }

        // The dialog closes once the update is handed off; the result arrives later in
        // onUpdateFinished.
        submitAuthorInfo(auName, em, phNo, des);
        alertdialog.dismiss();
      }
    });

    alertdialog.show();
  }

  /**
   * Returns false for null or empty input; otherwise the whole sequence must match
   * Patterns.EMAIL_ADDRESS.
   */
  public static final boolean isValidEmail(CharSequence target) {
    if (TextUtils.isEmpty(target)) {
      return false;
    } else {
      return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
  }

  /**
   * Shown for publish error code 21; it has one button and no action attached.
   */
  private void showEmailUnverifiedDialog() {
    showAlertDialog(
            "Email Unverified",
            "Please verify your account from the verification link sent to your email"
                    + " to be able to publish articles.",
            "Ok", null, null, null, null, null, true);
  }

  /**
   * Starts the shared progress dialog at 0%. Its Cancel button stops the upload, closes the dialog
   * and tells the user.
   */
  private void showUploadProgressDialog() {
    showProgressDialog("Insert Image", "Upload in progress..",
            0, new Runnable() {
              @Override
              public void run() {
                cancelUploadTask();
                dismissProgressDialog();
                ToastUtils.showSimpleToast(getApplicationContext(), "Image upload cancelled!");
              }
            }).show();
  }

  /**
   * Shown for publish error code 20; "Edit Profile" opens EditProfileActivity and "Cancel" only
   * closes the dialog.
   */
  private void showProfileIncompleteDialog() {
    showAlertDialog(
            "Profile Incomplete",
            "Please complete your profile information"
                    + " to be able to publish articles.",
            "Edit Profile", "Cancel", null,
            new Runnable() {
              @Override
              public void run() {
                EditProfileActivity.start(PostAImageActivity.this);
              }
            }, null, null, true);
  }

  /**
   * Builds a bare Glide Target that sizes the load from imageWidth and imageHeight and writes the
   * result into storyImageView. Each call returns a new target.
   */
  public Target createImageTarget() {
    Target imageTarget = new Target<Drawable>() {

      // The size is computed only when a dimension is still zero; otherwise the wrapper size set
      // before the load is used unchanged.
      @Override
      public void getSize(SizeReadyCallback sizeReadyCallback) {
        // without a known size, fall back to the screen size minus a margin
        if (imageWidth == 0 || imageHeight == 0) {
          int width = (int) DeviceProfile.getInstance().getWidthDp();
          int height = (int) DeviceProfile.getInstance().getHeightDp();
          imageWidth = DimenUtils.dpToPx(PostAImageActivity.this, width);
          imageHeight = DimenUtils.dpToPx(PostAImageActivity.this, height);
          // For example, a 400 dp tall screen at density 2.0 gives 800 px, and the target then
          // asks for 500 px.
          imageHeight = imageHeight - 300;
        }
        sizeReadyCallback.onSizeReady(imageWidth, imageHeight);
      }

      @Override
      public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // The cast assumes Glide delivered a BitmapDrawable; the bitmap is kept in the static
        // field as well as shown.
        bitmap = ((BitmapDrawable)resource).getBitmap();

        if (bitmap != null)
        Log.d("NEWSCARD", "widht: " + resource.getIntrinsicWidth() + " height: " + resource.getIntrinsicHeight());

        storyImageView.setImageBitmap(bitmap);
        if (progressBar != null)
        progressBar.setVisibility(View.GONE);
        removeImage.setVisibility(View.VISIBLE);
      }

      // A load failure, reported through onLoadFailed, hides the spinner and shows an error text
      // through the static views.
      @Override
      public void onLoadCleared(Drawable errorDrawable) {
      }

      // No request is stored, so Glide cannot hand back a previous request for this target.
      @Override
      public Request getRequest() {
        return null;
      }

      @Override
      public void setRequest(Request request) {
      }

      @Override
      public void removeCallback(SizeReadyCallback sizeReadyCallback) {
      }

      @Override
      public void onLoadFailed(Drawable drawable) {
        setImageLoadError();
      }

      @Override
      public void onLoadStarted(Drawable drawable) {
      }

      @Override
      public void onDestroy() {
      }

      @Override
      public void onStart() {
      }

      @Override
      public void onStop() {
      }
    };

    return imageTarget;
  }

  /**
   * Requires a connection; when offline it shows a toast and returns before changing the result or
   * starting anything.
   */
  protected void submitProfileUpdate() {
    NetworkStatus ns = NetworkStatus.getInstance(getApplicationContext());
    boolean connected = ns.isConnected();

    if (!connected) {
      ToastUtils.showSimpleToast(getApplicationContext(), "You're offline!");
      return;
    }

    // RESULT_OK is set before the network call, so the caller sees OK even if the profile update
    // then fails.
    setResult(RESULT_OK,new Intent());

    // The progress dialog is shown before the task is created, so the first progress callback has
    // views to update.
    showProfileProgress("Uploading profile...");

    profileTask = createProfileTask();
    profileTask.executeOnExecutor(RequestExecutor.postPool);
  }

  /**
   * Sets RESULT_OK only when publishing was started; otherwise the result stays at whatever was
   * set earlier, for example by submitProfileUpdate.
   */
  @Override
  public void finish() {
    Intent returnIntent = new Intent();
    if(published) {
      setResult(Activity.RESULT_OK, returnIntent);
    }
    super.finish();

    // The slide animation must be set after super.finish() for it to apply to this exit.
    overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
  }

  /**
   * Handles the two image request codes. A result with null data returns before anything else,
   * including the base class handler.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (data == null) {
      return;
    }
    // For 2222, the bitmap in the "data" extra is written to a private JPEG file, and its content
    // URI goes through the same path as a picked image.
    if (requestCode == 2222) {
      if (resultCode == RESULT_OK) {
        ToastUtils.showSimpleToast(this, "Image selected " + data.getData());
        String imageUrl = saveBitmapToFile((Bitmap) data.getExtras().get("data")).toString();
        handleImageUri(imageUrl);
      }
    } else if (requestCode == 1111) {
      // For 1111, the chosen content URI is passed on as a string and parsed again in
      // handleImageUri.
      if (resultCode == RESULT_OK) {
        Uri uri = data.getData();
        ToastUtils.showSimpleToast(this, "Image selected " + uri);
        handleImageUri(uri.toString());
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Reads the launch extras, binds the views, prepares the article, applies the theme and sizes
   * the image area. It then either loads the article's existing image (mode 2) or processes the
   * passed image URL.
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    Intent intent = getIntent();
    String url = intent.getStringExtra("url");
    // Mode defaults to 1 when the extra is missing.
    entryMode = intent.getIntExtra("eM", 1);
    settings = SettingsModel.getInstance().getSettings();

    // The current field values, zero, are the defaults when the size extras are absent.
    imageWidth = intent.getIntExtra("imgWidth", imageWidth);
    imageHeight = intent.getIntExtra("imgHeight", imageHeight);

    // The layout is already in place here, so views are looked up right after super.onCreate.
    loadingText = findViewById(R.id.imageView_loading_text);
    progressBar = findViewById(R.id.imageview_progress);
    storyImageView = findViewById(R.id.story_imageview);
    imageWrapper = findViewById(R.id.story_image_wrapper);
    LinearLayout layout = findViewById(R.id.story_layout);
    removeImage = findViewById(R.id.remove_image);
    removeImage.setVisibility(View.GONE);
    bottomButtonWrapper = findViewById(R.id.bottomButtonWrapper);
    totalLayout = findViewById(R.id.total_layout);
    descriptionInput = findViewById(R.id.description);
    hintText = findViewById(R.id.hint_to_add_pic);

    // Must follow the lookup of descriptionInput, because editing mode fills that view.
    initArticle();

    setTitle("Post Image");

    // The bottom button wrapper starts hidden; its click handler below opens the terms page.
    bottomButtonWrapper.setVisibility(View.GONE);

    profileParams = new ProfileUpdateTask.ProfileUpdateParams();

    // Background and hint colours follow the full-screen setting, which this class treats as the
    // dark theme.
    if (SettingsModel.getInstance().getSettings().isFullScreen()) {
      totalLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.recycle_bg_dark));
      imageWrapper.setBackgroundColor(ContextCompat.getColor(this, R.color.post_a_image_bg_color_dark));
      hintText.setTextColor(ContextCompat.getColor(this, R.color.Gray));
    } else {
      totalLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.recycle_bg_light));
      imageWrapper.setBackgroundColor(ContextCompat.getColor(this, R.color.post_a_image_bg_color));
      hintText.setTextColor(ContextCompat.getColor(this, R.color.primaryColor));
    }

    // Margins go on the wrapper's FrameLayout params, which implies the wrapper sits inside a
    // FrameLayout.
    final FrameLayout.LayoutParams storyParams = (FrameLayout.LayoutParams) imageWrapper.getLayoutParams();
    int cardMarginSides = (int) getResources().getDimension(R.dimen.list_card_margin_sides);

    if (DimenUtils.getInstance(this).isLargeScreen()) {
      cardMarginSides = (int) getResources().getDimension(R.dimen.list_card_margin_sides_hdp);
    }

    sideMargin = cardMarginSides;
    storyParams.setMargins(cardMarginSides, 0, cardMarginSides, 0);

    // The empty image area is a box the width of the screen minus both margins and as tall as the
    // screen is wide. With 1080 px and 32 px margins it is 1016 wide by 1080 tall.
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    int screenWidth = metrics.widthPixels;
    int width = screenWidth - (sideMargin * 2);
    imageWrapper.getLayoutParams().height = screenWidth;
    imageWrapper.getLayoutParams().width = width;

    // Opens the picker only while no image is shown; the result comes back in onActivityResult
    // under 1111.
    imageWrapper.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!hasImage) {
          Intent intent = MediaUtils.createImagePickerIntent();
          startActivityForResult(intent, 1111);
        }
      }
    });

    // Restores the 60 dp placeholder and the empty-area size, and clears hasImage so that tapping
    // the area picks again. The URL already set on the article is left as it was.
    removeImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        storyImageView.setImageDrawable(ContextCompat.getDrawable(PostAImageActivity.this, R.drawable.post_a_image));
        // These sizes replace imageWidth and imageHeight, so a later Glide load without a size of
        // its own asks for 60 dp.
        imageWidth = DimenUtils.dpToPx(PostAImageActivity.this, 60);
        imageHeight = DimenUtils.dpToPx(PostAImageActivity.this, 60);
        storyImageView.setHeightOverride(imageHeight);
        storyImageView.setWidthOverride(imageWidth);

        imageWrapper.getLayoutParams().height = screenWidth;
        imageWrapper.getLayoutParams().width = width;

        removeImage.setVisibility(View.GONE);
        hasImage = false;
      }
    });

    // Opens the same terms page as the publish dialog link, again only when online.
    bottomButtonWrapper.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NetworkStatus ns = NetworkStatus.getInstance(getApplicationContext());
        boolean connected = ns.isConnected();
        if (!connected) {
          ToastUtils.showSimpleToast(getApplicationContext(), ResourceUtils.getLocalizedString(getApplicationContext(), R.string.dialog_title_offline));
          return;
        }
        ExternalActivity.startForResult(PostAImageActivity.this, "https://www.portal.example/privacy_and_terms.html",
                ResourceUtils.getLocalizedString(getApplicationContext(), R.string.privacy_terms), false);
      }
    });

    // Editing mode needs an image URL; without one it shows "invalid operation" and leaves the
    // screen without an image.
    if (entryMode == 2) {
      if (StringUtils.isNotBlank(url)) {
        hasImage = true;
        removeImage.setVisibility(View.VISIBLE);
        int width1 = screenWidth - (sideMargin * 2);
        int height1 = screenWidth;

        // With the original size known, the height keeps its aspect ratio at the wrapper width. A
        // 2000 x 1500 image at width 1016 gives 1500 * 1016 / 2000 = 762 px, with integer
        // division.
        if (imageWidth != -1 && imageHeight != -1) {
          height1 = (imageHeight * width1) / imageWidth;
        }

        imageWrapper.getLayoutParams().height = height1;
        imageWrapper.getLayoutParams().width = width1;
        storyImageView.setHeightOverride(height1);
        storyImageView.setWidthOverride(width1);

        // The computed box becomes the target size, so the Glide load is asked for exactly the
        // wrapper size.
        imageWidth = width1;
        imageHeight = height1;

        // The image is shown from its URL without uploading again, and hasImage is already true.
        GlideApi.getRequestManager(storyImageView.getContext()).load(url).override(width1, height1).into(createImageTarget());
      } else {
        ToastUtils.showSimpleToast(this, "invalid operation");
        return;
      }
    } else {
      // Outside editing mode, a passed URL goes through the same checks, compression and upload as
      // a picked image.
      if (StringUtils.isNotBlank(url)) {
        handleImageUri(url);
      }
    }
  }

  /**
   * Uses the publish item's action view as the button. Its click opens the author-info dialog when
   * the profile is incomplete and the publish dialog otherwise.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.edit_story_menu, menu);
    MenuItem publishItem = menu.findItem(R.id.action_publish);
    publishItem.setVisible(true);
    View view = publishItem.getActionView();
    // The listener sits on the action view, so taps do not go through onOptionsItemSelected.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isProfileIncomplete()) {
          showProfileDialog();
        } else {
          showPublishDialog();
        }
      }
    });
    TextView bubbleText = (CustomTextView) view.findViewById(R.id.bubbleTextView);
    int pxPadding = DimenUtils.dpToPx(getApplicationContext(), 8);
    bubbleText.setPadding(pxPadding, 0, pxPadding, 0);
    bubbleText.setVisibility(View.VISIBLE);
    // The label is looked up for a locale built from the settings country code, not the device
    // locale.
    bubbleText.setText(ResourceUtils.getStringForLocale(new
            Locale(SettingsModel.getInstance().getSettings().getCountryCode()), R.string.action_post, getApplicationContext()));
    int textColor = settings.isFullScreen() ? R.color.White : R.color.primaryColor;
    bubbleText.setTextColor(ContextCompat.getColor(getApplicationContext(), textColor));
    return true;
  }

  /**
   * Home finishes the activity. The method returns false in every case, so other items go on to
   * the default handling.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
    }

    // Reached after home too, since the case only calls finish.
    return false;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Starts this screen for a result under request code 1111 with all launch extras built by
   * createLaunchIntent.
   */
  public static void start(Activity activity, String imageUrl, int imageWidth, int imageHeight, int entryMode, String articleId) {
    Intent intent = createLaunchIntent(activity, imageUrl, imageWidth, imageHeight, entryMode, articleId);
    activity.startActivityForResult(intent, 1111);
  }

  /**
   * Stamps the reviewed time and adds the article to the feed cache through
   * FeedCacheUtil.addStories with false as the second argument; a null item is skipped.
   */
  private void saveArticleToCache(JarItem item) {
    if (item == null) {
      return;
    }

    // The time is set on the passed item, while the list handed to the cache is built from the
    // article field.
    item.setReviewedTime(System.currentTimeMillis());
    List<JarItem> items =  Arrays.asList(article);
    FeedCacheUtil.addStories(items, false);
    Log.d(PostAImageActivity.class.getSimpleName(),
            String.format("Saved Article %s to cache", item.getName()));
  }

  /**
   * Builds the store key from the id and converts the stored map back into a JarItem.
   */
  private JarItem loadArticle(String id) {
    String key = JarItem.buildKey(id);
    CouchbaseStore store = CouchbaseStore.getInstance();
    return ArticleConverter.fromMap(store.get(key));
  }

  /**
   * Validates, reads, rotates, compresses and size-checks the image, then hands the bytes to
   * uploadImage. Each failure shows a toast and stops the chain.
   */
  private void handleImageUri(String imageUrl) {
    progressBar.setVisibility(View.VISIBLE);
    Uri uri = Uri.parse(imageUrl);
    System.out.println("URI created: " + uri);

    String extension = MediaUtils.getFileExtension(this, uri);
    // Only jpg and jpeg extensions are accepted, in any case; a png is turned away before the file
    // is opened.
    if (!"jpg".equalsIgnoreCase(extension)
            && !"jpeg".equalsIgnoreCase(extension)) {
      ToastUtils.showSimpleToast(getApplicationContext(),
              "Only JPG images are allowed!");
      return;
    }

    InputStream in = null;

    // A failure to open is only logged; the null stream check below turns it into a toast.
    try {
      in = getContentResolver().openInputStream(uri);
    } catch (Exception e) {
      Log.d(PostAImageActivity.class.getSimpleName(), "File not found for " + uri);
      e.printStackTrace();
    }

    if (in == null) {
      ToastUtils.showSimpleToast(getApplicationContext(),
              "Couldn't find the selected image!");
      return;
    }

    // The whole file is read into memory, because the EXIF data and the compression both work on
    // the byte array.
    final byte[] bytes = MediaUtils.readAllBytes(in);
    // The EXIF rotation angle is passed to compressImage so that the compressed output can account
    // for the orientation.
    int exifAngle = MediaUtils.getExifRotation(MediaUtils.readExif(bytes));
    Log.d(PostAImageActivity.class.getSimpleName(),
            "Image rotation in degrees is " + exifAngle);

    // A null or empty result means compression failed, which is reported as a processing error.
    byte[] compressed = MediaUtils.compressImage(bytes, exifAngle, true);
    if (compressed == null || compressed.length == 0) {
      ToastUtils.showSimpleToast(getApplicationContext(),
              "Error in processing image!");
      return;
    }

    // The limit is 10 * 1024 * 1024 = 10,485,760 bytes and applies to the compressed output, not
    // the original file.
    int maxUploadSize = 10 * 1024 * 1024;
    if (compressed.length > maxUploadSize) {
      ToastUtils.showSimpleToast(getApplicationContext(),
              "Please select a smaller image!");
      return;
    }
    uploadImage(compressed);
  }

  /**
   * Lists choices for the given language, defaulting to English when it is blank or unsupported.
   * On OK it stores the chosen value on the article and goes on to the profile or publish dialog.
   */
  private void showLanguagePicker(String language) {
    if (StringUtils.isBlank(language) || !LanguageUtils.isSupported(language)) {
      language = Language.ENGLISH.getCode();
    }

    final List<MediaInfo> languages = SettingsModel.getInstance().buildLocationOptions(language);
    // A one-element array lets the anonymous listener change the selection, since the captured
    // variable itself must be effectively final.
    final String[] selectedLanguage = {language};

    final DialogListener listener = new DialogListener() {

      @Override
      public void onItemClick(View view, int position) {
        // Each click replaces the pending choice with the caption of that entry.
        selectedLanguage[0] = languages.get(position).getCaption();
      }

      @Override
      public void onPositiveClick(Dialog dialog) {
        // A choice that LanguageUtils does not support falls back to English before it is stored.
        if (!LanguageUtils.isSupported(selectedLanguage[0])) {
          selectedLanguage[0] = Language.ENGLISH.getCode();
        }

        // The chosen language is stored through setUpdatedTime, the same setter onPublished uses
        // for the detected language.
        article.setUpdatedTime(selectedLanguage[0]);
        if (isProfileIncomplete()) {
          showProfileDialog();
        } else {
          showPublishDialog();
        }
      }

      @Override
      public void onNegativeClick(Dialog dialog) {
      }

      @Override
      public void onDismiss(Dialog dialog) {
      }

      @Override
      public void onCancel(Dialog dialog) {

      }
    };

    // Single-choice list dialog that cannot be cancelled from outside, so only OK or Cancel close
    // it.
    CustomAlertDialog dialog = new CustomAlertDialog(this, null);
    dialog.setStyle(CustomAlertDialog.AlertStyle.LIST);
    dialog.setItems(languages);
    dialog.setListener(listener);
    dialog.setPositiveText(ResourceUtils.getLocalizedString(getApplicationContext(), R.string.text_ok));
    dialog.setNegativeText(ResourceUtils.getLocalizedString(getApplicationContext(), R.string.text_cancel));
    dialog.setTitle("Choose a Language");
    dialog.setMultiChoice(false);
    dialog.setCancelable(false);
    dialog.show();

  }

  /**
   * Tells the user that the language is unsupported and that the story stays a draft. It has only
   * an OK button with no action.
   */
  private void showLanguageUnsupported(String language) {
    String okText = ResourceUtils.getLocalizedString(getApplicationContext(), R.string.text_ok);
    String message = "";
    message += "We appreciate the effort spent in writing this story, "
            + "but this language is not supported yet!";
    message += "\n\nPlease hold on to this story, it will be saved as a Draft for now.";
    showAlertDialog("Language Unsupported", message, okText, null, null, null, null, null, false);
  }

  /**
   * Progress dialog for the profile update; Cancel cancels the task, closes the dialog and shows a
   * toast.
   */
  private void showProfileProgress(String message) {
    showProgressDialog("Update Profile", message,
            0, new Runnable() {
              @Override
              public void run() {
                cancelProfileTask();
                dismissProgressDialog();
                ToastUtils.showSimpleToast(getApplicationContext(), "Upload cancelled!");
              }
            }).show();
  }

  /**
   * For example, 50% of the profile request maps to 0.4 * 50 + 50 = 70% on the bar.
   */
  @Override
  public void onUploadProgress(float progress, long requestId) {
    if (profileRequestId != requestId) {
      return;
    }
    Log.d(PostAImageActivity.class.getSimpleName(),
            "Profile upload request progress = " + progress);

    // profile upload request progress is mapped to 50%-90%
    final float percent = (0.4f * progress) + 50f;

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateProgress((int) percent);
      }
    });
  }

  /**
   * Image request progress covers 0 to 90 on the bar, so 50% uploaded shows as 45%. The update is
   * posted to the UI thread because it changes views.
   */
  @Override
  public void onUploadPercent(float percent, long requestId) {
    if (requestId != imageRequestId) return;
    Log.d(PostAImageActivity.class.getSimpleName(),
            String.format("Image Upload Request Progress = %s", percent));
    // image upload progress is mapped to 90%
    final float progressPercent = 0.9f * percent;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateProgress((int) progressPercent);
      }
    });
  }

  /**
   * Rejects a null item by closing any progress dialog. Otherwise it bumps the publish id so that
   * earlier callbacks are dropped, then runs the task on the shared executor.
   */
  private void publish(JarItem item, boolean isDraft) {
    if (item == null) {
      dismissProgressDialog();
      ToastUtils.showSimpleToast(getApplicationContext(),
              "Article is null, can't publish!");
      return;
    }
    publishRequestId += 1L;
    publishTask = new PublishArticleTask(article, this, publishRequestId, isDraft);
    publishTask.executeOnExecutor(RequestExecutor.postPool);
  }

  /**
   * Each view is checked separately, because they are null whenever no progress dialog is shown.
   */
  private void updateProgress(int percent) {
    if (dialogProgressBar != null) {
      dialogProgressBar.setProgress(percent);
    }
    if (dialogPercentText1 != null) {
      // A value of 45 shows as "45%" here and "45/100" in the second text.
      dialogPercentText1.setText(percent + "%");
    }
    if (dialogPercentText2 != null) {
      dialogPercentText2.setText(percent + "/100");
    }
  }

  /**
   * Packs the extras that onCreate and initArticle read: "url", "eM", "aId", "imgWidth" and
   * "imgHeight".
   */
  public static Intent createLaunchIntent(Activity activity, String url, int imageWidth, int imageHeight, int entryMode, String articleId) {
    Intent intent = new Intent(activity, PostAImageActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("eM", entryMode);
    intent.putExtra("aId", articleId);
    intent.putExtra("imgWidth", imageWidth);
    intent.putExtra("imgHeight", imageHeight);
    return intent;
  }

  /**
   * The publish response covers 90 to 100, so 50% of the response shows as 95%.
   */
  @Override
  public void onPublishResponsePercent(float percent, long requestId) {
    if (requestId != publishRequestId) return;
    Log.d(PostAImageActivity.class.getSimpleName(),
            String.format("Publish Article Response Progress = %s", percent));
    // publish response is mapped to 10% of total progress
    final float progressPercent = 0.1f * percent + 90f;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateProgress((int) progressPercent);
      }
    });
  }

  /**
   * Handles the end of an upload: on success it resizes the image area to the server's reported
   * ratio, shows the uploaded image and records its URL and size on the article.
   */
  @Override
  public void onUploadFinished(final int responseCode, JSONObject json, long requestId) {
    if (requestId != imageRequestId) return;
    // Cleared before anything else, so a new upload or a publish is allowed even if the result is
    // a failure.
    imageUploadTask = null;
    final ImageUploadTask.UploadResult result = ImageUploadTask.parseUploadResponse(responseCode, json);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        // On failure the area and hasImage are left as they were; only the dialog is closed and
        // the server message shown.
        if (!result.failed) {
          ToastUtils.showSimpleToast(PostAImageActivity.this, "Done uploading");

          DisplayMetrics metrics = getResources().getDisplayMetrics();
          int screenWidth = metrics.widthPixels;
          int width = screenWidth - (sideMargin * 2);
          int height = screenWidth;

          // A zero reported width leaves the square box, avoiding the division; otherwise 1200 x
          // 900 at width 1016 gives 900 * 1016 / 1200 = 762.
          if (result.width != 0) {
            height = (result.height * width) / result.width;
          }

          imageWrapper.getLayoutParams().height = height;
          imageWrapper.getLayoutParams().width = width;
          storyImageView.setHeightOverride(height);
          storyImageView.setWidthOverride(width);

          // hasImage turns true on success even when the returned URL is blank, but the article
          // only gets the URL and size when it is non-blank.
          hasImage = true;
          GlideApi.getRequestManager(storyImageView.getContext()).load(result.imageUrl).override(width, height).into(createImageTarget());

          if(StringUtils.isNotBlank(result.imageUrl)) {
            article.setImageUrl(result.imageUrl);
            article.setCount(result.width);
            article.setRank(result.height);
          }
        }
        // The dialog closes on both success and failure.
        dismissProgressDialog();

        if (!TextUtils.isEmpty(result.message)) {
          ToastUtils.showSimpleToast(getApplicationContext(), result.message);
        }
      }
    });
  }

  /**
   * Beyond the id check nothing happens; the cancel action attached to the dialog has already
   * closed it.
   */
  @Override
  public void onUpdateCancelled(long requestId) {
    if (profileRequestId != requestId) {
      return;
    }
  }

  /**
   * The upload response covers 90 to 100, the same mapping as the publish response.
   */
  @Override
  public void onResponsePercent(float percent, long requestId) {
    if (requestId != imageRequestId) return;
    Log.d(PostAImageActivity.class.getSimpleName(),
            String.format("Image Upload Response Progress = %s", percent));
    // image upload response is mapped to 10% of total progress
    final float progressPercent = 0.1f * percent + 90f;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateProgress((int) progressPercent);
      }
    });
  }

  /**
   * Builds the profile update from the dialog's values plus fields copied from the session user,
   * records an analytics event and then starts the update.
   */
  public void submitAuthorInfo(
          String name, String emailAddress,
          String phone, String about) {

    profileParams.displayName = name;
    // A blank gender code becomes 0; any other value must parse as an int, or Integer.parseInt
    // throws NumberFormatException.
    profileParams.genderCode = StringUtils.isBlank(user.getGenderCode()) ? 0 : Integer.parseInt(user.getGenderCode());
    profileParams.bio = about;
    profileParams.email = emailAddress;
    profileParams.phoneNumber = phone;

    // The date of birth is parsed the same way, as a long, with blank meaning 0.
    profileParams.dateOfBirth = StringUtils.isBlank(user.getDateOfBirth()) ? 0 : Long.parseLong(user.getDateOfBirth());
    profileParams.vuId = user.getLocale();
    profileParams.vuIdStatus = String.valueOf(user.getTimestamp());
    UserDataMapper userDataMapper = new UserDataMapper();
    // The user's tags are converted to delegates by UserDataMapper.
    profileParams.delegates = userDataMapper.toDelegates(user.getTags());
    profileParams.extraNote = user.getProvider2();

    // Image URLs are set only when present, so blank ones keep whatever the params already held.
    if(StringUtils.isNotBlank(user.getContentId())) {
      profileParams.profileImageUrl = user.getContentId();
    }

    if(StringUtils.isNotBlank(user.getCoverImageUrl())) {
      profileParams.coverImageUrl = user.getCoverImageUrl();
    }

    String countryCode = SettingsModel.getInstance().getSettings().getCountryCode();

    // The event is recorded before submitProfileUpdate, so it is sent even when the device turns
    // out to be offline.
    Analytics.getInstance().track(AnalyticsEvents.buildEvent(
            AnalyticsEvents.AUTHOR_INFO_SUBMITTED,
            null,
            screenName,
            countryCode));

    submitProfileUpdate();
  }

  /**
   * Only the id is checked; publishTask is not cleared here.
   */
  @Override
  public void onPublishCancelled(long requestId) {
    if (requestId != publishRequestId) return;
  }

  /**
   * Only the id is checked; cancelUploadTask has already cleared the task field.
   */
  @Override
  public void onUploadCancelled(long requestId) {
    if (requestId != imageRequestId) return;
  }

  /**
   * The profile response covers 90 to 100, so 50% of the response shows as 95%.
   */
  @Override
  public void onDownloadProgress(float progress, long requestId) {
    if (profileRequestId != requestId) {
      return;
    }
    Log.d(PostAImageActivity.class.getSimpleName(),
            "Profile upload response progress = " + progress);

    // upload response is mapped to 10% of total progress
    final float percent = (0.1f * progress) + 90f;

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateProgress((int) percent);
      }
    });
  }

  /**
   * Starts an upload only for non-empty bytes, when no upload is running and the device is online.
   */
  private void uploadImage(byte[] bytes) {
    if (bytes == null || bytes.length == 0) return;

    // cancelUploadTask and onUploadFinished are the two places that clear this field.
    if (imageUploadTask != null) {
      ToastUtils.showSimpleToast(getApplicationContext(), "Image Upload already in progress!");
      return;
    }

    if (!NetworkStatus.getInstance(getApplicationContext()).isConnected()) {
      ToastUtils.showSimpleToast(getApplicationContext(), "Network Unavailable!");
      return;
    }

    showUploadProgressDialog();
    ToastUtils.showSimpleToast(getApplicationContext(),"Uploading image to server...");
    // The id is bumped before the task is created so that the task carries the new value that the
    // callbacks compare against.
    imageRequestId += 1L;
    imageUploadTask = new ImageUploadTask(bytes, this, imageRequestId);
    imageUploadTask.executeOnExecutor(RequestExecutor.postPool);
  }

  /**
   * Builds the shared progress dialog but does not show it; callers call show() on the result.
   */
  private AlertDialog showProgressDialog(
          String title, String message, int percent,
          final Runnable cancelAction) {
    View view = getLayoutInflater().inflate(R.layout.dialog_upload_progress, null);
    final TextView titleText = view.findViewById(R.id.progress_dialog_title);
    final TextView messageText = view.findViewById(R.id.progress_dialog_message);
    // The progress views are stored in fields, replacing those of any earlier dialog, so that
    // updateProgress can reach them from the callbacks.
    dialogProgressBar = view .findViewById(R.id.progress_dialog_progressbar);
    dialogPercentText1 = view.findViewById(R.id.progress_dialog_percent_text_1);
    dialogPercentText2 = view.findViewById(R.id.progress_dialog_percent_text_2);

    titleText.setText(title);
    messageText.setText(message);
    updateProgress(percent);
    AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
    // Not cancelable from outside, so the Cancel button, with its cancel action, is the only way
    // out while work runs.
    builder.setCancelable(false);
    builder.setView(view);
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        if (cancelAction != null) {
          cancelAction.run();
        }
      }
    });
    // Stored before it is returned so that dismissProgressDialog can close it later.
    progressDialog = builder.create();
    return progressDialog;
  }

  /**
   * Publish request progress covers 0 to 90, so 50% shows as 45%.
   */
  @Override
  public void onPublishProgress(float percent, long requestId) {
    if (requestId != publishRequestId) return;
    Log.d(PostAImageActivity.class.getSimpleName(),
            String.format("Publish Article Request Progress = %s", percent));
    // publish request progress is mapped to 90%
    final float progressPercent = 0.9f * percent;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateProgress((int) progressPercent);
      }
    });
  }

  /**
   * Handles the end of a publish: on success it marks the article as waiting for review, caches it
   * and finishes the screen. On failure, error codes 20, 21 and 22 open their own dialogs instead
   * of a toast.
   */
  @Override
  public void onPublished(final int responseCode, JSONObject json, long requestId) {
    if (requestId != publishRequestId) return;
    // Cleared first so that publishing can be retried from the dialogs opened below.
    publishTask = null;
    final PublishArticleTask.PublishResult result = PublishArticleTask.parsePublishResponse(responseCode, json);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A blank detected language falls back to English before it is stored on the article.
        if (!result.failed) {
          String language = result.article.detectedLanguage;
          if (StringUtils.isBlank(language)) {
            language = Language.ENGLISH.getCode();
          }
          article.setUpdatedTime(language);
          article.setStatus(ArticleStatus.NEEDS_REVIEW);
          article.setReviewState(ReviewState.WAITING);
          saveArticleToCache(article);
        }
        // Closed before any follow-up dialog appears.
        dismissProgressDialog();
        if (result.failed) {
          // Code 20 opens the profile-incomplete dialog, 21 the email-unverified dialog, and 22
          // the language handling; any other failure just shows the server message.
          if (20 == result.errorCode) {
            showProfileIncompleteDialog();
            return;
          } else if (21 == result.errorCode) {
            showEmailUnverifiedDialog();
            return;
          } else if (22 == result.errorCode) {
            handleArticleData(result.article);
            return;
          }
        }

        // On success the message is shown before finish(), so it appears as the screen closes.
        if (!TextUtils.isEmpty(result.message)) {
          ToastUtils.showSimpleToast(getApplicationContext(), result.message);
        }

        if (!result.failed) {
          finish();
        }
      }
    });
  }


  /**
   * Builds and shows a dialog with up to three buttons. A null runnable leaves that button closing
   * the dialog with no further action.
   */
  private void showAlertDialog(
          String title, String message,
          String positiveText, String negativeText, String neutralText,
          final Runnable positive, final Runnable negative, final Runnable neutral,
          boolean cancelable) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
    builder.setCancelable(cancelable);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (positive != null) {
          positive.run();
        }
      }
    });
    // A button label is passed for each of the three buttons, even when its runnable is null.
    builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (negative != null) {
          negative.run();
        }
      }
    });
    builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (neutral != null) {
          neutral.run();
        }
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Chooses which language dialog follows publish error code 22 from the detected language and the
   * redirect flag.
   */
  private void handleArticleData(PublishArticleTask.ArticleData data) {
    // A blank detected language leads straight to the "select language" prompt.
    if (StringUtils.isBlank(data.detectedLanguage)) {
      showLanguageDialog(data.detectedLanguage, data.detectedLanguageName, false);
    } else if (!data.redirectEnabled) {
      if (data.shownInList) {
        showLanguageUnsupported(data.detectedLanguageName);
      } else {
        showLanguageUnsupported(data.detectedLanguageName);
      }
    } else {
      if (data.shownInList) {
        showLanguageDialog(data.detectedLanguage, data.detectedLanguageName, true);
      } else {
        showLanguageDialog(data.detectedLanguage, data.detectedLanguageName, true);
      }
    }
  }

  /**
   * Shows either a prompt to pick the language or a confirmation of the detected one. Neither
   * version can be cancelled from outside.
   */
  private void showLanguageDialog(final String detectedLanguage, String language, boolean shownInList) {
    String title;
    String message = "";
    String positiveText;
    String negativeText;
    String neutralText = null;
    Runnable positive;
    Runnable negative;
    Runnable neutral = null;
    boolean cancel = false;

    // The picker prompt is used when the language is not shown in the list or has no display name;
    // its Select button opens the picker with English as the default.
    if (!shownInList || StringUtils.isBlank(language)) {
      title = "Select Story Language";
      message = "Please select the language of the content in this story.";
      positiveText = "Select Language";
      negativeText = ResourceUtils.getLocalizedString(getApplicationContext(), R.string.text_cancel);
      positive = new Runnable() {
        @Override
        public void run() {
          showLanguagePicker(null);
        }
      };

      negative = null;
    } else {
      title = "Confirm Story Language";
      message = "We detected the language of this story as " + "\"" + language + "\"";
      message = message + "\n\nYou can change it or proceed with publishing.";
      positiveText = "Proceed";
      negativeText = "Change";
      neutralText = ResourceUtils.getLocalizedString(getApplicationContext(), R.string.text_cancel);
      positive = new Runnable() {
        @Override
        public void run() {
          if (isProfileIncomplete()) {
            showProfileDialog();
          } else {
            showPublishDialog();
          }
        }
      };

      negative = new Runnable() {
        @Override
        public void run() {
          showLanguagePicker(detectedLanguage);
        }
      };
    }
    showAlertDialog(title, message, positiveText, negativeText,neutralText,
            positive, negative, neutral, cancel);
  }

  /**
   * Writes the bitmap as a JPEG at quality 100 into an app-private directory and returns a
   * FileProvider content URI for it, or null on any error.
   */
  private Uri saveBitmapToFile(Bitmap bitmap) {
    try {
      Date current = new Date(System.currentTimeMillis());
      // The file name is the current time in the pattern yyyyMMddHHmmss followed by "_img.jpg", so
      // two saves in the same second use the same name.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
      String timeStamp = formatter.format(current);
      String fileName = timeStamp + "_img";
      ContextWrapper cw = new ContextWrapper(this);
      // getDir creates the directory if needed and makes it private to the app.
      File directory = cw.getDir("newsPlus", Context.MODE_PRIVATE);
      File myPath = new File(directory, fileName + ".jpg");
      myPath.createNewFile();
      FileOutputStream fos = new FileOutputStream(myPath);
      // compress writes the whole JPEG into the stream before it is closed.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      fos.close();
      // The returned content URI is what handleImageUri later opens through the content resolver.
      return FileProvider.getUriForFile(this, "com.pelneto.fileprovider", myPath);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }


  /**
   * Handles the end of a profile update. On HTTP 200 it copies the submitted values into the
   * session user, saves the user to the session and to Couchbase, clears the temporary data and
   * reopens the publish dialog. Otherwise it shows a status-specific message.
   */
  @Override
  public void onUpdateFinished(int responseCode, ProfileUpdateTask.ProfileUpdateParams params, long requestId) {
    if (profileRequestId != requestId) {
      return;
    }
    // Cleared and the dialog closed whatever the response code.
    profileTask = null;
    dismissProgressDialog();
    String message = null;

    // Only 200 counts as success; any other code, including other 2xx codes, takes the error
    // branch.
    if (responseCode == HttpURLConnection.HTTP_OK) {
      message = "Updated Successfully!";
      ToastUtils.showSimpleToast(getApplicationContext(), message);

      // The tracker is given params.extraNote, which submitAuthorInfo filled from the user's
      // getProvider2.
      String articleId = params.extraNote;
      ArticleTracker.trackUpdate(this, articleId, screenName,false);

      ArticleMeta user = SessionManager.getInstance().getUser();

      // Only non-empty values overwrite the user: the display name goes to setShareUrl, bio to
      // setAuthorImage, phone to setAuthorName and email to setAuthorEmail.
      if (user != null) {
        if (!TextUtils.isEmpty(params.displayName)) {
          user.setShareUrl(params.displayName);
        }
        if (!TextUtils.isEmpty(params.bio)) {
          user.setAuthorImage(params.bio);
        }
        if (!TextUtils.isEmpty(params.phoneNumber)) {
          user.setAuthorName(params.phoneNumber);
        }
        if (!TextUtils.isEmpty(params.email)) {
          user.setAuthorEmail(params.email);
        }

        // The updated user is saved both in the session and, converted to a UserProfile, in the
        // Couchbase store.
        SessionManager.getInstance().saveUser(user);
        // save to user object in Couchbase Store
        UserDataMapper mapper = new UserDataMapper();
        UserProfile userProfile = mapper.toUserProfile(user);
        CouchbaseStore.getInstance().save(userProfile, true);
      }

      // The temporary data that held the session cookie is cleared once it has been used.
      AppPreferences.getInstance().clearTempLd();
      // Returns the user to the publish step they started from.
      showPublishDialog();
    } else {
      try {
        // The message comes from a string resource named after the status code, for example
        // auth.phone.status.400 for a 400. A missing resource throws, is caught, and leaves the
        // message null.
        String key = "auth.phone.status." + responseCode;
        int id = ResourceUtils.getResourceId(this, key, "string");
        message = getString(id);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // With no specific message, a generic upload error toast is shown.
      if (StringUtils.isNotBlank(message)) {
        ToastUtils.showSimpleToast(this, message);
      } else {
        ToastUtils.showSimpleToast(getApplicationContext(), "Error uploading profile info!");
      }
    }
  }

  /**
   * Content type value 1 for this screen, overriding the BaseToolbarActivity method.
   */
  @Override
  protected int getContentType() {
    return 1;
  }

  /**
   * Layout for this screen, overriding the BaseToolbarActivity method; onCreate looks up its views
   * right after super.onCreate.
   */
  @Override
  protected int getLayoutId() {
    return R.layout.activity_post_a_image_view;
  }
}
