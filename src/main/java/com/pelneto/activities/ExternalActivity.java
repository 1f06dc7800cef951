/*
 * Shows a given URL inside the app. The launcher helpers put the url, the title and a boolean flag
 * into an Intent, and onCreate reads them back. A URL containing either of the two listed host
 * fragments is rendered by a BasicWebViewFragment added to the container. Any other URL loads into
 * a WebView taken from WebViewPool and attached directly to the container. The toolbar title comes
 * from the "title" extra and falls back to the localized app name when that is blank.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.data.AppConfig;
import com.pelneto.fragments.BasicWebViewFragment;
import com.pelneto.net.NetworkStatus;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.web.WebViewPool;

public class ExternalActivity extends BaseToolbarActivity {

  FrameLayout webContainer;
  WebView webView;
  String pageTitle;
  /**
   * Always passes a null title, so updateTitle shows the app name, and always sets the flag to
   * true.
   */
  public static void start(Activity activity, String url) {
    ExternalActivity.startForResult(activity, url, null, true);
  }

  public static void startForResult(Activity activity, String url, String title,
      boolean applyUtmSource) {
    // Every launch uses request code 0.
    activity.startActivityForResult(createIntent(activity, url, title, applyUtmSource), 0);
  }

  public void updateTitle() {
    // Falls back to the app name whenever pageTitle is blank, for example when createIntent was
    // given a null title.
    if (StringUtils.isNotBlank(pageTitle)) {
      setTitle(pageTitle);
    } else {
      setTitle(ResourceUtils.getLocalizedString(getApplicationContext(), R.string.app_name));
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // These calls run only so that the shared singletons exist before the page loads; the returned
    // instances are discarded.
    NetworkStatus.getInstance(getApplicationContext());
    AppPreferences.getInstance();
    String url = getIntent().getStringExtra("url");

    // A pooled WebView is obtained even for the fragment path, where it is only hidden and never
    // attached.
    WebViewPool.init(this);
    webView = WebViewPool.getInstance().obtainWebView();
    webContainer = (FrameLayout) findViewById(R.id.web_fragment_container);
    // A blank or null url never takes the fragment branch; it falls through to loadUrl with that
    // same value.
    if (StringUtils.isNotBlank(url) && (url.contains("firstsite.example") || url.contains("secondsite.example"))) {
      webContainer.setVisibility(View.VISIBLE);
      webView.setVisibility(View.GONE);
      Bundle bundle = new Bundle();
      bundle.putString("url", url);
      bundle.putBoolean("renderView", true);
      bundle.putString("type", "topicbuzz");
      Fragment mFragment = new BasicWebViewFragment();
      mFragment.setArguments(bundle);
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.add(webContainer.getId(), mFragment);
      fragmentTransaction.commit();
    } else {
      // The pooled WebView is added to the container before loading, so the page renders inside
      // the visible container.
      webContainer.addView(webView);
      webContainer.setVisibility(View.VISIBLE);
      webView.loadUrl(url);
    }
    // createIntent always puts a "title" extra, even a null one, so for its intents hasExtra is
    // true and pageTitle can still end up null.
    if(getIntent().hasExtra("title")){
      pageTitle = getIntent().getStringExtra("title");
    }
    updateTitle();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return false;
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_external;
  }

  @Override protected int getContentType() {
    return 1;
  }

  public static Intent createIntent(Activity activity, String url, String title,
      boolean applyUtmSource) {
    Intent intent = new Intent(activity, ExternalActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("title", title);
    intent.putExtra(AppConfig.EXTRA_FLAG, applyUtmSource);
    return intent;
  }
}
