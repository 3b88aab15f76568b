package com.dorlelor.adsdk;

import java.util.ArrayList;

/**
 * Told the result of {@link AdsManager#loadAds(AdsLoadListener)}.
 */
public interface AdsLoadListener {

    void onLoadSucceeded(ArrayList arrayList);

    void onLoadError();
}
