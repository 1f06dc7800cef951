/*
 * Decides when to check for an app update and when to show the prompt. It uses the update_check
 * endpoint and a Couchbase document read under "app-updt". getFromNetwork sends the app version,
 * build number, OS tag and language, then stores what comes back; for 304 and other non-200
 * results it saves an UpdateInfo that holds only the check time. showUpdate applies a twelve-hour
 * interval from the last check time, reading the in-memory info first and the cached document
 * second. When it allows a prompt after that interval, it stamps and saves the new time. The model
 * is a process-wide singleton created on first use.
 */
package com.pelneto.model;

import android.net.Uri;
import android.util.Log;

import com.pelneto.cards.SettingsModel;
import com.pelneto.analytics.EventUtils;
import com.pelneto.api.URLPatterns;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.AppConstants;
import com.pelneto.data.UpdateInfo;
import com.pelneto.data.converters.UpdateInfoConverter;
import com.pelneto.network.DataManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;

import java.util.Map;

import org.json.JSONObject;

public class UpdateModel {

    private static UpdateModel updateModel = null;
    CouchBaseManager couchBaseManager;
    private static String  TAG = "UpdateModel";
    protected UpdateInfo updateInfo;
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms.
     */
    private long UPDATE_CHECK_TIME = 12 * 60* 60* 1000; //12 hours




    public UpdateModel()
    {
        couchBaseManager = CouchBaseManager.getInstance();
    }

    public static UpdateModel getInstance(){
        if (updateModel == null){
            updateModel = new UpdateModel();
        }
        return updateModel;
    }



    public UpdateInfo getFromLocal()
    {
        // Filled only by a 200 response with a "dt" object; null until then.
        return updateInfo;
    }

    public UpdateInfo getFromCache()
    {
        Map<String, Object> updateInfoMap = couchBaseManager.get("app-updt");
        // A missing or empty document gives null rather than an empty UpdateInfo.
        if (updateInfoMap != null && !updateInfoMap.isEmpty()) {
            UpdateInfo info = UpdateInfoConverter.getFromMap(updateInfoMap);
            return info;
        }
        return null;
    }


    public UpdateInfo getFromNetwork() {
        UpdateInfo fetchedInfo = null;
        Log.d(TAG, "From Server");
        try {

            Uri.Builder builder = new Uri.Builder().scheme(URLPatterns.SCHEMA)
                    .authority(URLPatterns.HOSTNAME)
                    .appendPath("app")
                    .appendPath("update_check")
                    .appendQueryParameter((EventUtils.ParamKeys.APP_VERSION.getValue()), AppConstants.APP_VERSION)
                    .appendQueryParameter(EventUtils.ParamKeys.APP_BUILD_NO.getValue(), String.valueOf(602))
                    .appendQueryParameter(EventUtils.ParamKeys.OS_NAME.getValue(),"an")
                    .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage());

            String url = builder.build().toString();
            PelnetoRequest request = new PelnetoRequest();
            request.setUrl(url);
            request.setMethodtype("GET");
            PelnetoResponse response = DataManager.getInstance().submitRequest(request);

            // A 304 records only the check time: the new empty UpdateInfo is saved and returned,
            // but the in-memory updateInfo is left unchanged.
            if(response!= null && response.getResponseCode() == 304){
                UpdateInfo oldUpdateInfo = new UpdateInfo();
                oldUpdateInfo.setLastCheckedTimestamp(System.currentTimeMillis());
                couchBaseManager.save(oldUpdateInfo);
                fetchedInfo = oldUpdateInfo;
            }
            else if (response != null && response.getResponseCode() == 200) {
                String json = response.getBody();
                if (json == null) {
                    Log.d(TAG, "json null");
                } else {

                    JSONObject responceJson = new JSONObject(json);
                    if (responceJson.has("dt")) {
                        JSONObject jsonObject = responceJson.getJSONObject("dt");
                        fetchedInfo = UpdateInfoConverter.getFromJsonObject(jsonObject);
                        // Only this path updates the in-memory info that showUpdate reads first.
                        updateInfo = fetchedInfo;
                        couchBaseManager.save(fetchedInfo);
                    }
                    else
                    {
                        Log.d(TAG, "No data");
                    }
                }

            } else {
                // Other status codes and a null response still save the check time, but the method
                // returns null.
                Log.d(TAG, "responce code ");
                UpdateInfo oldUpdateInfo = new UpdateInfo();
                oldUpdateInfo.setLastCheckedTimestamp(System.currentTimeMillis());
                couchBaseManager.save(oldUpdateInfo);
            }

        } catch (Exception e) {
            // Exceptions are swallowed, so the method returns whatever fetchedInfo held at that
            // point, often null.
            e.printStackTrace();
        }

        return fetchedInfo;
    }

    public boolean showUpdate()
    {
        // The default is to show the prompt, which also covers having no info in memory or in the
        // cache.
        boolean showDialog = true
                ;
        UpdateInfo localUpdateInfo = getFromLocal();
        if (localUpdateInfo != null)
        {
            long lastCheckTime = localUpdateInfo.getLastCheckedTimestamp();
            // A zero timestamp means no check time was recorded, so the prompt is shown.
            if (lastCheckTime != 0)
            {
                long currentTime = System.currentTimeMillis();
                long timeDiff = currentTime - lastCheckTime;
                Log.d("RELOADING TILES", " in onstart of topic tiles" + currentTime +  "  "+ lastCheckTime);
                // Example: last check 13 hours ago gives 46,800,000 ≥ 43,200,000, so the prompt
                // shows; 2 hours ago gives false.
                if (UPDATE_CHECK_TIME <= timeDiff)
                {
                    // Stamping now starts a new twelve-hour window, so the next call within it
                    // returns false.
                    localUpdateInfo.setLastCheckedTimestamp(System.currentTimeMillis());
                    couchBaseManager.save(localUpdateInfo);
                    return true;
                }

                return false;
            }
            else
                return true;
        }
        else
        {
            // The cached path saves the stamped copy but does not set updateInfo, so later calls
            // read the cache again.
            UpdateInfo cachedUpdateInfo = getFromCache();
            if (cachedUpdateInfo != null)
            {
                long lastCheckTime = cachedUpdateInfo.getLastCheckedTimestamp();
                if (lastCheckTime != 0)
                {
                    long currentTime = System.currentTimeMillis();
                    long timeDiff = currentTime - lastCheckTime;
                    Log.d("RELOADING TILES", " in onstart of topic tiles" + currentTime +  "  "+ lastCheckTime);
                    if (UPDATE_CHECK_TIME <= timeDiff)
                    {
                        showDialog = true;
                        cachedUpdateInfo.setLastCheckedTimestamp(System.currentTimeMillis());
                        couchBaseManager.save(cachedUpdateInfo);
                    }
                    else
                    {
                        showDialog = false;
                    }

                }
                else {
                    showDialog = true;
                }
            }
        }

        return showDialog;
    }


}
