/*
 * Offers a flexible in-app update from Google Play through a banner on the home screen, then
 * tracks the download and install. show() leads to resetUpdateState(), which drops the
 * install-state listener and runs checkForUpdate(). A successful check stores the update info,
 * shows the banner and registers this object as the listener. The banner's download button starts
 * the flow, and install-state callbacks pass through handleInstallStatus() to switch the banner's
 * layouts and relabel the button. Every finished check and every Later tap stores the current time
 * under "InAppUpdate", and shouldShow() compares against that time to allow a new check only after
 * two days.
 */
package com.pelneto.promo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneto.R;
import com.pelneto.activities.HomeActivity;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.util.AppPreferences;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.concurrent.TimeUnit;

/**
 * Banner controller for app updates on the home screen. It also receives install-state callbacks
 * through onStateUpdate(), so the same instance must be the one registered and unregistered.
 */
public final class InAppUpdate extends Prompt implements com.google.android.play.core.install.InstallStateUpdatedListener {
    private com.google.android.play.core.appupdate.AppUpdateManager updateManager;
    /**
     * Set only by the success branch of checkForUpdate() when a flexible update is available.
     * startUpdateFlow() passes it as is, so it stays null until such a check has succeeded.
     */
    private AppUpdateInfo updateInfo;
    private FrameLayout updateContainer;
    private LinearLayout actionLayout, progressLayout;
    private HomeActivity homeActivity;

    TextView availableText;
    TextView progressText;
    Button laterButton;
    Button downloadButton;

    /**
     * Called by resetUpdateState() before each new check, so each check starts from an
     * unregistered listener before checkForUpdate() registers it again.
     */
    private final void unregisterListener() {
        com.google.android.play.core.appupdate.AppUpdateManager manager = this.updateManager;
        if (manager != null) {
            manager.unregisterListener(this);
        }
    }

