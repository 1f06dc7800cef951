/*
 * Shared app-wide constants: identity, version and header strings, plus the three states a feed
 * screen can be in. The strings are static but not final.
 */
package com.pelneto.data;

public class AppConstants {

    public static String DATABASE_UPDATED = "couch_updated";

    public enum FeedState {
        LOADED,
        MESSAGE_CARD,
        ERROR_CARD
    }

    public static String EXTRA_PELNETO_HEADER = "VZ-App";
    public static String PELNETO_VERSION = "Pelneto/3.9";
    public static String APP_VERSION = "3.9";
    public static String APP_NAME = "Pelneto";
    public static String USER_AGENT = "uag";
    public static String LOG_VERSION = "2.0";

}
