/*
 * Starts EasyTouchService with a start-foreground action on any broadcast this receiver gets,
 * without checking which action the incoming intent carries.
 */
package com.ralvodex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, EasyTouchService.class);
        serviceIntent.setAction("com.truiton.foregroundservice.action.startforeground");
        context.startService(serviceIntent);
    }
}
