/*
 * Forwards every alarm broadcast to ServiceAlive. The broadcast's action is copied onto the
 * service intent so the service can see which action fired.
 */
package com.jalbemex.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Trigger the service
        Intent service = new Intent(context, ServiceAlive.class);
        service.setAction(intent.getAction());
        context.startService(service);
    }
}
