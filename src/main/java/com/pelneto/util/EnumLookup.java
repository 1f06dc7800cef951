/*
 * Maps a stored number back to a Category by its ordinal, so reordering or inserting Category
 * constants changes what stored ids mean.
 */
package com.pelneto.util;

import com.pelneto.data.Category;

/**
 * The data.Category kept as a numeric id in feed source flags.
 */
public class EnumLookup {

    /** The category whose position is id, or null. */
    public static Category fromId(int id) {
        Category[] values = Category.values();
        return id >= 0 && id < values.length ? values[id] : null;
    }
}
