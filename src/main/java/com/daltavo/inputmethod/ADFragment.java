/*
 * Shows a list of ads fetched through AdsManager, one row per ad with its icon, title, description
 * and rating, and opens an ad when its row is tapped. onActivityCreated builds an empty adapter,
 * starts the load with this fragment as listener, and then creates the Volley image loader that
 * rows use for icons. onLoadSucceeded replaces the adapter's contents. onDestroyView stops the
 * icon queue and destroys the manager.
 */
package com.daltavo.inputmethod;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.dorlelor.adsdk.AdsClickListener;
import com.dorlelor.adsdk.AdsLoadListener;
import com.dorlelor.adsdk.AdsManager;
import com.dorlelor.adsdk.model.Ads;
import com.daltavo.inputmethod.latin.R;

import java.util.ArrayList;

public  class ADFragment extends ListFragment implements AdsLoadListener {

    private AdWallAdapter mAdapter = null;
    private ImageLoader mImageLoader = null;
    private AdsManager mAdsManager = null;
    private RequestQueue mRequestQueue = null;


    /**
     * Creates the manager on first use, passing 1010 and 1007 as its aid and sid. The constructor
     * also writes these to preferences and may start a polling service, so later calls reuse the
     * one instance.
     */
    private AdsManager getAdManager() {
        if (mAdsManager == null)
            mAdsManager = new AdsManager(getActivity(),1010,1007);
        return mAdsManager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDividerHeight(20);
        mAdapter = new AdWallAdapter(getActivity());
        AdsManager manager = getAdManager();
        // Loading is asynchronous: loadAds posts a task after a 500 ms delay. The adapter is
        // therefore attached empty and filled later by onLoadSucceeded.
        manager.loadAds(this);
        setListAdapter(mAdapter);
        // getView checks mImageLoader for null, so rows bound before this line skip the icon
        // instead of failing.
        initImageLoader();

    }

    @Override
    public void onDestroyView() {
        // destroy on the manager clears its list, stops its own queue and tears down the shared
        // WebView if one exists.
        mRequestQueue.stop();
        mAdsManager.destroy();
        super.onDestroyView();
    }

    private void initImageLoader() {
        final RequestQueue rq = Volley.newRequestQueue(getActivity());
        mRequestQueue = rq;
        // With the default entry size of 1, LruCache counts entries rather than bytes, so at most
        // 20 decoded icons stay in memory.
        final LruCache<String, Bitmap> mBitmapCache = new LruCache<String, Bitmap>(20);
        ImageLoader.ImageCache mCache = new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String s) {
                return mBitmapCache.get(s);
            }

            @Override
            public void putBitmap(String s, Bitmap bitmap) {
                mBitmapCache.put(s, bitmap);
            }
        };

        mImageLoader = new ImageLoader(rq, mCache);
    }

    @Override
    public void onLoadSucceeded(ArrayList arrayList) {
        if (mAdapter != null)
            mAdapter.refreshAdList(arrayList);
    }

    @Override
    public void onLoadError() {
        System.out.println("load failed");
    }


    class AdWallAdapter extends BaseAdapter {

        private ArrayList<Ads> mAdsList = new ArrayList<Ads>();
        private Context mContext = null;

        public AdWallAdapter(Activity context) {
            mContext = context;
        }

        /**
         * Clearing before adding means a null list empties the view rather than leaving old ads on
         * screen.
         */
        public void refreshAdList(ArrayList list) {
            mAdsList.clear();
            if (list != null)
                mAdsList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mAdsList.size();
        }

        @Override
        public Object getItem(int i) {
            return mAdsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused when the ListView passes one. Every child view is then
            // reset for the current ad, so no values carry over from an earlier ad.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_ad,viewGroup,false);
            }

            final Ads mAds = (Ads)getItem(i);
            TextView tv = (TextView)view.findViewById(R.id.title);
            NetworkImageView icon = (NetworkImageView)view.findViewById(R.id.icon);
            TextView descTv = (TextView)view.findViewById(R.id.desc);
            RatingBar rb = (RatingBar)view.findViewById(R.id.score);

            if (mImageLoader != null)
                icon.setImageUrl(mAds.getIcon_link(),mImageLoader);
            tv.setText(mAds.getTitle());
            descTv.setText(mAds.getDescription());
            rb.setRating((float)mAds.getRatings());

            // A new listener is set on each bind, so a recycled row always opens the ad it
            // currently shows. The click result callbacks do nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAds.adsClick(getActivity(), new AdsClickListener() {
                        @Override
                        public void onAdsClicked() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            });
            return view;
        }
    }
}
