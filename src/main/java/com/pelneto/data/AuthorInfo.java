/*
 * Plain holder of four strings for a story author: every field starts null and is written only
 * through its setter, with no checking or conversion.
 */
package com.pelneto.data;

/**
 * Author of a story of the older feed model, with the keys data.converters.AuthorInfoConverter
 * reads and writes.
 */
public class AuthorInfo
{
    private String authorImageUrl;
    private String authorUrl;
    private String authorName;
    private String sourceName;

    public String getAuthorImageUrl() { return authorImageUrl; }
    public void setAuthorImageUrl(String authorImageUrl) { this.authorImageUrl = authorImageUrl; }
    public String getAuthorUrl() { return authorUrl; }
    public void setAuthorUrl(String authorUrl) { this.authorUrl = authorUrl; }
    public String getAuthorName() { return authorName; }
    public void setAuthorName(String authorName) { this.authorName = authorName; }
    public String getSourceName() { return sourceName; }
    public void setSourceName(String sourceName) { this.sourceName = sourceName; }
}
