/*
 * Shared model of the app's fixed language list and, per language, the regional states whose
 * topics it offers. Two parallel arrays pair each display name with its language code by index,
 * and state data comes from a JSON map held in the class, keyed by language code, with no entry
 * for English. Unknown codes fall back to English in getSupportedLanguage, and state lookups
 * return null for English and for codes without states.
 */
package com.pelneto.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageModel {//Implements singleton pattern

    /**
     * Position links the two arrays: index 2 pairs "తెలుగు" with "te", so both must keep the same
     * order and length.
     */
    static String[] appLanguages = new String[]{"English", "हिंदी", "తెలుగు", "தமிழ்", "മലയാളം", "ಕನ್ನಡ", "मराठी", "ગુજરાતી", "বাংলা", "ਪੰਜਾਬੀ"};
    static String[] appLangValues = new String[]{"en", "hi", "te", "ta", "ml", "kn", "mr", "gu", "bn", "pa"};

    static String[] languages;
    static String[] languageValues;
    private static LanguageModel languageModel;

    /**
     * Listed in the same order as appLangValues.
     */
    private static String[] searchLangKeys = new String[]{"english", "hindi", "telugu", "tamil", "malayalam", "kannada", "marathi", "gujarati", "bengali", "punjabi"};

    private LanguageModel() {

    }

    public static LanguageModel getInstance() {
        if (languageModel == null) {
            synchronized (LanguageModel.class) {
                if (languageModel == null) {
                    languageModel = new LanguageModel();
                    Log.d("SINGLE_TON", "New LanguageModel object created");
                }
            }
        }
        return languageModel;
    }

    /**
     * Assigns the same array objects, so languages and appLanguages refer to one array.
     */
    public static void computeLanguages() {
        languages = appLanguages;
        languageValues = appLangValues;
    }

    public String getLangName(String lang) {
        String[] lang_Keys = getSupportedLanguages();
        String[] lang_Values = getSupportedLanguagesValues();
        // indexOf gives -1 for a code not in the list, which makes this throw
        // ArrayIndexOutOfBoundsException; "te" gives index 2 and returns the Telugu name.
        String langName = lang_Keys[Arrays.asList(lang_Values).indexOf(lang)];
        return langName;
    }

    public String[] getSupportedLanguages() {
        if (languages == null || languages.length < 1) {
            computeLanguages();
        }
        return languages;
    }

    public String[] getSupportedLanguagesValues() {
        if (languageValues == null || languageValues.length < 1) {
            computeLanguages();
        }
        return languageValues;
    }

    public boolean isLanguageSupported(String lang) {
        List<String> supportedLangs = Arrays.asList(getSupportedLanguagesValues());
        return supportedLangs.contains(lang);
    }

    /**
     * Empty input takes the device locale's language, then any code outside the list becomes "en":
     * under a French locale, null gives "fr" and then "en".
     */
    public String getSupportedLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        if (!LanguageModel.getInstance().isLanguageSupported(language)) {
            language = "en";
        }
        return language;
    }

    private JSONArray getSupportedStatesJsonArray(String language) {

        JSONArray jsonArray = null;

        try {

            // Map from language code to an array of states, each with a display title and a
            // topicId.
            final String stateStr = "{\"te\":[{\"title\":\"ఆంధ్రప్రదేశ్\",\"topicId\":\"andhrapradesh\"},{\"title\":\"తెలంగాణ\",\"topicId\":\"telangana\"}], \"hi\":[{\"title\":\"दिल्ली\",\"topicId\":\"delhi\"},{\"title\":\"उत्तर प्रदेश\",\"topicId\":\"uttarpradesh\"},{\"title\":\"उत्तराखंड\",\"topicId\":\"uttarakhand\"},{\"title\":\"छत्तीसगढ़\",\"topicId\":\"chhattisgarh\"},{\"title\":\"जम्मू कश्मीर\",\"topicId\":\"jammukashmir\"},{\"title\":\"झारखण्ड\",\"topicId\":\"jharkhand\"},{\"title\":\"पंजाब\",\"topicId\":\"punjab\"},{\"title\":\"बिहार\",\"topicId\":\"bihar\"},{\"title\":\"मध्य प्रदेश\",\"topicId\":\"madhyapradesh\"},{\"title\":\"महाराष्ट्र\",\"topicId\":\"maharashtra\"},{\"title\":\"राजस्थान\",\"topicId\":\"rajasthan\"},{\"title\":\"हरियाणा\",\"topicId\":\"haryana\"},{\"title\":\"हिमाचल प्रदेश\",\"topicId\":\"himachalpradesh\"}], \"ta\":[{\"title\":\"தமிழ்நாடு\",\"topicId\":\"tamilnadu\"}], \"bn\":[{\"title\":\"পশ্চিমবঙ্গের\",\"topicId\":\"westbengal\"}], \"mr\":[{\"title\":\"महाराष्ट्र\",\"topicId\":\"maharashtra\"}], \"gu\":[{\"title\":\"ગુજરાત\",\"topicId\":\"gujarat\"}], \"pa\":[{\"title\":\"ਪੰਜਾਬ\",\"topicId\":\"punjab\"}], \"kn\":[{\"title\":\"ಕರ್ನಾಟಕ\",\"topicId\":\"karnataka\"}], \"ml\":[{\"title\":\"കേരള\",\"topicId\":\"kerala\"}]}";
            // A code missing from the map, such as "en", makes getJSONArray throw; the catch
            // leaves the result null.
            jsonArray = new JSONObject(stateStr).getJSONArray(language);

        } catch (Exception e) {

        }
        return jsonArray;
    }

    public List<String> getSupportedStates(String language) {
        List<String> states;
        try {
            JSONArray jsonArray = getSupportedStatesJsonArray(language);
            states = new ArrayList<>();

            // For a code without states the array is null and this loop throws, so the method
            // returns null rather than an empty list.
            for (int i = 0; i < jsonArray.length(); i++) {
                states.add(jsonArray.getJSONObject(i).getString("title"));
            }

        } catch (Exception e) {
            states = null;
        }
        return states;
    }

    public List<String> getSupportedStateIds(String language) {
        List<String> stateIds;
        try {
            // Same null outcome as getSupportedStates for codes without states.
            JSONArray jsonArray = getSupportedStatesJsonArray(language);
            stateIds = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                stateIds.add(jsonArray.getJSONObject(i).getString("topicId"));
            }

        } catch (Exception e) {
            stateIds = null;
        }
        return stateIds;
    }


    /**
     * Returns only the first state's title, since the loop breaks after one pass; null for empty
     * input, "en", or a code without states.
     */
    public String getSupportedState(String language) {
        String state = null;
        try {
            if (!TextUtils.isEmpty(language) && !language.equalsIgnoreCase("en")) {

                JSONArray jsonArray = getSupportedStatesJsonArray(language);
                if (jsonArray != null)
                    for (int i = 0; i < jsonArray.length(); i++) {
                        state = jsonArray.getJSONObject(i).getString("title");
                        break;
                    }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Same rule for the topicId: "hi" gives "delhi", the first Hindi entry, and "en" gives null.
     */
    public String getSupportedStateId(String language) {
        String stateId = null;
        try {
            if (!TextUtils.isEmpty(language) && !language.equalsIgnoreCase("en")) {
                JSONArray jsonArray = getSupportedStatesJsonArray(language);
                if (jsonArray != null)
                    for (int i = 0; i < jsonArray.length(); i++) {
                        stateId = jsonArray.getJSONObject(i).getString("topicId");
                        break;
                    }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stateId;
    }

}
