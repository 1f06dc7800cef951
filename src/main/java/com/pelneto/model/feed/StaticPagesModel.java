/*
 * Assembles JSON payloads for in-feed message cards and the sign-in form texts from localized
 * string resources and the settings language. getUserMessagesJson picks one of the two card
 * builders by page type and wraps its result in an envelope with a fixed type and the language.
 * Each method catches every exception, prints it and returns whatever was put before the failure,
 * so callers always get an object, though it may be partial.
 */
package com.pelneto.model.feed;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.model.InterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.model.TopicInterestsModel;
import com.pelneto.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Builds the JSON objects for static message cards and the sign-in page texts.

public class StaticPagesModel {

    /**
     * Any page type other than the two handled ones yields an empty data object.
     */
    public static JSONObject getUserMessagesJson(String pageType) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type", "myveooz_signin");
            jsonObject.put("lang", SettingsModel.getInstance().getSettings().getLanguage());

            JSONObject dataJSON = new JSONObject();

            // A null pageType throws at the switch; the catch then returns an object that holds
            // only type and lang.
            switch(pageType) {
                case "person":
                    dataJSON = getSignedInMyveoozJson();
                    break;
                case "favourite":
                    dataJSON = getSignedInSavedStoriesJson();
                    break;
                default:
                    break;
            }

            jsonObject.put("data", dataJSON);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Message card for the personal feed; its extra text line and button label depend on the
     * user's interest state.
     */
    public static JSONObject getSignedInMyveoozJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            // some operations to obtain userInterests
            InterestsModel userModel = TopicInterestsModel.getInstance(Utils.getPelnetoUserId(), SettingsModel.getInstance().getSettings().getLanguage());

            jsonObject.put("cardStyle", "message");
            jsonObject.put("icon", "myveooz-img");
            jsonObject.put("title", Application.getContext().getString(R.string.myveooz_title));
            jsonObject.put("lang", SettingsModel.getInstance().getSettings().getLanguage());

            List<String> multilineText = new ArrayList<>();
            multilineText.add(Application.getContext().getString(R.string.myveooz_msg));

            // There are three cases. No interests adds the first extra line, interests that are
            // not cut off add the second, and cut-off interests add none. For example, a user with
            // cut-off interests sees only the base message.
            if (userModel.hasNoInterests())
                multilineText.add(Application.getContext().getString(R.string.myveooz_msg_more1));
            else if (!userModel.hasCutoffInterests())
                multilineText.add(Application.getContext().getString(R.string.myveooz_msg_more2));

            JSONArray multiText = new JSONArray(multilineText);
            jsonObject.put("multilineText", multiText);

            JSONArray actions = new JSONArray();
            JSONObject action = new JSONObject();
            action.put("action", "changeInterests");

            // The same branches pick the button label. With cut-off interests the action has no
            // actionName but is still added to the array.
            if (userModel.hasNoInterests())
                action.put("actionName", Application.getContext().getString(R.string.myveooz_info));
            else if (!userModel.hasCutoffInterests())
                action.put("actionName", Application.getContext().getString(R.string.myveooz_listInterests));

            actions.put(action);

            jsonObject.put("actions", actions);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Saved-stories card with a fixed icon, a title and one message line, and no actions.
     */
    public static JSONObject getSignedInSavedStoriesJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("cardStyle", "message");
            jsonObject.put("icon", "saved-stories-img");
            jsonObject.put("title", Application.getContext().getString(R.string.saved_stories_title));
            jsonObject.put("lang", SettingsModel.getInstance().getSettings().getLanguage());

            List<String> multilineText = new ArrayList<>();
            multilineText.add(Application.getContext().getString(R.string.saved_stories_msg));

            JSONArray multiText = new JSONArray(multilineText);
            jsonObject.put("multilineText", multiText);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Gathers every label, placeholder and description for the sign-in, sign-up and
     * forgot-password forms into one flat object, together with the language and terms text.
     */
    public static JSONObject getSignedInJson(String pageType) {
        JSONObject jsonObj = new JSONObject();

        // create the json here
        try {
            jsonObj.put("signInDescription", Application.getContext().getString(R.string.signed_in_description));
            jsonObj.put("signUpDescription", Application.getContext().getString(R.string.signed_up_description));
            jsonObj.put("forgotPasswordDescription", Application.getContext().getString(R.string.forgot_password_description));
            jsonObj.put("namePlaceholder", Application.getContext().getString(R.string.signed_in_name));
            jsonObj.put("emailPlaceholder", Application.getContext().getString(R.string.signed_in_email));
            jsonObj.put("passwordPlaceholder", Application.getContext().getString(R.string.signed_in_password));
            jsonObj.put("confirmPasswordPlaceholder", Application.getContext().getString(R.string.signed_in_confirm_password));
            jsonObj.put("forgotPasswordText", Application.getContext().getString(R.string.forgot_password_text));
            jsonObj.put("signInText", Application.getContext().getString(R.string.signed_in));
            jsonObj.put("signUpText", Application.getContext().getString(R.string.signed_up));
            jsonObj.put("sendEmailText", Application.getContext().getString(R.string.send_email));
            jsonObj.put("signUpHint", Application.getContext().getString(R.string.not_a_member));
            jsonObj.put("signInChoice", Application.getContext().getString(R.string.signed_in_choice));
            jsonObj.put("disclaimer", Application.getContext().getString(R.string.disclaimer));
            jsonObj.put("lang", SettingsModel.getInstance().getSettings().getLanguage());
            jsonObj.put("tos", Application.getContext().getString(R.string.tos));
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return jsonObj;
    }

}
