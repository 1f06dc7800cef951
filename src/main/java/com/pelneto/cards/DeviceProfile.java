/*
 * Measures the device once, when init is first called with a Context, and answers layout and
 * capability questions from the stored results. setUp runs in a fixed order: first the screen's
 * long and short sides in dp, then the large-screen and wide flags derived from them against a 768
 * by 600 dp reference, then the low-memory flag, which is also sent as an analytics event.
 * getInstance only returns what init made, so it returns null until init has run. Other helpers,
 * such as the memory and host readers, work on demand and keep no state.
 */
package com.pelneto.cards;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityManagerCompat;

import com.pelneto.R;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.Label;
import com.pelneto.data.json.CategoryConverter;
import com.pelneto.util.ResourceUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * It provides device profile.
 * It will provide information like display width height etc.
 */
public class DeviceProfile {

    private static DeviceProfile instance;
    private Context context;
    private float widthDp=0;
    private float heightDp=0;
    /**
     * The long side is tested against refWidthDp and the short side against refHeightDp, whatever
     * the orientation.
     */
    private float refWidthDp=768;
    private float refHeightDp=600;
    private float maxDp=0;
    private float minDp=0;

    /**
     * By default we assume that app supports wide mode.
     */
    private boolean supportsWide=true;
    private boolean isWide=false;

    private boolean isLargeScreen=false;
    private boolean lowMemory=false;

    private DeviceProfile(Context context)    {
       this.context=context;
        setUp();
    }

    public static void init(Context context)  {
        if(null==instance)  {
            synchronized (DeviceProfile.class)  {
                if(null==instance) {
                    instance = new DeviceProfile(context);
                }
            }
        }
    }

    /**
     * Both sides must reach the reference. An 800 x 1280 dp screen gives maxDp 1280 and minDp 800,
     * so it is large; a 411 x 731 dp phone fails on both sides.
     */
    private void updateLargeScreen()   {
        if(maxDp >= refWidthDp && minDp >= refHeightDp)
            isLargeScreen=true;
        else
            isLargeScreen=false;
    }

    /**
     * Only the long side counts here, so a 500 x 900 dp screen is wide but not large.
     */
    private void updateWide()   {

        if(maxDp >= refWidthDp)
            isWide=true;
        else
            isWide=false;
    }

    private void updateLowMemory()    {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass=activityManager.getMemoryClass();

       // Low memory if any one test holds: the platform's low-RAM flag, fewer than four cores, or
       // a per-app heap class under 128 MB. An eight-core device with class 192 and no low-RAM
       // flag gives false.
       lowMemory=(ActivityManagerCompat.isLowRamDevice(activityManager) || Runtime.getRuntime().availableProcessors() < 4 || memoryClass < 128);

        HashMap<String,String> params=new HashMap<>();
        params.put(AnalyticsEvents.PARAM_LOW_MEMORY,String.valueOf(lowMemory));
        // Sent as a user-property event: the upload reads every event's name. The settings that
        // Analytics.setUserProperties adds are not loaded yet when the profile is made.
        params.put(AnalyticsEvents.EVENT_NAME_KEY, AnalyticsEvents.USER_PROPERTIES);
        params.put(AnalyticsEvents.EVENT_TYPE_KEY, AnalyticsEvents.UP_EVENT_TYPE);
        Analytics.track(params);

    }

    /**
     * Sorting the two sides into maxDp and minDp makes the later flags independent of whether the
     * screen was measured in portrait or landscape.
     */
    private void computeScreenSize()   {
        float height=getHeightDp();
        float width=getWidthDp();

        if(height>width)    {
            maxDp=height;
            minDp=width;
        }else   {
            maxDp=width;
            minDp=height;
        }

    }

    public static DeviceProfile getInstance() {
        return instance;
    }

    private void setUp()    {
        computeScreenSize();
        updateLargeScreen();
        updateWide();
        updateLowMemory();
    }

