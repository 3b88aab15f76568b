package com.dorlelor.adsdk;

/**
 * Told whether a click on an ad could open it.
 */
public interface AdsClickListener {

    void onAdsClicked();

    void onError();
}
