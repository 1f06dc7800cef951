/*
 * Runs GET and POST requests described by RequestParams. execute checks connectivity through
 * NetworkStatus, submits a GetCall or PostCall to a shared thread pool and blocks for the
 * request's timeout; a timeout, an exception or an unsupported method gives null. Both calls use
 * one lazily built OkHttpClient derived from a base client that has its own DNS resolver, cookie
 * storage turned off and a retry interceptor. Static helpers turn a URL's query string into form
 * or JSON bodies.
 */
package com.pelneto.net;

import android.util.Log;

import com.pelneto.Application;
import com.pelneto.cards.DeviceInfo;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.DistrictCache;

import java.io.IOException;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestExecutor {

  private static final int memoryLimit;
  public final static MediaType JSON_MEDIA_TYPE =
          MediaType.parse("application/json; charset=utf-8");
  private static final ExecutorService sharedPool;
  public static final ExecutorService defaultPool;
  public static final ExecutorService downloadPool;
  public static final ExecutorService getPool;
  public static final ExecutorService postPool;
  private static RequestExecutor instance;
  private static OkHttpClient cookieClient;
  private static OkHttpClient client;

  static {
    memoryLimit = (int) Runtime.getRuntime().maxMemory();
    int memSize = memoryLimit / 4;
    // All five pool fields name one cached thread pool, so GET, POST and download work share
    // threads that are created on demand and reused when idle.
    sharedPool = Executors.newCachedThreadPool();
    defaultPool = sharedPool;
    downloadPool = defaultPool;
    getPool = downloadPool;
    postPool = getPool;
  }

  /**
   * Lazily created holder; its methods use only the static clients and pools.
   */
  public static RequestExecutor getInstance() {
    if (instance == null) {
      synchronized (RequestExecutor.class) {
        if (instance == null) {
          instance = new RequestExecutor();
        }
      }
    }
    return instance;
  }

  /**
   * Only a URL with exactly one "?" is parsed; otherwise "{}" is returned. For "u?a=1&b=x%20y&c"
   * the result is {"a":"1","b":"x y"}. Pairs without a value are dropped, a value holding a second
   * "=" is cut there, values are URL-decoded, and a later duplicate key overwrites an earlier one.
   * "topics" always takes the district cache's array instead of its own value.
   */
  public static String buildJsonFromQuery(String query) {
    JSONObject jsonObject = new JSONObject();
    String[] urlParts = query.split("\\?");
    if (urlParts.length == 2) {
      String params = urlParts[1];
      String[] paramParts = params.split("\\&");
      for (String part : paramParts) {
        String[] keyValue = part.split("=");
        if (keyValue.length >= 2) {
          try {
            if (keyValue[0].equalsIgnoreCase("topics")) {
              jsonObject.put(keyValue[0], DistrictCache.getInstance().toJsonArray());
            } else {
              jsonObject.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return jsonObject.toString();
  }

  /**
   * Built once under the class lock from the base client, so it shares that client's settings and
   * connection pool. ACCEPT_NONE stores no cookies from responses, so cookies are sent only
   * through the header that RequestParams builds.
   */
  public static OkHttpClient getClient() {
    synchronized (RequestExecutor.class) {
      if (cookieClient == null) {
        synchronized (RequestExecutor.class) {
          Interceptor retryInterceptor = createRetryInterceptor();
          CookieManager cookieManager = new CookieManager();
          cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_NONE);
          cookieClient = getBaseClient().newBuilder()
                  .cookieJar(new JavaNetCookieJar(cookieManager))
                  .addInterceptor(retryInterceptor)
                  .build();
        }
      }

      return cookieClient;
    }
  }

  /**
   * Each call gives a builder with a new connection pool (5 idle connections kept for 5 minutes)
   * and a new CustomDns. OkHttp's own connection retry is off; retries come from the interceptor
   * added in getClient.
   */
  public static synchronized OkHttpClient.Builder newClientBuilder() {
    return new OkHttpClient.Builder()
            .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .dns(new CustomDns())
            .retryOnConnectionFailure(false);
  }

  public static OkHttpClient getBaseClient() {
    synchronized (RequestExecutor.class) {
      if (client == null) {
        synchronized (RequestExecutor.class) {
          client = newClientBuilder().build();
        }
      }

      return client;
    }
  }

  /**
   * Uses the same query parsing as buildJsonFromQuery without the topics case; values are decoded
   * here and encoded again by FormBody.
   */
  public static RequestBody buildFormBody(String query) {

    FormBody.Builder formBodyBuilder = new FormBody.Builder();
    String[] urlParts = query.split("\\?");
    if (urlParts.length == 2) {
      String params = urlParts[1];
      String[] paramParts = params.split("\\&");
      for (String part : paramParts) {
        String[] keyValue = part.split("=");
        if (keyValue.length >= 2) {
          try {
            formBodyBuilder.add(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    return formBodyBuilder.build();
  }

  /**
   * Waits up to req.getTimeout() seconds. A timeout, an interruption or a failure in the call
   * returns null, and the submitted call is not cancelled.
   */
  private HttpResponse executePost(RequestParams req) {
    PostCall postCall = new PostCall(req);
    final Future<HttpResponse> future = postPool.submit(postCall);
    try {
      return future.get(req.getTimeout(), TimeUnit.SECONDS);
    } catch (Exception e) {
    }

    return null;
  }

  /**
   * Tries the request as many times as DeviceInfo has URLs, or 3 times when it has none, stopping
   * at the first 2xx response; the same request is sent each time.
   */
  private static Interceptor createRetryInterceptor() {
    return new Interceptor() {
      @Override public Response intercept(Chain chain) throws IOException {
        boolean isSuccess = false;
        int count = 0;
        Response response = null;
        Request request = chain.request();

        int max = DeviceInfo.getInstance().getUrls().size();

        if (max == 0) {
          //fall back to 3 attempts when the url list is empty
          max = 3;
        }

        // Guards the one-time extension below. With max 3, a ConnectException on the third attempt
        // (count 2) raises max to 6 and gives three more attempts; it cannot happen again because
        // this flag is then false.
        boolean skipProxyForNext = true;

        while (!isSuccess && count < max) {
          try {
            chain.withConnectTimeout(10, TimeUnit.SECONDS);
            chain.withReadTimeout(30, TimeUnit.SECONDS);
            chain.withWriteTimeout(30, TimeUnit.SECONDS);
            // A non-2xx response is retried too, and only the last response is returned; earlier
            // ones are closed.
            Response next = chain.proceed(request);
            if (response != null) {
              response.close();
            }
            response = next;
            isSuccess = response.isSuccessful();
          } catch (ConnectException e) {
            //the last attempt could not connect: allow three more and switch on the proxy once
            if (count == (max - 1) && skipProxyForNext) {
              skipProxyForNext = false;
              max += 3;
              AppPreferences.getInstance().putBoolean("proxy", true);
            }
          } catch (IOException e) {
          } finally {
            // Runs for failed attempts too, so each try uses up one of max.
            count++;
          }
        }
        return response;
      }
    };
  }

  /**
   * Same waiting and null rules as executePost, on the same pool.
   */
  private HttpResponse executeGet(RequestParams req) {
    long startTime = System.currentTimeMillis();
    Log.d("Request 1.0", (System.currentTimeMillis() - startTime) + " :: " + req.getUrl());
    GetCall getCall = new GetCall(req);
    final Future<HttpResponse> future = getPool.submit(getCall);
    try {
      return future.get(req.getTimeout(), TimeUnit.SECONDS);
    } catch (Exception e) {

    }
    return null;
  }

  /**
   * Returns null without sending when NetworkStatus finds no connection, and that check also
   * refreshes its cached label. Methods are matched case-sensitively, so "get" also gives null.
   */
  public HttpResponse execute(RequestParams requestParams) {
    // check for internet connectivity
    NetworkStatus nStatus = NetworkStatus.getInstance(Application.getInstance().getApplicationContext());
    if (!nStatus.isConnected()) {
      return null;
    }
    if (requestParams.getMethod().equals("GET")) {
      return executeGet(requestParams);
    } else if (requestParams.getMethod().equals("POST")) {
      return executePost(requestParams);
    }
    return null;

  }

  public class PostCall implements Callable<HttpResponse> {
    private RequestParams params;
    private Call call;

    public PostCall(RequestParams params) {
      this.params = params;
    }

    @Override public HttpResponse call() {
      RequestBody body = null;
      if ("JSON".equals(params.getBodyType())) {
        body = RequestBody.create(JSON_MEDIA_TYPE, params.getBody());
      } else {
        body = buildFormBody(params.getUrl());
      }

      Request.Builder builder = new Request.Builder()
              .url(params.getUrl().split("\\?")[0])
              .post(body);

      Map<String, String> headerMap = params.buildHeaders();
      if (headerMap != null && headerMap.size() > 0) {
        for (Map.Entry<String, String> pair : headerMap.entrySet()) {

          builder.addHeader(pair.getKey(), pair.getValue());
        }
      }
      final Request request = builder.build();

      try {
        call = getClient().newCall(request);
        Response response = call.execute();
        // Any status code yields a response; string() reads the whole body and closes it. Any
        // exception returns null.
        return new HttpResponse(response.body().string(), response.code());
      } catch (Exception e) {
        return null;
      }
    }
  }

  public class GetCall implements Callable<HttpResponse> {
    private RequestParams params;
    private Call call;

    public GetCall(RequestParams params) {
      this.params = params;
    }

    @Override public HttpResponse call() {

      // Unlike POST, the URL is sent whole, query included.
      Request.Builder builder = new Request.Builder()
              .url(params.getUrl());
      Map<String, String> headerMap = params.buildHeaders();
      if (headerMap != null && headerMap.size() > 0) {
        for (Map.Entry<String, String> pair : headerMap.entrySet()) {

          builder.addHeader(pair.getKey(), pair.getValue());
        }
      }
      final Request request = builder.build();

      try {
        call = getClient().newCall(request);
        Response response = call.execute();

        return new HttpResponse(response.body().string(), response.code());
      } catch (Exception e) {

        return null;
      }
    }
  }
}
