/*
 * A special-card action stored as a Couchable, keyed by its card type, whose map form carries the
 * raw JSON.
 */
package com.pelneto.data;

import com.pelneto.couchbase.Couchable;

import java.util.HashMap;
import java.util.Map;

public class SpecialCardAction implements Couchable {

    private String type;
    private String json;

    public SpecialCardAction() {

    }

    public SpecialCardAction(String json, String type) {
        this.json = json;
        this.type = type;
    }

    @Override
    public String getKey() {

        if ("vscrta".equalsIgnoreCase(type)) {
            return "vscrta";
        } else if ("vsclta".equalsIgnoreCase(type)) {
            return "vsclta";
        } else if ("vscswf".equalsIgnoreCase(type)) {
            return "vscswf";
        }

        return null;
    }

    @Override
    public Map<String, Object> toMap() {

        // Only the JSON string is stored, under sca; the type appears only through the key.
        Map<String, Object> map = new HashMap<>();
        map.put("sca", json);
        return map;
    }
}
