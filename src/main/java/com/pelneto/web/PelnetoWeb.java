/*
 * Hosts a web page inside a pull-to-refresh layout. The constructors adjust the context, inflate
 * veoozweb_layout, take a WebView from WebViewPool and place it in the container. The web clients
 * drive the spinner: link taps start it, while reaching 90% progress or finishing the page stop it
 * and disable pulling, and both report to the NavigationListener if one is set. Callers load
 * content and register JavaScript bridges through the public methods. All of these use the webView
 * field set during construction.
 */
package com.pelneto.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.listeners.NavigationListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.web.jshandler.JSBackgroundHandler;
import com.pelneto.web.jshandler.JSFeedHandler;
import com.pelneto.web.jshandler.JSPhotoHandler;
import com.pelneto.web.jshandler.JSVideoHandler;
import com.pelneto.web.jsbridge.FragmentBridge;
import com.pelneto.web.jsbridge.JsWebHandlers;
import com.pelneto.web.jsbridge.PageListener;

public class PelnetoWeb extends RelativeLayout {

	WebView webView;
	WebSettings webSettings;

	SwipeRefreshLayout refreshLayout;
	NavigationListener webListener;

	FrameLayout container;

	private boolean pendingRefresh = false;

	LayoutInflater inflater;


	/**
	 * The inflater comes from the caller's context, while the view itself is built on the adjusted
	 * context.
	 */
	public PelnetoWeb(Context context) {
		super(adjustContext(context));
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
	}

	public void setActivity(AppCompatActivity activity) {
	}

	private void setRefreshColors() {
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	/**
	 * Order matters: the layout must be inflated before the lookups, and the container must exist
	 * before initWebView adds the WebView to it.
	 */
	private void initViews() {
		View view = inflater.inflate(R.layout.veoozweb_layout, this, true);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.progressBar);
		container = (FrameLayout) findViewById(R.id.pelnetoWeb_container);
		setRefreshColors();
		initWebView();
	}

	public class PelnetoWebViewClient extends WebViewClient {

		@Override

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		/**
		 * Stops the spinner and turns pulling off once the page is done, then tells the listener.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopRefreshing();
			disableRefresh();
			if (pendingRefresh) {
				disableRefresh();
			}
			if (webListener != null)
				webListener.onPageLoaded();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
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
				default:
					break;
			}

			message += " Do you want to continue anyway?";

			builder.setTitle("SSL Certificate Error");
			builder.setMessage(message);
			builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ignore SSL certificate errors
					handler.proceed();
				}
			});
			builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			final AlertDialog dialog = builder.create();
			// A dialog cannot be shown without a window, so a card not attached to one cancels the
			// request instead.
			if (getWindowToken() != null)
				dialog.show();
			else
				handler.cancel();
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		/**
		 * Always returns true, so the WebView never navigates on its own. When offline, a toast is
		 * shown and the link is dropped; http and https links are loaded into this same WebView
		 * with the spinner started; any other scheme, such as "mailto:", does nothing.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			NetworkStatus networkStatus = NetworkStatus.getInstance(getContext());
			if (!networkStatus.isConnected()) {
				ToastUtils.showSimpleToast(webView.getContext(),webView.getContext().getString(R.string.dialog_title_offline));
				return true;
			}
			if (url.startsWith("http:") || url.startsWith("https:")) {
				webView.loadUrl(url);
				startRefreshing();
			}
			return true;
		}

	}

	/**
	 * Checks the current state first, so repeated calls change nothing.
	 */
	public void disableRefresh() {
		if (refreshLayout.isEnabled())
			refreshLayout.setEnabled(false);
	}

	public void enableRefresh() {
		if (!refreshLayout.isEnabled())
			refreshLayout.setEnabled(true);
	}

	/**
	 * Returns quietly if the refresh layout has not been looked up.
	 */
	public void stopRefreshing() {
		if (refreshLayout == null)
			return;
		refreshLayout.setRefreshing(false);
	}

