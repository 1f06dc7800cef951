/*
 * Answers whether cards should load smaller images by asking the system connectivity service,
 * through one lazily made shared instance.
 */
package com.pelneto.cards;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelneto.Application;

/**
 * The system's Data Saver: while the user has it on for this app, cards load their smaller
 * images.
 */
public class DataSaver
{
    private static DataSaver instance;

    public static synchronized DataSaver getInstance()
    {
        if (instance == null)
            instance = new DataSaver();
        return instance;
    }

    public boolean isEnabled()
    {
        ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both conditions must hold, so on an unmetered network, or when the service is
        // unavailable, this gives false even if background data is restricted.
        return cm != null && cm.isActiveNetworkMetered()
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
}
