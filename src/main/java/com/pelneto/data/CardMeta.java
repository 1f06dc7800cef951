/*
 * Holds the fields of one card or action entry (title, label, icon, target, action URL, extra text
 * and an int rank) with plain getters and setters. It also offers aliases for callers that treat
 * it as an action: getActionType returns rank and getId returns label, so setRank and setLabel
 * decide those answers.
 */
package com.pelneto.data;

public class CardMeta {

    String title;
    String label;
    String iconUrl;
    String targetUrl;
    String extra;
    String actionUrl;
    /**
     * Defaults to 0 when never set, so getActionType then returns 0.
     */
    int rank;

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getLabel() {
        return label;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getExtra() {
        return extra;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** "t": the kind of action, kept as rank. */
    public int getActionType() {
        return rank;
    }

    /** "arId": the id of the user who acted, kept as label. */
    public String getId() {
        return label;
    }
}
