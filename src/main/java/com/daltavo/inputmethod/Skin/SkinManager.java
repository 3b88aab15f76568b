/*
 * Fetches a remote theme list, caches it in shared preferences, records the selected theme package
 * and loads drawables and colors from that package for keyboard views. getSkinList delivers the
 * cached list first and then, if the cache is missing, unreadable or older than a minute, queues a
 * Volley GET whose response is cached and delivered again. applySkin stores the chosen package
 * under THEME_PK; getThemeContext, the drawable and color lookups and inflateSkinView all read
 * that key, defaulting to the app's own package. Resources are matched by entry name and type,
 * falling back to the app's own resource when the theme package lacks one.
 */
package com.daltavo.inputmethod.Skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltavo.inputmethod.keyboard.EmojiPalettesView;
import com.daltavo.inputmethod.keyboard.KeyboardView;
import com.daltavo.inputmethod.keyboard.MainKeyboardView;
import com.daltavo.inputmethod.latin.R;
import com.daltavo.inputmethod.latin.suggestions.SuggestionStripView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SkinManager {

    /**
     * Second index of the preview state table: 0 selects the set without more-keys, 1 the set with
     * more-keys.
     */
    private static final int STATE_NORMAL = 0;

    private static final int STATE_HAS_MOREKEYS = 1;

    /**
     * STATE_LEFT, STATE_MIDDLE and STATE_RIGHT pick the first index of the table (1 left, 0
     * middle, 2 right), independent of the more-keys index that shares the value 1.
     */
    private static final int STATE_LEFT = 1;

    protected static final int[] EMPTY_STATE_SET = new int[0];
    private static final int STATE_MIDDLE = 0;
    private static final int STATE_RIGHT = 2;

    /**
     * Indexed as [position][more-keys], e.g. [STATE_RIGHT][STATE_HAS_MOREKEYS] = [2][1] gives
     * {state_right_edge, state_has_morekeys}.
     */
    private static final int[][][] KEY_PREVIEW_BACKGROUND_STATE_TABLE = {
            {
                    // Middle position, no more popup keys shown.
                    EMPTY_STATE_SET,
                    // Middle position, with more popup keys being shown.
                    {
                            R.attr.state_has_morekeys
                    }
            }, {
            // Left edge position, no more popup keys shown.
            {
                    R.attr.state_left_edge
            },
            // Left edge position, with more popup keys being shown.
            {
                    R.attr.state_left_edge,
                    R.attr.state_has_morekeys
            }
    }, {
            // Right edge position, no more popup keys shown.
            {
                    R.attr.state_right_edge
            },
            // Right edge position, with more popup keys being shown.
            {
                    R.attr.state_right_edge,
                    R.attr.state_has_morekeys
            }
    }
    };

    public final static String BASE_URL = "http://www.skinhost.example/keyboard/api/theme/";

    /**
     * Preview images live under this prefix; the list itself is fetched from BASE_URL + "list".
     */
    public final static String BASE_IMG_URL = BASE_URL + "images/";

    private static SkinManager mInstance = null;

    private RequestQueue mRequestQueue = null;
    private Context mContext = null;

    /**
     * Keys in the "cache_skinlist" preferences for the raw list JSON and the time in milliseconds
     * it was stored.
     */
    final String CACHE_SKIN_DATA = "skin_data";
    final String CACHE_SKIN_DATE = "skin_date";
    /**
     * Also holds THEME_PK, the package name of the applied theme.
     */
    private SharedPreferences mCachedSp = null;

    public SkinManager(Context context) {
        // The application context is kept so the singleton does not hold on to an activity or
        // service.
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(context);
        mCachedSp = context.getSharedPreferences("cache_skinlist",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Created on the first call and reused afterwards; the context passed to later calls is
     * ignored.
     */
    public static SkinManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SkinManager(context);
        }
        return mInstance;
    }

    public void shutdown() {
        if (mRequestQueue != null) {
            // The filter accepts every request, so all pending list fetches are cancelled and
            // their listeners are not called.
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // cancel all request
                    return true;
                }
            });
        }
    }

    /**
     * The callback may run twice: once synchronously from the cache and once from the network
     * reply. Successful lists come with token Request.Method.POST and a null error; failures come
     * with a null list and token Request.Method.GET.
     */
    public void getSkinList(final DataCallback<ArrayList<Skin>, Integer, Throwable> callback) {
        boolean hasNetQuery = true;
        try {
            // With no cache this is null, the JSONObject constructor throws, and hasExpired is
            // skipped, so hasNetQuery stays true and a fetch is queued.
            String skinData = getCachedSkin();
            processSkinData(skinData, callback);
            // Only reached after the cached list was parsed and delivered; a fetch is then queued
            // only if the cache is a minute old or more.
            hasNetQuery = hasExpired();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasNetQuery) {
            StringRequest jsonReq = new StringRequest(Request.Method.GET, SkinManager.BASE_URL
                    + "list", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // The raw response is cached before parsing, which also resets the expiry
                    // time.
                    cacheSkinList(response);
                    try {
                        processSkinData(response, callback);
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onDataReciever(null, Request.Method.GET, e);
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (callback != null) {
                        // Passes the wrapped cause, which is null when the VolleyError wraps no
                        // other throwable.
                        callback.onDataReciever(null, Request.Method.GET, volleyError.getCause());
                    }
                }
            });
            mRequestQueue.add(jsonReq);
        }

    }

    private void processSkinData(String response,
            DataCallback<ArrayList<Skin>, Integer, Throwable> callback)
            throws Exception {
        // Throws on null or malformed text; callers turn that into either a network fetch or an
        // error callback.
        JSONObject object = new JSONObject(response);
        ArrayList<Skin> skinList = Skin.decodeData(object);
        if (callback != null) {
            callback.onDataReciever(skinList, Request.Method.POST, null);
        }
    }

    private boolean hasExpired() {
        // A missing timestamp reads as 0, which always counts as expired.
        long cacheTime = mCachedSp.getLong(CACHE_SKIN_DATE, 0);

        // Math.abs makes a stored time in the future, e.g. after the clock was set back, also
        // count once it is a minute off; stored at t and checked at t + 30000 ms gives 30000 <
        // 60000, so the cache is still fresh.
        if (Math.abs(System.currentTimeMillis() - cacheTime) >= (60 * 1000))
            return true;

        return false;
    }

    private String getCachedSkin() {
        return mCachedSp.getString(CACHE_SKIN_DATA, null);
    }

    private void cacheSkinList(String response) {
        // apply writes asynchronously, so the data is in memory at once but may reach disk later.
        mCachedSp.edit().putString(CACHE_SKIN_DATA, response)
                .putLong(CACHE_SKIN_DATE, System.currentTimeMillis()).apply();
    }

    public ArrayList<String> getInstalledSkin() {
        // Scans every installed application with its metadata; a package counts as a skin only if
        // its manifest metadata has the SKIN_INPUTMETHOD_SYMBOLS key.
        List<ApplicationInfo> infos = mContext.getPackageManager().getInstalledApplications(
                PackageManager.GET_META_DATA);

        ArrayList<String> installSkinList = new ArrayList<>();
        for (ApplicationInfo info : infos) {
            if (info != null && info.metaData != null) {
                if (info.metaData.containsKey("SKIN_INPUTMETHOD_SYMBOLS")
                        && isSkinPackage(info.packageName)) {
                    installSkinList.add(info.packageName);
                }
            }
        }
        return installSkinList;
    }

    private boolean isSkinPackage(String packageName) {
        // Every package is accepted as a skin package.
        return true;
    }

    private boolean hasInstalled(String pname) {
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for packages that are not installed,
            // leaving installed false.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(pname, 0);
            if (info != null)
                installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    public void applySkin(Skin skin) {

        // A skin whose package is not installed is ignored silently and the previous theme stays
        // applied.
        if (skin != null && hasInstalled(skin.getPname())
                && isSkinPackage(skin.getPname())) {
            // commit writes synchronously, so readers of THEME_PK see the new package as soon as
            // this returns.
            mCachedSp.edit().putString("THEME_PK", skin.getPname()).commit();
        }
    }

    public Context getThemeContext(Context context) {
        Context rst = context;
        // Defaults to the app's own package, which yields a context for this app itself.
        String pname = mCachedSp.getString("THEME_PK", mContext.getPackageName());
        try {
            // The package context is always built from the application context, not the argument;
            // the argument is returned only when the theme package cannot be found.
            rst = mContext.createPackageContext(pname,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return rst;
    }

    private boolean isDefaultTheme(Context context) {
        String pname = mCachedSp.getString("THEME_PK", mContext.getPackageName());
        // Case-insensitive match of the stored package against the given context's package.
        return pname.equalsIgnoreCase(context.getPackageName());
    }

    public boolean hasApply(String pname) {
        boolean applied = true;
        if (!isSkinPackage(pname)) {
            applied = false;
        } else {
            // Because isSkinPackage accepts every name, the result comes down to this comparison
            // with the stored theme package.
            String themePname = mCachedSp.getString("THEME_PK", mContext.getPackageName());
            applied = themePname.equalsIgnoreCase(pname);
        }
        return applied;
    }

    public Drawable getThemeDrawable(Context context, int resId) {
        // Creates a new package context on each call; inflateSkinView uses the private overload
        // with one shared context to avoid that.
        Context themeContext = getThemeContext(context);
        return getThemeDrawable(context, themeContext, resId);
    }

    private Drawable getThemeDrawable(Context rawContext, Context themeContext, int resid) {
        Resources rawRes = rawContext.getResources();
        Resources themeRes = themeContext.getResources();
        Drawable drawable = null;
        // The resource is identified across packages by entry name and type, e.g.
        // R.drawable.keyboard_background_holo becomes ("keyboard_background_holo", "drawable").
        String dname = rawRes.getResourceEntryName(resid);
        String dtype = rawRes.getResourceTypeName(resid);
        String theme_package_name = themeContext.getPackageName();
        if (rawContext.getPackageName().equalsIgnoreCase(themeContext.getPackageName()))// 当前主题
        {
            drawable = rawRes.getDrawable(resid);
        } else {
            int themeResid = themeRes.getIdentifier(dname, dtype, theme_package_name);
            // getIdentifier returns 0 when the theme package has no resource of that name and
            // type, so this app's own resource is used instead.
            if (themeResid == 0) {
                drawable = rawRes.getDrawable(resid);
            } else {
                drawable = themeRes.getDrawable(themeResid);
            }
        }
        return drawable;
    }

    public void inflateSkinView(Context context, View view) {

        if (view != null) {

            // The view's tag records which theme package it was last styled with; all views are
            // rebound only when that changes.
            String cpname = mCachedSp.getString("THEME_PK", mContext.getPackageName());
            Object currentTheme = view.getTag(R.id.key_theme);

            if (currentTheme == null || !cpname.equalsIgnoreCase(currentTheme.toString())) {
                // The layout must contain the suggestion strip, its voice and theme icons, the
                // main keyboard view and the emoji view, or the calls below fail on a null view.
                SuggestionStripView mSuView = (SuggestionStripView) view
                        .findViewById(R.id.suggestion_strip_view);
                mSuView.setBackgroundDrawable(getThemeDrawable(context,
                        R.drawable.keyboard_suggest_strip_holo));

                // The tag is set before the rest is styled, so a failure further down still marks
                // the view as themed.
                view.setTag(R.id.key_theme, cpname);

                EmojiPalettesView mEmojiPalettesView = (EmojiPalettesView) view
                        .findViewById(R.id.emoji_keyboard_view);

                ImageView voiceView = (ImageView) mSuView.findViewById(R.id.voice);
                voiceView.setImageDrawable(getThemeDrawable(context,
                        R.drawable.sym_keyboard_voice_holo_dark));
                
                ImageView themeView = (ImageView) mSuView.findViewById(R.id.theme);
                themeView.setImageDrawable(getThemeDrawable(context,
                        R.drawable.clouth_icon));

                KeyboardView mKeyboardView = (MainKeyboardView) view
                        .findViewById(R.id.keyboard_view);
                // One theme context serves the key background, keyboard background and emoji
                // background lookups.
                Context sContext = getThemeContext(context);
                Drawable keyBkDrawable = getThemeDrawable(context, sContext,
                        R.drawable.btn_keyboard_key_ics);
                mKeyboardView.setKeyBackground(keyBkDrawable);

                mKeyboardView.setBackgroundDrawable(getThemeDrawable(context, sContext,
                        R.drawable.keyboard_background_holo));

                mEmojiPalettesView.setBackgroundDrawable(getThemeDrawable(context, sContext,
                        R.drawable.keyboard_background_holo));

                // Called last, after the emoji view's background has been replaced.
                mEmojiPalettesView.bindEmojiTheme();

            }
        }

    }

    public ColorStateList getThemeColor(int resid) {
        // Same name-and-type lookup as getThemeDrawable, always resolved against the application
        // context.
        Context themeContext = getThemeContext(mContext);
        Resources rawRes = mContext.getResources();
        Resources themeRes = themeContext.getResources();
        ColorStateList colorStateList = null;
        String dname = rawRes.getResourceEntryName(resid);
        String dtype = rawRes.getResourceTypeName(resid);
        if (mContext.getPackageName().equalsIgnoreCase(themeContext.getPackageName()))// 当前主题
        {
            colorStateList = rawRes.getColorStateList(resid);
        } else {
            int themeResid = themeRes.getIdentifier(dname, dtype, themeContext.getPackageName());
            if (themeResid == 0) {
                colorStateList = rawRes.getColorStateList(resid);
            } else {
                colorStateList = themeRes.getColorStateList(themeResid);
            }
        }
        return colorStateList;
    }

    public int getThemeTextColor(int oColor) {
        // Any non-default theme gets Color.GREEN, whatever color is passed in.
        return isDefaultTheme(mContext) ? oColor : Color.GREEN;
    }

    public Drawable getThemePreViewDrawable(Context context, int resId) {
        Drawable dl = null;
        if (isDefaultTheme(context)) {
            // The default theme loads the plain resource from the given context.
            dl = context.getResources().getDrawable(resId);
        } else {

            // A StateListDrawable shows the first state set that the view's state matches, so each
            // set with more-keys is added before its plain version, and the middle set, which is
            // empty and matches any state, goes last.
            StateListDrawable stateListDrawable = new StateListDrawable();
            dl = stateListDrawable;
            stateListDrawable.addState(
                    KEY_PREVIEW_BACKGROUND_STATE_TABLE[STATE_RIGHT][STATE_HAS_MOREKEYS],
                    getThemeDrawable(context,
                            R.drawable.keyboard_key_feedback_right_more_background_holo));
            stateListDrawable.addState(
                    KEY_PREVIEW_BACKGROUND_STATE_TABLE[STATE_RIGHT][STATE_NORMAL],
                    getThemeDrawable(context,
                            R.drawable.keyboard_key_feedback_right_background_holo));

            stateListDrawable.addState(
                    KEY_PREVIEW_BACKGROUND_STATE_TABLE[STATE_LEFT][STATE_HAS_MOREKEYS],
                    getThemeDrawable(context,
                            R.drawable.keyboard_key_feedback_left_more_background_holo));
            stateListDrawable.addState(
                    KEY_PREVIEW_BACKGROUND_STATE_TABLE[STATE_LEFT][STATE_NORMAL],
                    getThemeDrawable(context,
                            R.drawable.keyboard_key_feedback_left_background_holo));

            stateListDrawable.addState(KEY_PREVIEW_BACKGROUND_STATE_TABLE[STATE_MIDDLE][STATE_HAS_MOREKEYS],
                    getThemeDrawable(context, R.drawable.keyboard_key_feedback_more_background_holo));
            stateListDrawable.addState(KEY_PREVIEW_BACKGROUND_STATE_TABLE[STATE_MIDDLE][STATE_NORMAL],
                    getThemeDrawable(context, R.drawable.keyboard_key_feedback_background_holo));
        }
        return dl;
    }
}
