/*
 * Runs a web sign-in page in a JavaScript-enabled WebView and returns to a caller that started it
 * with request code 2000. Before the WebView is set up, onCreate clears app data through
 * AppUtils.clearAppData and shows a loading overlay. It then registers a JsWebHandlers bridge
 * under ApiUrls.appTag, sets the app user agent and loads the url with the extra headers from
 * Utils. SigninWebViewClient hides the overlay as soon as a static asset is fetched, or four
 * seconds after any resource request. When loading fails, it replaces the page with an inline
 * retry screen.
 */
package com.pelneto.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppUtils;
import com.pelneto.utils.Utils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.web.jsbridge.JsWebHandlers;

import org.json.JSONObject;

public class FacebookSigninActivity extends BaseToolbarActivity {

  public static Intent createIntent(Activity activity, String url) {
    Intent intent = new Intent(activity, FacebookSigninActivity.class);
    intent.putExtra("url", url);
    return intent;
  }

  WebView webView;
  LinearLayout loadingLayout;

  public static void startForResult(Activity activity, String url) {
    // Request code 2000 lets the caller's onActivityResult recognise the result of this sign-in
    // screen.
    activity.startActivityForResult(createIntent(activity, url), 2000);
  }

  /**
   * Plays the right-side slide animations on every exit, including the toolbar home path.
   */
  @Override public void finish() {
    super.finish();
    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
  }

  @SuppressLint("SetJavaScriptEnabled") @Override protected void onCreate(Bundle savedInstanceState) {
    // This is set before super.onCreate so that the entering transition uses the left-side
    // animations.
    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    super.onCreate(savedInstanceState);
    setTitle(ResourceUtils.getLocalizedString(this, R.string.pref_title_signin));

    // Clearing runs before the WebView is configured, so it happens before the sign-in page loads
    // anything.
    AppUtils.clearAppData(this);

    loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
    loadingLayout.setVisibility(View.VISIBLE);

    String url = getIntent().getStringExtra("url");
    webView = (WebView) findViewById(R.id.signin_webView);
    webView.getSettings().setJavaScriptEnabled(true);
    // The bridge receives this activity and the WebView, with null as its second argument; page
    // scripts reach it by the name ApiUrls.appTag.
    webView.addJavascriptInterface(new JsWebHandlers(this, null, webView), ApiUrls.appTag);
    String userAgent = Application.getUserAgent();
    webView.getSettings().setUserAgentString(userAgent);
    webView.setWebViewClient(new SigninWebViewClient());
    webView.setWebChromeClient(new SigninChromeClient());
    // Both multiple windows and automatic window opening are off, so scripts cannot spawn new
    // windows.
    webView.getSettings().setSupportMultipleWindows(false);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
    webView.loadUrl(url, Utils.getExtraHeader(this));
  }

  private class SigninWebViewClient extends WebViewClient {
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning false keeps every navigation inside this WebView instead of handing it to
      // another app.
      return false;
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override public void onLoadResource(WebView view, String url) {
      super.onLoadResource(view, url);
      // A new delayed hide is queued on every resource load, so a page with many resources queues
      // many of them. The first one to run after four seconds hides the overlay, and the later
      // ones change nothing visible.
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          loadingLayout.setVisibility(View.GONE);
        }
      }, 4000);
      String lowerCase = url.toLowerCase();
      // These are substring checks, not suffix checks. For example "/app.json" contains ".js", so
      // loading it also hides the overlay at once.
      if (lowerCase.contains(".jpeg") ||
          lowerCase.contains(".jpg") ||
          lowerCase.contains(".png") ||
          lowerCase.contains(".gif") ||
          lowerCase.contains(".css") ||
          lowerCase.contains(".js") ||
          lowerCase.contains(".ico")) {
        loadingLayout.setVisibility(View.GONE);
      }
    }

    @Override public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
    }

    @Override public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      // The failing URL goes through JSONObject.quote so that it becomes a valid JavaScript string
      // literal inside reload(), and pressing Retry navigates back to it. The asset base URL is
      // the origin the inline page runs under.
      webView.loadDataWithBaseURL("file:///android_asset/",
          "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' "
              + "content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1'>"
              + "<script type='text/javascript'>function connectToNetwork(){ vz.connectToNetwork();}"
              + " function reload(){ window.location.href="
              + JSONObject.quote(failingUrl)
              + "}</script><style type='text/css'>body{text-align:center;} "
              + ".button-wrapper{font-size:15px; padding:5px 10px; border-radius:3px; border:0; margin-right:10px; "
              + "background-color:#f36c60; color:#ffffff; }"
              + ".error-logo{ margin:0 auto; margin-top: 40px; width:300px; }h1{color:#444; "
              + "font-size:22px; margin-bottom: 10px;}p{color: #999; "
              + "font-size: 18px; margin-bottom: 20px; }"
              + "</style></head><body><div style='padding-top:20px;'>"
              + "<p>Unable to connect to server</p><button "
              + " class='button-wrapper' onclick='javascript:reload()' type='button'>Retry</button></div>\n"
              + "</div></body></html>", "text/html", "UTF-8", null);
    }

    @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      super.onReceivedSslError(view, handler, error);
    }
  }

  private class SigninChromeClient extends WebChromeClient {
    @Override public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return false;
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_web_signin;
  }

  @Override protected int getContentType() {
    return 1;
  }
}
