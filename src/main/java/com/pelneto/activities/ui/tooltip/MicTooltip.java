/*
 * Keeps at most one hint popup in a static field. show replaces any current popup and builds a
 * padded text view. It then posts the display so the popup appears only once the anchor is
 * attached, and dismiss closes the popup and forgets it.
 */
package com.pelneto.activities.ui.tooltip;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The hint under the search box's microphone button that it searches by voice; one at a time.
 */
public class MicTooltip {

    /**
     * The single current popup, or null; show and dismiss both replace it.
     */
    private static PopupWindow popup;

    public static void show(Activity activity, final View anchor) {
        // Runs before the activity check, so even a show call that ends early still removes any
        // earlier hint.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TextView text = new TextView(activity);
        text.setText("Tap to search by voice");
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.DKGRAY);
        // Converts 8 dp to pixels; on a density of 2.0 that is 16 px sideways and 8 px top and
        // bottom.
        int padding = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding / 2, padding, padding / 2);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        // Captured so the posted task can tell whether this popup is still the current one when it
        // runs.
        final PopupWindow shown = popup;
        // Shown once the anchor is on screen; a popup needs the anchor's window.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                // Skips the display if dismiss or a later show replaced this popup meanwhile, or
                // if the anchor has no window; showing against a view without a window token
                // fails.
                if (shown == popup && anchor.getWindowToken() != null) {
                    shown.showAsDropDown(anchor);
                }
            }
        });
    }

    public static void dismiss() {
        if (popup != null) {
            // Cleared after dismissing, so a posted display of this popup sees that it is no
            // longer current.
            popup.dismiss();
            popup = null;
        }
    }
}
