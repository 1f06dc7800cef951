package com.pelneto.listeners;

/**
 * Callbacks of the app's dialogs (CustomAlertDialog, ChoiceListAdapter); each one does nothing unless overridden.
 */
public interface DialogListener
{
}
