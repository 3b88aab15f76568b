/*
 * Stores the device's ANDROID_ID under one key in the SDK preferences and reads it back for ad
 * requests. getAdvertisingId returns empty text until prepareAdvertisingId has stored a value.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.provider.Settings;

public class AdvertisingIdUtils {

    static final String KEY_DEVICE_ID = "ps_device_id";

    /**
     * Keeps this device's id in the SDK's preferences for the ad request.
     */
    public static void prepareAdvertisingId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SettingHelper.setPreferenceString(context, KEY_DEVICE_ID, id == null ? "" : id);
    }

    public static String getAdvertisingId(Context context) {
        return SettingHelper.getPreferenceString(context, KEY_DEVICE_ID, "");
    }
}
