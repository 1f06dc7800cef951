package com.pelneto.data;

/**
 * Holds two strings; the category argument is accepted but not stored.
 */
public class StringPair {

    String first, second;

    public StringPair(String first, String second, String category) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    /** The text shown for the pair. */
    public String getTitle() {
        return first;
    }

    /** The pair carries no font of its own: its text is shown in the default one. */
    public android.graphics.Typeface getTypeface() {
        return android.graphics.Typeface.DEFAULT;
    }
}
