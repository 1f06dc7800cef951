/*
 * Tracks connectivity as a static flag, which DataManager reads before each request, and as a
 * connection label: "NO", "WF", "MO", "2G", "3G" or "4G". updateNetworkStatus runs once in the
 * private constructor and again from NetworkConnectionReceiver; it reads the active network from
 * ConnectivityManager and sets both the flag and the label. Analytics events and listener
 * callbacks go out only when the label changes, except that on a disconnect listeners are told
 * through isNetworkAvailable(false) on every update. An active network that is neither Wi-Fi nor
 * mobile sets the flag true but changes no label and sends nothing.
 */
package com.pelneto.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.EventUtils;
import com.pelneto.listeners.NetworkListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Network is singleton class handling network related events
 * Network is handled in two ways
 * a. as boolean value
 * b. As Event -  NetworkListener
 * also this class will broadcast internet status via these two ways
 */
public class NetworkManager {

    private static NetworkManager myNetwork;
    /**
     * Static, so it is not tied to the singleton instance. It is set false through
     * isNetworkAvailable(boolean), which also notifies listeners, but set true directly in
     * updateNetworkStatus.
     */
    static boolean networkState;
    private List<NetworkListener> listeners = new ArrayList<>();
    /**
     * Starts as "NO", so a first update while offline sends no event, while a first update while
     * online does.
     */
    String connectionType = "NO";
    String simOperatorCode;
    String simCountry;
    String networkOperatorCode;

    private NetworkManager() {
        updateNetworkStatus();
    }

    /**
     * The first call builds the instance, which runs updateNetworkStatus at once and so needs
     * Application.getContext() to be available.
     */
    public static NetworkManager getInstance() {
        if (myNetwork == null) {
            myNetwork = new NetworkManager();
            Log.d("SINGLE_TON", "New MyNetwork object created");
        }
        return myNetwork;
    }

    public String getNetworkType() {
        return connectionType;
    }

    public void notifyListeners() {
        for (NetworkListener listener : listeners) {
            // Every listener gets the same callback, chosen by the current flag rather than by
            // what changed.
            if (networkState == true) {
                listener.onNetworkConnected();
            } else {
                listener.onNetworkDisconnected();
            }
        }
    }

    public boolean isNetworkAvailable() {
        return networkState;
    }

    public void isNetworkAvailable(boolean state) {
        networkState = state;
        notifyListeners();
    }

    /**
     * To reduce flodding of the anlytics event network state must have changed from previous state
     */
    public void updateNetworkStatus() {
        // With no active or connected network, it marks the device offline and returns early; the
        // "NO" event fires only when coming from another label.
        ConnectivityManager conMan = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();

        //return if internet not available
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            isNetworkAvailable(false);
            if (isConnectionTypeChanged("NO")) {
                connectionType = "NO";
                Analytics.getInstance().addEvent(EventUtils.getConnectionChangeEvent(getNetworkType()));
            }
            return;
        }

        //update is available
        networkState = true;

        // checking wifi connection and fire event
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            // Wi-Fi keeps the same label across reconnects, so a second Wi-Fi connection sends no
            // event or callback.
            String curr = "WF";
            if (isConnectionTypeChanged(curr)) {
                connectionType = curr;
                Analytics.getInstance().addEvent(EventUtils.getConnectionChangeEvent(getNetworkType()));
                notifyListeners();
            }

        }

        //check for sim network type
        else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes not listed below keep the generic "MO" label.
            String curr = "MO";
            switch (activeNetwork.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    curr = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    curr = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    curr = "4G";
                    break;
            }

            // Example: moving from "WF" to an LTE network gives "4G", which differs, so carrier
            // codes are refreshed before the carrier event is built, and listeners then get
            // onNetworkConnected.
            if (isConnectionTypeChanged(curr)) {
                connectionType = curr;
                getCarrierInfo();
                Analytics.getInstance().addEvent(EventUtils.getConnectionChangeEvent(getNetworkType()));
                Analytics.getInstance().addEvent(EventUtils.getCarrierInfoChangeEvent(simOperatorCode, networkOperatorCode));
                notifyListeners();
            }

        }

    }

    /**
     * to check current network type is real network has changed
     */
    private boolean isConnectionTypeChanged(String curr) {
        // True when the new label differs from the stored one, ignoring case; callers store the
        // new label only after this returns true.
        return !(connectionType.equalsIgnoreCase(curr));
    }

    private void getCarrierInfo() {
        try {
            TelephonyManager tMgr = (TelephonyManager) Application.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Only a ready SIM fills the three fields. In any other state, or on an exception,
            // they keep their earlier values (null before the first fill), and the carrier event
            // sends those.
            int state = tMgr.getSimState();
            switch (state) {
                case TelephonyManager.SIM_STATE_READY:
                    simCountry = tMgr.getSimCountryIso();
                    simOperatorCode = tMgr.getSimOperator();
                    networkOperatorCode = tMgr.getNetworkOperator();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
