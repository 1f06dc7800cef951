/*
 * Mutable holder for ad placement settings: the first, second and third ad positions, the repeat
 * gap, the ad cap, a post offset and an ad mode. AdsManager.configure reads it to build its list
 * of ad positions.
 */
package com.pelneto.ads;

public class AdConfig {
    /**
     * Starts at -1 while the other positions start at 0. AdsManager always adds it to its
     * positions, but uses second and third only when they are above 0.
     */
    private int firstAdIndex = -1;
    private int secondAdIndex = 0;
    private int thirdAdIndex = 0;
    private int repeatInterval = 0;
    private int maxAdCount = 0;
    private int postOffset = 5;
    private int adMode = 1;
    private int msc;

    public AdConfig() {}

    public int getFirstAdIndex() {
        return firstAdIndex;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public int getSecondAdIndex() {
        return secondAdIndex;
    }

    public int getThirdAdIndex() {
        return thirdAdIndex;
    }

    public int getMaxAdCount() {
        return maxAdCount;
    }

    public int getPostOffset() {
        return postOffset;
    }

    public void setPostOffset(int postOffset) {
        this.postOffset = postOffset;
    }

    public void setAdMode(int adMode) {
        this.adMode = adMode;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = firstAdIndex;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public void setSecondAdIndex(int secondAdIndex) {
        this.secondAdIndex = secondAdIndex;
    }

    public void setThirdAdIndex(int thirdIndex) {
        this.thirdAdIndex = thirdIndex;
    }

    public void setMaxAdCount(int maxAdCount) {
        this.maxAdCount = maxAdCount;
    }

    /**
     * A stored mode of 0 is reported as 1, so callers never see 0. AdsManager treats 2 as
     * server-given positions and any other value as computed ones.
     */
    public int getAdMode() {
        if (adMode == 0) {
            return 1;
        }

        return adMode;
    }

    public void setMsc(int msc) {
        this.msc = msc;
    }


}
