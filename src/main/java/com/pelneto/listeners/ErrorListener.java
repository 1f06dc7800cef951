/*
 * Single-method callback used to report a failure, with no details passed.
 */
package com.pelneto.listeners;

public interface ErrorListener {
    public void onError();
}
