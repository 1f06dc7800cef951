/*
 * Recycles WebViews through a last-in-first-out pool that starts with 8 views on the application
 * context. getWebView pops one, or makes a new one when the pool is empty. pushWebView blanks a
 * view and returns it to the pool, or destroys it when 8 are already pooled.
 */
package com.pelneto.utils;

import android.webkit.WebView;

import com.pelneto.Application;

import java.util.Stack;

public class WebViewManager {

	static WebViewManager instance;
	static Stack<WebView> webPool;

	private WebViewManager() {
		initWebPool();
	}

	public static WebViewManager getInstance() {
		if (instance == null) {
			instance = new WebViewManager();
		}
		return instance;
	}

	public void initWebPool() {
		webPool = new Stack<WebView>();

		for (int i = 0; i < 8; i++) {
			webPool.push(new WebView(Application.getContext()));
		}

	}

	public WebView getWebView() {
		return (!webPool.empty()) ? webPool.pop() : new WebView(Application.getContext());
	}

	public void pushWebView(WebView webView) {
		if (!isPoolSizeExides()) {
			webView.stopLoading();
			webView.loadUrl("about:blank");
			webPool.push(webView);
		} else {
			webView.destroy();
		}
	}

	public boolean isPoolSizeExides() {
		return (webPool.size() >= 8);
	}
}
