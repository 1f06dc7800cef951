/*
 * Converts a JarItem to and from two forms that use the same short keys: a flat map (toMap and
 * fromMap) and a JSONObject (parse and parseList). It also converts a PostCollection to and from
 * its own map form (toStateMap and fromStateMap). The writers leave out empty strings but always
 * write numeric fields. The map readers set a field only when its key holds the expected boxed
 * type, and parse sets one only when its key is present; otherwise the JarItem keeps its default.
 * A key renamed on only one side drops that field on the round trip.
 */
package com.pelneto.data.json;

import android.text.TextUtils;

import com.pelneto.data.JarItem;
import com.pelneto.data.PostCollection;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleConverter {
    /**
     * Null input gives null. TextUtils.isEmpty is true for both null and "", so such strings are
     * not stored, and fromMap then leaves those fields at their defaults.
     */
    public static Map<String, Object> toMap(JarItem item) {
        if (item == null)
            return null;
        Map<String, Object> map = new HashMap<>();

        if (!TextUtils.isEmpty(item.getName()))
            map.put("i", item.getName());

        if (!TextUtils.isEmpty(item.getSlug()))
            map.put("aTY", item.getSlug());

        if (!TextUtils.isEmpty(item.getVersion()))
            map.put("aIMG", item.getVersion());

        if (!TextUtils.isEmpty(item.getHomepage()))
            map.put("aloc", item.getHomepage());

        if (!TextUtils.isEmpty(item.getMimeType()))
            map.put("acat", item.getMimeType());

        // Numeric fields are written even when zero. Their boxed type follows the getter's return
        // type, and fromMap restores count and rank only when they arrive as Integer.
        map.put("aIMGW", item.getCount());
        map.put("aIMGH", item.getRank());

        if (!TextUtils.isEmpty(item.getAuthor()))
            map.put("aI", item.getAuthor());

        if (!TextUtils.isEmpty(item.getThumbnail()))
            map.put("uH", item.getThumbnail());

        if (!TextUtils.isEmpty(item.getDescription()))
            map.put("t", item.getDescription());

        if (!TextUtils.isEmpty(item.getLicense()))
            map.put("cJ", item.getLicense());

        if (!TextUtils.isEmpty(item.getPath()))
            map.put("d", item.getPath());

        if (!TextUtils.isEmpty(item.getSummary()))
            map.put("eC", item.getSummary());

        // The timestamps and flags are always written. fromMap restores the timestamps only from
        // Long values and the flags only from Integer.
        map.put("pT", item.getCreatedTime());
        map.put("nprdc", item.getExpiryTime());
        map.put("npshc", item.getSyncTime());

        map.put("lPT", item.getUpdatedTime());
        map.put("lST", item.getReviewedTime());
        map.put("m", item.getFlags());

        return map;
    }

    /**
     * Missing or wrongly typed keys are skipped, so a non-null map always yields a collection,
     * possibly with nothing set.
     */
    public static PostCollection fromStateMap(final Map<String, Object> map) {

        if (map == null)
            return null;
        PostCollection collection = new PostCollection();

        // The ids may arrive as any Java Collection or as a JSONArray. The LinkedHashSet keeps
        // first-seen order and drops repeats, so [a, b, a] becomes {a, b}; any other type leaves
        // the set empty.
        Object ids = map.get("fAIds");
        if (ids != null) {
            LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
            if (ids instanceof Collection) {
                linkedHashSet.addAll((Collection) ids);
            } else if (ids instanceof JSONArray)
                linkedHashSet.addAll(JsonUtils.toStringList((JSONArray) ids));

            // If the result is empty, the collection's ids are left untouched instead of being set
            // to an empty set.
            if (ListUtils.isNotEmpty(linkedHashSet))
                collection.setIds(linkedHashSet);
        }

        Object lua = map.get("fLUA");
        // The version is taken only as a Long, so an Integer under fLUA is ignored.
        if (lua != null && lua instanceof Long) {
            collection.setVersion((Long) lua);
        }

        Object fCS = map.get("fCS");
        if (fCS != null && fCS instanceof String) {
            collection.setOwner((String) fCS);
        }
        return collection;
    }

    /**
     * Each field is set only when its key holds the boxed type checked here: String for text,
     * Integer for count, rank and flags, and Long for timestamps. For example, a count stored as
     * Long 5 fails the Integer test and the item keeps its default count.
     */
    public static JarItem fromMap(final Map<String, Object> map) {
        if (map == null)
            return null;
        JarItem item = new JarItem();
        Object name = map.get("i");
        if (name != null && name instanceof String) {
            item.setName((String) name);
        }

        Object slug = map.get("aTY");
        if (slug != null && slug instanceof String) {
            item.setSlug((String) slug);
        }

        Object version = map.get("aIMG");
        if (version != null && version instanceof String) {
            item.setVersion((String) version);
        }

        Object location = map.get("aloc");
        if (location != null && location instanceof String) {
            item.setHomepage((String) location);
        }

        Object mimeType = map.get("acat");
        if (mimeType != null && mimeType instanceof String) {
            item.setMimeType((String) mimeType);
        }

        Object count = map.get("aIMGW");
        if (count != null && count instanceof Integer) {
            item.setCount((Integer) count);
        }

        Object rank = map.get("aIMGH");
        if (rank != null && rank instanceof Integer) {
            item.setRank((Integer) rank);
        }


        Object author = map.get("aI");
        if (author != null && author instanceof String) {
            item.setAuthor((String) author);
        }
        Object thumbnail = map.get("uH");
        if (thumbnail != null && thumbnail instanceof String) {
            item.setThumbnail((String) thumbnail);
        }

        Object desc = map.get("t");
        if (desc != null && desc instanceof String) {
            item.setDescription((String) desc);
        }

        Object license = map.get("cJ");
        if (license != null && license instanceof String) {
            item.setLicense((String) license);
        }

        Object path = map.get("d");
        if (path != null && path instanceof String) {
            item.setPath((String) path);
        }

        Object summary = map.get("eC");
        if (summary != null && summary instanceof String) {
            item.setSummary((String) summary);
        }

        Object createdTime = map.get("pT");
        if (createdTime != null && createdTime instanceof Long) {
            item.setCreatedTime((Long) createdTime);
        }


        Object expiryTime = map.get("nprdc");
        if (expiryTime != null && expiryTime instanceof Long) {
            item.setExpiryTime((Long) expiryTime);
        }


        Object syncTime = map.get("npshc");
        if (syncTime != null && syncTime instanceof Long) {
            item.setSyncTime((Long) syncTime);
        }

        Object updatedTime = map.get("lPT");
        if (updatedTime != null && updatedTime instanceof Long) {
            item.setUpdatedTime((Long) updatedTime);
        }
        Object reviewedTime = map.get("lST");
        if (reviewedTime != null && reviewedTime instanceof Long) {
            item.setReviewedTime((Long) reviewedTime);
        }

        Object flags = map.get("m");
        if (flags != null && flags instanceof Integer) {
            item.setFlags((Integer) flags);
        }
        return item;
    }

    /**
     * Null input gives null. Unlike fromMap, this relies on JSONObject's getters, which coerce
     * compatible values, so a numeric string under aIMGW is accepted by getInt. If a getter
     * throws, the remaining fields are skipped but the partly filled item is still returned, so a
     * non-null object never yields null.
     */
    public static JarItem parse(JSONObject object) {
        if (object == null)
            return null;
        JarItem item = new JarItem();
        try {
            if (object.has("i")) {
                item.setName(object.getString("i"));
            }

            if (object.has("aTY")) {
                item.setSlug(object.getString("aTY"));
            }

            if (object.has("aIMG")) {
                item.setVersion(object.getString("aIMG"));
            }

            if (object.has("acat")) {
                item.setMimeType(object.getString("acat"));
            }

            if (object.has("aloc")) {
                item.setHomepage(object.getString("aloc"));
            }

            if (object.has("aIMGW")) {
                item.setCount(object.getInt("aIMGW"));
            }

            if (object.has("aIMGH")) {
                item.setRank(object.getInt("aIMGH"));
            }

            if (object.has("aI")) {
                item.setAuthor(object.getString("aI"));
            }

            if (object.has("pT")) {
                item.setCreatedTime(object.getLong("pT"));
            }

            if (object.has("nprdc")) {
                item.setExpiryTime(object.getLong("nprdc"));
            }

            if (object.has("npshc")) {
                item.setSyncTime((object.getLong("npshc")));
            }

            if (object.has("lPT")) {
                item.setUpdatedTime(object.getLong("lPT"));
            }

            if (object.has("lST")) {
                item.setReviewedTime(object.getLong("lST"));
            }

            if (object.has("uH")) {
                item.setThumbnail(object.getString("uH"));
            }

            if (object.has("t")) {
                item.setDescription(object.getString("t"));
            }

            if (object.has("cJ")) {
                item.setLicense(object.getString("cJ"));
            }

            if (object.has("d")) {
                item.setPath(object.getString("d"));
            }

            if (object.has("eC")) {
                item.setSummary(object.getString("eC"));
            }

            if (object.has("m")) {
                item.setFlags(object.getInt("m"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return item;
    }


    /**
     * Expects a response shaped {"d": {"arL": [...]}}. Null input or a missing d or arL gives
     * null, while an empty arL gives an empty list.
     */
    public static List<JarItem> parseList(final JSONObject name) {
        if (name == null)
            return null;
        if (!name.has("d"))
            return null;
        List<JarItem> list = null;
        try {
            // If d is not an object, this throws and the method returns null, because list has not
            // been created yet.
            JSONObject data = name.getJSONObject("d");
            if (!data.has("arL"))
                return null;

            list = new ArrayList<>();
            JSONArray jsonArray = data.getJSONArray("arL");
            // An exception inside the loop ends it, and the list built so far is returned. For
            // example, three entries whose second is not an object yield a one-item list.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject node = jsonArray.getJSONObject(i);
                JarItem item = parse(node);
                if (item != null)
                    list.add(item);
            }

        } catch (Exception ef) {
            ef.printStackTrace();
        }
        return list;
    }

    /**
     * Writes the map that fromStateMap reads. The ids go in whenever they are non-null, even when
     * empty, and fromStateMap then keeps the collection's own ids; the owner is left out when
     * empty.
     */
    public static Map<String, Object> toStateMap(PostCollection mEvtCol) {
        if (mEvtCol == null)
            return null;
        Map<String, Object> map = new HashMap<>();
        LinkedHashSet<String> ids = mEvtCol.getIds();
        if (ids != null)
            map.put("fAIds", ids);
        if (!TextUtils.isEmpty(mEvtCol.getOwner()))
            map.put("fCS", mEvtCol.getOwner());

        // The version is always written, and fromStateMap reads it back only when it is stored as
        // a Long.
        map.put("fLUA", mEvtCol.getVersion());
        return map;
    }


}
