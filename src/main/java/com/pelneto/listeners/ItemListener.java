/*
 * Callback that receives a single AdDataResponse item from its caller.
 */
package com.pelneto.listeners;

import com.pelneto.data.AdDataResponse;

public interface ItemListener {
    public void onItem(AdDataResponse item);
}
