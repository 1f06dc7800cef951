package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite 1.4's CouchbaseLiteException (the served library's storage is native
 * code that doesn't load under Robolectric): an error with an HTTP-like status code.
 */
public class CouchbaseLiteException extends Exception {
    private final int code;

    public CouchbaseLiteException(String message, int code) {
        super(message);
        this.code = code;
    }

    public CouchbaseLiteException(String message, Throwable cause, int code) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
