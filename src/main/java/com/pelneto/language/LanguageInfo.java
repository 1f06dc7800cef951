/*
 * Holds a language's id, name and category list as read by LanguageInfoParser, with the id serving
 * as the key in LanguageInfoModel's map.
 */
package com.pelneto.language;

import com.pelneto.data.NamedItem;

import java.util.ArrayList;
import java.util.List;

public class LanguageInfo extends NamedItem {
    /**
     * The list starts empty, so a record without "p" yields an empty list. setCategories replaces
     * the reference.
     */
    List<LanguageCategory> categories = new ArrayList<>();

    public LanguageInfo() {

    }

    @Override
    public String getId() {
        return  this.id;
    }

    @Override
    public String getName() {
        return  this.name;
    }

    public List<LanguageCategory> getCategories() { return categories; }

    public void setId(String value) {
        this.id = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setType(int value) {

    }

    public void setCategories(List<LanguageCategory> value) {
        this.categories = value;
    }

}
