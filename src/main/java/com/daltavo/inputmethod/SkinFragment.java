/*
 * Shows available keyboard skins in a grid, marking each as not installed, installed or applied. A
 * tap applies an installed skin or opens the store page of one that is not installed. The skin
 * list arrives asynchronously from SkinManager, with a default skin kept first. Installed state is
 * a list of package names reread from SkinManager on start, after each tap and whenever a package
 * is added or removed. The package receiver is registered only between onStart and onStop.
 */
package com.daltavo.inputmethod;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.daltavo.inputmethod.Skin.DataCallback;
import com.daltavo.inputmethod.Skin.Skin;
import com.daltavo.inputmethod.Skin.SkinManager;
import com.daltavo.inputmethod.latin.R;

import java.util.ArrayList;
import java.util.List;

public class SkinFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GridView mSkinGrid;

    private SkinAdapter mSkinAdapater = null;

    private ImageLoader mImageLoader = null;
    private PackageMoniter mMonitor = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_skin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSkinGrid = (GridView) view.findViewById(R.id.skinGrid);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The image loader has to exist before the adapter is attached, because getView passes
        // mImageLoader to each icon.
        initImageLoader();
        mSkinAdapater = new SkinAdapter();
        // loadSkins returns before any data arrives. Until its callback runs, the grid shows only
        // the default skin added by the adapter constructor.
        mSkinAdapater.loadSkins(getActivity());
        mSkinGrid.setAdapter(mSkinAdapater);
        mSkinGrid.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        mMonitor = new PackageMoniter();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package: URI, so without this data scheme
        // the filter would match none of them.
        intentFilter.addDataScheme("package");

        // Installed state is refreshed on start because packages may have changed while the
        // receiver was unregistered, for example after a trip to the store page.
        if (mSkinAdapater != null)
            mSkinAdapater.refreshSkinState();
        getActivity().registerReceiver(mMonitor, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMonitor != null) {
            // This pairs with the register in onStart. Clearing the field makes a later call skip
            // the unregister until onStart registers again.
            getActivity().unregisterReceiver(mMonitor);
            mMonitor = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Skin itemSkin = (Skin)adapterView.getItemAtPosition(i);

        // Tapping the skin that is already applied does nothing. An installed skin is applied
        // directly. Otherwise the store page for its package name opens, but only if some activity
        // can handle the market URI.
        if (itemSkin != null && !SkinManager.getInstance(getActivity()).hasApply(itemSkin.getPname())) {
            if (mSkinAdapater.hasInstall(itemSkin))
                SkinManager.getInstance(getActivity()).applySkin(itemSkin);
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + itemSkin.getPname()));
                if (getActivity() != null) {
                    List<ResolveInfo> list = getActivity().getPackageManager()
                            .queryIntentActivities(intent, 0);
                    if (list != null && list.size() > 0) {
                        getActivity().startActivity(intent);
                    }
                }
            }

            // Redrawing moves the applied marker to the new skin. A skin installed from the store
            // appears later, through the package receiver or onStart.
            mSkinAdapater.refreshSkinState();
        }
    }

    class PackageMoniter extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("PackageChanged:" + intent.getAction());
            if (mSkinAdapater != null)
                mSkinAdapater.refreshSkinState();

        }
    }

    private void initImageLoader() {
        final RequestQueue rq = Volley.newRequestQueue(getActivity());
        // With the default entry size of 1, up to 20 icon bitmaps are kept.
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


    /**
     * Item 0 is the default skin from Skin.makeDefault, added in the constructor and again on each
     * refresh. mInstalledSkin holds package names, which hasInstall compares with Skin.getPname.
     */
    class SkinAdapter extends BaseAdapter {
        private ArrayList<Skin> mSkins = new ArrayList<Skin>();
        private ArrayList<String> mInstalledSkin = new ArrayList<String>();

        public SkinAdapter() {
            mSkins.add(0, Skin.makeDefault(getActivity()));
        }

        public void refreshSkin(ArrayList<Skin> mSkinList) {
            mSkins.clear();
            if (mSkinList != null)
                mSkins.addAll(mSkinList);
            // The default is re-added after the clear so it stays first. A fetched list of three
            // skins gives a grid of four.
            mSkins.add(0, Skin.makeDefault(getActivity()));
            reloadSkinList();
            notifyDataSetChanged();
        }

        private void reloadSkinList() {
            mInstalledSkin.clear();
            mInstalledSkin.addAll(SkinManager.getInstance(getActivity().getApplicationContext()).getInstalledSkin());
        }

        public boolean hasInstall(Skin skin) {
            return mInstalledSkin.contains(skin.getPname());
        }


        @Override
        public int getCount() {
            return mSkins.size();
        }

        @Override
        public Object getItem(int i) {
            return mSkins.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_skin, viewGroup, false);
            }

            NetworkImageView nim = (NetworkImageView) view.findViewById(R.id.icon);
            TextView ntv = (TextView) view.findViewById(R.id.name);
            ImageView indictor = (ImageView) view.findViewById(R.id.download);
            // The default skin image serves as the placeholder both while the icon loads and when
            // its URL fails.
            nim.setErrorImageResId(R.drawable.skin_default);
            nim.setDefaultImageResId(R.drawable.skin_default);

            Skin itemSkin = (Skin) getItem(i);
            if (itemSkin != null) {
                ntv.setText(itemSkin.getName());
                nim.setImageUrl(itemSkin.getIcon(), mImageLoader);
                boolean hasInstall = hasInstall(itemSkin);
                // The installed or download icon is set first, and the applied check then
                // overrides it. An applied skin therefore shows the apply icon even though it is
                // also installed.
                indictor.setImageResource(hasInstall ? R.drawable.downloaded : R.drawable.sdown);
                if (SkinManager.getInstance(getActivity()).hasApply(itemSkin.getPname())) {
                    indictor.setImageResource(R.drawable.apply);
                }
            }

            return view;
        }

        public void loadSkins(Activity activity) {
            SkinManager.getInstance(activity).getSkinList(new DataCallback<ArrayList<Skin>, Integer, Throwable>() {
                @Override
                public void onDataReciever(ArrayList<Skin> skins, Integer integer, Throwable throwable) {
                    // A null list leaves the grid unchanged. The integer and throwable arguments
                    // are not used.
                    if (skins != null)
                        refreshSkin(skins);
                }
            });
        }

        public void refreshSkinState() {
            reloadSkinList();
            notifyDataSetChanged();
        }
    }
}
