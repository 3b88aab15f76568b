// Stand-in for Google Mobile Ads (an ad service, not served here): the listener of an AdView.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
