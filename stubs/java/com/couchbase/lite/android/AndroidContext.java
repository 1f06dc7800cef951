package com.couchbase.lite.android;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for Couchbase Lite 1.4's AndroidContext: gives the Manager the app's files folder.
 */
public class AndroidContext {
    private final Context context;

    public AndroidContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public File getFilesDir() {
        return context.getFilesDir();
    }

    public Context getWrappedContext() {
        return context;
    }
}
