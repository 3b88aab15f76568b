/*
 * Hosts a three-page ViewPager (settings, skins, ads) driven by a radio-button tab bar and an
 * underline indicator, with a banner ad laid over the bottom of the window. onCreate builds the
 * pager and shows the rating prompt when AppRating says it is due. onPostCreate adds the banner
 * once the content view exists. After an ad loads, it pushes the content up by the banner height.
 * The banner follows the activity's pause, resume and destroy calls.
 */
package com.daltavo.inputmethod;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.daltavo.inputmethod.latin.R;
import com.daltavo.inputmethod.latin.settings.SettingsFragment;
import com.daltavo.inputmethod.widgets.FragmentStatePagerAdapter;
import com.daltavo.inputmethod.widgets.UnderlinePageIndicator;

public class SettingTabActivity extends Activity {
    private AdView adView;
    private Dialog dialog = null;

    private ViewPager mViewPager;
    private PagerTabStrip mTabStrip;
    private UnderlinePageIndicator mPageIndictor = null;


    @Override
    protected void onStop() {
        // The rating dialog is dismissed whenever the activity stops, so it is closed each time
        // the activity leaves the screen.
        super.onStop();
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ad_key));
        adView.setAdSize(AdSize.SMART_BANNER);

        // android.R.id.content already holds the layout set in onCreate as its first child. The
        // banner frame is added after it, so it draws on top.
        final ViewGroup view = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // A full-size frame lets the banner sit at the bottom center over the content instead of
        // taking a slot inside the settings layout.
        frameLayout.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        ));


        if (view instanceof ViewGroup)
            view.addView(frameLayout);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println("loaded.....");
                // The work is posted so it runs after layout, when getHeight returns the banner's
                // measured height rather than zero.
                adView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adView.setBackgroundColor(Color.parseColor("#4a4a4a"));
                            // Gives the settings layout a bottom margin equal to the banner height
                            // so its last rows are not covered by the ad. The comparison avoids a
                            // relayout when the margin already matches. Any exception, such as
                            // params that are not margin params, is swallowed and the layout is
                            // left as it was.
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getChildAt(0).getLayoutParams();
                            if (mlp.bottomMargin != adView.getHeight()) {
                                mlp.bottomMargin = adView.getHeight();
                                view.getChildAt(0).requestLayout();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }


    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settingtab);
        if (AppRating.needShowRating()) {
            dialog = AppRating.showRatingDialog(this);
        }

        RadioGroup rg = (RadioGroup) findViewById(R.id.tab_area);
        // Maps each tab button to a page index: setting 0, skin 1, ad 2, matching getItem below.
        // mViewPager is assigned further down and is read only when a tab is checked.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.setting)
                    mViewPager.setCurrentItem(0, true);
                else if (checkedId == R.id.ad)
                    mViewPager.setCurrentItem(2, true);
                else if (checkedId == R.id.skin)
                    mViewPager.setCurrentItem(1, true);
            }
        });

        mPageIndictor = (UnderlinePageIndicator) findViewById(R.id.titles);


        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        // Each position gets a newly created fragment. Any position other than 0 or 1 gives the ad
        // list, and getCount limits positions to 0 through 2.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment mFragment = null;
                switch (position) {
                    case 0:
                        mFragment = new SettingsFragment();
                        break;
                    case 1:
                        mFragment = new SkinFragment();
                        break;
                    default:
                        mFragment = new ADFragment();
                }

                return mFragment;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are just the index as text, for example "1" for the skin page.
                return position + "";
            }
        });

        mPageIndictor.setViewPager(mViewPager);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("type")) {

                // The optional "type" extra chooses the opening page and defaults to 0. For
                // example, 1 opens the skin page.
                int pos = intent.getIntExtra("type", 0);
                mViewPager.setCurrentItem(pos,true);
            }
        }
    }

}