    public float getWidthDp(){

        // Width is measured once and kept; zero or less means not yet measured. Pixels divided by
        // density give dp, e.g. 1080 px at density 2.625 gives about 411 dp.
        if(widthDp<=0){

            DisplayMetrics metrics =context.getResources().getDisplayMetrics();
            float scale = metrics.density;
            widthDp = (float) (metrics.widthPixels)/scale;

        }

        return widthDp;
    }

    /**
     * Takes MemTotal as the total and adds MemFree, Buffers, Cached and SwapFree into the free
     * figure, then converts from kB. For MemTotal 3900000 kB, totalMb is 3808 and totalMbRounded
     * is round(3808 / 1024 = 3.72) = 4, a whole-GB figure. On an IO error the object is returned
     * with whatever was read so far.
     */
    public MemoryInfo readMemInfo() {
        // Matches a leading word, a colon and the first number, so "MemFree:  123456 kB" gives key
        // MemFree and value 123456; the unit is not captured.
        Pattern pattern = Pattern.compile("([a-zA-Z]+):\\s*(\\d+)");
        MemoryInfo memInfo = new MemoryInfo();
        try {
            // Open the fileystem pseudo file for easy java parsing.
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");

            for (String line; (line = reader.readLine()) != null;) {
                Matcher m = pattern.matcher(line);
                if (m.find()) {
                    String key = m.group(1);
                    String value = m.group(2);
                    if (key.equalsIgnoreCase("MemTotal")) {
                        memInfo.totalMb = Long.parseLong(value);
                    } else if (key.equalsIgnoreCase("MemFree")
                            || key.equalsIgnoreCase("Buffers")
                            || key.equalsIgnoreCase("Cached")
                            || key.equalsIgnoreCase("SwapFree")) {
                        memInfo.freeMb += Long.parseLong(value);
                    }
                }
            }

            reader.close();

            // /proc/meminfo reports kB
            memInfo.totalMb = (long) (memInfo.totalMb / 1024.0);
            memInfo.freeMb /= 1024L;
            memInfo.totalMbRounded = Math.round(memInfo.totalMb / 1024.0);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return memInfo;
    }

    /**
     * Reads the bundled hosts resource as JSON and returns the text of each entry under data, in
     * list order. Any failure while reading or parsing returns null rather than an empty array, so
     * callers must check for null.
     */
    public String[] loadHosts()  {
        try
        {
            String json= ResourceUtils.readRawText(context, R.raw.hosts);
            JSONObject j=new JSONObject(json);

            List<Label> categories= CategoryConverter.parseList(j.getJSONArray("data"));

            int size= categories.size();

            String array[]=new String[size];

            for(int i=0;i<size;i++) {

                Label category = categories.get(i);

                array[i] = category.getText();

            }

            return array;

        }catch (Exception e)    {
           e.printStackTrace();
        }
        return null;
    }

    /**
     * The wide code needs both the supportsWide default and a long side of at least 768 dp; every
     * other case gets the narrow code.
     */
    public int getLayoutMode()  {
        // 2: wide layout, 7: narrow layout
        if(supportsWide && isWide)
            return 2;
        return 7;
    }

    public boolean isLargeScreen()  {
        return   isLargeScreen;
    }

    /** Videos do not start by themselves on a low-memory device. */
    public boolean isAutoplayBlocked()  {
        return lowMemory;
    }

    public float getHeightDp(){

        if(heightDp<=0){

            DisplayMetrics metrics =context.getResources().getDisplayMetrics();
            float scale = metrics.density;
            heightDp = (float) (metrics.heightPixels)/scale;

        }

        return heightDp;
    }

    /**
     * Any exception from the lookup, most often the not-found one, counts as not installed.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {

            return false;
        }
    }

    public boolean isTv()    {
        return false;
    }

    public class MemoryInfo {
        public long totalMb = 0;
        public long freeMb = 0;
        public long totalMbRounded = 0;
    }

    // Screens ask for these under other names.

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isTablet() {
        return isLargeScreen();
    }

    /** Videos open in the YouTube app where it is installed. */
    public boolean isExternalVideoEnabled() {
        return isPackageInstalled("com.google.android.youtube");
    }
}
