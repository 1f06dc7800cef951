package com.pelneto;

import android.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.pelneto.utils.Properties;

import backend.BackendServer;
import backend.Store;

/**
 * The host's part before the app starts: runs the backend stand-in on 127.0.0.1 (one per test
 * JVM), routes the JVM's web traffic to its port (BackendServer.routeHttpTraffic) and points the
 * app's host setting at this machine (hostName 127.0.0.1, schema http), then starts the app.
 */
public class TestApplication extends Application {

    private static BackendServer server;

    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                // start must succeed before routeHttpTraffic; any failure becomes an
                // IllegalStateException, and a later call tries again because server stays null.
                server = new BackendServer().start().routeHttpTraffic();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The backend stand-in's store, which the tests read and seed under its lock. */
    public static Store store() {
        return server().store();
    }

    @Override
    public void onCreate() {
        // The server starts first so it is running before anything the app does afterwards.
        server();
        // commit writes synchronously, so both values are stored before super.onCreate runs.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(Properties.HOSTNAME, "127.0.0.1")
                .putString(Properties.SCHEMA, "http")
                .commit();
        // What the manifest's FirebaseInitProvider does on a device; Robolectric starts no providers.
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
