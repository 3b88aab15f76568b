package com.dorlelor.adsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorlelor.adsdk.util.SettingHelper;

/**
 * The SDK's polling service: it records when it last ran, so that a new {@link AdsManager}
 * knows that it is scheduled already.
 */
public class OptimizeService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SettingHelper.setPreferenceString(this, "ps_service_lasttiem",
                String.valueOf(System.currentTimeMillis()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
