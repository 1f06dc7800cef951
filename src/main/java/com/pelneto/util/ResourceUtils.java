/*
 * Reads app resources. getLocalizedString takes the language code from SettingsModel and delegates
 * to getStringForLocale, which resolves the string through a context built for that locale, so the
 * result can differ from the device language. The other methods look up resource ids and read raw
 * files.
 */
package com.pelneto.util;

import android.content.Context;
import android.content.res.Configuration;

import com.pelneto.cards.SettingsModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Strings in the app's chosen language, resource ids by name and raw text files.
 */
public class ResourceUtils {

    /** The string in the language of the current settings. */
    public static String getLocalizedString(Context context, int id) {
        return getStringForLocale(new Locale(SettingsModel.getInstance().getSettings().getLanguage()), id, context);
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    /** The string as the resources of the given locale hold it. */
    public static String getStringForLocale(Locale locale, int id, Context context) {
        // The configuration is copied so that setting the locale does not change the resources of
        // the context passed in.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config).getResources().getString(id);
    }

    /** The id of the resource called name in the given type ("raw", "string", "drawable" ...), 0 if none. */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The whole text of a raw resource, read as UTF-8. */
    public static String readRawText(Context context, int id) throws IOException {
        // An IOException propagates to the caller and the stream is closed either way. The bytes
        // are decoded only after all are read, so multibyte characters split across buffers stay
        // intact.
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