	/**
	 * WebViewPool.init only creates the pool on its first call, and obtainWebView returns a pooled
	 * view or a new one built on the application context. The container is emptied first so it
	 * only ever holds this WebView.
	 */
	public void initWebView() {
		Log.d("PelnetoWeb","Initializing webview 1");
		WebViewPool.init(getContext());
		webView = WebViewPool.getInstance().obtainWebView();

		Log.d("PelnetoWeb","Initializing webview 1.1");

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		container.removeAllViewsInLayout();
		container.addView(webView, params);
		webSettings = webView.getSettings();

		webSettings.getUserAgentString();
		webSettings.setBlockNetworkImage(false);
		// Cookies are synced before the settings are applied and before any page is loaded.
		AppUtils.syncCookies(getContext());

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webView.setWebChromeClient(new PelnetoWebChromeClient());
		webView.setWebViewClient(new PelnetoWebViewClient());

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		// Gestures with two or more pointers are consumed here, so pinch gestures never reach the
		// page. For a single pointer, returning false still lets the WebView handle each event,
		// but with its x reset; for example, down at x=120 and then a move to (300, 500) reaches
		// the page as (120, 500).
		webView.setOnTouchListener(new View.OnTouchListener() {
			                           float downX;

			                           @Override
			                           public boolean onTouch(View v, MotionEvent event) {
				                           if (event.getPointerCount() > 1) {
					                           //Multi touch detected
					                           return true;
				                           }

				                           switch (event.getAction()) {
					                           // remember the x coordinate where the touch started
					                           case MotionEvent.ACTION_DOWN: {
						                           downX = event.getX();
				                           break;
					                           }
					                           // keep the gesture on the starting x to block horizontal scrolling
					                           case MotionEvent.ACTION_UP:
					                           case MotionEvent.ACTION_CANCEL:
					                           case MotionEvent.ACTION_MOVE: {
						                           event.setLocation(downX, event.getY());
				                           break;
					                           }
					                           default:
					                           {
						                           break;
					                           }
				                           }

				                           return false;

			                           }
		                           }

		);

		int sdkInt = Build.VERSION.SDK_INT;
		// Remote content debugging is turned on only for debuggable builds on KitKat or later.
		if (sdkInt >= Build.VERSION_CODES.KITKAT
				&& (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		Application.getInstance();
		webSettings.setAllowFileAccess(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setGeolocationEnabled(false);
		webSettings.setNeedInitialFocus(false);

		webSettings.setSaveFormData(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setDomStorageEnabled(true);
		// Cached copies are used whenever present, even if stale, and the network is used only on
		// a cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setJavaScriptEnabled(true);
		// Uses a hardware layer from KitKat onward and a software layer on older releases.
		if (sdkInt >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void clearListener() {
		this.webListener = null;
	}

	/**
	 * Pulling is turned back on first, because finishing a page or reaching 90% progress turns it
	 * off.
	 */
	public void startRefreshing() {
		if (refreshLayout == null)
			return;
		enableRefresh();
		refreshLayout.setRefreshing(true);
	}

	public WebView getInternalWebview() {
		return webView;
	}

	/**
	 * Detaches the WebView from the container before returning it, so the caller can add it to
	 * another parent; getInternalWebview leaves it in place.
	 */
	public WebView getWebView() {
		removeWebViews();
		return webView;
	}

	/**
	 * Despite its name this changes no zoom settings: it installs fresh chrome and page clients
	 * and turns JavaScript on, and the fragment argument is not read.
	 */
	public void setZoomControls(Fragment callee) {
		WebSettings settings = webView.getSettings();
		this.webView.setWebChromeClient(new PelnetoWebChromeClient());
		webView.setWebViewClient(new PelnetoWebViewClient());
		settings.setJavaScriptEnabled(true);
	}

	/**
	 * Treats 90% progress as loaded enough to hide the spinner and disable pulling, and passes
	 * every progress value on to the listener.
	 */
	private class PelnetoWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress >= 90) {
				stopRefreshing();
				disableRefresh();
			}
			if (webListener != null)
				webListener.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * On API 21 and 22 the view is built on a context created from an empty Configuration; on
	 * other releases the caller's context is used unchanged.
	 */
	private static Context adjustContext(Context c) {
		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt >= Build.VERSION_CODES.LOLLIPOP && sdkInt < Build.VERSION_CODES.M) {
			return c.createConfigurationContext(new Configuration());
		} else
			return c;
	}

	public void loadUrl(String url) {
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	public void setWebListener(NavigationListener webListener) {
		this.webListener = webListener;
	}

	public PelnetoWeb(Context context, AttributeSet attrs) {
		super(adjustContext(context), attrs);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
	}

	public void loadData(String content, String mimeType, String encoding) {
		if (webView != null) {
			webView.loadDataWithBaseURL(content, mimeType, encoding, "UTF-8", null);

		}
	}

	/**
	 * Uses UTF-8 encoding and no history URL.
	 */
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType) {
		loadDataWithBaseURL(baseUrl, data, mimeType, "UTF-8", null);
	}

	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		if (webView != null) {
			webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}
	}

	/**
	 * Every bridge is registered under the same ApiUrls.appTag name, so the page sees only the
	 * handler added last; a newly added interface reaches the page from its next load.
	 */
	public void addJSBackgroundInterface(JSBackgroundHandler handler) {
		webView.addJavascriptInterface(handler, ApiUrls.appTag);
	}

	/** The feed template's bridge (old generation), under the app's tag like the other bridges. */
	public void addJSFeedInterface(JSFeedHandler handler) {
		webView.addJavascriptInterface(handler, ApiUrls.appTag);
	}

	public void addJSPhotoInterface(JSPhotoHandler handler) {
		webView.addJavascriptInterface(handler, ApiUrls.appTag);
	}

	public void addJSVideoInterface(JSVideoHandler handler) {
		webView.addJavascriptInterface(handler, ApiUrls.appTag);
	}

	/** Pull-to-refresh on the page calls the listener. */
	public void addRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		refreshLayout.setOnRefreshListener(listener);
	}

	/**
	 * Removes the container's children without requesting a layout pass.
	 */
	public void removeWebViews() {
		container.removeAllViewsInLayout();
	}

	/**
	 * Wraps the activity and this WebView in a JsWebHandlers bridge, passing null for its second
	 * argument.
	 */
	public void addActivityBridge(AppCompatActivity activity) {
		webView.addJavascriptInterface(new JsWebHandlers(activity, null, webView), ApiUrls.appTag);
	}

	public PelnetoWeb(Context context, AttributeSet attrs, int defStyleAttr) {
		super(adjustContext(context), attrs, defStyleAttr);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
	}

	/**
	 * The fragment is cast to PageListener, so one that does not implement it throws
	 * ClassCastException.
	 */
	public void addFragmentBridge(Fragment fragment) {
		webView.addJavascriptInterface(new FragmentBridge((PageListener) fragment), ApiUrls.appTag);
	}
}
