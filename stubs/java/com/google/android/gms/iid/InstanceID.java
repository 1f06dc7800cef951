package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for Google Play services' InstanceID (play-services-iid, served by no registry).
 * There is no token service here: getToken hands back the token the run gives through
 * {@link #setToken(String)}, and fails as the real one does offline when none was given.
 */
public class InstanceID {
    private static volatile String token;
    private static InstanceID instance;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    /** Sets the token that later getToken calls return; null makes them fail. */
    public static void setToken(String value) {
        token = value;
    }

    /**
     * The arguments are ignored, so every sender and scope gets one token, unlike the library's
     * per-entity, per-scope tokens.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String value = token;
        if (value == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return value;
    }
}
