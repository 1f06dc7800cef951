/*
 * With NONE as the only constant, nameOf returns "NONE" for every code and codeOf returns 0 for
 * every name.
 */
package com.pelneto.data;

/**
 * The format a magazine story is shown in, kept by its position in the 3-bit format field of
 * ArticlePost's flags and sent as "mS"; NONE asks for no special format.
 */
public enum FormatType {
    NONE;

    /** The name of a code; an unknown code is NONE. */
    public static String nameOf(int code) {
        FormatType[] values = values();
        return (code >= 0 && code < values.length ? values[code] : NONE).name();
    }

    /** The code of a name (case ignored); an unknown name is NONE's. */
    public static int codeOf(String name) {
        // A null name matches nothing, since equalsIgnoreCase(null) is false, and so gives 0.
        for (FormatType value : values())
            if (value.name().equalsIgnoreCase(name))
                return value.ordinal();
        return NONE.ordinal();
    }
}
