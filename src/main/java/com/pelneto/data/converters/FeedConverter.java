/*
 * Converts PelnetoFeed to and from the stored document map, which uses the keys "hashes",
 * "updated_at" and "checksum".
 */
package com.pelneto.data.converters;

import com.pelneto.data.PelnetoFeed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedConverter {

    public static Map<String, Object> toMap(PelnetoFeed pelnetoFeed) {
        List<String> hashes = pelnetoFeed.getHashList();
        Map<String, Object> documentMap = null;
        // With no hashes the result is null rather than an empty map, so there is no document to
        // write.
        if (hashes != null && !hashes.isEmpty()) {
            documentMap = new LinkedHashMap<>();
            documentMap.put("hashes", hashes);
            documentMap.put("updated_at", pelnetoFeed.getLastUpdatedTimestamp());
            // The checksum is written only when it is non-null and the feed is not empty by its
            // own isEmpty check.
            if (pelnetoFeed.getChecksum() != null && !pelnetoFeed.isEmpty()) {
                documentMap.put("checksum", pelnetoFeed.getChecksum());
            }
        }
        return documentMap;
    }

    public static PelnetoFeed pelnetoFeedFromMap(Map<String, Object> map) {
        PelnetoFeed pelnetoFeed = new PelnetoFeed();
        // A null or empty map yields a null feed rather than a blank one.
        if (map == null || map.isEmpty()) {
            pelnetoFeed = null;
        } else {
            List<String> hashes = (List<String>) map.get("hashes");
            String checkSum = (String) map.get("checksum");
            if (map.containsKey("updated_at")) {
                try {
                    // The cast unboxes only a Long. A stored Integer, for example 5, throws here
                    // and the timestamp becomes 0. A missing key leaves the feed's default
                    // timestamp.
                    long lastUpdatedAt = (long) map.get("updated_at");
                    pelnetoFeed.setLastUpdatedTimestamp(lastUpdatedAt);
                } catch (Exception e) {
                    pelnetoFeed.setLastUpdatedTimestamp(0);
                }
            }
            pelnetoFeed.setHashList(hashes);
            pelnetoFeed.setChecksum(checkSum);
        }
        return pelnetoFeed;
    }
}
