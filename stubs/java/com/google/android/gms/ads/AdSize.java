// Stand-in for Google Mobile Ads (an ad service, not served here): a banner's height.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightInDp;

    private AdSize(int heightInDp) {
        this.heightInDp = heightInDp;
    }
}
