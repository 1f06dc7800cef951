/*
 * Holds two flags as one lazily made shared object, and maps the build flavor to a store listing
 * link. Both flags are read once, when the object is first made: enabled from whether cached home
 * tabs exist, primary from the flavor name. Nothing reads them again, so later changes to the tab
 * cache are not seen while this object lives.
 */
package com.pelneto.cards;

import com.pelneto.BuildConfig;
import com.pelneto.data.HomeTabsCache;
import com.pelneto.util.ListUtils;

import java.util.List;

public class AppFlavor {
    private static AppFlavor instance;
    private boolean primary=false;
    private boolean enabled=false;

    private AppFlavor()   {
        readFlags();
    }

    /**
     * Creates the shared object on first use through ensureInstance, so a caller gets the built
     * object rather than null unless construction throws.
     */
    public static AppFlavor getInstance()   {
        if(null==instance)  {
            ensureInstance();
        }
        return instance;

    }
    /**
     * Double-checked creation: the outer test skips the lock once the object exists, and the inner
     * test stops two threads that both passed the outer test from each building one.
     */
    public  static void ensureInstance()    {
        if(null==instance)  {
            synchronized (AppFlavor.class)  {
                if(null==instance)
                    instance=new AppFlavor();
            }
        }
    }

    /**
     * enabled becomes true only when the cached tab list has at least one item, so an empty or
     * missing cache leaves it false. primary is true for the ten listed flavor names and stays
     * false for any other, since no default branch sets it.
     */
    private void readFlags()    {

        HomeTabsCache tabsCache=new HomeTabsCache(null);
        List<?> tabs=tabsCache.loadTabs();

        if(ListUtils.hasItems(tabs))
            enabled=true;

        switch (BuildConfig.FLAVOR) {
            case "googlePlay_ta":
                primary=true;
                break;
            case "googlePlay_te":
                primary=true;
                break;
            case "googlePlay_hi":
                primary=true;
                break;
            case "googlePlay_mr":
                primary=true;
                break;
            case "googlePlay_bn":
                primary=true;
                break;
            case "googlePlay_kn":
                primary=true;
                break;
            case "googlePlay_gu":
                primary=true;
                break;
            case "googlePlay_ml":
                primary=true;
                break;
            case "googlePlay_cap":
                primary=true;
                break;
            case "googlePlay_dmk":
                primary=true;
                break;
        }


    }

    /**
     * Each language flavor and its googlePlay_ twin share one listing; for example "telugu" and
     * "googlePlay_te" both give the .te link. Any name not listed, including googlePlay_cap, falls
     * to the default listing.
     */
    public String getMarketUrl() {
        switch (BuildConfig.FLAVOR) {
            case "celeb":
                return "market://details?id=com.celebplus";
            case "googlePlay_ta":
            case "tamil":
                return "market://details?id=com.pelneto.ta";
            case "hindi":
            case "googlePlay_hi":
                return "market://details?id=com.pelneto.hi";
            case "googlePlay_te":
            case "telugu":
                return "market://details?id=com.pelneto.te";
            case "bengali":
            case "googlePlay_bn":
                return "market://details?id=com.pelneto.bn";
            case "kannada":
            case "googlePlay_kn":
                return "market://details?id=com.pelneto.kn";
            case "marathi":
            case "googlePlay_mr":
                return "market://details?id=com.pelneto.mr";
            case "gujarati":
            case "googlePlay_gu":
                return "market://details?id=com.pelneto.gu";
            case "malayalam":
            case "googlePlay_ml":
                return "market://details?id=com.pelneto.ml";
            case "dmk":
            case "googlePlay_dmk":
                return "market://details?id=com.pelneto.dmk";
            default:
                return "market://details?id=com.pelneto";
        }
    }


    public Boolean isPrimary()  {
        return primary;
    }

    public Boolean isEnabled() {
        return enabled;
    }

}
