package com.pelneto.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class which should be updated in case of change in network connectivity
 */
public class NetworkConnectionReceiver extends BroadcastReceiver {

    /**
     * Recomputes state on every connectivity broadcast; listeners are told through NetworkManager.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkManager.getInstance().updateNetworkStatus();
    }

}
