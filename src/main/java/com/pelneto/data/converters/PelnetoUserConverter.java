/*
 * Converts a PelnetoUser to and from a flat JSONObject whose keys match the getter names: network,
 * nId, vId, uId, name, profImg, dispName, email and register. Writing skips any string field that
 * is null or empty. Reading skips any key that is absent or JSON null, so such fields round-trip
 * as whatever PelnetoUser holds by default. Both methods catch every exception, print it and
 * return null rather than a partial result.
 */
package com.pelneto.data.converters;

import android.text.TextUtils;

import com.pelneto.data.PelnetoUser;

import org.json.JSONObject;

public class PelnetoUserConverter {

    /**
     * A null pelnetoUser throws inside the try and yields null. Example: a user with name "" and
     * email "a@b" produces {"email":"a@b","register":...} with no name key at all.
     */
    public static JSONObject getJSONObject(PelnetoUser pelnetoUser) {
        JSONObject object = null;
        try {
            object = new JSONObject();

            if (!TextUtils.isEmpty(pelnetoUser.getNetwork())) {
                object.put("network", pelnetoUser.getNetwork());
            }
            if (!TextUtils.isEmpty(pelnetoUser.getnId())) {
                object.put("nId", pelnetoUser.getnId());
            }
            if (!TextUtils.isEmpty(pelnetoUser.getvId())) {
                object.put("vId", pelnetoUser.getvId());
            }
            if (!TextUtils.isEmpty(pelnetoUser.getuId())) {
                object.put("uId", pelnetoUser.getuId());
            }
            if (!TextUtils.isEmpty(pelnetoUser.getName())) {
                object.put("name", pelnetoUser.getName());
            }
            if (!TextUtils.isEmpty(pelnetoUser.getProfImg())) {
                object.put("profImg", pelnetoUser.getProfImg());
            }
            if (!TextUtils.isEmpty(pelnetoUser.getDispName())) {
                object.put("dispName", pelnetoUser.getDispName());
            }
            if (!TextUtils.isEmpty(pelnetoUser.getEmail())) {
                object.put("email", pelnetoUser.getEmail());
            }

            // Unlike the string fields, register is written on every successful call, so a
            // converted object always carries it.
            object.put("register", pelnetoUser.isRegister());

        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * A null jsonObject, or a value that getString or getBoolean rejects, lands in the catch. The
     * method then returns null and drops any fields it had already set.
     */
    public static PelnetoUser getFromJsonObject(JSONObject jsonObject) {

        PelnetoUser pelnetoUser = null;
        try {
            pelnetoUser = new PelnetoUser();
            if (!jsonObject.isNull("network")) {
                pelnetoUser.setNetwork(jsonObject.getString("network"));
            }
            if (!jsonObject.isNull("nId")) {
                pelnetoUser.setnId(jsonObject.getString("nId"));
            }
            if (!jsonObject.isNull("vId")) {
                pelnetoUser.setvId(jsonObject.getString("vId"));
            }
            if (!jsonObject.isNull("uId")) {
                pelnetoUser.setuId(jsonObject.getString("uId"));
            }
            if (!jsonObject.isNull("name")) {
                pelnetoUser.setName(jsonObject.getString("name"));
            }
            if (!jsonObject.isNull("profImg")) {
                pelnetoUser.setProfImg(jsonObject.getString("profImg"));
            }
            if (!jsonObject.isNull("dispName")) {
                pelnetoUser.setDispName(jsonObject.getString("dispName"));
            }
            if (!jsonObject.isNull("email")) {
                pelnetoUser.setEmail(jsonObject.getString("email"));
            }

            // Only set when present, so a missing key leaves whatever default PelnetoUser gives.
            if (!jsonObject.isNull("register")) {
                pelnetoUser.setRegister(jsonObject.getBoolean("register"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            pelnetoUser = null;
        }
        return pelnetoUser;
    }


}