    /**
     * The context must be a HomeActivity, or the cast throws. Every view is looked up in that
     * activity's current layout, so the update banner must already be inflated there.
     */
    public InAppUpdate(Context context) {
        super(context);
        promptType = 8;
        homeActivity = (HomeActivity) context;
        updateContainer = (FrameLayout) homeActivity.findViewById(R.id.update_container);
        actionLayout = (LinearLayout) homeActivity.findViewById(R.id.llUpdateAction);
        progressLayout = (LinearLayout) homeActivity.findViewById(R.id.llUpdateDownloadProgress);
        availableText = (TextView) homeActivity.findViewById(R.id.tvUpdateAvailable);
        TextView laterText = (TextView) homeActivity.findViewById(R.id.tvUpdateAvailableMessage);
        progressText = (TextView) homeActivity.findViewById(R.id.tvUpdateProgress);
        laterButton = (Button) homeActivity.findViewById(R.id.btnLater);
        downloadButton = (Button) homeActivity.findViewById(R.id.btnDownloadInstall);
        this.updateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(context);

        // The action depends on the button's current label. The update string starts the download,
        // and the install string finishes a downloaded update. Any other label does nothing.
        // handleInstallStatus() changes the label to install once the status is DOWNLOADED.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CharSequence text = downloadButton.getText();
                if (context.getString(R.string.update).equals(text)) {
                    startUpdateFlow();
                    Analytics.getInstance().log(AnalyticsEvents.buildEvent(AnalyticsEvents.UPDATE_APP_TAP, null, null, null));
                    return;
                }
                if (context.getString(R.string.install).equals(text)) {
                    completeUpdate();
                    Analytics.getInstance().log(AnalyticsEvents.buildEvent(AnalyticsEvents.UPDATE_APP_INSTALL_TAP, null, null, null));
                }
            }
        });
        // Hides the banner and restamps the time, which restarts the two-day wait checked by
        // shouldShow().
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateContainer.setVisibility(View.GONE);
                AppPreferences.getInstance().putLong("InAppUpdate", System.currentTimeMillis());
                Analytics.getInstance().log(AnalyticsEvents.buildEvent(AnalyticsEvents.UPDATE_APP_LATER, null, null, null));
            }
        });
    }

    /**
     * Both outcomes of a completed check restamp the time. A failed check logs the failure only,
     * and leaves the banner and listener as they were.
     */
    public final void checkForUpdate() {
        if (this.updateManager == null) {
            return;
        }
        com.google.android.play.core.tasks.Task<AppUpdateInfo> task = this.updateManager.getAppUpdateInfo();
        task.addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo updateInfo) {
                // Both conditions are required. An update that is available but not allowed as
                // FLEXIBLE takes the no-update branch and hides the banner.
                if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    InAppUpdate.this.updateInfo = updateInfo;
                    updateContainer.setVisibility(View.VISIBLE);
                    AppPreferences.getInstance().putLong("InAppUpdate", System.currentTimeMillis());
                    registerListener();
                    Analytics.getInstance().log(AnalyticsEvents.buildSimpleEvent(AnalyticsEvents.UPDATE_AVAILABLE, null));
                    return;
                }
                AppPreferences.getInstance().putLong("InAppUpdate", System.currentTimeMillis());
                updateContainer.setVisibility(View.GONE);
                // The listener is registered on this path as well as when the update is offered as
                // available. Later state changes then reach handleInstallStatus() through onStateUpdate().
                registerListener();
                Analytics.getInstance().log(AnalyticsEvents.buildSimpleEvent(AnalyticsEvents.UPDATE_APP_NO_UPDATES, null));
            }
        });
        task.addOnFailureListener(new com.google.android.play.core.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                AppPreferences.getInstance().putLong("InAppUpdate", System.currentTimeMillis());
                Analytics.getInstance().log(AnalyticsEvents.buildSimpleEvent(AnalyticsEvents.UPDATE_CHECK_FAILED, null));
            }
        });
    }

    public final void completeUpdate() {
        if (this.updateManager != null) {
            this.updateManager.completeUpdate();
        }
    }

    /**
     * Re-checks the status and updates the banner only when it is 11, the state that turns the
     * button into an install action. It calls getAppUpdateInfo() twice, once for the null test and once to attach
     * the callback.
     */
    public final void checkInstallStatus() {
        com.google.android.play.core.appupdate.AppUpdateManager manager = this.updateManager;
        if (manager != null && manager.getAppUpdateInfo() != null) {
            this.updateManager.getAppUpdateInfo().addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>() {
                @Override
                public final void onSuccess(AppUpdateInfo updateInfo) {
                    if (updateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        Analytics.getInstance().log(AnalyticsEvents.buildSimpleEvent(AnalyticsEvents.UPDATE_APP_DOWNLOADED, null));
                        handleInstallStatus(updateInfo.installStatus());
                    }
                }
            });
        }
    }

    public final void resetUpdateState() {
        this.unregisterListener();
        this.checkForUpdate();
    }

    /**
     * Needs updateInfo from a successful checkForUpdate(). 0x43D2 is the request code under which
     * the result comes back to the home activity's onActivityResult. Any exception, including one
     * from a null updateInfo, is printed and the tap has no effect.
     */
    public final void startUpdateFlow() {
        try {
            updateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.FLEXIBLE, homeActivity, 0x43D2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void registerListener() {
        com.google.android.play.core.appupdate.AppUpdateManager manager = this.updateManager;
        if (manager != null) {
            manager.registerListener(this);
        }
    }

    /**
     * The first call finds no stored time (0), stores the current time and returns false. If the
     * stamp is T, a call at exactly T plus 48 hours returns false because the test is strict, and
     * a call 1 ms later returns true.
     */
    @Override
    public boolean shouldShow() {
        long updateTime = AppPreferences.getInstance().getLong("InAppUpdate");
        if (updateTime == 0L) {
            AppPreferences.getInstance().putLong("InAppUpdate", System.currentTimeMillis());
            return false;
        } else if (System.currentTimeMillis() - updateTime > TimeUnit.DAYS.toMillis(2)) {
            return true;
        }
        return false;
    }

    @Override
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        resetUpdateState();

    }

    @Override
    public long getDisplayTimeout() {
        return TimeUnit.SECONDS.toMillis(3);
    }

    /**
     * Listener callback. It forwards the state's installStatus() code to the shared banner logic.
     */
    @Override
    public void onStateUpdate(com.google.android.play.core.install.InstallState updateState) {
        handleInstallStatus(updateState.installStatus());
    }

    // Shows or hides the update banner for the given install status code.
    private void handleInstallStatus(int installStatus) {
        // PENDING only shows the container and leaves the inner layouts as they are. DOWNLOADED
        // relabels the button to install and brings back the action row. DOWNLOADING and
        // INSTALLING swap to the progress row. INSTALLED and any other status hide the whole
        // banner.
        switch (installStatus) {

            case InstallStatus.PENDING:
                updateContainer.setVisibility(View.VISIBLE);
                break;

            case InstallStatus.DOWNLOADED:
                downloadButton.setText(homeActivity.getString(R.string.install));
                availableText.setText(homeActivity.getString(R.string.app_update_downloaded));
                updateContainer.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                break;

            case InstallStatus.DOWNLOADING:
                updateContainer.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                break;

            case InstallStatus.INSTALLED:
                Analytics.getInstance().log(AnalyticsEvents.buildSimpleEvent(AnalyticsEvents.UPDATE_APP_FAILED, null));
                updateContainer.setVisibility(View.GONE);
                break;

            case InstallStatus.INSTALLING:
                // Only INSTALLING sets the progress text. DOWNLOADING keeps whatever text the view
                // already holds, because no byte counts are read from the state.
                progressText.setText(homeActivity.getString(R.string.installing_update));
                updateContainer.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                break;

            default:
                updateContainer.setVisibility(View.GONE);
                return;
        }
    }

}
