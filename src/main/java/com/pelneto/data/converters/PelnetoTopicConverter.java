/*
 * Converts PelnetoTopic objects to and from ordered key-value maps, org.json JSONObjects and
 * JSONArrays, and the forms differ in the fields they carry. The map methods handle name, id,
 * image, simgUrl, language and six flags. The JSONArray pair adds isCity and isState, and only
 * toJsonObject and getPelnetoTopicFromJsonObject also carry isFromSearch. Readers set a field only
 * when its key is present, so absent keys keep the defaults of a new PelnetoTopic. The two list
 * readers drop an element whose conversion throws and go on to the next (getFromList catches only
 * ClassCastException), while the single-object JSON methods return null on any failure.
 */
package com.pelneto.data.converters;

import android.text.TextUtils;

import com.pelneto.data.PelnetoTopic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PelnetoTopicConverter {
    /**
     * Converts each topic with the single-topic overload below, keeping list order, so the result
     * has one map per topic. An empty list gives an empty list.
     */
    public static List<LinkedHashMap<String, Object>> toDocumentMap(List<PelnetoTopic> pelnetoTopics) {
        List<LinkedHashMap<String, Object>> listOfMap = new ArrayList<>();
        for (PelnetoTopic pelnetoTopic : pelnetoTopics)
            listOfMap.add(toDocumentMap(pelnetoTopic));

        return listOfMap;
    }

    /**
     * Strings are added only when TextUtils.isEmpty is false, so a null or empty name, id, image,
     * language or simgUrl leaves its key out. All six flags are written every time. isState,
     * isCity and isFromSearch are not written, so a round trip through getFromMap does not restore
     * them.
     */
    public static LinkedHashMap<String, Object> toDocumentMap(PelnetoTopic pelnetoTopic) {
        LinkedHashMap<String, Object> docContent = new LinkedHashMap<String, Object>();

        if (!TextUtils.isEmpty(pelnetoTopic.getTopicName()))
            docContent.put("topicName", pelnetoTopic.getTopicName());
        if (!TextUtils.isEmpty(pelnetoTopic.getTopicId()))
            docContent.put("topicId", pelnetoTopic.getTopicId());
        if (!TextUtils.isEmpty(pelnetoTopic.getImageUrl()))
            docContent.put("imageUrl", pelnetoTopic.getImageUrl());
        docContent.put("isCategory", pelnetoTopic.isCategory());
        docContent.put("isFollowed", pelnetoTopic.isFollowed());
        docContent.put("isTopic", pelnetoTopic.isTopic());
        docContent.put("canBeFollowed", pelnetoTopic.isCanBeFollowed());
        docContent.put("isValid", pelnetoTopic.isValid());
        docContent.put("isSource", pelnetoTopic.isSource());
        if (!TextUtils.isEmpty(pelnetoTopic.getLang()))
            docContent.put("lang", pelnetoTopic.getLang());

        if (!TextUtils.isEmpty(pelnetoTopic.getSimgUrl()))
            docContent.put("simgUrl",pelnetoTopic.getSimgUrl());
        return docContent;
    }

    public static PelnetoTopic getFromMap(Map<String, Object> propertiesMap) {
        PelnetoTopic pelnetoTopic = null;
        if (propertiesMap != null && !propertiesMap.isEmpty()) {
            pelnetoTopic = new PelnetoTopic();
            if (propertiesMap.containsKey("topicName")) {
                pelnetoTopic.setTopicName(propertiesMap.get("topicName").toString());
            }
            if (propertiesMap.containsKey("topicId")) {
                pelnetoTopic.setTopicId(propertiesMap.get("topicId").toString());
            }
            if (propertiesMap.containsKey("isTopic")) {
                pelnetoTopic.isTopic((Boolean) propertiesMap.get("isTopic"));
            }
            if (propertiesMap.containsKey("isCategory")) {
                pelnetoTopic.isCategory(((Boolean) propertiesMap.get("isCategory")).booleanValue());
            }
            if (propertiesMap.containsKey("isFollowed")) {
                pelnetoTopic.isFollowed(((Boolean) propertiesMap.get("isFollowed")).booleanValue());
            }
            if (propertiesMap.containsKey("canBeFollowed")) {
                pelnetoTopic.setCanBeFollowed((Boolean) propertiesMap.get("canBeFollowed"));
            }
            if (propertiesMap.containsKey("isValid")) {
                pelnetoTopic.setIsValid((Boolean) propertiesMap.get("isValid"));
            }
            if (propertiesMap.containsKey("isSource")) {
                pelnetoTopic.setIsSource((Boolean) propertiesMap.get("isSource"));
            }
            if (propertiesMap.containsKey("lang")) {
                pelnetoTopic.setLang(propertiesMap.get("lang").toString());
            }
            if (propertiesMap.containsKey("imageUrl")) {
                pelnetoTopic.setImageUrl(propertiesMap.get("imageUrl").toString());
            }
            if (propertiesMap.containsKey("simgUrl")) {
                pelnetoTopic.setSimgUrl(propertiesMap.get("simgUrl").toString());
            }
        }
        return pelnetoTopic;
    }

    /**
     * Builds one topic per map, in list order. Keys are matched ignoring case, so TOPICID and
     * topicId both set the id, and keys that match nothing are ignored. If a map holds two keys
     * that differ only in case, the one that comes later in the map's iteration order wins.
     */
    public static List<PelnetoTopic> getFromList(List<LinkedHashMap> linkedHashMapList) {
        List<PelnetoTopic> tags = new ArrayList<PelnetoTopic>();
        for (int i = 0; i < linkedHashMapList.size(); i++) {
            try {
                // Each String or Boolean cast below throws ClassCastException for a value of
                // another type. The catch then skips tags.add, so that whole map is dropped and
                // the loop moves on to the next one. Other exceptions are not caught here, for
                // example a NullPointerException from booleanValue on a null isCategory or
                // isFollowed.
                LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) linkedHashMapList.get(i);
                PelnetoTopic pelnetoTopic = new PelnetoTopic();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase("topicId")) {
                        pelnetoTopic.setTopicId((String) entry.getValue());
                        continue;
                    } else if (entry.getKey().equalsIgnoreCase("topicName")) {
                        pelnetoTopic.setTopicName((String) entry.getValue());
                        continue;
                    } else if (entry.getKey().equalsIgnoreCase("isTopic")) {
                        pelnetoTopic.isTopic((Boolean) entry.getValue());
                        continue;
                    } else if (entry.getKey().equalsIgnoreCase("isCategory")) {
                        pelnetoTopic.isCategory(((Boolean) entry.getValue()).booleanValue());
                        continue;
                    } else if (entry.getKey().equalsIgnoreCase("isFollowed")) {
                        pelnetoTopic.isFollowed(((Boolean) entry.getValue()).booleanValue());
                        continue;
                    } else if (entry.getKey().equalsIgnoreCase("canBeFollowed")) {
                        pelnetoTopic.setCanBeFollowed((Boolean) entry.getValue());
                        continue;
                    } else if (entry.getKey().equalsIgnoreCase("isValid")) {
                        pelnetoTopic.setIsValid((Boolean) entry.getValue());
                        continue;
                    } else if (entry.getKey().equalsIgnoreCase("isSource")) {
                        pelnetoTopic.setIsSource((Boolean) entry.getValue());
                        continue;
                    } else if (entry.getKey().equalsIgnoreCase("lang")) {
                        pelnetoTopic.setLang((String) entry.getValue());
                        continue;
                    } else if (entry.getKey().equalsIgnoreCase("imageUrl")) {
                        pelnetoTopic.setImageUrl((String) entry.getValue());
                        continue;
                    } else if (entry.getKey().equalsIgnoreCase("simgUrl")) {
                        pelnetoTopic.setSimgUrl((String) entry.getValue());
                        continue;
                    }
                }
                tags.add(pelnetoTopic);
            } catch (ClassCastException ce) {
                ce.printStackTrace();
            }
        }

        return tags;
    }

    /**
     * Builds one topic per array element and reads isCity and isState in addition to the map
     * fields, but not isFromSearch. A null array makes length() throw, and the outer catch turns
     * that into an empty list. An empty array returns the empty list at once.
     */
    public static List<PelnetoTopic> getFromJsonArray(JSONArray jsonArray) {
        List<PelnetoTopic> topics = new ArrayList<>();

        try {
            int arrayLength = jsonArray.length();
            if (arrayLength <= 0) {
                return topics;
            }
            for (int i = 0; i < arrayLength; i++) {
                PelnetoTopic topic = new PelnetoTopic();
                // This catch covers one element. If the element is not a JSONObject, or holds a
                // flag that getBoolean cannot read, the exception comes before topics.add, so only
                // that element is dropped and the rest still convert. For example, a three-element
                // array whose middle entry is a plain string yields two topics.
                try {
                    JSONObject tag = jsonArray.getJSONObject(i);

                    if(!tag.isNull("topicName")) {
                        topic.setTopicName(tag.getString("topicName"));
                    }

                    if (!tag.isNull("topicId")){
                        topic.setTopicId(tag.getString("topicId"));
                    }

                    if (!tag.isNull("isCity")){
                        topic.setIsCity(tag.getBoolean("isCity"));
                    }

                    if (!tag.isNull("isState")){
                        topic.setIsState(tag.getBoolean("isState"));
                    }

                    if(!tag.isNull("isCategory")) {
                        topic.isCategory(tag.getBoolean("isCategory"));
                    }

                    if(!tag.isNull("isFollowed")) {
                        topic.isFollowed(tag.getBoolean("isFollowed"));
                    }

                    if(!tag.isNull("isTopic")) {
                        topic.isTopic(tag.getBoolean("isTopic"));
                    }

                    if(!tag.isNull("canBeFollowed")) {
                        topic.setCanBeFollowed(tag.getBoolean("canBeFollowed"));
                    }

                    if(!tag.isNull("isValid")) {
                        topic.setIsValid(tag.getBoolean("isValid"));
                    }

                    if(!tag.isNull("isSource")) {
                        topic.setIsSource(tag.getBoolean("isSource"));
                    }

                    if(!tag.isNull("lang")) {
                        topic.setLang(tag.getString("lang"));
                    }

                    if(!tag.isNull("imageUrl")) {
                        topic.setImageUrl(tag.getString("imageUrl"));
                    }

                    if (!tag.isNull("simgUrl")) {
                        topic.setSimgUrl(tag.getString("simgUrl"));
                    }
                    topics.add(topic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topics;
    }

    /**
     * Writes all fields, including isState, isCity and isFromSearch, so this is the full-fidelity
     * form read back by getPelnetoTopicFromJsonObject. Null strings drop their keys. Any failure
     * gives null.
     */
    public static JSONObject toJsonObject(PelnetoTopic topic) {
        if(topic == null) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("topicName", topic.getTopicName());
            jsonObject.put("topicId", topic.getTopicId());
            jsonObject.put("isTopic", topic.isTopic());
            jsonObject.put("isState", topic.isState());
            jsonObject.put("isCity", topic.isCity());
            jsonObject.put("isCategory", topic.isCategory());
            jsonObject.put("isFollowed", topic.isFollowed());
            jsonObject.put("canBeFollowed", topic.isCanBeFollowed());
            jsonObject.put("isValid", topic.isValid());
            jsonObject.put("isSource", topic.isSource());
            jsonObject.put("lang", topic.getLang());
            jsonObject.put("imageUrl", topic.getImageUrl());
            jsonObject.put("simgUrl", topic.getSimgUrl());
            jsonObject.put("isFromSearch", topic.isFromSearch());
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Reverse of toJsonObject above; it reads every key that method writes, including
     * isFromSearch. isNull treats an absent key and a JSON null alike, so both leave the field
     * untouched. Unlike getFromJsonArray, one unreadable value, such as an isValid of 1, makes the
     * catch return null for the whole object.
     */
    public static PelnetoTopic getPelnetoTopicFromJsonObject(JSONObject jsonObject) {
        PelnetoTopic pelnetoTopic = null;
        if(jsonObject == null) {
            return null;
        }
        try {
            pelnetoTopic = new PelnetoTopic();
            if(!jsonObject.isNull("topicName")) {
                pelnetoTopic.setTopicName(jsonObject.getString("topicName"));
            }
            if (!jsonObject.isNull("topicId")){
                pelnetoTopic.setTopicId(jsonObject.getString("topicId"));
            }
            if (!jsonObject.isNull("isCity")){
                pelnetoTopic.setIsCity(jsonObject.getBoolean("isCity"));
            }
            if (!jsonObject.isNull("isState")){
                pelnetoTopic.setIsState(jsonObject.getBoolean("isState"));
            }
            if(!jsonObject.isNull("isCategory")) {
                pelnetoTopic.isCategory(jsonObject.getBoolean("isCategory"));
            }
            if(!jsonObject.isNull("isFollowed")) {
                pelnetoTopic.isFollowed(jsonObject.getBoolean("isFollowed"));
            }
            if(!jsonObject.isNull("isTopic")) {
                pelnetoTopic.isTopic(jsonObject.getBoolean("isTopic"));
            }
            if(!jsonObject.isNull("isFromSearch")) {
                pelnetoTopic.isFromSearch(jsonObject.getBoolean("isFromSearch"));
            }
            if(!jsonObject.isNull("canBeFollowed")) {
                pelnetoTopic.setCanBeFollowed(jsonObject.getBoolean("canBeFollowed"));
            }
            if(!jsonObject.isNull("isValid")) {
                pelnetoTopic.setIsValid(jsonObject.getBoolean("isValid"));
            }
            if(!jsonObject.isNull("isSource")) {
                pelnetoTopic.setIsSource(jsonObject.getBoolean("isSource"));
            }
            if(!jsonObject.isNull("lang")) {
                pelnetoTopic.setLang(jsonObject.getString("lang"));
            }
            if(!jsonObject.isNull("imageUrl")) {
                pelnetoTopic.setImageUrl(jsonObject.getString("imageUrl"));
            }

            if (!jsonObject.isNull("simgUrl")){
                pelnetoTopic.setSimgUrl(jsonObject.getString("simgUrl"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            pelnetoTopic = null;
        }
        return pelnetoTopic;
    }

    /**
     * Never returns null: a null or empty list gives an empty JSONArray. Each topic is written
     * with the keys getFromJsonArray reads, so isFromSearch is left out, and JSONObject.put drops
     * the key of a null string. A topic whose conversion throws, such as a null list element, is
     * skipped, so the array can be shorter than the list.
     */
    public static JSONArray toJsonArray(List<PelnetoTopic> topics) {
        JSONArray jsonArray = null;
        if (topics != null && topics.size() > 0) {
            jsonArray = new JSONArray();
            for(PelnetoTopic topic:topics) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("topicName", topic.getTopicName());
                    jsonObject.put("topicId", topic.getTopicId());
                    jsonObject.put("isTopic", topic.isTopic());
                    jsonObject.put("isCity", topic.isCity());
                    jsonObject.put("isState", topic.isState());
                    jsonObject.put("isCategory", topic.isCategory());
                    jsonObject.put("isFollowed", topic.isFollowed());
                    jsonObject.put("canBeFollowed", topic.isCanBeFollowed());
                    jsonObject.put("isValid", topic.isValid());
                    jsonObject.put("isSource", topic.isSource());
                    jsonObject.put("lang", topic.getLang());
                    jsonObject.put("imageUrl", topic.getImageUrl());
                    jsonObject.put("simgUrl", topic.getSimgUrl());
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }
}
