/*
 * Plain holder for one media item: six strings and the two dimensions. Strings stay null and width
 * and height read 0 until a value is set. Getters return exactly what was last set; nothing is
 * derived or validated.
 */
package com.pelneto.data;

/**
 * A media item of the older feed model (MediaV1), with the keys
 * data.converters.PelnetoMediaConverter reads and writes.
 */
public class PelnetoMedia
{
    private String type;
    private String urlHash;
    private int width;
    private int height;
    private String imgUrl;
    private String simgUrl;
    private String expandedUrl;
    private String displayUrl;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getUrlHash() { return urlHash; }
    public void setUrlHash(String urlHash) { this.urlHash = urlHash; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getSimgUrl() { return simgUrl; }
    public void setSimgUrl(String simgUrl) { this.simgUrl = simgUrl; }
    public String getExpandedUrl() { return expandedUrl; }
    public void setExpandedUrl(String expandedUrl) { this.expandedUrl = expandedUrl; }
    public String getDisplayUrl() { return displayUrl; }
    public void setDisplayUrl(String displayUrl) { this.displayUrl = displayUrl; }
}
