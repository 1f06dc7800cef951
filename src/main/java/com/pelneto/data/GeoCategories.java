/*
 * Plain holder of four strings, each null until its setter is called; getVID and setVID use the
 * capitalised accessor form of the field vID.
 */
package com.pelneto.data;

/**
 * A country, state or city of the geo lists (raw "country"), with the keys
 * data.converters.GeoCategoriesConverter reads.
 */
public class GeoCategories
{
    private String vID;
    private String displayName;
    private String type;
    private String parent;

    public String getVID() { return vID; }
    public void setVID(String vID) { this.vID = vID; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
}
