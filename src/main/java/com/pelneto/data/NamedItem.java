/*
 * Subclasses implement both getters and may read the protected id and name fields they inherit.
 */
package com.pelneto.data;

/**
 * An entry of the language config (raw "langinfo"): a language or one of its categories, with
 * its id ("i") and name ("n").
 */
public abstract class NamedItem
{
    protected String id;
    protected String name;

    public abstract String getId();

    public abstract String getName();
}
