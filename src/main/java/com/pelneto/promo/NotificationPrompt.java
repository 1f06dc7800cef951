/*
 * Offers a dialog asking the user to turn on notifications. If the user accepts, it opens the
 * device maker's own background-start or battery settings screen by explicit component name. The
 * constructor sets the prompt type, marks the device as supported or not from Build.MANUFACTURER,
 * and loads the shared shown count and time from Prompt. shouldShow checks that support flag, a
 * fixed two-day retry delay and the last notification time in AppPreferences. show builds the
 * dialog; its Turn On handler picks an open helper by manufacturer, and any exception that reaches
 * the handler falls back to a web help page.
 */
package com.pelneto.promo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelneto.R;
import com.pelneto.activities.base.ActivityLauncher;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.StringUtils;

import java.util.concurrent.TimeUnit;

public class NotificationPrompt extends Prompt {

    /**
     * Set only by detectVendor in the constructor. While it is false, shouldShow always returns
     * false.
     */
    private boolean vendorSupported = false;

    /**
     * These package and activity names build explicit intents. Each open helper checks that its
     * package is installed before using them.
     */
    private String miuiSecurityPackage = "com.miui.securitycenter";
    private String miuiAutostartActivity = "com.miui.permcenter.autostart.AutoStartManagementActivity";

    private String letvSafePackage = "com.letv.android.letvsafe";
    private String letvAutostartActivity = "com.letv.android.letvsafe.AutobootManageActivity";

    private String huaweiManagerPackage = "com.huawei.systemmanager";
    private String huaweiProtectActivity = "com.huawei.systemmanager.optimize.process.ProtectActivity";

    private String colorosSafePackage = "com.coloros.safecenter";
    private String oppoSafePackage = "com.oppo.safe";
    private String colorosStartupActivity = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
    private String oppoStartupActivity = "com.oppo.safe.permission.startup.StartupAppListActivity";
    private String colorosStartupAppActivity = "com.coloros.safecenter.startupapp.StartupAppListActivity";

    private String iqooSecurePackage = "com.iqoo.secure";
    private String vivoPermissionPackage = "com.vivo.permissionmanager";
    private String vivoWhiteListActivity = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";
    private String vivoBgStartupActivity = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
    private String vivoBgStartupManagerActivity = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager";

    private String htcPackage = "com.htc.pitroad";
    private String htcLandingActivity = "com.htc.pitroad.landingpage.activity.LandingPageActivity";

    private String samsungLoolPackage = "com.samsung.android.lool";
    private String samsungBatteryActivity = "com.samsung.android.sm.ui.battery.BatteryActivity";

    private String asusMobileManagerPackage = "com.asus.mobilemanager";
    private String asusMainActivity = "com.asus.mobilemanager.MainActivity";

    private String huaweiStartupPackage = "com.huawei.systemmanager";
    private String huaweiStartupProtectActivity = "com.huawei.systemmanager.optimize.process.ProtectActivity";
    private String huaweiStartupControlActivity = "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity";


    public NotificationPrompt(Context context) {
        super(context);
        // promptType must be set before loadState, because Prompt stores the count and time per
        // prompt type. Left at the default 0, this prompt would read the slot for type 0.
        this.promptType = 1;
        detectVendor();
        loadState();
    }

    /**
     * Matches the lowercased manufacturer against a fixed list of seven names. A blank value, or
     * any other name, leaves vendorSupported false.
     */
    private void detectVendor() {
        String vendor = Build.MANUFACTURER;
        if (StringUtils.isBlank(vendor)) {
            return;
        }

        switch (vendor.toLowerCase()) {
            case "honor":
            case "huawei":
            case "asus":
            case "vivo":
            case "xiaomi":
            case "letv":
            case "htc":
                vendorSupported = true;
                break;
            default:
                break;
        }
    }

