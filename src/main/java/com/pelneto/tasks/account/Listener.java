/*
 * A callback with no arguments, so the receiver reads the changed state itself.
 */
package com.pelneto.tasks.account;

/**
 * Told when the user's saved stories change.
 */
public interface Listener
{
    void onChanged();
}
