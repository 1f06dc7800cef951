/*
 * Measures the screen once, in density-independent pixels, and derives from it whether the device
 * counts as a tablet and which activity orientation to request. The private constructor runs the
 * measurement and both classifications, so the flags stay fixed for the life of the single
 * instance. It also lists the display names from the raw hosts JSON resource.
 */
package com.pelneto.model;

import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.data.GeoCategories;
import com.pelneto.data.converters.GeoCategoriesConverter;
import com.pelneto.utils.ResourceUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceModel {

    private static DeviceModel INSTANCE = null;

    private float deviceWidth = 0;
    private float deviceHeight = 0;

    /**
     * Thresholds in dp, applied to the longer and the shorter screen side respectively.
     */
    private float minLandscapeWidth = 768;
    private float minLandscapeHeight = 600;

    /**
     * Longer and shorter screen sides, filled by computeMatrics so the outcome does not depend on
     * the orientation at start-up.
     */
    private float landscapeWidth = 0;
    private float landscapeHeight = 0;

    /**
     * Not changed anywhere in this class, so the orientation choice turns on supportsLandscape
     * alone.
     */
    private boolean supportsPortrait = true;
    private boolean supportsLandscape = false;

    private boolean isTablet = false;

    private DeviceModel() {
        init();
    }

    public static DeviceModel getInstance() {
        if (INSTANCE == null) {
            synchronized (DeviceModel.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DeviceModel();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * computeMatrics must run first: both classifiers read landscapeWidth and landscapeHeight,
     * which would otherwise still be 0 and mark every device as a phone without landscape.
     */
    private void init() {
        computeMatrics();
        computeDeviceType();
        computeOrentation();
    }

    public float getDeviceWidth() {
        // Computed once and cached; pixels divided by density give dp, e.g. 1080 px at density 3.0
        // gives 360. The value reflects the orientation at that first call and is not refreshed on
        // rotation.
        if (deviceWidth <= 0) {
            DisplayMetrics displayMetrics = Application.getContext().getResources().getDisplayMetrics();
            float dpi = displayMetrics.density;
            deviceWidth = displayMetrics.widthPixels / dpi;
            Log.d("DeviceModel", "deviceWidth :" + deviceWidth);
        }
        return deviceWidth;
    }

    public float getDeviceHeight() {
        if (deviceHeight <= 0) {
            DisplayMetrics displayMetrics = Application.getContext().getResources().getDisplayMetrics();
            float dpi = displayMetrics.density;
            deviceHeight = displayMetrics.heightPixels / dpi;
            Log.d("DeviceModel", "deviceHeight :" + deviceHeight);
        }
        return deviceHeight;
    }

    private void computeOrentation() {
        if (landscapeWidth >= minLandscapeWidth) {
            supportsLandscape = true;
        } else {
            supportsLandscape = false;
        }
    }

    private void computeDeviceType() {
        // Both sides must pass: 1280x800 dp is a tablet, while 1024x552 dp is not a tablet yet
        // still supports landscape, since computeOrentation checks only the long side.
        if (landscapeWidth >= minLandscapeWidth && landscapeHeight >= minLandscapeHeight) {
            isTablet = true;
        } else {
            isTablet = false;
        }
    }

    private void computeMatrics() {
        float dHeight = getDeviceHeight();
        float dWidth = getDeviceWidth();

        Log.d("Orentation", "height :: " + dHeight + " width :: " + dWidth);

        if (dHeight > dWidth) {
            landscapeWidth = dHeight;
            landscapeHeight = dWidth;
        } else {
            landscapeWidth = dWidth;
            landscapeHeight = dHeight;
        }
    }

    public boolean isTablet() {
        return isTablet;
    }

    /**
     * USER follows the user's rotation preference; otherwise portrait is locked, switching between
     * normal and reverse portrait by sensor.
     */
    public int getSupportedOrentation() {
        int orentation;
        if (supportsPortrait && supportsLandscape) {
            orentation = ActivityInfo.SCREEN_ORIENTATION_USER;
        } else {
            orentation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        return orentation;
    }

    public  String[] getSupportedHosts() {
        String[] names;
        try {
            String json = ResourceUtils.getStringResource(R.raw.hosts);
            JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
            List<GeoCategories> geoObjs = GeoCategoriesConverter.getFromJsonArray(jsonArray);

            int geoobjssize = geoObjs.size();
            names = new String[geoobjssize];
            // Every entry is taken with no type filter, and any parse failure yields null rather
            // than a partial array.
            for (int i = 0; i < geoobjssize; i++) {
                names[i] = geoObjs.get(i).getDisplayName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            names = null;
        }

        return names;
    }
}
