/*
 * Copies one JSON ad object's fields at construction, and on a click opens the ad's link in a
 * viewing activity. optString and optDouble make a missing key give empty text or a rating of 0
 * instead of throwing.
 */
package com.dorlelor.adsdk.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorlelor.adsdk.AdsClickListener;

import org.json.JSONObject;

/**
 * One ad, as the ad host describes it.
 */
public class Ads {
    private String title;
    private String description;
    private String icon_link;
    private double ratings;
    private String link;

    public Ads(JSONObject object) {
        title = object.optString("title");
        description = object.optString("description");
        icon_link = object.optString("icon_link");
        ratings = object.optDouble("ratings", 0);
        link = object.optString("link");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon_link() {
        return icon_link;
    }

    public double getRatings() {
        return ratings;
    }

    /**
     * Opens the ad's link and tells the listener, or tells it of the error.
     */
    public void adsClick(Context context, AdsClickListener listener) {
        // The listener may be null; otherwise exactly one of its two callbacks runs per call.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // NEW_TASK is required when the context is not an activity, such as the application
            // context used in the tests.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        if (listener != null) {
            listener.onAdsClicked();
        }
    }
}
