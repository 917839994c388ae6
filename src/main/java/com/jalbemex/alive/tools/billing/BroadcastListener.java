package com.jalbemex.alive.tools.billing;

/**
 * Told by IabBroadcastReceiver that the store's purchases changed.
 */
public interface BroadcastListener {
    void onBroadcastReceived();
}
