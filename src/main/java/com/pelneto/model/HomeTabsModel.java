/*
 * Builds home-screen tabs from the raw "home_tabs" JSON resource, which holds one array of tab
 * objects per language code under a "home_tabs" key. An object becomes a HomeTabs only if it has
 * an id, and its topicId is used as a format string filled from the current settings.
 */
package com.pelneto.model;

import com.pelneto.cards.SettingsModel;
import com.pelneto.data.HomeTabs;
import com.pelneto.data.Settings;
import com.pelneto.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeTabsModel {

    public static List<HomeTabs> getHomeTabsFromResource(String language){
        List<HomeTabs> list;
        // The resource is looked up by name at run time rather than through an R constant.
        int id = ResourceUtils.getResourceId("home_tabs", "raw");
        try{

            String json = ResourceUtils.getStringResource(id);
            JSONArray jsonArray = new JSONObject(json).getJSONObject("home_tabs")
                    .getJSONArray(language);

            list = parseFromJsonArray(jsonArray);

        }catch(Exception e){
            // Any failure, including a language with no array, returns null instead of an empty
            // list.
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    public static List<HomeTabs> parseFromJsonArray(JSONArray jsonArray){
        List<HomeTabs> homeTableList = new ArrayList<>();
        // A null array yields an empty list; entries that throw or parse to null are skipped one
        // at a time, so one bad entry does not drop the rest.
        if(jsonArray!=null && jsonArray.length()>=0) {

            HomeTabs homeTabs;

            for(int i=0; i<jsonArray.length(); i++){
                try{
                    homeTabs = parseFromJsonObject(jsonArray.getJSONObject(i));

                    if(homeTabs!=null){

                        homeTableList.add(homeTabs);

                    }

                }catch (Exception e){ }
            }

        }
        return homeTableList;
    }

    public static HomeTabs parseFromJsonObject(JSONObject jsonObject){
        HomeTabs homeTabs;
        // Settings are read on every call, so each topicId uses the language, country and state
        // current at parse time.
        Settings settings = SettingsModel.getInstance().getSettings();
        String language = settings.getLanguage();
        String geo = settings.getCountry();
        String stateId = settings.getStateId();
        try{
            if(!jsonObject.isNull("id")){

                String tempId = jsonObject.getString("id");
                homeTabs = new HomeTabs();
                homeTabs.setId(tempId);

                if(!jsonObject.isNull("pageType")){
                    String tempPageType = jsonObject.getString("pageType");
                    homeTabs.setPageType(tempPageType);
                }

                if(!jsonObject.isNull("topicId")){
                    String topicId = jsonObject.getString("topicId");
                    if(language.equals("en")){
                        // English fills the placeholder with the country, other languages with the
                        // state id; e.g. "top_%s" with country "IN" becomes "top_IN". A topicId
                        // without a placeholder comes out unchanged.
                        topicId = String.format(topicId, geo);
                    }else{
                        topicId = String.format(topicId, stateId);
                    }
                    homeTabs.setTopicId(topicId);

                }
            }else{
                homeTabs = null;
            }

        }catch (Exception e){
            e.printStackTrace();
            homeTabs = null;
        }

        return homeTabs;
    }
}
