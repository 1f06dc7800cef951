/*
 * Keeps one process-wide pool of WebViews built on the application context. init must be called
 * before getInstance, which otherwise returns null; PelnetoWeb calls init just before
 * obtainWebView. recycle keeps at most one idle view, blanked, and destroys the rest, while
 * obtainWebView returns that view or builds a new one.
 */
package com.pelneto.web;

import android.content.Context;
import android.webkit.WebView;

import com.pelneto.util.AppPreferences;

import java.util.Stack;

public class WebViewPool {


	private static WebViewPool instance;
	private Stack<WebView> pool;
	private Context appContext;

	private WebViewPool(Context context) {
		// Using the application context keeps pooled views from holding on to an activity.
		appContext = context.getApplicationContext();
		resetPool();
	}

	public static void init(Context context) {
		// Later calls are ignored, so the context from the first call is the one that is kept.
		if (instance == null) {
			synchronized (WebViewPool.class) {
				if (instance == null) {
					instance = new WebViewPool(context);
				}
			}
		}
	}

	public static WebViewPool getInstance() {
		return instance;
	}

	public static void clearPool() {
		WebViewPool poolHost = getInstance();
		if (poolHost != null) {
			poolHost.pool.clear();
		}
	}


	/**
	 * Replaces the stack with an empty one without destroying the views it held.
	 */
	public void resetPool() {
		AppPreferences prefs = AppPreferences.getInstance();
		pool = new Stack<>();
	}

	public boolean hasCachedViews() {
		return pool.size() >= 1;
	}

	public WebView obtainWebView() {
		if (!pool.empty()) {
			return pool.pop();
		} else {
			return new WebView(appContext);
		}
	}

	/**
	 * With an empty pool, the view is stopped, blanked and kept; if one is already pooled, the
	 * incoming view is destroyed, so the pool never holds more than one.
	 */
	public void recycle(WebView webView) {
		if (!hasCachedViews()) {
			webView.stopLoading();
			webView.loadUrl("about:blank");
			pool.push(webView);
		} else {
			webView.destroy();
		}
	}
}
