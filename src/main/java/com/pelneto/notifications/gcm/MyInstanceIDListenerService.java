package com.pelneto.notifications.gcm;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.ixtelin.androidsdk.cloudservices.ApxInstanceIDListenerService;
import com.pelneto.util.AppPreferences;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Reset the registration flags and run the registration again.
        AppPreferences pref = AppPreferences.getInstance();
        pref.putBoolean("IGRTS", false);
        pref.putBoolean("IGTG", false);
        
        Intent intent = new Intent(this, RegistrationIntentService.class);
        JobIntentService.enqueueWork(getApplicationContext(), RegistrationIntentService.class, 10002, intent);
        // The system hands a token refresh to this service only; the push SDK's listener gets it here.
        startService(new Intent("com.google.android.gms.iid.InstanceID", null, this, ApxInstanceIDListenerService.class));
    }
}
