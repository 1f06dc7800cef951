/*
 * Static helpers around the signed-in profile, the web session and device identity.
 * getProfileCookie pulls the session cookie from the stored profile cookies into a static field,
 * and syncCache hands it to the WebView cookie store for the configured scheme and host.
 * deleteCache reverses this by removing all cookies and emptying the cache directory. Profile
 * fields are parsed from the stored profile JSON on each call, and device, user and advertising
 * IDs are kept in preferences. The signout dialog, bitmap download and extra request header stand
 * alone.
 */
package com.pelneto.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.ui.MyAlertDialog;
import com.pelneto.analytics.Analytics;
import com.pelneto.data.AppConstants;
import com.pelneto.data.PelnetoUser;
import com.pelneto.data.converters.PelnetoUserConverter;
import com.pelneto.downloader.SyncGCMTask;
import com.pelneto.listeners.OnDialogItemsClickListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {
    /**
     * Last value computed by getProfileCookie, rewritten on each call while the class lock is
     * held.
     */
    private static String cookie = null;

    public static String getProfileCookie() {
        synchronized (Utils.class) {
            cookie = null;
            String profilecookies = Application.getPreferences()
                    .getSharedPreference(Properties.PROFILECOOKIE);
            if (!TextUtils.isEmpty(profilecookies)) {
                // Matches PLAY_SESSION="..."; including its quotes and semicolon. The lazy .+?
                // stops at the first quote-semicolon, and the loop keeps the last match, so
                // PLAY_SESSION="x"; PLAY_SESSION="y"; yields PLAY_SESSION="y";.
                Pattern pattern = Pattern.compile("PLAY_SESSION=\".+?\";");
                Matcher matcher = pattern.matcher(profilecookies);
                while (matcher.find()) {
                    // The static field is reset on each call, so null is returned when the
                    // preference is empty or has no match.
                    cookie = matcher.group();
                }
            }
        }
        return cookie;
    }

    public static void syncCache(Context cxt) {
        MyPreferences preferences = MyPreferences
                .getInstance(cxt);
        CookieSyncManager cookieSyncManager = CookieSyncManager
                .createInstance(cxt);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookie domain built from the stored scheme and host name, as the scheme, then ://, then
        // the host.
        String HOST = preferences.getSharedPreference(Properties.SCHEMA) + "://" + preferences.getSharedPreference(Properties.HOSTNAME);
        // a guest without a session has no cookie to hand over
        if (getProfileCookie() != null) cookieManager.setCookie(HOST, getProfileCookie());
        cookieSyncManager.sync();
    }

    /**
     * The user ID is simply the device ID from getDeviceId.
     */
    public static String getPelnetoUserId() {
        return getDeviceId(Application.getContext());
    }

    /**
     * Null when no profile JSON is stored or when parsing or conversion throws; the exception is
     * only printed.
     */
    public static String getNetworkId() {
        String networkId = null;
        MyPreferences preferences = MyPreferences.getInstance(Application.getContext());
        String json = preferences.getSharedPreference(Properties.PROFILEJSON);
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
                PelnetoUser user = PelnetoUserConverter
                        .getFromJsonObject(jsonObject);
                networkId = user.getnId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return networkId;
    }

    /**
     * Same path as getNetworkId, but preferences are read through the given context and the user's
     * network field is returned.
     */
    public static String getNetwork(Context cxt) {
        String network = null;
        MyPreferences preferences = MyPreferences.getInstance(cxt);
        String json = preferences.getSharedPreference(Properties.PROFILEJSON);
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
                PelnetoUser user = PelnetoUserConverter
                        .getFromJsonObject(jsonObject);
                network = user.getNetwork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return network;
    }

    /**
     * Unlike the two getters above there is no empty check: an unset or unparsable profile throws
     * inside the try, and the result stays the empty string.
     */
    public static String getProfileName(Context cxt) {
        MyPreferences preferences = MyPreferences
                .getInstance(cxt);
        String json = preferences.getSharedPreference(Properties.PROFILEJSON);
        String dispName = "";
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            PelnetoUser user = PelnetoUserConverter
                    .getFromJsonObject(jsonObject);
            dispName = user.getDispName();
        } catch (Exception e) {

        }
        return dispName;
    }

    /**
     * Form-encodes as UTF-8, so a b&c becomes a+b%26c; if encoding throws, including on null, the
     * input is returned as is.
     */
    public static String urlEncode(String val) {
        try {
            val = URLEncoder.encode(val, "UTF-8");
        } catch (Exception e) {
        }
        return val;
    }

    public static void deleteCache(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        clearApplicationData(context);
    }

    /**
     * Deletes every entry inside the cache directory except one named lib; the cache directory
     * itself stays, and any exception is printed and ends the sweep.
     */
    public static void clearApplicationData(Context context) {
        try {
            File cache = context.getCacheDir();
            File appDir = new File(cache.getParent());
            if (cache.exists()) {
                String[] children = cache.list();
                for (String s : children) {
                    if (!s.equals("lib")) {
                        deleteDir(new File(cache, s));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: a directory's children are removed before it, and the first child that fails
     * stops the walk and returns false, leaving later siblings and the parent in place. A plain
     * file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Only the positive button does anything: it runs SyncGCMTask with the GSM_DEREGISTER action
     * and, when shown from HomeActivity, reloads the tabs with 3. The other callbacks are empty.
     */
    public static void showSignoutDialog(final Activity activity) {
        MyAlertDialog dialog = new MyAlertDialog(activity, null);
        dialog.setType(MyAlertDialog.DIALOG_TYPE.DEFAULT);
        dialog.setTitle(activity.getString(R.string.signout));
        dialog.setDescription(activity.getString(R.string.signout_dialog_description));
        dialog.setPositiveBtnText(activity.getString(R.string.signout));
        dialog.setNegativeBtnText(activity.getString(R.string.cancel));
        dialog.addDialogItemsClickListener(new OnDialogItemsClickListener() {
            @Override
            public void onListItemClicked(View view, int position) {
            }

            @Override
            public void onPositiveClick(Dialog dialog) {
                SyncGCMTask.getInstance(activity).execute(
                        Properties.GSM_DEREGISTER);
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).reloadTabs(3);
                }
            }

            @Override
            public void onNegitiveClick(Dialog dialog) {
            }

            @Override
            public void onNeutralClick(Dialog dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Blocking download, so it must run off the main thread, where Android rejects network I/O.
     * Any failure gives null, and so does a stream that does not decode, since scaling a null
     * bitmap throws and an unscaled one is returned as null. With scaling, the image is stretched
     * to 80 by 80 pixels regardless of aspect ratio.
     */
    public static Bitmap getBitmapFromURL(String url, boolean withScale) {
        Bitmap myBitmap = null;
        try {
            URL urlObject = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            if (withScale) {
                myBitmap = Bitmap.createScaledBitmap(myBitmap, 80, 80, true);
            }
            input.close();
        } catch (Exception e) {
            myBitmap = null;
        }
        return myBitmap;
    }

    /**
     * Falls back to the stored "uuid" when no "deviceId" preference is set; the inner repeated
     * check does not change the result. A new install makes its "uuid" on the first call.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Application.getPreferences().getSharedPreference("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Application.getPreferences().getSharedPreference("uuid");
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            Application.getPreferences().setSharedPreference("uuid", deviceId);
        }
        return deviceId;
    }

    /**
     * Runs the single static AsyncTask; an AsyncTask can execute only once, so a second call
     * throws IllegalStateException.
     */
    public static void generateAdvertisingId() {
        advertisingIdTask.execute();
    }

    private static AsyncTask<Void, Void, String> advertisingIdTask = new AsyncTask<Void, Void, String>() {
        // Runs on a background thread, which getAdvertisingIdInfo requires because it blocks on
        // Play services.
        protected String doInBackground(Void... params) {
            AdvertisingIdClient.Info idInfo = null;
            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(Application.getContext());
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When every lookup failed, idInfo is null; the resulting NullPointerException is
            // caught, so null is stored and forwarded to Analytics below.
            String advertId = null;
            try {
                advertId = idInfo.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            Application.getPreferences().setSharedPreference("advertisingId", advertId);
            Analytics.getInstance().setAdvertisingId(advertId);
            return advertId;
        }

        protected void onPostExecute(String advertId) {
        }
    };

    /**
     * One entry mapping the header name to app_name, a slash and the installed version name; if
     * the package lookup throws, the map comes back empty.
     */
    public static Map<String, String> getExtraHeader(Context context) {
        Map<String, String> extra_header = new HashMap<String,String>();
        try {
            extra_header.put(AppConstants.EXTRA_PELNETO_HEADER, context.getString(R.string.app_name) + "/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extra_header;
    }

    /**
     * True on API level 19 and above.
     */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }


}
