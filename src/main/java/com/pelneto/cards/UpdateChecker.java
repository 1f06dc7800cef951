/*
 * Asks the server whether a newer app build exists and records checks in the document store; it
 * also opens the app's store page. fetchUpdate returns update details only for a 200 reply
 * carrying a dt object, and null for every other outcome.
 */
package com.pelneto.cards;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.AppConfig;
import com.pelneto.data.UpdateInfo;
import com.pelneto.data.json.UpdateInfoJson;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;

import org.json.JSONObject;

public class UpdateChecker {

    private static String TAG="UpdateModel";

    CouchbaseStore store=CouchbaseStore.getInstance();
    private static UpdateChecker instance;


    public static UpdateChecker getInstance()   {
        if(null==instance)    {
            synchronized (UpdateChecker.class)   {
                if(null==instance)  {
                    instance=new UpdateChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Outcomes: a 304, any other non-200 status, or no response at all save an UpdateInfo holding
     * only the check time; a 200 with dt saves and returns the parsed info; a 200 with a null body
     * or no dt returns null without saving; an exception returns null.
     */
    public UpdateInfo fetchUpdate()   {

        Log.d(TAG,"From Server");

        try{

            Uri.Builder builder= AppUtils.newCommonUriBuilder();

            // The query carries the platform SDK level, the version name, a fixed build number,
            // the stored apkType value and the edition's country code, alongside fixed package and
            // lang values.
            builder.appendPath("app")
                    .appendPath("update_check")
                    .appendQueryParameter(AnalyticsEvents.SDK_VERSION_KEY, String.valueOf(Build.VERSION.SDK_INT))
                    .appendQueryParameter(AnalyticsEvents.APP_VERSION_KEY, AppConfig.versionName)
                    .appendQueryParameter(AnalyticsEvents.APP_BUILD_KEY,String.valueOf(162460))
                    .appendQueryParameter(AnalyticsEvents.PARAM_LANG,"an")
                    .appendQueryParameter(AnalyticsEvents.PM_KEY, "com.pelneto")
                    .appendQueryParameter(AnalyticsEvents.DST_KEY, AppPreferences.getInstance().getString("apkType"))
                    .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getCountryCode());

            String url=builder.build().toString();

            RequestParams params=new RequestParams();
            params.setUrl(url);
            params.setMethod("GET");
            HttpResponse response= RequestExecutor.getInstance().execute(params);

            if(response!=null && response.getStatusCode()==304){
                UpdateInfo info=new UpdateInfo();
                info.setCheckedAt(System.currentTimeMillis());
                store.save(info);
                return null;
            }

            if(response != null && response.getStatusCode()==200)   {
                String json= response.getBody();

                if(json==null)  {
                    Log.d(TAG,"json null");
                    return null;
                }

                 JSONObject getjson=new JSONObject(json);
                if(!getjson.has("dt"))  {
                    Log.d(TAG,"No data");
                    return null;
                }
                UpdateInfo info= UpdateInfoJson.parseUpdateInfo(getjson.getJSONObject("dt"));
                store.save(info);
                return info;

            }else {
                Log.d(TAG,"responce code ");

                UpdateInfo info=new UpdateInfo();
                info.setCheckedAt(System.currentTimeMillis());
                store.save(info);
                return null;
            }


        }catch (Exception e)  {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries the market scheme first; if starting it throws, as when no app handles that scheme,
     * the same page opens as a web link. NEW_TASK is set so a context that is not an Activity can
     * start it.
     */
    public static void openPlayStore(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelneto"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pelneto"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
