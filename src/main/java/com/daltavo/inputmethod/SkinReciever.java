/*
 * Applies a skin requested by broadcast. For the action com.latinime.theme_setting, matched in any
 * letter case, with a non-empty pname extra, it applies a Skin built from that package name alone
 * with every other field empty, then shows a short toast.
 */
package com.daltavo.inputmethod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.daltavo.inputmethod.Skin.Skin;
import com.daltavo.inputmethod.Skin.SkinManager;
import com.daltavo.inputmethod.latin.R;

public class SkinReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("com.latinime.theme_setting")) {
            String pname = intent.getStringExtra("pname");
            if (!TextUtils.isEmpty(pname)) {
                SkinManager.getInstance(context).applySkin(new Skin("", "", "", pname));
                Toast.makeText(context, R.string.tooltip, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
