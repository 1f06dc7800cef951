/*
 * Holds the supported languages, read from the bundled langinfo raw JSON, and answers lookups on
 * them. initialize creates the single instance, checking it again inside a lock on the class, and
 * loads the static map through LanguageInfoParser. getInstance returns null until initialize has
 * run. The map is keyed by language id, and getLanguages retries the load while the map is still
 * null.
 */
package com.pelneto.language;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.R;
import com.pelneto.analytics.Analytics;
import com.pelneto.cards.DeviceInfo;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Language;
import com.pelneto.data.NamedItem;
import com.pelneto.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LanguageInfoModel {
    private Context context;
    private static Map<String, LanguageInfo> languages = null;

    private static LanguageInfoModel instance = null;

    private LanguageInfoModel(Context ctx) {
        this.context = ctx;
    }

    public static void initialize(Context context) {
        if( instance == null) {
            synchronized (LanguageInfoModel.class) {
                if( instance == null) {
                    instance = new LanguageInfoModel(context);
                    // This must come after instance is assigned, because loadLanguages stores its
                    // result through instance.
                    loadLanguages(context);
                    Log.d("SINGLE_TON", "New LangInfoModel object created");
                }
            }
        }
    }

    /**
     * A read or parse failure is reported to Analytics and leaves the map unchanged. The two log
     * lines record the start time and then the elapsed milliseconds.
     */
    private static void loadLanguages(Context context) {
        try {
            String data = ResourceUtils.readRawText(context, R.raw.langinfo);
            JSONObject jsonObject = new JSONObject(data);
            long start = System.currentTimeMillis();
            Log.d("LanguageInfo", String.valueOf(start));
            instance.setLanguages(LanguageInfoParser.parseLanguages(jsonObject));
            long end = System.currentTimeMillis() - start;
            Log.d("LanguageInfo", String.valueOf(end));
        }catch(Exception e){
            Analytics.logError(e,"Language Screen Blank");
        }
    }

    public static LanguageInfoModel getInstance() { return instance; }

    /**
     * Each call returns a new list of the map's values, which is empty when loading failed.
     * Changing that list does not touch the map.
     */
    public List<LanguageInfo> getLanguages() {
        if( languages == null) {
            loadLanguages(this.context);
        }

        if( languages== null) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(languages.values());
        }
    }

    /**
     * Goes through getLanguages, so this check can trigger a load. The id comparison is
     * case-sensitive.
     */
    public boolean isSupportedLanguage( String languageId) {
        if (TextUtils.isEmpty(languageId)) {
            return false;
        }
        List<String> ids = LanguageInfoParser.getLanguageCodes(new ArrayList<NamedItem>(getLanguages()));
        if( ids.contains(languageId)) {
            return true;
        }

        return false;
    }

    /**
     * Expects the map to be loaded already. Returns null for an unknown id.
     */
    public List<LanguageCategory> getCategories(String languageId) {
        if (languages.containsKey(languageId)) {
            return languages.get(languageId).getCategories();
        }

        return null;
    }

    public void setLanguages( Map<String, LanguageInfo> languageList) {
        languages = languageList;
    }

    public Map<String, LanguageInfo> getLanguageMap() {
        return languages;
    }

    /**
     * Java's Locale reports Indonesian under the legacy code "in", so "in" is mapped to "id". Only
     * the part before a "-" is kept. A language that isn't a loaded id falls back to "en".
     */
    public String getDefaultLanguage() {
        String defLangCode="en";
        String language = Locale.getDefault().getLanguage();
        Log.d("TEST LANG", language);
        try {
            if (!TextUtils.isEmpty(language) && language.contains("-")) {
                language = language.split("-")[0];
            }
        }catch (Exception e) {

        }
        if(language.equalsIgnoreCase("in")){
            language = "id";
        }

        if(isSupportedLanguage(language)){
            return language;
        }

        return defLangCode;
    }

    public String getLanguageName(String code) {
        if (getLanguageMap().containsKey(code)) {
            return getLanguageMap().get(code).getName();
        }
        return null;
    }

    /**
     * The first match wins: the Bahasa code gives "ID", then the India setting gives "IN".
     * Otherwise the device country is used, with "WORLD" when it is empty and "GB" reported as
     * "UK".
     */
    public String getCountryCode(String languageCode) {
        if (languageCode.equalsIgnoreCase(Language.BAHASA.getCode())){
            return "ID";
        } else if (SettingsModel.getInstance().getSettings().isIndia()) {
            return "IN";
        } else {
            String country = DeviceInfo.getInstance().getCountry(context);
            if (TextUtils.isEmpty(country)) {
                country = "WORLD";
            } else if (country.equalsIgnoreCase("GB")) {
                country = "UK";
            }
            return country;
        }
    }

}
