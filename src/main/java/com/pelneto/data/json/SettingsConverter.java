/*
 * Stores a PostPage as a LinkedHashMap and restores it. toMap decides which fields are written,
 * and fromMap reads them back with casts, defaults for the two booleans and a fallback for the
 * total count.
 */
package com.pelneto.data.json;

import com.pelneto.data.PostPage;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SettingsConverter {
    /**
     * Returns null when the page has no ids, so such a page produces no map, and a null page
     * throws. The three optional strings are written only when non-null and the page's isEmpty
     * returns false.
     */
    public static Map<String, Object> toMap(PostPage item) {
        List<String> ids = item.getIds();
        if (ids == null || ids.isEmpty())
            return null;

        Map<String, Object> map = new LinkedHashMap<>();

        map.put("hashes", ids);
        map.put("updated_at", item.getTotalCount());
        if (item.getCursor() != null && !item.isEmpty())
            map.put("checksum", item.getCursor());
        if (item.getNextCursor() != null && !item.isEmpty())
            map.put("label", item.getNextCursor());
        if (item.getLabelText() != null && !item.isEmpty())
            map.put("buzzlbl", item.getLabelText());

        if (StringUtils.isNotBlank(item.getTitle()))
            map.put("scK", item.getTitle());

        if (StringUtils.isNotBlank(item.getLabel()))
            map.put("pJa", item.getLabel());

        map.put("showBuzzIcon", item.isLoaded());
        map.put("showads", item.isEnabled());
        map.put("scM", item.getPageNumber());
        return map;
    }

    public static PostPage fromMap(Map<String, Object> map) {
        PostPage item = new PostPage();
        if (map == null || map.isEmpty())
            return null;

        try {
            // These reads need hashes to cast to JSONArray and scM to be a non-null Integer. An
            // exception here skips every setter below, so the method returns a PostPage with
            // nothing set rather than null.
            List<String> ids = JsonUtils.toStringList((JSONArray) map.get("hashes"));
            String checksum = (String) map.get("checksum");
            String nextCursor = (String) map.get("label");
            String labelText = (String) map.get("buzzlbl");
            int pageNumber = (int) map.get("scM");

            // A missing updated_at leaves totalCount at its default.
            if (map.containsKey("updated_at")) {
                // falls back to 0 when the stored value is not a Long
                try {
                    item.setTotalCount((Long) map.get("updated_at"));
                } catch (Exception ef) {
                    item.setTotalCount(0L);
                }
            }

            if (map.containsKey("scK"))
                item.setTitle(map.get("scK").toString());

            if (map.containsKey("pJa"))
                item.setLabel(map.get("pJa").toString());

            // Absent keys default loaded to false and enabled to true. A value that is present
            // must be a Boolean, or the cast throws and ids, cursors and page size stay unset.
            final boolean loaded = map.containsKey("showBuzzIcon") ? (boolean) map.get("showBuzzIcon") : false;
            final boolean enabled = map.containsKey("showads") ? (boolean) map.get("showads") : true;

            item.setLoaded(loaded);
            item.setEnabled(enabled);
            item.setIds(ids);
            item.setCursor(checksum);
            item.setNextCursor(nextCursor);
            item.setLabelText(labelText);
            // The scM value, written from getPageNumber, is restored through setPageSize.
            item.setPageSize(pageNumber);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return item;
    }

}