    /**
     * Returns the page without a brand parameter when the manufacturer is blank. Otherwise it
     * appends the lowercased manufacturer as the brand query value.
     */
    private String buildNotificationSettingsUrl() {
        String url = "https://www.publisher.example/pages/enable-notifications";
        try {
            String vendor = Build.MANUFACTURER;
            if (StringUtils.isNotBlank(vendor)) {
                url = "https://www.publisher.example/pages/enable-notifications?brand=" + vendor.toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private boolean isVendorSupported() {
        return vendorSupported;
    }

    /**
     * Unlike Prompt.shouldShow, this ignores shownCount and maxShows. Example: a show 50 hours ago
     * passes the 48-hour delay, but if the last notification time is 20 hours ago the result is
     * still false. A stored notification time of 0 puts no limit from that side.
     */
    @Override
    public boolean shouldShow() {
        if (!isVendorSupported()) {
            return false;
        }
        // don't show again for next 2 days
        if ((System.currentTimeMillis() - lastShownTime) < getRetryDelay()) {
            return false;
        }
        long prevNotificationTime = AppPreferences.getInstance().getNotificationTime();
        if (prevNotificationTime == 0) {
            return true;
        }
        if ((System.currentTimeMillis() - prevNotificationTime) < TimeUnit.DAYS.toMillis(1)) {
            return false;
        }
        return true;
    }
    
    /**
     * A fixed two days, which replaces the doubling delay in Prompt.
     */
    @Override
    public long getRetryDelay() {
        return TimeUnit.DAYS.toMillis(2);
    }

    @Override
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The home screen view name is captured once and reused by every event this dialog logs.
        final String viewName = AnalyticsEvents.Screen.home.getViewName();
        Analytics.getInstance().track(AnalyticsEvents.buildScreenParams(viewName, AnalyticsEvents.NOTIFICATION_PROMPT));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, 0);
        View permissionView = activity.getLayoutInflater().inflate(R.layout.autostart_sheet_view, null);
        dialogBuilder.setView(permissionView);

        LinearLayout shareButtonsContainer = permissionView.findViewById(R.id.message_buttons_container);
        shareButtonsContainer.setPadding(0, 0, 0, 0);

        TextView titleView = permissionView.findViewById(R.id.list_mc_title);
        titleView.setText("Turn on notifications");

        TextView subTitleView = permissionView.findViewById(R.id.list_mc_text);
        subTitleView.setText("Don't miss important news on your favourite topics");
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        int dimen = DimenUtils.dpToPx(getContext(), 10);
        subTitleView.setPadding(0, dimen, 0, dimen);

        Button turnOn = permissionView.findViewById(R.id.message_card_button1);
        turnOn.setText("Turn On");

        Button later = permissionView.findViewById(R.id.message_card_button2);
        later.setText("Later");

        // The back key cancels but touches outside do not; the cancel listener below logs a
        // back-key cancel as a dismissal.
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        turnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank manufacturer returns before dismiss(), so the dialog stays open. The
                // switch also has branches for two names that detectVendor does not mark as
                // supported; they run only when show is called without shouldShow. A name with no
                // branch, or a helper whose package is missing, still goes on to log the opened
                // event.
                try {
                    String vendor = Build.MANUFACTURER;
                    if (StringUtils.isBlank(vendor)) {
                        return;
                    }
                    switch (vendor.toLowerCase()) {
                        case "xiaomi":
                            openXiaomiAutostart(context);
                            break;
                        case "vivo":
                            openVivoStartup(context);
                            break;
                        case "oppo":
                            openOppoStartup(context);
                            break;
                        case "honor":
                            openHuaweiManager(context);
                            break;
                        case "letv":
                            openLetvAutostart(context);
                            break;
                        case "htc":
                            openHtcSettings(context);
                            break;
                        case "huawei":
                            openHuaweiStartup(context);
                            break;
                        case "samsung":
                            openSamsungBattery(context);
                            break;
                        case "asus":
                            openAsusSettings(context);
                            break;
                        default:
                            break;
                    }
                    Analytics.getInstance().track(AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.NOTIFICATION_SETTINGS_OPENED, null, viewName, null));

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    Analytics.getInstance().track(AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.NOTIFICATION_SETTINGS_FAILED, null, viewName, null));
                    ActivityLauncher.openWeb(activity, buildNotificationSettingsUrl(), "Notifications", "enable_notifications");
                }
                dialog.dismiss();
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() does not fire the cancel listener, so tapping Later logs the dismissal
                // only once.
                dialog.dismiss();
                Analytics.getInstance().track(AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.NOTIFICATION_PROMPT_DISMISSED, null, viewName, null));
            }
        });
        dialog.show();
        // Attached after show(). It fires only when the dialog is cancelled, which here means the
        // back key, since both buttons close it with dismiss().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Analytics.getInstance().track(AnalyticsEvents.buildEventWithSubParams(AnalyticsEvents.NOTIFICATION_PROMPT_DISMISSED, null, viewName, null));
            }
        });
        // The prompt counts as shown as soon as the dialog is up, whatever the user picks.
        // recordShown stores the new count and time in preferences; lastShownTime in this instance
        // is refreshed only by loadState.
        recordShown();
    }

    /**
     * This helper, like the other single-target helpers below, returns quietly when its package is
     * absent. Otherwise it lets any exception from startComponent propagate to the Turn On
     * handler.
     */
    private void openXiaomiAutostart(Context context) {
        boolean exists = DeviceProfile.getInstance().isPackageInstalled(miuiSecurityPackage);
        if (!exists) {
            return;
        }
        try {
            startComponent(context, miuiSecurityPackage, miuiAutostartActivity);
        } catch (Exception e) {
            throw e;
        }
    }

    private void openLetvAutostart(Context context) {
        boolean exists = DeviceProfile.getInstance().isPackageInstalled(letvSafePackage);
        if (!exists) {
            return;
        }
        try {
            startComponent(context, letvSafePackage, letvAutostartActivity);
        } catch (Exception e) {
            throw e;
        }
    }

    private void openHuaweiManager(Context context) {
        boolean exists = DeviceProfile.getInstance().isPackageInstalled(huaweiManagerPackage);
        if (!exists) {
            return;
        }
        try {
            startComponent(context, huaweiManagerPackage, huaweiProtectActivity);
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Proceeds when either package is installed, then tries three components in turn. Each failure
     * falls through to the next attempt, and only the third failure reaches the caller.
     */
    private void openVivoStartup(Context context) {
        boolean iqooPackageExists = DeviceProfile.getInstance().isPackageInstalled(iqooSecurePackage);
        boolean vivoPackageExists = DeviceProfile.getInstance().isPackageInstalled(vivoPermissionPackage);
        if (!iqooPackageExists && !vivoPackageExists) {
            return;
        }
        try {
            startComponent(context, iqooSecurePackage, vivoWhiteListActivity);
        } catch (Exception e) {
            try {
                startComponent(context, vivoPermissionPackage, vivoBgStartupActivity);
            } catch (Exception ex) {
                try {
                    startComponent(context, iqooSecurePackage, vivoBgStartupManagerActivity);
                } catch (Exception exc) {
                    throw exc;
                }
            }
        }
    }

    /**
     * Uses the same three-step fallback as the previous helper, across its two alternative
     * packages.
     */
    private void openOppoStartup(Context context) {
        boolean colorosExists = DeviceProfile.getInstance().isPackageInstalled(colorosSafePackage);
        boolean oppoExists = DeviceProfile.getInstance().isPackageInstalled(oppoSafePackage);
        if (!colorosExists && !oppoExists) {
            return;
        }
        try {
            startComponent(context, colorosSafePackage, colorosStartupActivity);
        } catch (Exception e) {
            try {
                startComponent(context, oppoSafePackage, oppoStartupActivity);
            } catch (Exception ex) {
                try {
                    startComponent(context, colorosSafePackage, colorosStartupAppActivity);
                } catch (Exception exc) {
                    throw exc;
                }
            }
        }
    }


    private void openHtcSettings(Context context) {
        boolean exists = DeviceProfile.getInstance().isPackageInstalled(htcPackage);
        if (!exists) {
            return;
        }
        try {
            startComponent(context, htcPackage, htcLandingActivity);
        } catch (Exception exc) {
            throw exc;
        }
    }


    private void openSamsungBattery(Context context) {
        boolean exists = DeviceProfile.getInstance().isPackageInstalled(samsungLoolPackage);
        if (!exists) {
            return;
        }
        try {
            startComponent(context, samsungLoolPackage, samsungBatteryActivity);
        } catch (Exception e) {
            throw e;
        }
    }


    private void openAsusSettings(Context context) {
        boolean exists = DeviceProfile.getInstance().isPackageInstalled(asusMobileManagerPackage);
        if (!exists) {
            return;
        }
        try {
            startComponent(context, asusMobileManagerPackage, asusMainActivity);
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Makes two attempts within one package, first one component and then the other. Only the
     * second failure propagates.
     */
    private void openHuaweiStartup(Context context) {
        boolean exists = DeviceProfile.getInstance().isPackageInstalled(huaweiStartupPackage);
        if (!exists) {
            return;
        }
        try {
            startComponent(context, huaweiStartupPackage, huaweiStartupProtectActivity);
        } catch (Exception e) {
            try {
                startComponent(context, huaweiStartupPackage, huaweiStartupControlActivity);
            } catch (Exception ex) {
                throw ex;
            }
        }
    }

    /**
     * Builds an explicit intent for the package and activity and starts it from the given context.
     * A missing or unreachable component raises an exception such as ActivityNotFoundException,
     * which is printed and rethrown so the caller can try its next target.
     */
    private void startComponent(Context context, String packageName, String activityName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, activityName));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
