package com.dorlelor.adsdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Tells the listener that the ad host could not be read.
 */
class AdsErrorListener implements Response.ErrorListener {
    private final AdsLoadListener listener;

    AdsErrorListener(AdsManager manager, AdsLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (listener != null) {
            listener.onLoadError();
        }
    }
}
