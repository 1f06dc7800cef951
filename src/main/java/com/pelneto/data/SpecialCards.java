/*
 * Holds special cards as parallel lists: hashes, cards and feed positions share an index. It
 * builds lookup maps from those lists, along with a checksum and an update time.
 */
package com.pelneto.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialCards {

    private List<String> hashes;
    private List<SpecialCard> posts;
    private List<Integer> positions;

    private long lastUpdatedTimestamp = 0;
    private String checksum = "";

    public List<String> getHashes() {
        return hashes;
    }

    public void setHashes(List<String> hashes) {
        this.hashes = hashes;
    }

    public List<SpecialCard> getPosts() {
        return posts;
    }

    public void setPosts(List<SpecialCard> posts) {
        this.posts = posts;
    }

    public List<Integer> getPositions() {
        return positions;
    }

    public void setPositions(List<Integer> positions) {
        this.positions = positions;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * Pairs positions.get(i) with posts.get(i) for each card. If positions is shorter than posts,
     * it throws IndexOutOfBoundsException. A duplicate position keeps the later card.
     */
    public Map<Integer, SpecialCard> getPositionsMap() {
        Map<Integer, SpecialCard> map = new HashMap<>();
        for (int i = 0; i < getPosts().size(); i++) {
            map.put(getPositions().get(i), posts.get(i));
        }
        return map;
    }

    /**
     * Same pairing by hash. A null posts or hashes list throws NullPointerException.
     */
    public Map<String, SpecialCard> getPostsMap() {
        Map<String, SpecialCard> map = new HashMap<>();
        for (int i = 0; i < getPosts().size(); i++) {
            map.put(getHashes().get(i), posts.get(i));
        }
        return map;
    }

    /**
     * Rebuilds the hash map on every call and returns null when the hash is not present.
     */
    public SpecialCard getSpecialCard(String urlHash) {
        Map<String, SpecialCard> map = getPostsMap();
        if (map != null && !map.isEmpty())
            return map.get(urlHash);

        return null;
    }
}
