/*
 * Receives any broadcast and starts CGTService with an intent that has no action, so the service
 * reads its settings from preferences.
 */
package com.jaltalia.alejandro.cgt.principal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CGTReceiverStarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, CGTService.class);
        context.startService(serviceIntent);
    }
}
