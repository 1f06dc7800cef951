/*
 * Dialog callbacks, all empty defaults. Pairs that look alike, such as onPositiveClick and
 * onPositive or onDismiss and onDialogDismissed, do not forward to each other. A screen must
 * therefore override the exact one its dialog calls.
 */
package com.pelneto.listeners;

import android.app.Dialog;
import android.view.View;

/**
 * The buttons, rows and life of the app's dialogs (CustomAlertDialog, ChoiceListAdapter), reported
 * to the screen that opened them; the screen overrides the ones it needs.
 */
public interface DialogListener
{
    default void onPositiveClick(Dialog dialog) { }
    default void onNegativeClick(Dialog dialog) { }
    default void onNeutralClick(Dialog dialog) { }
    default void onCancel(Dialog dialog) { }
    default void onDismiss(Dialog dialog) { }
    default void onShow(Dialog dialog) { }
    default void onItemClick(View view, int position) { }
    default void onItemSelected(View view, int position) { }
    default void onOptionSelected(View view, int position) { }
    default void onConfirm(Dialog dialog) { }
    default void onPositive(Dialog dialog) { }
    default void onNegative(Dialog dialog) { }
    default void onDialogShown(Dialog dialog) { }
    default void onDialogHidden(Dialog dialog) { }
    default void onDialogDismissed(Dialog dialog) { }
    default void onDialogCancelled(Dialog dialog) { }
}
