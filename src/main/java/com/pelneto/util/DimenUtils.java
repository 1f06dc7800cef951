package com.pelneto.util;

import android.content.Context;

/**
 * Screen and card dimensions.
 */
public class DimenUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
