/*
 * Converts a PelnetoTrend to a key-value map and back, and exports the trend's topics as a
 * JSONArray. The export goes through PelnetoTopicConverter.toJsonObject, so each topic carries
 * that method's full field set.
 */
package com.pelneto.data.converters;

import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.PelnetoTrend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PelnetoTrendsConverter {
    /**
     * Returns null when the trend has no topic ids. Otherwise the map always has topicIds and
     * updated_at, and it has checksum only when the checksum is non-null and the trend's isEmpty()
     * is false.
     */
    public static Map<String, Object> toMap(PelnetoTrend pelnetoTrend) {
        Map<String, Object> map = null;
        List<String> topicIds = pelnetoTrend.getTopicIds();
        if (topicIds != null && !topicIds.isEmpty()) {
            map = new LinkedHashMap<>();
            map.put("topicIds", topicIds);
            map.put("updated_at", pelnetoTrend.getLastUpdatedTimestamp());
            if (pelnetoTrend.getChecksum() != null && !pelnetoTrend.isEmpty()) {
                map.put("checksum", pelnetoTrend.getChecksum());
            }
        }
        return map;
    }

    public static PelnetoTrend pelnetoTrendFromMap(Map<String, Object> map) {
        PelnetoTrend pelnetoTrend = new PelnetoTrend();
        if (map != null && !map.isEmpty()) {
            List<String> topisIds = (List<String>) map.get("topicIds");
            String checkSum = (String) map.get("checksum");
            if (map.containsKey("updated_at")) {
                try {
                    // Casting an Object to long works only when it holds a Long. An Integer such
                    // as 5, or a null value, throws, and the catch stores 0 instead. A missing
                    // updated_at key leaves the new trend's timestamp as it is.
                    long lastUpdatedAt = (long) map.get("updated_at");
                    pelnetoTrend.setLastUpdatedTimestamp(lastUpdatedAt);
                } catch (Exception e) {
                    pelnetoTrend.setLastUpdatedTimestamp(0);
                }
            }
            pelnetoTrend.setTopicIds(topisIds);
            pelnetoTrend.setChecksum(checkSum);
        } else {
            pelnetoTrend = null;
        }
        return pelnetoTrend;
    }

    /**
     * Returns null for a null or empty trend, and also when building the array throws, rather than
     * a partial array.
     */
    public static JSONArray toJsonArray(PelnetoTrend trends) {
        JSONArray array = null;
        if (trends != null && !trends.isEmpty()) {
            try {
                List<PelnetoTopic> topics = trends.getPelnetoTopicList();
                array = new JSONArray();
                for (PelnetoTopic topic : topics) {
                    array.put(PelnetoTopicConverter.toJsonObject(topic));
                }
            } catch (Exception e) {
                e.printStackTrace();
                array = null;
            }
        }
        return array;
    }
}
