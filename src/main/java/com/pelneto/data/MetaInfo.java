/*
 * A holder for three availability flags on a post, read and written through plain accessors.
 */
package com.pelneto.data;

public class MetaInfo {

    /**
     * All three flags default to false until set.
     */
    boolean pelneto360Available;
    boolean fullStoryAvailable;
    boolean buzzAvailable;

    public boolean isPelneto360Available() {
        return pelneto360Available;
    }

    public void setPelneto360Available(boolean pelneto360Available) {
        this.pelneto360Available = pelneto360Available;
    }

    public boolean isFullStoryAvailable() {
        return fullStoryAvailable;
    }

    public void setFullStoryAvailable(boolean fullStoryAvailable) {
        this.fullStoryAvailable = fullStoryAvailable;
    }

    public boolean isBuzzAvailable() {
        return buzzAvailable;
    }

    public void setBuzzAvailable(boolean buzzAvailable) {
        this.buzzAvailable = buzzAvailable;
    }
}
