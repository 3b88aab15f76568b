package com.dorlelor.adsdk.network;

import android.content.Context;
import android.net.Uri;

import com.dorlelor.adsdk.util.AdvertisingIdUtils;

/**
 * The query string of an ad request that follows its page and size.
 */
public class PSUrlBuilder {
    private final Context context;
    private final int aid;
    private final int sid;

    public PSUrlBuilder(Context context, int aid, int sid) {
        this.context = context;
        this.aid = aid;
        this.sid = sid;
    }

    public String buildUrlString() {
        return "&aid=" + aid + "&sid=" + sid
                + "&gaid=" + Uri.encode(AdvertisingIdUtils.getAdvertisingId(context));
    }
}
