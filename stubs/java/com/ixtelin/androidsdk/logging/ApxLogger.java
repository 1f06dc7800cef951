package com.ixtelin.androidsdk.logging;

import android.util.Log;

/**
 * Stand-in for the vendor SDK's ApxLogger (com.ixtelin.androidsdk, served by no registry): writes
 * to the Android log.
 */
public class ApxLogger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }
}
