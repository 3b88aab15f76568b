/*
 * Tests the skin page and SkinManager: the grid with the app's own package first, caching of the
 * served list for 60 seconds, a failing server, applying installed skins and opening the store for
 * missing ones, the theme broadcast, which packages count as skins, theme resource lookup, and
 * skinning of the input view. HostTest resets the manager singleton before each test, so each test
 * starts with the app's own skin applied. Packages are faked with installPackage, and only those
 * given the skin metadata count as skins.
 */
package com.daltavo.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.daltavo.inputmethod.Skin.Skin;
import com.daltavo.inputmethod.Skin.SkinManager;
import com.daltavo.inputmethod.latin.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class SkinTest extends HostTest {

    /**
     * Two served skins; the grid puts the app's own package in front of them, so it shows three
     * items.
     */
    private static final String SKINS = "[{\"name\":\"Ocean\",\"pname\":\"skin.ocean\"},"
            + "{\"name\":\"Forest\",\"pname\":\"skin.forest\"}]";

    private final Application app = RuntimeEnvironment.getApplication();

    private GridView openSkinPage() throws Exception {
        GridView grid = (GridView) open(1).findViewById(R.id.skinGrid);
        // Waits for both the adapter count and the laid-out children, because indicator reads the
        // child views.
        waitFor(() -> grid.getCount() == 3 && grid.getChildCount() == 3);
        return grid;
    }

    /**
     * Returns the resource id the row's download icon was created from, which shows the row's
     * state as apply, downloaded or sdown.
     */
    private static int indicator(GridView grid, int position) {
        ImageView view = (ImageView) grid.getChildAt(position).findViewById(R.id.download);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void skinPageListsDefaultThenServedSkinsAndCachesTheListFor60s() throws Exception {
        serve("skins.json", SKINS);
        GridView grid = openSkinPage();
        assertEquals(app.getPackageName(), ((Skin) grid.getItemAtPosition(0)).getPname());
        assertEquals("Ocean", ((Skin) grid.getItemAtPosition(1)).getName());
        assertEquals("Forest", ((Skin) grid.getItemAtPosition(2)).getName());
        // Opening the page has made exactly one list request so far.
        assertEquals(1, requestsTo("/keyboard/api/theme/list"));

        List<ArrayList<Skin>> results = new ArrayList<>();
        // A call within the cache time is answered from the stored list, with no new request.
        SkinManager.getInstance(app).getSkinList((skins, token, error) -> results.add(skins));
        assertEquals(2, results.get(0).size());
        // The sleep gives any background request time to reach the host; the count staying at 1
        // shows that none was sent.
        Thread.sleep(300);
        assertEquals(1, requestsTo("/keyboard/api/theme/list"));

        // Backdating the stored time by 61 s, past the 60 s limit, makes the next call request the
        // list again.
        app.getSharedPreferences("cache_skinlist", 0).edit()
                .putLong("skin_date", System.currentTimeMillis() - 61_000).commit();
        SkinManager.getInstance(app).getSkinList((skins, token, error) -> results.add(skins));
        waitFor(() -> results.size() == 3);
        assertEquals(2, requestsTo("/keyboard/api/theme/list"));
    }

    @Test
    public void serverErrorReachesCallbackWithoutListAndGridKeepsDefault() throws Exception {
        List<Object> results = new ArrayList<>();
        // Nothing is served, so the request fails and the callback receives a null list.
        SkinManager.getInstance(app).getSkinList((skins, token, error) -> results.add(skins));
        waitFor(() -> results.size() == 1);
        assertNull(results.get(0));

        GridView grid = (GridView) open(1).findViewById(R.id.skinGrid);
        // The skin page sends its own, second request; after it fails too, the grid still holds
        // only the default skin.
        waitFor(() -> requestsTo("/keyboard/api/theme/list") == 2);
        waitFor(() -> true);
        assertEquals(1, grid.getCount());
    }

    @Test
    public void tappingSkinsAppliesInstalledOpensStoreForMissingAndFollowsPackageChanges() throws Exception {
        serve("skins.json", SKINS);
        // skin.ocean is installed as a skin, while skin.forest exists only in the store, reachable
        // through the registered store intent.
        installPackage("skin.ocean", true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=skin.forest"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        GridView grid = openSkinPage();
        SkinManager manager = SkinManager.getInstance(app);
        // The applied default shows apply, installed Ocean shows downloaded, and missing Forest
        // shows sdown.
        assertEquals(R.drawable.apply, indicator(grid, 0));
        assertEquals(R.drawable.downloaded, indicator(grid, 1));
        assertEquals(R.drawable.sdown, indicator(grid, 2));

        // Tapping installed Ocean applies it, and the apply and downloaded indicators swap between
        // rows 0 and 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        waitFor(() -> true);
        assertTrue(manager.hasApply("skin.ocean"));
        assertEquals(R.drawable.apply, indicator(grid, 1));
        assertEquals(R.drawable.downloaded, indicator(grid, 0));

        // Tapping missing Forest opens its store page and leaves Ocean applied.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(store.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(manager.hasApply("skin.ocean"));

        installPackage("skin.forest", true);
        // The package-added broadcast makes the grid re-check what is installed, so Forest turns
        // to downloaded.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:skin.forest")));
        waitFor(() -> indicator(grid, 2) == R.drawable.downloaded);

        // Tapping the default row applies the app's own package again.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> true);
        assertTrue(manager.hasApply(app.getPackageName()));
    }

    @Test
    public void skinBroadcastAppliesAnInstalledSkinWithTooltip() throws Exception {
        installPackage("skin.ocean", true);
        SkinManager manager = SkinManager.getInstance(app);
        Intent broadcast = new Intent("com.latinime.theme_setting");
        // The theme broadcast names a package; an installed skin is applied and the tooltip toast
        // is shown.
        app.sendBroadcast(broadcast.putExtra("pname", "skin.ocean"));
        waitFor(() -> true);
        assertTrue(manager.hasApply("skin.ocean"));
        assertEquals(app.getString(R.string.tooltip), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // An empty package name shows no toast, and a package that is not installed leaves Ocean
        // applied.
        app.sendBroadcast(broadcast.putExtra("pname", ""));
        waitFor(() -> true);
        assertNull(ShadowToast.getLatestToast());
        app.sendBroadcast(broadcast.putExtra("pname", "skin.missing"));
        waitFor(() -> true);
        assertTrue(manager.hasApply("skin.ocean"));
    }

    @Test
    public void installedSkinsAreThePackagesWithTheMetaData() {
        installPackage("skin.ocean", true);
        installPackage("app.plain", false);
        // The app's own package is listed along with skin.ocean, but the package without the skin
        // metadata is not.
        List<String> installed = SkinManager.getInstance(app).getInstalledSkin();
        assertTrue(installed.contains(app.getPackageName()));
        assertTrue(installed.contains("skin.ocean"));
        assertFalse(installed.contains("app.plain"));
    }

    @Test
    public void themeResourcesComeFromTheAppliedSkinOrFallBackToTheApp() {
        installPackage("skin.ocean", true);
        SkinManager manager = SkinManager.getInstance(app);
        // Before any skin is applied, each lookup returns the app's own resource or the colour it
        // was given.
        int feedback = R.drawable.keyboard_key_feedback_background_holo;
        assertEquals(R.drawable.clouth_icon,
                shadowOf(manager.getThemeDrawable(app, R.drawable.clouth_icon)).getCreatedFromResId());
        assertEquals(feedback,
                shadowOf(manager.getThemePreViewDrawable(app, feedback)).getCreatedFromResId());
        assertEquals(app.getColorStateList(android.R.color.white),
                manager.getThemeColor(android.R.color.white));
        assertEquals(Color.RED, manager.getThemeTextColor(Color.RED));
        assertTrue(manager.hasApply(app.getPackageName()));

        // Applying skin.ocean moves hasApply away from the app's own package.
        manager.applySkin(new Skin("", "", "", "skin.ocean"));
        assertTrue(manager.hasApply("skin.ocean"));
        assertFalse(manager.hasApply(app.getPackageName()));
        // With Ocean applied, the drawable and colour lookups still give the app's resources,
        // while the text colour and the preview drawable come out differently.
        assertEquals(R.drawable.clouth_icon,
                shadowOf(manager.getThemeDrawable(app, R.drawable.clouth_icon)).getCreatedFromResId());
        assertEquals(app.getColorStateList(android.R.color.white),
                manager.getThemeColor(android.R.color.white));
        assertEquals(Color.GREEN, manager.getThemeTextColor(Color.RED));
        assertTrue(manager.getThemePreViewDrawable(app, feedback) instanceof StateListDrawable);
    }

    @Test
    public void inflateSkinViewSkinsTheInputViewOncePerSkin() {
        installPackage("skin.ocean", true);
        SkinManager manager = SkinManager.getInstance(app);
        // Inflates the real input view, so inflateSkinView works on the strip, the voice and theme
        // icons, the keyboard and the emoji view.
        View input = LayoutInflater.from(app).inflate(R.layout.input_view, null);
        View strip = input.findViewById(R.id.suggestion_strip_view);
        manager.inflateSkinView(app, input);
        // The view is tagged with the applied package under key_theme; calling again for the same
        // skin finds the tag and leaves the view alone.
        assertEquals(app.getPackageName(), input.getTag(R.id.key_theme));
        assertEquals(R.drawable.keyboard_suggest_strip_holo,
                shadowOf(strip.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.sym_keyboard_voice_holo_dark, shadowOf(
                ((ImageView) input.findViewById(R.id.voice)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.clouth_icon, shadowOf(
                ((ImageView) input.findViewById(R.id.theme)).getDrawable()).getCreatedFromResId());
        View keyboard = input.findViewById(R.id.keyboard_view);
        // The key background is private to KeyboardView, so the test reads it by reflection.
        Drawable keyBackground = ReflectionHelpers.getField(keyboard, "mKeyBackground");
        assertEquals(R.drawable.btn_keyboard_key_ics, shadowOf(keyBackground).getCreatedFromResId());
        assertEquals(R.drawable.keyboard_background_holo,
                shadowOf(keyboard.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.keyboard_background_holo, shadowOf(
                input.findViewById(R.id.emoji_keyboard_view).getBackground()).getCreatedFromResId());

        // Clearing the strip background and calling again shows that the second call is skipped
        // while the tag matches the applied skin.
        strip.setBackground(null);
        manager.inflateSkinView(app, input);
        assertNull(strip.getBackground());

        // Once a different skin is applied it no longer matches the tag, so the view is skinned
        // again and retagged.
        manager.applySkin(new Skin("", "", "", "skin.ocean"));
        manager.inflateSkinView(app, input);
        assertEquals("skin.ocean", input.getTag(R.id.key_theme));
        assertNotNull(strip.getBackground());
    }
}
