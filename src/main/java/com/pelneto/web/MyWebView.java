/*
 * Sets up a WebView subclass for the app's pages: init, run by every constructor, applies display,
 * cache, user-agent and script settings and installs one page client and one chrome client. The
 * page client keeps links under the stored hostname in this view, sends other links to an external
 * app and shows only a toast when offline. In data-save mode it answers CSS, JS and
 * placeholder-image requests from bundled assets instead of the network, and on a load error it
 * replaces the content with a small retry page. Both clients drive the shared progressBar field,
 * showing it when a page starts and hiding it on finish, at full progress or after image loads.
 */
package com.pelneto.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.cards.SettingsModel;
import com.pelneto.network.NetworkManager;
import com.pelneto.utils.Properties;
import com.pelneto.utils.ToastUtils;
import com.pelneto.utils.Utils;

import java.io.InputStream;

public class MyWebView extends WebView {
    /**
     * Shared by both inner clients: shown in onPageStarted, hidden in onPageFinished, when
     * progress reaches 100, or four seconds after an image resource loads.
     */
    private ProgressBar progressBar = null;

    /**
     * Each constructor ends in init so a view built in code and one inflated from layout get the
     * same settings.
     */
    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        NetworkManager networkModel = Application.getNetworkState();
        WebSettings mWebSettings = getSettings();
        setLongClickable(false);
        // Night mode is read only here for the first background; later navigations recolor the
        // view per link in shouldOverrideUrlLoading.
        if (SettingsModel.getInstance().getSettings().isNightMode())
            setBackgroundColor(Color.BLACK);
        else
            setBackgroundColor(Color.WHITE);

        // The layer type chosen here is replaced by the version check at the end of init, so only
        // that later call takes effect.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        Utils.syncCache(Application.getContext());

