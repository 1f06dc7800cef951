/*
 * On an instance ID token refresh, starts the registration service, which fetches and saves a new
 * token.
 */
package com.ixtelin.androidsdk.cloudservices;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class ApxInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, ApxRegistrationIntentService.class);
        startService(intent);
    }
}
