package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Google Play services' GcmListenerService (play-services-gcm, served by no
 * registry). A start intent is a received message: its "from" extra and its extras are handed to
 * onMessageReceived on a worker thread, as the real service does.
 */
public class GcmListenerService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Any start becomes a message here, whereas the library sends deleted-message and send
        // events to other callbacks by message type.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                String from = data.getString("from");
                data.remove("from");
                onMessageReceived(from, data);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
