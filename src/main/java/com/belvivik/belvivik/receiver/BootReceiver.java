/*
 * Reschedules the repeating update alarm on each broadcast it gets, since AlarmManager alarms are
 * cleared on reboot.
 */
package com.belvivik.belvivik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        new AlarmReceiver().scheduleAlarm(context);
    }
}
