/*
 * Wraps a JSON object for one special card. The is* methods test its type field, and
 * getSpecialCardJson builds an action record with a timestamp.
 */
package com.pelneto.data;

import org.json.JSONObject;

public class SpecialCard {

    private JSONObject data;

    public void setdata(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }


    /**
     * Case-insensitive match on the type field. A missing or null type stays empty and gives
     * false. If data is null, the resulting exception is printed and false is returned.
     */
    public boolean isRateCard() {

        String type = "";
        boolean result = false;

        try {
            if (!data.isNull("type"))
                type = data.getString("type");
            if (type != null && "vscrta".equalsIgnoreCase(type)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same check as isRateCard with a different type code.
     */
    public boolean isLikeCard() {

        String type = "";
        boolean result = false;

        try {
            if (!data.isNull("type"))
                type = data.getString("type");
            if (type != null && "vsclta".equalsIgnoreCase(type)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same check as isRateCard with a different type code.
     */
    public boolean isShareCard() {

        String type = "";
        boolean result = false;

        try {
            if (!data.isNull("type"))
                type = data.getString("type");
            if (type != null && "vscswf".equalsIgnoreCase(type)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same check as isRateCard with a different type code.
     */
    public boolean isRecommendationCard() {

        String type = "";
        boolean result = false;

        try {
            if (!data.isNull("type"))
                type = data.getString("type");
            if (type != null && "vscrec".equalsIgnoreCase(type)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a fresh object whose ts is the current epoch millis written as a string. In org.json,
     * a null value passed to put leaves that key out. Any exception makes the method return null.
     */
    public JSONObject getSpecialCardJson(String value, String uh, String type, String en) {

        JSONObject scaObj = null;
        try {
            scaObj = new JSONObject();
            scaObj.put("t", type);
            scaObj.put("ts", String.valueOf(System.currentTimeMillis()));
            scaObj.put("en", en);
            scaObj.put("uh", uh);
            scaObj.put("an", value);
        } catch (Exception e) {
            scaObj = null;
            e.printStackTrace();
        }

        return scaObj;
    }
}
