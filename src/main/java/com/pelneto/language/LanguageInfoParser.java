/*
 * Converts the language JSON into LanguageInfo objects with nested LanguageCategory lists, and
 * pulls ids or names out of NamedItem lists. parseLanguages walks the "langInfo" array and
 * parseLanguage reads "i", "n", "f" and "p". parseCategories and parseCategory then recurse
 * through the "p" and "s" arrays. Each level catches its own exceptions and returns null instead
 * of throwing.
 */
package com.pelneto.language;

import android.util.Log;

import com.pelneto.data.NamedItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageInfoParser {
    /**
     * The LinkedHashMap keeps ids in array order. A repeated id keeps its first position but holds
     * the later record. A missing "langInfo" gives null. A record that fails to parse comes back
     * null and throws at item.getId(), which also makes the whole result null.
     */
    public static Map<String, LanguageInfo> parseLanguages(JSONObject jsonObject) {
        try {
            JSONArray languagesJson = jsonObject.getJSONArray("langInfo");
            Map<String, LanguageInfo> languageMap = new LinkedHashMap<>();

            for( int i=0; i < languagesJson.length(); i++) {
                JSONObject record = languagesJson.getJSONObject(i);
                LanguageInfo item = parseLanguage(record);
                languageMap.put(item.getId(), item);
            }

            return languageMap;
        } catch( Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
    
    /**
     * Keys that are absent or JSON null are skipped. "p" is checked with has rather than isNull,
     * so "p":null throws in getJSONArray and the whole record parses as null.
     */
    private static LanguageInfo parseLanguage(JSONObject jsonObject) {
        try {
            LanguageInfo item = new LanguageInfo();
            if (!jsonObject.isNull("i")) {
                item.setId(jsonObject.getString("i"));
            }
            if (!jsonObject.isNull("n")) {
                item.setName(jsonObject.getString("n"));
            }
            if (!jsonObject.isNull("f")) {
                item.setType(jsonObject.getInt("f"));
            }
            if (jsonObject.has("p")) {
                item.setCategories(parseCategories(jsonObject.getJSONArray("p")));
            }

            return item;
        } catch( Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
    
    private static LanguageCategory parseCategory(JSONObject jsonObject) {
        try {
            LanguageCategory item = new LanguageCategory();
            if (!jsonObject.isNull("i")) {
                item.setId(jsonObject.getString("i"));
            }
            if (!jsonObject.isNull("n")) {
                item.setName(jsonObject.getString("n"));
            }
            if (!jsonObject.isNull("t")) {
                item.setType(jsonObject.getInt("t"));
            }
            if (!jsonObject.isNull("s")) {
                item.setSubcategories(parseCategories(jsonObject.getJSONArray("s")));
            }

            return item;
        } catch( Exception ex) {
            ex.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * An element that parseCategory fails on is added as a null entry. Only a failure in this loop
     * itself, such as an element that isn't an object, makes the whole list null.
     */
    private static List<LanguageCategory> parseCategories(JSONArray jsonArray) {
        try {
            List<LanguageCategory> languageMap = new ArrayList<>();

            for( int i=0; i < jsonArray.length(); i++) {
                JSONObject record = jsonArray.getJSONObject(i);
                LanguageCategory item = parseCategory(record);
                languageMap.add(item);
            }

            return languageMap;
        } catch( Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * The names, like the codes from getLanguageCodes, follow input order, so index i in both
     * lists refers to the same item.
     */
    public static List<String> getLanguageNames(List<NamedItem> languageInfoList) {
        List<String> languageNames = new ArrayList<>();
        for( NamedItem item : languageInfoList) {
            Log.d("languageInfo",item.getName());
            languageNames.add(item.getName());
        }

        return languageNames;
    }

    public static List<String> getLanguageCodes(List<NamedItem> languageInfoList) {
        List<String> languageCodes = new ArrayList<>();
        for( NamedItem item : languageInfoList) {
            languageCodes.add(item.getId());
        }

        return languageCodes;
    }
}
