/*
 * Public static, non-final fields, so code elsewhere can overwrite them at run time; appVersion
 * and versionName both start as APP_VERSION.
 */
package com.pelneto.data;

/**
 * The app's name and versions as reported to the server and analytics, and the intent extra that
 * asks a web page to carry the app's utm source. APP_NAME and the rest come from AppConstants.
 */
public class AppConfig extends AppConstants {

    public static String appName = APP_NAME;
    public static String appVersion = APP_VERSION;
    public static String versionName = APP_VERSION;
    public static String libVersion = LOG_VERSION;
    public static String EXTRA_FLAG = "applyUtmSource";
}
