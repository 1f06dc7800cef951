/*
 * Shows short custom-layout toasts built on the application context: each call inflates
 * toast_layout, writes the message into its text view and shows it. The blue variant also paints
 * the layout's root blue and pins the toast near the top centre.
 */
package com.pelneto.utils;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;

public class ToastUtils {

    public static void showToast(String message) {
        Context context = Application.getContext();
        View customToastroot = LayoutInflater.from(context).inflate(
                R.layout.toast_layout, null);
        CustomTextView toast_text = (CustomTextView) customToastroot.findViewById(R.id.toast_text);
        toast_text.setText(message);
        // Toast(Context) needs a Looper on the calling thread, so these methods are normally
        // called from the main thread.
        Toast customtoast = new Toast(context);
        customtoast.setView(customToastroot);
        customtoast.setDuration(Toast.LENGTH_SHORT);
        customtoast.show();
    }

    public static void showBlueToast(String message) {
        Context context = Application.getContext();
        View customToastroot = LayoutInflater.from(context).inflate(
                R.layout.toast_layout, null);
        int color = ContextCompat.getColor(Application.getContext(), R.color.blue);
        LinearLayout toast_layout = (LinearLayout) customToastroot.findViewById(R.id.toast_layout);
        toast_layout.setBackgroundColor(color);
        CustomTextView toast_text = (CustomTextView) customToastroot.findViewById(R.id.toast_text);
        toast_text.setText(message);
        Toast customtoast = new Toast(context);
        customtoast.setView(customToastroot);
        // Top edge, horizontally centred, pushed 110 pixels down.
        customtoast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 110);
        customtoast.setDuration(Toast.LENGTH_SHORT);
        customtoast.show();
    }
}
