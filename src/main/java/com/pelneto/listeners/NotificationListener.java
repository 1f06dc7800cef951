/*
 * Single-method callback invoked when a notification has been opened.
 */
package com.pelneto.listeners;

public interface NotificationListener {

    public void OnNotificationOpened();
}
