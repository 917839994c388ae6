/*
 * Forwards every broadcast it receives to the listener given at construction and ignores the
 * intent's contents; with a null listener, broadcasts are dropped.
 */
package com.jalbemex.alive.tools.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    private final BroadcastListener helper;

    public IabBroadcastReceiver(BroadcastListener helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (helper != null)
            helper.onBroadcastReceived();
    }

}
