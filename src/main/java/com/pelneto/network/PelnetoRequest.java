/*
 * Plain holder of request settings with defaults: empty url, GET, no content type or body, and a
 * 30 second timeout. Headers are built on demand from the app's user agent and the stored profile
 * cookie.
 */
package com.pelneto.network;

import android.text.TextUtils;

import com.pelneto.Application;
import com.pelneto.utils.Properties;

import java.util.HashMap;
import java.util.Map;

/**
 * One request of the old client (DataManager): url, method, optional JSON body and a timeout in
 * seconds. Its headers carry the user agent and the stored session cookie.
 */
public class PelnetoRequest {

    private String url = "";
    private String methodtype = "GET";
    private String contentType;
    private String requestBody;
    private long timeOut = 30;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethodtype() {
        return methodtype;
    }

    public void setMethodtype(String methodtype) {
        this.methodtype = methodtype;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public long getTimeOut() {
        return timeOut;
    }

    /**
     * A fresh map each call; the Cookie header is the session stored at sign-in or device
     * registration (PLAY_SESSION="...";) and is left out while none is stored.
     */
    public Map<String, String> getPelnetoHeaders() {
        // Callers may change the returned map; the next call builds a new one from the current
        // preferences.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", Application.getUserAgent());
        String cookie = Application.getPreferences().getSharedPreference(Properties.PROFILECOOKIE);
        // TextUtils.isEmpty treats null and an empty string alike, so a cookie that was never
        // stored and one that was cleared both leave the header out.
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }
}
