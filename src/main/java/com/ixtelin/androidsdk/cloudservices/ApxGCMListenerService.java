/*
 * Receives push messages from Google Cloud Messaging, logs the sender and any notification
 * message, and hands an optional JSON "config" payload to the SDK manager to apply.
 */
package com.ixtelin.androidsdk.cloudservices;

import android.os.Bundle;

import com.ixtelin.androidsdk.ApxSdkManager;
import com.ixtelin.androidsdk.logging.ApxLogger;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class ApxGCMListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The message stays null when the payload carries no notification bundle, and the log
        // lines then print "null".
        Bundle notification = data.getBundle("notification");
        String message = null;
        if(notification != null) {
            message = notification.getString("message");
        }
        ApxLogger.log("ApxGCMListenerService", "From: " + from);
        ApxLogger.log("ApxGCMListenerService", "Message: " + message);
        logReceivedMessage(message);
        handleConfig(data);
    }

    private void handleConfig(Bundle bundle) {
        if(bundle == null) return;
        // The config arrives as a JSON string; a malformed one is caught below and the config is
        // not applied.
        if(bundle.containsKey("config")) {
            try {
                JSONObject config = new JSONObject(bundle.getString("config"));
                ApxSdkManager.getInstance().applyConfig(config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void logReceivedMessage(String message) {
        ApxLogger.log("ApxGCMListenerService", "Received Message: " + message);
    }
}
