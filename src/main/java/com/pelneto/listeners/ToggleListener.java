/*
 * Callback for a control's toggle, click, enable, position-selection and action events.
 */
package com.pelneto.listeners;

public interface ToggleListener {
    public void onToggle(boolean b);
    public void onClick();
    public void onEnable(boolean b);
    public void onSelect(int position);
    public void onAction();
}
