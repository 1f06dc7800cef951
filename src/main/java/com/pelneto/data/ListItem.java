/*
 * A selectable list entry with display text, a text id, a language code and check and radio flags,
 * set through mutators.
 */
package com.pelneto.data;

public class ListItem {

    String displayText;
    String displayTextId;
    String lang;
    /**
     * Both flags start false until a mutator sets them.
     */
    boolean isChecked = false;
    boolean isRadio = false;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayTextId() {
        return displayTextId;
    }

    public void setDisplayTextId(String displayTextId) {
        this.displayTextId = displayTextId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Overload of isChecked that takes a boolean and acts as the setter.
     */
    public void isChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Sets the radio flag; no getter for it appears in this class.
     */
    public void hasRadioButton(boolean isRadio) {
        this.isRadio = isRadio;
    }
}
