/*
 * Static helpers with no state of their own. The URI builders read the current Settings on every
 * call, and the identity lookups defer to SessionManager and utils.Utils. The sign-out flow chains
 * a confirmation dialog, SignOutTask and SessionManager.logout. The rest are pure formatting and
 * SDK-level checks.
 */
package com.pelneto.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomAlertDialog;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.config.ApiConfig;
import com.pelneto.data.Settings;
import com.pelneto.listeners.DialogListener;
import com.pelneto.tasks.ProgressCallback;
import com.pelneto.tasks.SignOutTask;
import com.pelneto.utils.Utils;

import java.util.Locale;

/**
 * Device and session identity, backend URI builders, version checks and count formatting.
 * URIs are built on the host setting that api.URLPatterns reads (config.ApiConfig).
 */
public class AppUtils {

    /** scheme://host of the backend, with nothing else. */
    public static Uri.Builder getBaseUriBuilder() {
        return new Uri.Builder().scheme(ApiConfig.SCHEME).authority(ApiConfig.AUTHORITY);
    }

    /**
     * scheme://host with the parameters every v2/v3 call carries: l (edition code), sl (state or
     * "none") and g (country).
     */
    public static Uri.Builder newCommonUriBuilder() {
        // Settings are read at call time, so a URI built after the edition or state changes
        // carries the new l, sl and g values.
        Settings settings = SettingsModel.getInstance().getSettings();
        return getBaseUriBuilder()
                .appendQueryParameter("l", settings.getCountryCode())
                .appendQueryParameter("sl", settings.getStateNameOrNone())
                .appendQueryParameter("g", settings.getCountryName());
    }

    /** The id of this install (the "deviceId" preference, else "uuid"). */
    public static String getDeviceId() {
        return Utils.getDeviceId(Application.getContext());
    }

    /** The signed-in user's id, or the device id for a guest. */
    public static String getSessionToken() {
        SessionManager session = SessionManager.getInstance();
        // Both checks are needed: a logged-in flag with no user object falls back to the device id
        // instead of dereferencing null.
        if (session.isLoggedIn() && session.getUser() != null) {
            return session.getUser().getUserId();
        }
        return getDeviceId();
    }

    /** The PLAY_SESSION="..."; cookie of the stored session. */
    public static String getPlaySession() {
        return Utils.getProfileCookie();
    }

    /** Hands the session cookie to the WebViews. */
    public static void syncCookies(Context context) {
        Utils.syncCache(context);
    }

    /** Empties the app's cache folder. */
    public static void clearAppData(Context context) {
        Utils.clearApplicationData(context);
    }

    /** Asks before signing out; on yes the server session ends and the local one is dropped. */
    public static void showSignOutDialog(final Activity activity) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity, null);
        dialog.setTitle(activity.getString(R.string.signout));
        dialog.setDescription(activity.getString(R.string.signout_dialog_description));
        dialog.setPositiveText(activity.getString(R.string.signout));
        dialog.setNegativeText(activity.getString(R.string.cancel));
        dialog.setListener(new DialogListener() {
            @Override
            public void onPositiveClick(Dialog d) {
                // The server sign-out starts only from the positive button.
                SignOutTask.getInstance(activity, new ProgressCallback() {
                    @Override
                    public void onProgress(String message) {
                    }

                    @Override
                    public void onSuccess() {
                        // The local logout runs only after the task reports success, and it uses
                        // the cookie read from preferences at that moment.
                        SessionManager.getInstance().logout(activity,
                                AppPreferences.getInstance().getString(ApiUrls.profileCookie));
                    }

                    @Override
                    public void onFailure(String message) {
                        // On failure the local session is left as it was, and only the message is
                        // shown.
                        ToastUtils.showSimpleToast(activity, message);
                    }
                }).execute();
            }
        });
        dialog.show();
    }

    /**
     * Short form of a count: 950, 1.2K, 3.4M, 1.1B with the given number of decimals (0 gives
     * 1K); the decimals are dropped when they are zero.
     */
    public static String formatCount(long count, int decimals) {
        // Counts below 1000, negatives included, come back as plain numbers.
        if (count < 1000) {
            return String.valueOf(count);
        }
        String[] units = {"K", "M", "B", "T"};
        double value = count;
        int unit = -1;
        // Divides by 1000 until the value is below 1000 or the last unit T is reached: 1234567
        // becomes 1.234567 with unit M, formatted as "1.2" for 1 decimal, giving "1.2M".
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // Negative decimals count as 0, and Locale.ENGLISH keeps a point as the separator, which
        // the trimming below relies on; rounding can reach 1000 inside a unit, so 999999 with 1
        // decimal gives "1000K".
        String text = String.format(Locale.ENGLISH, "%." + Math.max(0, decimals) + "f", value);
        if (text.contains(".")) {
            // Trimming happens only when a point is present, so whole results such as "10" keep
            // their zeros: 1000 with 2 decimals gives "1.00", which is trimmed to "1" and becomes
            // "1K".
            text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return text + units[unit];
    }

    /** Lower-case hex of the bytes, two digits each. */
    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff maps negative bytes to 0..255, so the byte -1 prints as "ff"
            // rather than a sign-extended value.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Notification priorities exist from API 16 on. */
    public static boolean supportsHighPriority() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Expanded (big) notification views exist from API 16 on. */
    public static boolean supportsBigContentView() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
