package com.dorlelor.adsdk;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dorlelor.adsdk.model.Ads;
import com.dorlelor.adsdk.network.PSUrlBuilder;
import com.dorlelor.adsdk.util.AdvertisingIdUtils;
import com.dorlelor.adsdk.util.GZipRequest;
import com.dorlelor.adsdk.util.NetworkConstant;
import com.dorlelor.adsdk.util.PollingUtils;
import com.dorlelor.adsdk.util.SettingHelper;

import java.util.ArrayList;

/**
 * <p><b> AdsManager class </b></p>
 * This class is mainly responsible for handling all the requests.
 * After caching the data from server. If server return multiple ads,
 * It provides the function of rotate all the ads.
 * @see Ads
 */
public class AdsManager {
    Context context;
    RequestQueue requestQueue ;
    int aid;
    int sid;
    AdsLoadListener loadListener;
    ArrayList adsList;
    private int adsIndex;

    /**
     * init
     * @param context context
     * @param aid  app id
     * @param sid  slot id
     */
    public AdsManager (Context context, int aid, int sid){
        this.context = context;
        this.aid = aid;
        this.sid = sid;
        SettingHelper.setPreferenceInt(context, "PS_SID", sid);
        SettingHelper.setPreferenceInt(context, "PS_AID", aid);
        if(Long.parseLong(SettingHelper.getPreferenceString(context, "ps_service_lasttiem", "0")) == 0) {
            PollingUtils.startPollingService(context.getApplicationContext(),
                    OptimizeService.class);
        }
    }

    /**
     * Requests the ad list from the server; the result is reported to the given listener.
     */
    static void requestAds(AdsManager manager, AdsLoadListener listener) {
        manager.adsList = new ArrayList<>();
        String url = "https://api.dorlelor.com:17209/v1/apps?page=1&size=20"
                + new PSUrlBuilder(manager.context, manager.aid, manager.sid).buildUrlString();
        GZipRequest request = new GZipRequest(Request.Method.GET, url,
                new AdsResponseListener(manager, listener), new AdsErrorListener(manager, listener));
        manager.requestQueue.add(request);
    }

    public void destroy(){
        if(adsList != null){
            adsList.clear();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (NetworkConstant.sWebView != null) {
            try{
                NetworkConstant.sWebView.stopLoading();
                NetworkConstant.sWebView.clearCache(true);
                NetworkConstant.sWebView.destroy();
                NetworkConstant.sWebView = null;
            } catch (Exception e){
                //  do nothing
            }
        }
    }

    /**
     * load the data from server.
     * @param listener listener
     */
    public void loadAds(AdsLoadListener listener){
        AdvertisingIdUtils.prepareAdvertisingId(context);
        loadListener = listener;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        } else {
            requestQueue.start();
        }

        new Handler().postDelayed(new RequestAdsTask(this), 500);

    }

    /**
     * Clicks the next loaded ad, cycling through the list; reports an error if no ads are loaded.
     * @param listener
     */
    public void shuffleClick(AdsClickListener listener){
        if(adsList == null || adsList.size() == 0){
            listener.onError();
            return;
        }
        if(adsIndex >= adsList.size()){
            adsIndex = 0;
        }
        ((Ads)adsList.get(adsIndex)).adsClick(context,listener);
        adsIndex ++;

    }
}
