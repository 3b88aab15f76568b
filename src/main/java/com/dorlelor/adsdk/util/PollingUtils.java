/*
 * Schedules a service through AlarmManager with an immutable PendingIntent. Because the request
 * code is 0 and FLAG_UPDATE_CURRENT is set, a second call for the same class reuses the pending
 * intent, and setRepeating then replaces the earlier alarm.
 */
package com.dorlelor.adsdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PollingUtils {

    /**
     * Schedules the service to run now, then every six hours.
     */
    public static void startPollingService(Context context, Class<?> cls) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, cls),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device; an alarm that falls due during sleep fires at
        // the next wake.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                AlarmManager.INTERVAL_HOUR * 6, operation);
    }
}
