package com.pelneto.config;

import com.pelneto.Application;
import com.pelneto.utils.Properties;

/**
 * Scheme and host of the backend, from the preferences that api.URLPatterns reads
 * (utils.Properties SCHEMA and HOSTNAME), so one setting moves both generations of the code.
 * Like URLPatterns they are read once, when the class loads.
 */
public class ApiConfig {

    public static final String SCHEME = Application.getPreferences().getSharedPreference(Properties.SCHEMA);
    /** Host name, with a port when the setting holds one. */
    public static final String AUTHORITY = Application.getPreferences().getSharedPreference(Properties.HOSTNAME);

    /** The page type as the API expects it: trimmed, "" for none. */
    public static String normalize(String type) {
        return type == null ? "" : type.trim();
    }
}
