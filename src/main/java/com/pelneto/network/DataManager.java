/*
 * Sends HTTP GET and POST requests synchronously for callers. submitRequest checks
 * NetworkManager's connectivity flag, hands a callable to a GET or POST thread pool and blocks on
 * its Future for up to the request's timeout in seconds. Each callable builds an OkHttp request
 * from the PelnetoRequest's URL, headers and body, runs it on one lazily built shared
 * OkHttpClient, and wraps the body text and status code in a PelnetoResponse. That client retries
 * each call up to three times in an interceptor and stores no cookies. Being offline, an unknown
 * method, a timeout or a caught exception all yield null rather than a thrown error.
 */
package com.pelneto.network;

import android.util.Log;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Class provides api to fire network request
 */
public class DataManager {
    private static DataManager dataManager;
    /**
     * Built once by getOkHttpClient under the class lock and shared by every request callable.
     */
    private static OkHttpClient okHttpClient;

    public ExecutorService backgroundQueue = Executors.newFixedThreadPool(10);
    public ExecutorService mainQueue = Executors.newFixedThreadPool(5);
    public ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(5);

    /**
     * Each of these two pools runs at most five calls at a time, and further submissions wait in
     * the pool's queue; that wait counts against the caller's timeout in Future.get.
     */
    private ExecutorService readQueue = Executors.newFixedThreadPool(5); // runs GET requests
    private ExecutorService writeQueue = Executors.newFixedThreadPool(5); // runs POST requests

    public static DataManager getInstance() {
        if (dataManager == null) {
            // To make thread safe
            synchronized (DataManager.class) {
                // check again as multiple threads
                // can reach above step
                if (dataManager == null)
                    dataManager = new DataManager();
            }
        }
        return dataManager;
    }

    public final static MediaType JSONMEDIATYPE = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody parseUrlParamsToJson(String url) {

        Log.d("parseUrlParams", url);
        FormEncodingBuilder formBody = new FormEncodingBuilder();
        String[] temUrl = url.split("\\?");
        Log.d("parseUrlParams", Arrays.asList(temUrl).toString());
        // A URL with no "?", or with more than one, gives an empty form body.
        if (temUrl.length == 2) {

            String getParams[] = temUrl[1].split("\\&");
            for (String param : getParams) {
                String getParam[] = param.split("=");
                // A pair without a value, such as "a" or "a=", splits into one part and is
                // skipped; in "a=b=c" only "b" is kept as the value.
                if (getParam.length >= 2) {
                    try {
                        formBody.add(getParam[0], URLDecoder.decode(getParam[1], "UTF-8"));
                    } catch (Exception e) {
                        // A value that fails to decode is logged and left out, and the other pairs
                        // still go in.
                        e.printStackTrace();
                    }
                }
            }
        }
        return formBody.build();
    }

