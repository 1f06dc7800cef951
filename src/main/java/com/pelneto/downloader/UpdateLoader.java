package com.pelneto.downloader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.ui.MyAlertDialog;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.EventUtils;
import com.pelneto.data.UpdateInfo;
import com.pelneto.listeners.OnDialogItemsClickListener;
import com.pelneto.model.UpdateModel;

public class UpdateLoader extends AsyncTask<String, String, UpdateInfo> {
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
        UpdateModel updateModel = UpdateModel.getInstance();
        UpdateInfo updateInfo = updateModel.getFromNetwork();
        return updateInfo;
    }

    @Override
    protected void onPostExecute(UpdateInfo updateInfo) {
        if (updateInfo != null) {
            showUpdateDialog(updateInfo);
        }
    }

    private void showUpdateDialog(UpdateInfo updateInfo) {
        if (updateInfo != null && updateInfo.getDescription()!=null && !updateInfo.getDescription().isEmpty()&& updateInfo.getTitle()!=null && !updateInfo.getTitle().isEmpty()) {
            MyAlertDialog dialog = new MyAlertDialog(context, null);
            dialog.setType(MyAlertDialog.DIALOG_TYPE.DEFAULT);
            dialog.setTitle(updateInfo.getTitle());
            dialog.setDescription(updateInfo.getDescription());
            dialog.setPositiveBtnText(Application.getContext().getString(R.string.update_now));
            dialog.setNegativeBtnText(Application.getContext().getString(R.string.iron_source_later));
            dialog.addDialogItemsClickListener(new OnDialogItemsClickListener() {
                @Override
                public void onListItemClicked(View v, int pos) {

                }

                @Override
                public void onPositiveClick(Dialog dialog) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelneto"));
                    context.startActivity(intent);
                    Analytics.getInstance().addEvent(EventUtils.getUpdateAppEvent("now"));
                }

                @Override
                public void onNegitiveClick(Dialog dialog) {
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
