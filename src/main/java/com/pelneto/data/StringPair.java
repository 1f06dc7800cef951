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
}
