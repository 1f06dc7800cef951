/*
 * Shows the message as a short toast on the given context and returns at once, without keeping a
 * reference to the toast.
 */
package com.pelneto.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the screens.
 */
public class ToastUtils {

    public static void showSimpleToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
