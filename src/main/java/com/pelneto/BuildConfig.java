package com.pelneto;

/**
 * Build constants of this build: the product flavor, read by cards.AppFlavor to pick the store
 * listing and whether the build is a primary regional app. This is the main Play Store app, which
 * is not one of the regional flavors.
 */
public final class BuildConfig {
    public static final String FLAVOR = "googlePlay";
}
