package com.pelneto.web;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.utils.TemplateManager;
import com.pelneto.web.jshandler.JSBackgroundHandler;
import com.pelneto.web.listeners.BackgroundActionsHandular;
import com.pelneto.web.listeners.WebResourceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A hidden PelnetoWeb runs the background template and performs image downloads in JavaScript, with
 * results coming back through JSBackgroundHandler.
 */
public class WebResourceManager implements BackgroundActionsHandular {

    static WebResourceManager instance;
    PelnetoWeb webView;
    /**
     * Pending requests are keyed by the "id" field of the request JSON, so a second request with
     * the same id replaces the first listener.
     */
    Map<String, WebResourceListener> map = new HashMap<>();
    boolean pageLoaded;
    List<String> pendingScripts = new ArrayList<>();

    public WebResourceManager() {
        webView = new PelnetoWeb(Application.getContext());
        webView.addJSBackgroundInterface(new JSBackgroundHandler(this));
        // Calls made before the template finishes loading are queued and replayed in onPageLoaded.
        webView.loadDataWithBaseURL(null, TemplateManager.getInstance().getBackgroundTemplate(), "text/html");
    }

    /**
     * The lazy init has no locking, so callers are expected to use it from a single thread.
     */
    public static WebResourceManager getInstance() {
        if (instance == null) {
            instance = new WebResourceManager();
        }
        return instance;
    }

    public void removeListener(String id) {
        if(map.containsKey(id)) {
            map.remove(id);
        }
    }

    public boolean containsListener(String id) {
        return map.containsKey(id);
    }

    public void downloadImage(WebResourceListener listener, String img) {
        //put listener with identifier of img id
        try {
            String id;
            JSONObject jsonObject = new JSONObject(img);
            id = jsonObject.getString("id");
            if(!TextUtils.isEmpty(id)) {
                map.put(id, listener);
                Log.d("ImageDownload", "WebResourceManager started downloading");
                // Percent signs are turned into a JSON unicode escape so the javascript: URL does
                // not percent-decode them and change the payload.
                String payload = jsonObject.toString().replace("%", "\\u0025");
                String script = "javascript:appInterface.appToJs('downloadImage', " + payload + ")";
                if (pageLoaded) {
                    webView.loadUrl(script);
                } else {
                    pendingScripts.add(script);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JavaScript to App Interface
     */
    @Override
    public void onImageDownloaded(String id, String data) {
        Log.d("WebResourceManager", "softTimeOut :: "+ data);
        try {
            // An unknown or already-finished id gives a null job. The resulting exception is
            // caught and logged, and the map is left unchanged.
            WebResourceListener job = map.get(id);
            job.onImageDownloaded(data);
            map.remove(id);
            Log.d("ImageDownload", "WebResourceManager finished downloading");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageLoaded() {
        Log.d("WebResourceManager", "onPageLoaded");
        // Page script calls this on the WebView's bridge thread; the queue is replayed on the UI
        // thread, where downloadImage fills it and the WebView must be called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pageLoaded = true;
                for (String script : pendingScripts) {
                    webView.loadUrl(script);
                }
                pendingScripts.clear();
            }
        });
    }
}
