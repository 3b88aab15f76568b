/*
 * Wraps one private SharedPreferences file. The setters use apply, which updates memory at once
 * and writes to disk in the background, so a read right after a set already sees the new value.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences.
 */
public class SettingHelper {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("ps_adsdk", Context.MODE_PRIVATE);
    }

    public static void setPreferenceInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setPreferenceString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getPreferenceString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }
}
