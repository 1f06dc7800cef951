/*
 * Callbacks for a dialog's positive, negative and neutral buttons, each given the dialog, and for
 * a list item click by view and position.
 */
package com.pelneto.listeners;

import android.app.Dialog;
import android.view.View;

public interface OnDialogItemsClickListener {

    void onPositiveClick(Dialog dialog);

    void onNegitiveClick(Dialog dialog);

    void onNeutralClick(Dialog dialog);

    void onListItemClicked(View view, int position);

}
