/*
 * Plain holder for one share target: callers fill the key, label, icon and intent through the
 * setters, and getPackageName reads the target app back from the intent.
 */
package com.pelneto.data;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * A row of the share sheet: an app (or an action of the app, such as copy link) that can take a
 * shared story, with its label, icon and the intent that shares to it.
 */
public class ShareItem
{
    private String key;
    private CharSequence label;
    private Drawable icon;
    private Intent intent;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public CharSequence getLabel() { return label; }
    public void setLabel(CharSequence label) { this.label = label; }
    /**
     * Returns the label; no separate name is stored, so setLabel changes what both getters return.
     */
    public CharSequence getName() { return label; }
    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable icon) { this.icon = icon; }
    public Intent getIntent() { return intent; }
    public void setIntent(Intent intent) { this.intent = intent; }

    /** The app the intent shares to, or null for the app's own actions. */
    public String getPackageName() { return intent != null ? intent.getPackage() : null; }
}
