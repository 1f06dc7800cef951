/*
 * Translates card types between constant name and numeric code by scanning CardType.values()
 * linearly. Unknown names fall back to NONE's code, while unknown codes give null, so callers must
 * handle both outcomes.
 */
package com.pelneto.util;

import com.pelneto.data.CardType;

/**
 * Lookups between data.CardType, its name and its numeric code (kept in post flags).
 */
public class EnumLookupUtils {

    /** The code of the card type named so, ignoring case; NONE's code when unknown. */
    public static int codeFromName(String name) {
        for (CardType type : CardType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type.getCode();
            }
        }
        return CardType.NONE.getCode();
    }

    /** The name of the card type with this code, or null. */
    public static String nameFromCode(int code) {
        for (CardType type : CardType.values()) {
            if (type.getCode() == code) {
                return type.name();
            }
        }
        return null;
    }

    /**
     * A null name gives false, since equalsIgnoreCase(null) is false.
     */
    public static boolean matchesName(CardType type, String name) {
        return type.name().equalsIgnoreCase(name);
    }
}
