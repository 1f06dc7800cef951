/*
 * Replaces GoogleAuthUtil.getToken under Robolectric and redirects https requests, so a Google
 * sign-in runs entirely against BackendServer. The static block installs a JVM-wide URL stream
 * handler factory once per JVM. getToken looks the account up in the store's providerAccounts
 * while holding the store lock.
 */
package com.pelneto;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;

/**
 * Stand-in for Google's sign-in services, which are not rebuilt (the served GoogleAuthUtil needs
 * Play services): a Robolectric shadow of GoogleAuthUtil.getToken hands back the token of the
 * Google account that the run registered in the backend stand-in (Store.providerAccounts), and
 * https://www.googleapis.com/ requests go to the backend stand-in, whose /oauth2/v1/userinfo
 * answers that account. Other https requests fail as with no network.
 */
@Implements(GoogleAuthUtil.class)
public class GoogleSignInStandIn {

    static {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!"www.googleapis.com".equals(u.getHost())) throw new IOException("no network: " + u);
                    return new URL("http://" + TestApplication.server().hostName() + u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this JVM
        }
    }

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        // The key of the entry whose network is gp and whose account matches is returned as the
        // token; with no match, GoogleAuthException is thrown.
        synchronized (TestApplication.store()) {
            for (Map.Entry<String, Map<String, String>> e : TestApplication.store().providerAccounts.entrySet())
                if ("gp".equals(e.getValue().get("network")) && accountName.equals(e.getValue().get("account")))
                    return e.getKey();
        }
        throw new GoogleAuthException("BadUsername");
    }
}
