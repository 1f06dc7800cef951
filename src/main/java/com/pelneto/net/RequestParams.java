/*
 * Mutable description of one request, filled in through setters and read by RequestExecutor;
 * headers are built anew on every buildHeaders call.
 */
package com.pelneto.net;

import android.text.TextUtils;

import com.pelneto.Application;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains params for request like Url, body, method etc
 */

public class RequestParams {

  String url = "";
  String cookie = "";
  /**
   * RequestExecutor only handles "GET" and "POST", compared case-sensitively.
   */
  String method = "GET";
  String body;
  /**
   * "JSON" makes the executor send body as JSON; any other value, including null, sends a form
   * body built from the URL query.
   */
  String bodyType;
  /**
   * Seconds the executor waits for a result; this class has no setter for it, so it stays 30.
   */
  long timeoutSeconds = 30;

  public String getBodyType() {
    return bodyType;
  }

  public String getCookie() {
    return cookie;
  }

  public String getMethod() {
    return method;
  }

  public String getBody() {
    return body;
  }

  public long getTimeout() {
    return timeoutSeconds;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Cookie comes from setCookie when that value is non-empty, else from AppUtils.getPlaySession(),
   * else it is left out; vz-referrer is added only when a stored ref exists. A new map is returned
   * on each call.
   */
  public Map<String, String> buildHeaders() {
    Map<String, String> headers = new HashMap<>();
    headers.put("User-Agent", Application.getUserAgent());
    if (!TextUtils.isEmpty(this.getCookie())) {
      headers.put("Cookie", this.getCookie());
    } else if (!TextUtils.isEmpty(AppUtils.getPlaySession())) {
      headers.put("Cookie", AppUtils.getPlaySession());
    }
    String ref = AppPreferences.getInstance().getRef();
    if (!TextUtils.isEmpty(ref)) {
      headers.put("vz-referrer", ref);
    }
    headers.put("pm", "com.pelneto");

    return headers;
  }

  public void setBodyType(String bodyType) {
    this.bodyType = bodyType;
  }

  public void setCookie(String cookie) {
    this.cookie = cookie;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
