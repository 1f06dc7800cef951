package com.pelneto.listeners;

/**
 * Told by SessionManager when a session is saved (signed in) or ends (signed out).
 */
public interface StateListener {
    public void onSignedIn();
    public void onSignedOut();
}
