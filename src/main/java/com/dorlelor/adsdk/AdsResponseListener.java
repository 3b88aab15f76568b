/*
 * Parses the response's "data" array into Ads objects and appends them to the manager's shared
 * adsList, then hands that whole list to the listener. If the JSON cannot be read, the listener
 * gets onLoadError instead.
 */
package com.dorlelor.adsdk;

import com.android.volley.Response;
import com.dorlelor.adsdk.model.Ads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad host's answer into the manager's ad list and hands that list to the listener.
 */
class AdsResponseListener implements Response.Listener<String> {
    private final AdsManager manager;
    private final AdsLoadListener listener;

    AdsResponseListener(AdsManager manager, AdsLoadListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONArray data = new JSONObject(response).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                // Appends rather than replaces, so entries from earlier loads stay; on a parse
                // error, entries read before the bad one also stay.
                manager.adsList.add(new Ads(data.getJSONObject(i)));
            }
        } catch (JSONException e) {
            if (listener != null) {
                listener.onLoadError();
            }
            return;
        }
        if (listener != null) {
            listener.onLoadSucceeded(manager.adsList);
        }
    }
}
