/*
 * Uploads stored analytics batches to the server as a single Runnable shared by the periodic
 * schedule and one-off submits. Each run first has Analytics move its queue into
 * AnalyticsDBManager, then takes up to 20 stored documents. For each one it reads the JSON array
 * of events, turns it into a request body with EventUtils.getWritibleEvents, and POSTs it. A
 * document is deleted only after a 200 response, so failed batches stay for a later run.
 */
package com.pelneto.analytics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.network.DataManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;
import com.pelneto.utils.MyPreferences;
import com.pelneto.utils.Properties;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AnalyticsFlusher implements Runnable  {
    private static String TAG = "AnalyticsDBManager";
    private static AnalyticsFlusher analyticsFlusher = null;

    private static Analytics analytics=null;

    /**
     * Analytics.getInstance sets its own static before creating this object, so this call returns
     * that instance instead of recursing.
     */
    private AnalyticsFlusher() {
        // private constructor
        analytics = Analytics.getInstance();
    }

    public static AnalyticsFlusher getInstance() {
        if (analyticsFlusher == null) {
            analyticsFlusher = new AnalyticsFlusher();
        }

        return analyticsFlusher;
    }


        /**
         * One run at a time: the schedule and every dispatch submit this same runnable, and two
         * runs at once would post the same batches twice.
         */
        @Override
        public synchronized void run() {

            Log.d(TAG," before start dumping to server, dumping the events in queue to db ");
            analytics.updateEndQueueToDB();

            Log.d(TAG, " Starting dumping to server " + new Date());

            List<String> allDocuments = AnalyticsDBManager.getInstance().getAllDocuments();

            if (allDocuments != null) {
                // Sends at most 20 batches per run; with 35 stored, this run sends the first 20
                // and a later run sends the other 15.
                allDocuments = allDocuments.subList(0,Math.min(allDocuments.size(),20));
            }

            if (allDocuments != null && allDocuments.size() > 0) {
                for (String docId : allDocuments) {

                    Map<String,Object> documentMap = AnalyticsDBManager.getInstance().get(docId);

                    if(documentMap==null){
                        Log.d(TAG," Skipping as documentMap is null ");
                        continue;
                    }

                    // we will get the list of attributes need to be submitted
                    // so, we will loop and get the events to dump from db and submit to server ,
                    // until all events are submitted to the server


                    String response =  (String) documentMap.get(docId);
                    // The events sit under a property whose key is the document's own id. A value
                    // that does not parse as a JSON array is skipped and left in the database.
                    JSONArray jsonArray =null;
                    try {
                        jsonArray = new JSONArray(response);
                    }catch (Exception ex){
                        Log.d(TAG," "+response);
                        ex.printStackTrace();
                        continue;
                    }

                    if(jsonArray==null){
                        Log.d(TAG," Skipping as jsonArray is null ");
                        continue;
                    }

                    String events = EventUtils.getWritibleEvents(jsonArray);

                    Log.d("ANALYTICS", "jsonArray size :: " + jsonArray.length());
                    Log.d("ANALYTICS", "total length :: " + events.length());

                    // An empty body is not posted, and the document stays.
                    if (!TextUtils.isEmpty(events)) {
                        submitAnalytics(events, docId);
                    }

                }
            }
        }

    public void submitAnalytics(String events,String docId) {

        Context context = Application.getContext();
        String HOST = MyPreferences.getInstance(context).getSharedPreference(Properties.HOSTNAME);
        String schema = MyPreferences.getInstance(context).getSharedPreference(Properties.SCHEMA);



        try {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(schema).authority(HOST).appendPath("user").appendPath("analytics");
            PelnetoRequest request = new PelnetoRequest();
            request.setUrl(builder.build().toString());
            request.setMethodtype("POST");
            request.setContentType("JSON");
            request.setRequestBody(events);



            long timeBefore = System.currentTimeMillis();

            PelnetoResponse veoozresponse = DataManager.getInstance().submitRequest(request);


            Log.d(TAG," Time for  :: "+(System.currentTimeMillis()-timeBefore));

            // Only a 200 deletes the batch. Any other code, a null response or an exception leaves
            // it for the next run.
            if (
                    (veoozresponse!=null && veoozresponse.getResponseCode() == 200)
                    ) {

                AnalyticsDBManager.getInstance().delete(docId);

            } else if(veoozresponse!=null) {
                Log.d(TAG, "Response code :: "+veoozresponse.getResponseCode());
            }else {
                Log.d(TAG, "Failed to dump "+veoozresponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
