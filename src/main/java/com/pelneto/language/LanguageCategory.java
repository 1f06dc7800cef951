/*
 * Holds an id and a name for one category of a language, filled by LanguageInfoParser and read
 * through NamedItem's getters.
 */
package com.pelneto.language;

import com.pelneto.data.NamedItem;

import java.util.List;

public class LanguageCategory extends NamedItem {
    public LanguageCategory() {

    }

    @Override
    public String getId() {
        return  this.id;
    }

    @Override
    public String getName() {
        return  this.name;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setType(int value) {

    }


    public void setSubcategories(List<LanguageCategory> value) {

    }

}
