/*
 * Runs on the IntentService worker thread to fetch a GCM registration token for the sender ID and
 * store it through the SDK manager.
 */
package com.ixtelin.androidsdk.cloudservices;

import android.app.IntentService;
import android.content.Intent;

import com.ixtelin.androidsdk.ApxSdkManager;
import com.ixtelin.androidsdk.logging.ApxLogger;
import com.google.android.gms.iid.InstanceID;

public class ApxRegistrationIntentService extends IntentService {

    public ApxRegistrationIntentService() {
        super("ApxRegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String senderId = "YOUR_GCM_SENDER_ID";
            String token = instanceID.getToken(senderId, "GCM", null);
            ApxLogger.log("ApxRegIntentService", "GCM Registration Token: " + token);
            sendTokenToServer(token);
        } catch (Exception e) {
            // Any failure, whether from getToken or from saving, is logged rather than rethrown.
            ApxLogger.log("ApxRegIntentService", "Failed to complete token refresh", e);
        } finally {
            // Runs whether or not fetching or saving failed, so the manager is told the token
            // attempt finished in both cases.
            ApxSdkManager.getInstance().onTokenProcessed();
        }
    }

    private void sendTokenToServer(String token) {
        ApxSdkManager.getInstance().saveGcmToken(token);
    }

}
