package com.ixtelin.androidsdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the vendor SDK's ApxSdkManager (com.ixtelin.androidsdk, served by no registry),
 * with the members its cloudservices classes call: it keeps the pushed config, merged key by key,
 * and the last GCM token, and counts finished token registrations.
 */
public class ApxSdkManager {
    private static ApxSdkManager instance;

    private final JSONObject config = new JSONObject();
    private String gcmToken;
    private int tokensProcessed;

    public static synchronized ApxSdkManager getInstance() {
        if (instance == null) {
            instance = new ApxSdkManager();
        }
        return instance;
    }

    public synchronized void applyConfig(JSONObject update) throws JSONException {
        for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, update.get(key));
        }
    }

    public synchronized void saveGcmToken(String token) {
        gcmToken = token;
    }

    public synchronized void onTokenProcessed() {
        tokensProcessed++;
    }

    public synchronized JSONObject getConfig() {
        return config;
    }

    public synchronized String getGcmToken() {
        return gcmToken;
    }

    public synchronized int getTokensProcessed() {
        return tokensProcessed;
    }
}
