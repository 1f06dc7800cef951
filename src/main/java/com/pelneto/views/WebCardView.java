/*
 * Shows a post as a card containing a WebView, which loads the post's link with an isNightMode
 * query parameter appended. bindPost configures the WebView, stores the position and post, sets
 * the mode background, then calls initStyle, which loads the page only while the device is online.
 * Configuration turns on JavaScript and the wide viewport, syncs cookies and exposes a
 * JsWebHandlers bridge. CardWebViewClient logs an analytics event when a page finishes and asks
 * the user what to do on certificate errors. It also keeps http and https navigation inside the
 * same WebView and drops navigation while offline.
 */
package com.pelneto.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.Post;
import com.pelneto.net.NetworkStatus;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.web.jsbridge.JsWebHandlers;

public class WebCardView extends FeedCardView implements View.OnClickListener {

    /**
     * The inflated card itself. bindPost registers the click listener on it.
     */
    private FeedCardView root;
    private WebView webView;

    public WebCardView(Context context) {
        super(context);
        inflateLayout(context, null, 0);
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.web_card_view);
    }

    /**
     * Runs on every bindPost, before any page load, so the settings, clients and synced cookies
     * apply to the first request. The JsWebHandlers object is exposed to page scripts under the
     * name ApiUrls.appTag.
     */
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setBlockNetworkImage(false);
        AppUtils.syncCookies(getContext());
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new CardWebChromeClient());
        webView.setWebViewClient(new CardWebViewClient());

        webView.addJavascriptInterface(
                new JsWebHandlers(getActivity(), null, webView),
                ApiUrls.appTag);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Sets the web view background for night or day mode.
     *
     * @param isNightMode whether night mode is on
     */
    public void setNightBackground(boolean isNightMode) {
        int webViewNightModeBgColor, webViewDayModeBgColor;

        // Both colours are resolved on each call, and the mode flag picks which one is applied.
        webViewNightModeBgColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_dark);
        webViewDayModeBgColor = ContextCompat.getColor(getContext(), R.color.recycle_bg_light);

        if (isNightMode) {
            webView.setBackgroundColor(webViewNightModeBgColor);

        } else {
            webView.setBackgroundColor(webViewDayModeBgColor);
        }
    }

    /**
     * Only a view with id message_card_button1 triggers the rate action with the bound post and
     * position.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.message_card_button1) {
            this.getFeedActionsHandler().onRateClick(this.getPelnetoPost(), this.getPosition());
        }
    }

    /**
     * Offline, nothing is loaded and the WebView keeps its current content. A link "page?a=1" in
     * night mode becomes "page?a=1&isNightMode=true". A link "page" in day mode becomes
     * "page?isNightMode=false". A blank link loads nothing.
     */
    public void initStyle() {

        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            return;
        }

        String link = getPelnetoPost().getLink();

        if (StringUtils.isNotBlank(link)) {

            boolean isNightMode = WebCardView.this.isNightMode();

            String url;
            if (link.contains("?")) {
                url = link + "&isNightMode=" + String.valueOf(isNightMode);
            } else {
                url = link + "?isNightMode=" + String.valueOf(isNightMode);
            }

            webView.loadUrl(url);
        }
    }

    /**
     * Inflating with this view as the parent returns this view, so root is the card itself.
     */
    private void inflateLayout(Context context, AttributeSet attrs, int defStyle) {
        root = (FeedCardView) LinearLayout.inflate(context, R.layout.web_card_layout, this);
        bindViews();
    }

    /**
     * The post must be stored before initStyle runs, because initStyle reads the link through
     * getPelnetoPost.
     */
    @Override
    public void bindPost(Post post, int position) {

        if (post == null) {
            return;
        }
        configureWebView();
        setPosition(position);
        setPelnetoPost(post);
        root.setOnClickListener(this);
        setNightBackground(this.isNightMode());
        initStyle();

    }

    /**
     * An inner class, so it can use the card's context, window token and webView field.
     */
    public class CardWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * Logs one analytics event per finished page, built from that page's URL.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Analytics.getInstance().logEvent(AnalyticsEvents.buildWebCardShownParams(url));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Builds the message from the primary error code. Codes not listed keep the generic text.
         * The user then chooses continue, which proceeds with the load, or cancel. If the card has
         * no window token, a dialog cannot be shown, so the request is cancelled directly.
         */
        @Override
        public void onReceivedSslError(WebView view,
                                       final SslErrorHandler handler, SslError error) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " Do you want to continue anyway?";

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setPositiveButton("continue",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            handler.proceed();
                        }
                    });
            builder.setNegativeButton("cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            handler.cancel();
                        }
                    });
            final AlertDialog dialog = builder.create();
            if (getWindowToken() != null) {
                dialog.show();
            } else {
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        /**
         * Always returns true, so the WebView never navigates by itself. Offline, a localized
         * offline toast is shown and the navigation is dropped. Online, http and https URLs are
         * loaded into this same WebView, and any other scheme is ignored.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (!NetworkStatus.getInstance(getContext()).isConnected()) {
                ToastUtils.showSimpleToast(
                        webView.getContext(),
                        ResourceUtils.getLocalizedString(webView.getContext(),
                                R.string.dialog_title_offline));

                return true;
            }

            if (url.startsWith("http:") || url.startsWith("https:")) {
                webView.loadUrl(url);
            }

            return true;
        }

    }

    /**
     * Adds nothing beyond the default progress handling.
     */
    private class CardWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }

    }
}
