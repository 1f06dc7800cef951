/*
 * Wraps the app's default SharedPreferences with typed setters and getters that supply per-key
 * defaults. One instance is kept, and it holds the Context passed to the first getInstance call,
 * so later contexts are ignored. Each call fetches the default preferences again and writes with
 * apply(), which updates memory at once and persists in the background. Getters return defaults
 * only when a key is missing: booleans default to false except the show_notification key, and
 * strings have fixed defaults for a few keys and "" for the rest.
 */
package com.pelneto.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelneto.R;

public class MyPreferences {

    private Context context;
    private static MyPreferences preferences;


    private MyPreferences(Context context) {
        this.context = context;
    }


    public static MyPreferences getInstance(Context context) {
        if (null == preferences) {
            preferences = new MyPreferences(context);
            Log.d("SINGLE_TON", "New Preferences object created");

        }
        return preferences;


    }


    public void setSharedPreference(String key, String value) {

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putString(key, value);
        prefEditor.apply();

    }

    public void setBooleanPreference(String key, boolean value) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putBoolean(key, value);
        prefEditor.apply();
    }

    public void setLongPreference(String key, long value) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putLong(key, value);
        prefEditor.apply();
    }

    public long getLongPreference(String key) {
        long defaultValue = 0;
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        try {
            // Both branches read with a default of 0, so a missing key gives 0; a stored value of
            // another type makes getLong throw, and the catch also leaves 0.
            if (key.equalsIgnoreCase(context.getString(R.string.show_notification))) {
                defaultValue = sharedPref.getLong(key, 0);
            } else {
                defaultValue = sharedPref.getLong(key, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    public boolean getBooleanPreference(String key) {
        boolean defaultValue;
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        try {
            // The show_notification key defaults to true when absent, so it reads as on until it
            // is stored as false.
            if (key.equalsIgnoreCase(context.getString(R.string.show_notification))) {
                defaultValue = sharedPref.getBoolean(key, true);
            } else {
                defaultValue = sharedPref.getBoolean(key, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the key holds a string, getBoolean throws and the string is parsed instead:
            // "true" in any case gives true, anything else gives false.
            defaultValue = Boolean.parseBoolean(sharedPref.getString(key, "false"));
        }
        return defaultValue;
    }

    public String getSharedPreference(String key) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        String defaultValue;

        // Keys are matched ignoring case, and a default is used only when nothing is stored; for
        // example, with no stored Properties.HOSTNAME value, the built-in host default is
        // returned.
        if (key.equalsIgnoreCase("cache_expire_in")) {
            defaultValue = sharedPref.getString(key, "4");
        } else if (key.equalsIgnoreCase(Properties.SCHEMA)) {
            defaultValue = sharedPref.getString(key, "https");
        } else if (key.equalsIgnoreCase(Properties.HOSTNAME)) {
            defaultValue = sharedPref.getString(key, "apps.newsreader.example");
        }else if (key.equalsIgnoreCase("apkType")){
        	
        	defaultValue = sharedPref.getString(key, "GooglePlay");
        }

        else {
            defaultValue = sharedPref.getString(key, "");
        }

        return defaultValue;


    }


    /**
     * LOGGEDIN is first written as false and "signedout" as true, each with its own editor. The
     * removals are applied last, so LOGGEDIN ends up absent, and getBooleanPreference then reads
     * it back as false through its default.
     */
    public void setSignoutPrefs() {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor defaultPrefsPut = sharedPref.edit();

        preferences.setBooleanPreference(Properties.LOGGEDIN, false);
        preferences.setBooleanPreference("signedout", true);

        defaultPrefsPut.remove(Properties.LOGGEDIN);
        defaultPrefsPut.remove(Properties.PROFILEJSON);
        defaultPrefsPut.apply();
    }
}