    /**
     * Lazily builds one shared client; the class lock makes all callers get the same, fully built
     * one.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient != null) {
            return okHttpClient;
        }
        okHttpClient = new OkHttpClient();
        // Keeps up to 20 idle connections alive for 216000000 ms (60 hours); connecting may take 5
        // s and each read 40 s.
        okHttpClient.setConnectionPool(new ConnectionPool(20, 216000000L));
        okHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(40, TimeUnit.SECONDS);
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Tries the call up to three times and stops at the first 2xx response; an attempt
                // that throws also counts as a try.
                int maxTryCount = 3;
                Response response = null;
                boolean responseOK = false;
                int tryCount = 0;

                while (!responseOK && tryCount < maxTryCount) {
                    try {
                        Response next = chain.proceed(request);
                        // Closes the body of the earlier unsuccessful response before replacing
                        // it, so only the last response keeps an open body.
                        if (response != null) {
                            response.body().close();
                        }
                        response = next;
                        responseOK = response.isSuccessful();
                        tryCount++;
                    } catch (Exception e) {
                        Log.d("intercept", "Request is not successful - " + tryCount);
                        tryCount++;
                    }
                }

                // Returns the last response received even if it is not successful; if every
                // attempt threw, this is null.
                return response;
            }
        });

        CookieManager cm = new CookieManager();
        // ACCEPT_NONE stores no cookies from responses, so no cookie is carried from one call to
        // the next.
        cm.setCookiePolicy(CookiePolicy.ACCEPT_NONE);
        okHttpClient.setCookieHandler(cm);
        return okHttpClient;
    }

    /**
     * Picks the path by method name, matched case-sensitively against "GET" and "POST"; any other
     * method, or no network according to NetworkManager, returns null without sending a request.
     */
    public PelnetoResponse submitRequest(PelnetoRequest pelnetoRequest) {
        PelnetoResponse pelnetoResponse = null;
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            if (pelnetoRequest.getMethodtype().equals("GET")) {
                pelnetoResponse = submitGetRequest(pelnetoRequest);
            } else if (pelnetoRequest.getMethodtype().equals("POST")) {
                pelnetoResponse = submitPostRequest(pelnetoRequest);
            }
        }
        return pelnetoResponse;
    }

    private PelnetoResponse submitGetRequest(PelnetoRequest pelnetoRequest) {
        PelnetoResponse pelnetoResponse;
        GetRequestCallable getRequestCallable = new GetRequestCallable(pelnetoRequest);
        Future<PelnetoResponse> getFuture = readQueue.submit(getRequestCallable);
        try {
            // Waits at most getTimeOut() seconds; on timeout the task is cancelled and its result
            // is thrown away.
            pelnetoResponse = getFuture.get(pelnetoRequest.getTimeOut(), TimeUnit.SECONDS);
        } catch (Exception e) {
            // cancel(true) interrupts the worker if the call is running, and a call still waiting
            // in the queue never starts.
            getFuture.cancel(true);
            pelnetoResponse = null;
            e.printStackTrace();
        }
        return pelnetoResponse;
    }

    private PelnetoResponse submitPostRequest(PelnetoRequest pelnetoRequest) {
        PelnetoResponse pelnetoResponse;
        PostRequestCallable postRequestCallable = new PostRequestCallable(pelnetoRequest);
        Future<PelnetoResponse> postFuture = writeQueue.submit(postRequestCallable);

        try {
            // Waits up to getTimeOut() seconds; on a timeout or error it returns null, and the
            // submitted task is not cancelled.
            pelnetoResponse = postFuture.get(pelnetoRequest.getTimeOut(), TimeUnit.SECONDS);
        } catch (Exception e) {
            pelnetoResponse = null;
            e.printStackTrace();
        }
        return pelnetoResponse;
    }

    /**
     * Runs one POST. The body is the request's raw body sent as JSON when getContentType() is
     * exactly "JSON"; otherwise it holds form fields parsed from the URL's query string.
     */
    public class PostRequestCallable implements Callable<PelnetoResponse> {

        private PelnetoRequest pelnetoRequest;

        public PostRequestCallable(PelnetoRequest pelnetoRequest) {
            this.pelnetoRequest = pelnetoRequest;
        }

        @Override
        public PelnetoResponse call() throws Exception {
            RequestBody requestBody;
            if ("JSON".equals(pelnetoRequest.getContentType())) {
                requestBody = RequestBody.create(JSONMEDIATYPE, pelnetoRequest.getRequestBody());
            } else {
                requestBody = parseUrlParamsToJson(pelnetoRequest.getUrl());
            }

            // The query is cut from the URL because, for form posts, its pairs are already in the
            // body; with a JSON body the query is dropped as well.
            Request.Builder builder = new Request.Builder()
                    .url(pelnetoRequest.getUrl().split("\\?")[0])
                    .post(requestBody);

            Map<String, String> headerMap = pelnetoRequest.getPelnetoHeaders();
            if (headerMap != null && headerMap.size() > 0) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    // addHeader appends rather than replaces, so each map entry becomes its own
                    // header line.
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }

            Request request = builder.build();

            PelnetoResponse pelnetoResponse;
            try {
                Response response = getOkHttpClient().newCall(request).execute();
                // string() reads the whole body into memory and closes it. The status code is kept
                // whatever its value, so non-2xx replies still become a PelnetoResponse.
                String responseObject = response.body().string();
                pelnetoResponse = new PelnetoResponse(responseObject, response.code());
            } catch (Exception e) {
                // I/O errors and any other exception during the call or the read give null.
                pelnetoResponse = null;
                e.printStackTrace();
            }
            return pelnetoResponse;
        }
    }

    /**
     * Runs one GET with the full URL, query included, using the same header and response handling
     * as the POST callable.
     */
    public class GetRequestCallable implements Callable<PelnetoResponse> {

        private PelnetoRequest pelnetoRequest;

        public GetRequestCallable(PelnetoRequest pelnetoRequest) {
            this.pelnetoRequest = pelnetoRequest;
        }

        @Override
        public PelnetoResponse call() throws Exception {
            Log.d("request url ", "" + pelnetoRequest.getUrl());

            Request.Builder builder = new Request.Builder()
                    .url(pelnetoRequest.getUrl());

            Map<String, String> headerMap = pelnetoRequest.getPelnetoHeaders();
            if (headerMap != null && headerMap.size() > 0) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }

            Request request = builder.build();

            PelnetoResponse pelnetoResponse;
            try {
                Response response = getOkHttpClient().newCall(request).execute();
                String responseObject = response.body().string();
                pelnetoResponse = new PelnetoResponse(responseObject, response.code());
            } catch (Exception e) {
                pelnetoResponse = null;
                e.printStackTrace();
            }
            return pelnetoResponse;
        }
    }
}
