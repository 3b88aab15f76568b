/*
 * Keeps a keyboard-open counter and a rated flag in private shared preferences, and uses them to
 * decide when to ask the user for a store rating. Once the counter reaches 100 and no answer has
 * been recorded, needShowRating turns true and showRatingDialog can ask. Either button records an
 * answer.
 */
package com.daltavo.inputmethod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.daltavo.inputmethod.latin.R;

import java.util.List;

public class AppRating {

    /**
     * Counting pauses while the prompt is due. From 99, one call stores 100 and needShowRating
     * becomes true, so further calls change nothing until setRated is called.
     */
    public static void incrementKeyboardCount() {
        if (!needShowRating()) {
            getKeyboardSP().edit().putLong("keyboard_boot_count", getKeyboardOpenCount() + 1).commit();
        }
    }


    public static long getKeyboardOpenCount() {
        return getKeyboardSP().getLong("keyboard_boot_count", 0);
    }

    public static SharedPreferences getKeyboardSP() {
        return SmallApp.mInstance.getSharedPreferences("CONFIG_SMYBOLS", Context.MODE_PRIVATE);
    }

    public static boolean needShowRating() {
        // Both conditions must hold: at least 100 opens, and the rated flag still false. False is
        // also the default when the flag was never written.
        return getKeyboardOpenCount() >= 100 && !getKeyboardSP()
                .getBoolean("keyboard_rating_flag", false);
    }

    public static void setRated() {
        getKeyboardSP().edit().putBoolean("keyboard_rating_flag", true).apply();
    }

    public static Dialog showRatingDialog(final Activity context) {
        // The dialog is not cancelable, so only the two buttons can close it. Both buttons set the
        // flag, which means the prompt stops appearing after any answer.
        Dialog dialog = new AlertDialog.Builder(context, R.style.RatingDialog)
                .setMessage(R.string.prefs_rating_sumary)
                .setCancelable(false)
                .setPositiveButton(R.string.rating_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setRated();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + "com.daltavo.inputmethod.latin"));
                        if (context != null) {
                            // The store page is started only if some activity resolves the market
                            // URI. A device without a store app gets nothing instead of an
                            // ActivityNotFoundException.
                            List<ResolveInfo> list = context.getPackageManager()
                                    .queryIntentActivities(intent, 0);
                            if (list != null && list.size() > 0) {
                                context.startActivity(intent);
                            }
                        }
                    }
                }).setNegativeButton(R.string.rating_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setRated();
                    }
                }).create();

        dialog.show();
        return dialog;
    }


}
