/*
 * Describes one image with its size, credits and a packed type code, and works out scaled and
 * large versions of its url on first request. getScaledUrl and getLargeUrl call
 * ApiConfig.resolveUrl with false and true respectively and keep the result in their fields. Later
 * calls, and the alias getters built on them, return that stored value.
 */
package com.pelneto.data;

import com.pelneto.config.ApiConfig;
import com.pelneto.util.MediaUtils;

public class MediaItem {

    private int typeBits;
    private int width;
    private int height;
    private String url;
    private String scaledUrl;
    private String largeUrl;
    private String credit;
    private String caption;
    private String sourceName;
    private String altText;
    private String owner;
    private String copyright;

    private static int typeStart = 0;
    /**
     * The type code takes the low five bits of typeBits, values 0..31.
     */
    private static int typeMask = 0x1f;

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCaption() {
        return caption;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getScaledUrl() {
        // The scaled url is computed only while scaledUrl is null and url is set. After that the
        // stored value is returned, so a later setUrl does not change it unless setScaledUrl
        // replaces it.
        if (scaledUrl == null && getUrl() != null) {
            scaledUrl = ApiConfig.resolveUrl(getUrl(), false);
        }

        return this.scaledUrl;
    }

    public void setType(String type) {

        // ORs the new code in without clearing earlier type bits, so it expects typeBits to hold
        // no type yet, as on a new object or after setTypeBits(0).
        typeBits |= MediaUtils.formatCode(type) << typeStart;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }


    public String getAltText() {
        return altText;
    }

    public String getLargeUrl() {
        if (largeUrl == null && getUrl() != null) {
            largeUrl = ApiConfig.resolveUrl(getUrl(), true);
        }
        return largeUrl;
    }


    public String getSourceName() {
        return sourceName;
    }


    public String getUrl() {
        return url;
    }


    public String getOwner() {
        return owner;
    }


    public int getWidth() {
        return width;
    }


    public String getCredit() {
        return credit;
    }


    public void setCaption(String caption) {
        this.caption = caption;
    }


    public int getHeight() {
        return height;
    }


    public String getType() {
        // Reads back bits 0..4 and names them through MediaUtils.formatNameFromCode.
        int typeCode = (typeBits >> typeStart) & typeMask;
        return MediaUtils.formatNameFromCode(typeCode);
    }

    public int getTypeBits() {
        return typeBits;
    }

    public void setSourceName(String path) {
        this.sourceName = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setTypeBits(int typeBits) {
        this.typeBits = typeBits;
    }

    public void setScaledUrl(String scaledUrl) {
        this.scaledUrl = scaledUrl;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    // Callers ask for these under other names; the MediaV3 keys (data.json.PhotoJson) are noted.

    /** "i": the image. */
    public String getImageUrl() { return url; }
    public String getDisplayUrl() { return url; }
    public String getVideoUrl() { return url; }
    /** "p": the image scaled down. */
    public String getThumbnailUrl() { return getScaledUrl(); }
    /**
     * Unlike getThumbnailUrl, reads the field directly, so it is null until getScaledUrl has run
     * or setScaledUrl has been called.
     */
    public String getSmallImageUrl() { return scaledUrl; }
    /** "t": the large image. */
    public String getExpandedUrl() { return getLargeUrl(); }
    /** "m": the type bits. */
    public int getFlags() { return typeBits; }
}
