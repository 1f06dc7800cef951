/*
 * Caches a short label for the current network, plus a detail string, read from
 * ConnectivityManager's active NetworkInfo. The labels are "WF" for Wi-Fi, "2G", "3G", "4G" or
 * "MO" for mobile, "NO" when offline, and "NA" before any type is known. One process-wide instance
 * exists, and the predicates only read the cached label. The label changes only when
 * refreshNetworkInfo, checkConnection, isConnected or a callback from startListening runs, and a
 * connected network that is neither Wi-Fi nor mobile leaves the previous label untouched.
 */
package com.pelneto.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkStatus {

    private static NetworkStatus instance;
    Context context;
    String networkType = "NA";
    String networkDetail = "NA";

    /**
     * The refresh uses the argument, not the field, so it works before context is assigned.
     */
    private NetworkStatus(Context ctx) {
        refreshNetworkInfo(ctx);
        this.context = ctx;
    }

    /**
     * Created on the first call and keeps the application context, so no Activity is retained;
     * contexts passed later are ignored.
     */
    public static NetworkStatus getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStatus(context.getApplicationContext());
        }

        return instance;
    }

    public String getNetworkDetail() {
        return networkDetail;
    }

    public String getNetworkType() {
        return networkType;
    }

    public boolean is4G() {
        return networkType.equalsIgnoreCase("4G");
    }

    /**
     * Wi-Fi and LTE count as fast; 3G, 2G and other mobile types do not.
     */
    public boolean isFastNetwork() {
        return networkType.equalsIgnoreCase("4G")
                || networkType.equalsIgnoreCase("WF");
    }

    /**
     * Queries the system each time and, as a side effect, updates the cached label.
     */
    public boolean isConnected() {
        return checkConnection(context);
    }

    public boolean isUnknownNetwork() {
        return networkType.equalsIgnoreCase("NA");
    }

    public boolean isWifi() {
        return networkType.equalsIgnoreCase("WF");
    }

    /**
     * Only marks the network offline; passing true leaves the label as it is.
     */
    public void setOnline(boolean online) {
        if (!online)
            networkType = "NO";
    }

    public void refreshNetworkInfo(Context context) {
        ConnectivityManager cManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo cNetworkInfo = cManager.getActiveNetworkInfo();
        updateNetworkInfo(cNetworkInfo);

    }

    /**
     * With no active network or a disconnected one, the label becomes "NO" and false is returned;
     * otherwise the label is recomputed and true is returned.
     */
    public boolean checkConnection(Context context) {
        ConnectivityManager cManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo cNetworkInfo = cManager.getActiveNetworkInfo();
        boolean isOnline = false;
        if (cNetworkInfo != null) {
            isOnline = cNetworkInfo.isConnected();
            updateNetworkInfo(cNetworkInfo);
        }
        setOnline(isOnline);
        return isOnline;
    }


    public boolean is2G() {
        return networkType.equalsIgnoreCase("2G");
    }

    /**
     * Set only by startListening; nothing in this class clears it.
     */
    private boolean listening;

    /** Whether network changes are followed (startListening). */
    public boolean isListening() {
        return listening;
    }

    /** Follows the default network from now on, so the cached label stays current. */
    public void startListening() {
        ConnectivityManager cManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each call registers another callback. Both events re-read the active network, so the
        // label follows whichever network is the default after the change.
        cManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(android.net.Network network) {
                refreshNetworkInfo(context);
            }

            @Override
            public void onLost(android.net.Network network) {
                refreshNetworkInfo(context);
            }
        });
        listening = true;
    }

    /**
     * networkDetail gets the name of the detailed state, such as "CONNECTED"; it is left unchanged
     * when the network goes offline.
     */
    public void updateNetworkInfo(NetworkInfo netInfo) {
        if (netInfo == null || !netInfo.isConnected()) {
            setOnline(false);
            return;
        }

        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = "WF";
            networkDetail = netInfo.getDetailedState().toString();

        } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Maps the radio subtype to a generation: EDGE gives "2G", HSPAP gives "3G", LTE gives
            // "4G", and any subtype not listed, including newer ones, gives "MO".
            switch (netInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "4G";
                    break;
                default:
                    networkType = "MO";
            }
            networkDetail = netInfo.getDetailedState().toString();
        }

    }
}
