/*
 * Refreshes the device's interests model for the current country in the background. The model is
 * bound when the task is constructed, so it uses the country code set at that moment.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;

public class SyncTask extends AsyncTask<String, String, Boolean> {


    MyInterestsModel syncer;

    public SyncTask() {
        String countryCode =SettingsModel.getInstance().getSettings().getCountryCode();
       syncer = MyInterestsModel.forProfile(AppUtils.getDeviceId(), countryCode);
    }



    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Exceptions are printed and not rethrown, and the method returns true either way.
            syncer.refresh();
        }catch (Exception e){
            e.printStackTrace();
        }
        return  true;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }



   }
