/*
 * Resolves Language constants by numeric id or by code with linear scans of Language.values().
 * codeFromName is the base for isSupported, and every lookup answers unknown input with null or
 * NONE's id instead of throwing.
 */
package com.pelneto.util;

import com.pelneto.data.Language;

import java.util.Locale;

/**
 * Lookups between data.Language, its language code ("hi") and its numeric id (the 6-bit code
 * kept in item flags).
 */
public class LanguageUtils {

    /** The language with this id, or null. */
    public static Language fromCode(int id) {
        for (Language language : Language.values()) {
            if (language.getId() == id) {
                return language;
            }
        }
        return null;
    }

    /** The language code ("hi") of the id; "" for NONE, null for an unknown id. */
    public static String nameFromCode(int id) {
        Language language = fromCode(id);
        return language == null ? null : language.getCode();
    }

    /** The id of the language code, ignoring case; 0 (NONE) when unknown. */
    public static int codeFromName(String code) {
        for (Language language : Language.values()) {
            // A null code matches nothing here, because equalsIgnoreCase(null) is false, so it
            // falls through to NONE.
            if (language.getCode().equalsIgnoreCase(code)) {
                return language.getId();
            }
        }
        return Language.NONE.getId();
    }

    /** True when the app has the language of this code. */
    public static boolean isSupported(String code) {
        // Any code that resolves to NONE, or matches no language, counts as unsupported.
        return codeFromName(code) != Language.NONE.getId();
    }

    /** The BCP 47 tag of the language code, e.g. for speech recognition. */
    public static String toLocaleTag(String code) {
        return new Locale(code).toLanguageTag();
    }
}
