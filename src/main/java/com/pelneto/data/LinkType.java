/*
 * Lists link kinds, each with a fixed integer code from 0 to 4 returned by getCode.
 */
package com.pelneto.data;

public enum LinkType {
    NONE(0),
    LINK(1),
    PHOTO(2),
    VIDEO(3),
    TWITTER_URLS(4);

    private int code;

    LinkType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