        // Together with wide viewport, the page is laid out at the width from its viewport meta
        // tag and then zoomed out to fit the screen.
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);

        //Supply the Chrome Client for webpage changes
        setWebChromeClient(new MyWebChromeClient());

        //Supply the webView client to receive  event
        setWebViewClient(new MyWebViewClient());

        //Customise the scrollbar.
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);

        //WebView settings
        //Enable the app cache
        mWebSettings.setAppCacheEnabled(true);
        //Enable the inspect element in android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(true);
        }

        if (networkModel.isNetworkAvailable()) {
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        //Use the app cache directory for the web cache
        String cachePath = Application.getContext().getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(cachePath);

        //Set User Agent for the web view
        final String userAgent = Application.getUserAgent();
        mWebSettings.setUserAgentString(userAgent);
        mWebSettings.setAllowFileAccess(false);

        //Enable image load automatically
        mWebSettings.setLoadsImagesAutomatically(true);

        //Disable geolocation
        mWebSettings.setGeolocationEnabled(false);

        mWebSettings.setNeedInitialFocus(false);
        mWebSettings.setSaveFormData(false);
        // Without multiple-window support, links that ask for a new window load in this same view.
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");

        if (networkModel.isNetworkAvailable()) {
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // Script is needed for the retry page built in onReceivedError, whose button calls
        // reload().
        mWebSettings.setJavaScriptEnabled(true);

        // Hardware layers from KitKat on, software layers on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Night background only applies to links that mention "pelneto"; any other link resets
            // the view to white even in night mode.
            if (SettingsModel.getInstance().getSettings().isNightMode() && url.contains("pelneto"))
                MyWebView.this.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.news_page_night));
            else
                MyWebView.this.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.white));
            // Returning true cancels the WebView's own navigation: offline gives only a toast, and
            // a host outside the stored hostname goes to an external app. Internal links load here.
            Uri uri = Uri.parse(url);
            // Uris without a host, such as a mailto link, give null here and go to the external
            // branch. The host test is a substring match, so if the stored hostname is X, a host
            // such as sub.X also stays in the view.
            String host = uri.getHost();
            if (!Application.getNetworkState().isNetworkAvailable()) {
                ToastUtils.showToast(getContext().getString(R.string.network_error));
            } else if (host == null || !host.contains(Application.getPreferences().getSharedPreference(Properties.HOSTNAME))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The view's own context starts the external app.
                getContext().startActivity(intent);
            } else {
                // False lets the WebView load the internal link itself.
                return false;
            }
            return true;
        }

        /**
         * Key events keep the default handling.
         */
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(GONE);
        }

        /**
         * Newer request-object variant; the String variant below serves older versions. Only this
         * one also maps loading.gif to an asset.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            WebResourceResponse resourceResponse;
            try {
                final String url = request.getUrl().toString();
                // With the data-save preference off, every request goes to the default handling
                // and nothing comes from assets.
                if (!Application.getPreferences().getBooleanPreference(Application.getContext().getString(R.string.key_data_save))) {
                    resourceResponse = super.shouldInterceptRequest(view, request);
                } else if (url.endsWith(".css")) {
                    // The match is on the URL's end, so a URL with a query string after .css fails
                    // it and goes to the default branch.
                    resourceResponse = getCssWebResourceResponseFromAsset(url);
                } else if (url.endsWith(".js")) {
                    resourceResponse = getJsWebResourceResponseFromAsset(url);
                } else if (url.endsWith("transparent.png") || url.endsWith("loading.gif")) {
                    resourceResponse = getImageWebResourceResponseFromAsset(url);
                } else {
                    resourceResponse = super.shouldInterceptRequest(view, request);
                }
            } catch (Exception e) {
                // Any exception in the branch selection falls back to the default handling instead
                // of failing the request.
                resourceResponse = super.shouldInterceptRequest(view, request);
            }

            return resourceResponse;
        }

        /**
         * Same routing by URL suffix as the request-object variant, without the loading.gif case.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse resourceResponse;
            try {
                if (!Application.getPreferences().getBooleanPreference(Application.getContext().getString(R.string.key_data_save))) {
                    resourceResponse = super.shouldInterceptRequest(view, url);
                } else if (url.endsWith(".css")) {
                    resourceResponse = getCssWebResourceResponseFromAsset(url);
                } else if (url.endsWith(".js")) {
                    resourceResponse = getJsWebResourceResponseFromAsset(url);
                } else if (url.endsWith("transparent.png")) {
                    resourceResponse = getImageWebResourceResponseFromAsset(url);
                } else {
                    resourceResponse = super.shouldInterceptRequest(view, url);
                }
            } catch (Exception e) {
                resourceResponse = super.shouldInterceptRequest(view, url);
            }
            return resourceResponse;
        }

        private WebResourceResponse getCssWebResourceResponseFromAsset(String url) {
            WebResourceResponse response = null;
            try {
                final String css = "css" + url.substring(url.lastIndexOf('/'));
                InputStream stream = Application.getContext().getAssets().open(css);
                response = getUtf8EncodedCssWebResourceResponse(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing asset leaves null, and a null response lets the WebView fetch the resource
            // from the network as usual.
            return response;
        }

        private WebResourceResponse getJsWebResourceResponseFromAsset(String url) {
            WebResourceResponse response = null;
            try {
                final String assetPath = "js" + url.substring(url.lastIndexOf('/'));
                InputStream stream = Application.getContext().getAssets().open(assetPath);
                response = getUtf8EncodedJsWebResourceResponse(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        private WebResourceResponse getImageWebResourceResponseFromAsset(String url) {
            WebResourceResponse response = null;
            try {
                final String assetPath = "assets/images" + url.substring(url.lastIndexOf('/'));
                InputStream stream = Application.getContext().getAssets().open(assetPath);
                response = getUtf8EncodedImageWebResourceResponse(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        private WebResourceResponse getUtf8EncodedCssWebResourceResponse(InputStream data) {
            // The charset matters only for text types; the stream is handed over unread and the
            // WebView consumes it.
            return new WebResourceResponse("text/css", "UTF-8", data);
        }

        private WebResourceResponse getUtf8EncodedJsWebResourceResponse(InputStream data) {
            return new WebResourceResponse("text/javascript", "UTF-8", data);
        }

        private WebResourceResponse getUtf8EncodedImageWebResourceResponse(InputStream data) {
            // Every image served from assets is labelled PNG.
            return new WebResourceResponse("image/png", "UTF-8", data);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Reduces the newer callback to the legacy signature so both paths build the same
            // error page.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Escape the url so it cannot break out of the script string
            String safeUrl = failingUrl == null ? null
                    : failingUrl.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C");
            // Retry sets window.location.href to the escaped failing URL, so the page tries that
            // URL again.
            String htmldata = "<!DOCTYPE html><html><head>" +
                    "<meta charset='utf-8'>" +
                    "<meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1'>" +
                    "<script type='text/javascript'>" +
                    "function connectToNetwork(){ vz.connectToNetwork();}" +
                    " function reload(){ window.location.href='" + safeUrl + "'}" +
                    "</script>" +
                    "<style type='text/css'>" +
                    "body{text-align:center;} " +
                    ".button-wrapper" +
                    "{font-size:15px; padding:5px 10px; border-radius:3px; border:0; margin-right:10px;" +
                    " background-color:#f36c60; color:#ffffff; }" +
                    ".error-logo{ margin:0 auto; margin-top: 40px; width:300px; }" +
                    "h1{color:#444; font-size:22px; margin-bottom: 10px;}" +
                    "p{color: #999; font-size: 18px; margin-bottom: 20px; }" +
                    "</style></head>" +
                    "<body>" +
                    "<div style='padding-top:20px;'>" +
                    "<p>Unable to connect to server</p>" +
                    "<button  class='button-wrapper' onclick='javascript:reload()' type='button'>Retry</button>" +
                    "</div>\n" +
                    "</div>" +
                    "</body></html>";

            MyWebView.this.loadDataWithBaseURL("file:///android_asset/", htmldata, "text/html", "UTF-8", null);

        }

        @Override
        public void onLoadResource(WebView view, final String url) {
            super.onLoadResource(view, url);
            // new Handler() binds to the calling thread's looper, the UI thread for client
            // callbacks, so the delayed check touches progressBar on that thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String lowerurl = url.toLowerCase();
                    if(lowerurl.contains(".jpeg")||lowerurl.contains(".jpg")||lowerurl.contains(".png")||lowerurl.contains(".gif")) {
                        progressBar.setProgress(100);
                        progressBar.setVisibility(GONE);
                    }
                }
            }, 4000);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // The default handling cancels a load that has a certificate error.
            super.onReceivedSslError(view, handler, error);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100; the bar follows it and hides once loading is
            // complete.
            progressBar.setProgress(newProgress);
            if (newProgress == 100)
                progressBar.setVisibility(GONE);
        }
    }

}
