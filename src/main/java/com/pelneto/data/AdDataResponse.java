/*
 * Holds the special cards of a feed and pairs them with positions. getPositions parses the
 * position strings. getAds pairs that list with the posts by index into a map, which stays cached
 * until setPosts or setPlList clears it. The timestamp, set by the caller, drives isExpired.
 */
package com.pelneto.data;

import com.pelneto.ads.AdConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The special cards and ads of a feed (data.json.FeedItemJson): their stories ("stL"), story ids
 * ("hL"), the feed positions they go to ("pL"), the ad placement id ("aerservNPID") and the ad
 * position config per ad type ("aPM", keys lowercased).
 */
public class AdDataResponse
{
    /**
     * Public and assignable, so it may become null; getAdConfig checks for that.
     */
    public Map<String, AdConfig> adsPositionConfig = new HashMap<>();

    private List<Post> posts = new ArrayList<>();
    private List<String> hlList = new ArrayList<>();
    private List<String> plList = new ArrayList<>();
    private String aerservPlacementId;
    private String checksum;
    private long timestamp;
    private Map<Integer, Post> ads;

    public List<Post> getPosts() { return posts; }
    public void setPosts(List<Post> posts) { this.posts = posts; ads = null; }
    public void setStories(List<Post> stories) { setPosts(stories); }
    public List<String> getHlList() { return hlList; }
    public void setHlList(List<String> hlList) { this.hlList = hlList; }
    public void setPlList(List<String> plList) { this.plList = plList; ads = null; }
    public String getAerservPlacementId() { return aerservPlacementId; }
    public void setAerservPlacementId(String id) { this.aerservPlacementId = id; }
    public String getChecksum() { return checksum; }
    public void setChecksum(String checksum) { this.checksum = checksum; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    /** The config of an ad type ("ATV" ...), or null. */
    public AdConfig getAdConfig(String type)
    {
        // Keys are stored lowercase, so a type such as "ATV" is looked up as "atv".
        return adsPositionConfig == null || type == null ? null : adsPositionConfig.get(type.toLowerCase());
    }

    /** The feed positions of "pL"; entries that are no number are left out. */
    public List<Integer> getPositions()
    {
        List<Integer> positions = new ArrayList<>();
        if (plList == null) return positions;
        for (String p : plList)
        {
            // A null entry fails at trim and is skipped like any other unparsable one; " 3 "
            // parses as 3.
            try { positions.add(Integer.parseInt(p.trim())); }
            catch (Exception ignored) { }
        }
        return positions;
    }

    /**
     * Each story at its position, in the order of "pL". The same map is handed out until the posts
     * or positions change, so the entries a caller removes once inserted stay removed.
     */
    public Map<Integer, Post> getAds()
    {
        if (ads == null)
        {
            ads = new LinkedHashMap<>();
            List<Integer> positions = getPositions();
            // Pairing uses the parsed list, so with pL ["3", "x", "7"] and posts A, B the result
            // is 3 to A and 7 to B. Items beyond the shorter list are dropped, and a repeated
            // position keeps its later post.
            for (int i = 0; posts != null && i < positions.size() && i < posts.size(); i++)
                ads.put(positions.get(i), posts.get(i));
        }
        return ads;
    }

    /** Cards kept longer than this are loaded again. */
    public static final long TTL = 30 * 60 * 1000L;

    public boolean isExpired()
    {
        // TTL is 1,800,000 ms; with the default timestamp of 0 the cards count as expired.
        return System.currentTimeMillis() - timestamp > TTL;
    }
}
