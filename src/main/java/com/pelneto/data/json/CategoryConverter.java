/*
 * Turns a JSONArray of category objects into Labels: parseList walks the array and hands each
 * element to parse, which copies up to four string fields.
 */
package com.pelneto.data.json;

import com.pelneto.data.Label;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryConverter {
    /**
     * Never returns null: a null array gives an empty list, and an element that is not an object
     * throws and is skipped by the empty catch.
     */
    public static List<Label> parseList(final JSONArray name) {
        List<Label> list = new ArrayList<>();
        if (name != null && name.length() >= 0) {
            for (int i = 0; i < name.length(); i++) {
                try {
                    JSONObject node = name.getJSONObject(i);
                    Label fpt = parse(node);
                    list.add(fpt);
                } catch (Exception ef) {
                }
            }
        }
        return list;
    }

    public static Label parse(JSONObject object) {
        Label label = new Label();
        // isNull is true both for a missing key and for JSON null, so either leaves that Label
        // field unset. A null object throws inside the try, so parse returns null.
        try {
            if (!object.isNull("vId"))
                label.setBadge(object.getString("vId"));

            if (!object.isNull("displayName"))
                label.setText(object.getString("displayName"));

            if (!object.isNull("type"))
                label.setCaption(object.getString("type"));

            if (!object.isNull("parent"))
                label.setHint(object.getString("parent"));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return label;
    }
}
