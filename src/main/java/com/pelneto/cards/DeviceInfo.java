/*
 * Gathers the device facts that requests report to the server: the base URL list, the time zone as
 * an offset, an id and a region, the device type from DeviceProfile, and the country from
 * telephony or the locale. One lazily made shared instance serves all callers and keeps no state,
 * so each value is read fresh on every call.
 */
package com.pelneto.cards;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelneto.util.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What the requests tell the server about the device: its time zone, country and type, and the
 * base URLs a request may go to (the configured host).
 */
public class DeviceInfo
{
    private static DeviceInfo instance;

    public static synchronized DeviceInfo getInstance()
    {
        if (instance == null)
            instance = new DeviceInfo();
        return instance;
    }

    /** The base URLs of the backend, tried in turn by the request retries. */
    public List<String> getUrls()
    {
        // A new list is made on each call, so callers may change it, and it always holds exactly
        // the one configured base URL.
        List<String> urls = new ArrayList<>();
        urls.add(ApiUrls.baseUrl());
        return urls;
    }

    /** The offset of the device's time zone from UTC now, in minutes. */
    public int getTimeZoneOffset()
    {
        // getOffset includes any daylight saving in effect now, and integer division by 60000
        // turns milliseconds into minutes: 19800000 ms gives 330.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public String getTimeZoneId()
    {
        return TimeZone.getDefault().getID();
    }

    /** The region part of the time zone id ("Asia" of "Asia/Kolkata"), or the whole id. */
    public String getTzGroup(Context context)
    {
        String id = getTimeZoneId();
        int slash = id.indexOf('/');
        // Because the test is slash > 0, an id without a slash, such as "UTC", or one starting
        // with '/' comes back whole.
        return slash > 0 ? id.substring(0, slash) : id;
    }

    public String getTimeZone(Context context)
    {
        // The context is not read here or in getTzGroup.
        return getTzGroup(context);
    }

    /** "tv", "tablet" or "phone". */
    public String getDeviceType(Context context)
    {
        DeviceProfile profile = DeviceProfile.getInstance();
        if (profile.isTv())
            return "tv";
        return profile.isLargeScreen() ? "tablet" : "phone";
    }

    /** The upper-case country of the SIM or network, else of the device locale. */
    public String getCountry(Context context)
    {
        String country = null;
        if (context != null)
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
            {
                country = tm.getSimCountryIso();
                if (TextUtils.isEmpty(country))
                    country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country))
            country = Locale.getDefault().getCountry();
        // Upper-cased with a fixed locale so the result does not depend on the user's language;
        // the result is an empty string, never null, when nothing is known.
        return country == null ? "" : country.toUpperCase(Locale.US);
    }
}
