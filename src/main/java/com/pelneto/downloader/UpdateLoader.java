/*
 * Fetches update information on a background thread, then builds and shows the update dialog on
 * the UI thread in onPostExecute. The dialog's two buttons resolve the choice and record an
 * analytics event for each answer, "now" or "later".
 */
package com.pelneto.downloader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.ui.MyAlertDialog;
import com.pelneto.analytics.Analytics;
import com.pelneto.cards.UpdateChecker;
import com.pelneto.analytics.EventUtils;
import com.pelneto.data.UpdateInfo;
import com.pelneto.listeners.OnDialogItemsClickListener;
import com.pelneto.services.AppUpdaterService;
import com.pelneto.util.ListUtils;

/**
 * Asks the server for an app update (cards.UpdateChecker) and offers the one it answers with.
 */
public class UpdateLoader extends AsyncTask<String, String, UpdateInfo> {
    /**
     * Used to build the dialog and, on the positive button, to start the service or open the
     * store, so it has to stay usable until the user answers.
     */
    public Context context = null;

    public UpdateLoader(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UpdateInfo doInBackground(String... args) {
        // Runs off the UI thread; a null result means no dialog is shown.
        return UpdateChecker.getInstance().fetchUpdate();
    }

    @Override
    protected void onPostExecute(UpdateInfo updateInfo) {
        if (updateInfo != null) {
            showUpdateDialog(updateInfo);
        }
    }

    private void showUpdateDialog(UpdateInfo updateInfo) {
        // Title and description must both be non-null and non-empty; otherwise the update is
        // skipped without notice.
        if (updateInfo != null && updateInfo.getDescription()!=null && !updateInfo.getDescription().isEmpty()&& updateInfo.getTitle()!=null && !updateInfo.getTitle().isEmpty()) {
            MyAlertDialog dialog = new MyAlertDialog(context, null);
            dialog.setType(MyAlertDialog.DIALOG_TYPE.DEFAULT);
            dialog.setTitle(updateInfo.getTitle());
            dialog.setDescription(updateInfo.getDescription());
            // Button labels come from the application context rather than the passed context.
            dialog.setPositiveBtnText(Application.getContext().getString(R.string.update_now));
            dialog.setNegativeBtnText(Application.getContext().getString(R.string.iron_source_later));
            dialog.addDialogItemsClickListener(new OnDialogItemsClickListener() {
                @Override
                public void onListItemClicked(View v, int pos) {

                }

                @Override
                public void onPositiveClick(Dialog dialog) {
                    // An answer with download links is a side-loaded update, fetched by the
                    // updater service; any other goes to the store.
                    if (ListUtils.isNotEmpty(updateInfo.getUrls()))
                        context.startService(new Intent(context, AppUpdaterService.class).putExtra("updateInfo", updateInfo));
                    else
                        UpdateChecker.openPlayStore(context);
                    // Logged as "now" whichever path the update takes.
                    Analytics.getInstance().addEvent(EventUtils.getUpdateAppEvent("now"));
                }

                @Override
                public void onNegitiveClick(Dialog dialog) {
                    // Declining only records the "later" event; nothing else is done.
                    Analytics.getInstance().addEvent(EventUtils.getUpdateAppEvent("later"));
                }

                @Override
                public void onNeutralClick(Dialog dialog) {

                }
            });
            dialog.show();
        }
    }

}
