/*
 * Callbacks for changes to single settings (language, country, city, night mode, feed style,
 * state), each given an isInitialized flag, plus one for a general settings update.
 */
package com.pelneto.listeners;

public interface SettingsListener {
    public void onLanguageChanged(boolean isInitialized);
    public void onCountryChanged(boolean isInitialized);
    public void onCityChanged(boolean isInitialized);
    public void onNightModeChanged(boolean isInitialized);
    public void onFeedStyleChanged(boolean isInitialized);
    public void onStateChanged(boolean isInitialized);
    public void onSettingsUpdated();
}
