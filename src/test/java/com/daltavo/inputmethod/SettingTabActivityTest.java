/*
 * Tests the settings screen: the three-page pager, the radio buttons and type extra that pick a
 * page, the banner ad kept below the content, and the rating prompt shown once the keyboard count
 * reaches 100. The prompt tests share promptAfter100Openings. click runs one idle pass after
 * pressing a button, so the handler's work has finished before the asserts.
 */
package com.daltavo.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.daltavo.inputmethod.latin.R;
import com.daltavo.inputmethod.latin.settings.SettingsFragment;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingTabActivityTest extends HostTest {

    @Test
    public void radioButtonsAndTypeExtraChoosePagesAndBannerKeepsContentAbove() throws Exception {
        // Opened without an intent, the screen starts on page 0, showing the settings fragment.
        SettingTabActivity activity = open(null);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.getFragmentManager().getFragments().get(0) instanceof SettingsFragment);

        int[] buttons = {R.id.skin, R.id.ad, R.id.setting};
        // Button order differs from page order: skin is page 1, ad is page 2 and settings is page
        // 0.
        int[] pages = {1, 2, 0};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
        }

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The banner sits in the content's second child. The first child's bottom margin equals
        // the banner height, so the pages are not drawn under it.
        AdView banner = (AdView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        assertTrue(banner.getHeight() > 0);
        assertEquals(banner.getHeight(),
                ((ViewGroup.MarginLayoutParams) content.getChildAt(0).getLayoutParams()).bottomMargin);

        // A type extra of 2 opens the screen straight on the ad page.
        assertEquals(2, ((ViewPager) open(2).findViewById(R.id.viewpager)).getCurrentItem());
    }

    private static void click(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        waitFor(() -> true);
    }

    private static AlertDialog promptAfter100Openings() throws InterruptedException {
        // Counting 120 times while the count stays at 100 shows that counting stops at 100 while a
        // rating is still due.
        for (int i = 0; i < 120; i++) {
            AppRating.incrementKeyboardCount();
        }
        assertEquals(100, AppRating.getKeyboardOpenCount());
        open(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void ratingPromptAt100AndOkWithoutStoreOnlyMarksRated() throws Exception {
        AlertDialog dialog = promptAfter100Openings();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Nothing resolves the store link here, so OK starts no activity yet still marks the app
        // as rated.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(AppRating.needShowRating());

        ShadowAlertDialog.reset();
        // Once the app is rated, opening the screen shows no prompt and the count goes past 100
        // again.
        open(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppRating.incrementKeyboardCount();
        assertEquals(101, AppRating.getKeyboardOpenCount());
    }

    @Test
    public void ratingOkOpensStorePageWhereAnActivityCanShowIt() throws Exception {
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.daltavo.inputmethod.latin"));
        // Registering a resolver for the store intent lets OK start it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(store, new ResolveInfo());
        click(promptAfter100Openings(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(store.getData(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void ratingCancelMarksRated() throws Exception {
        // Cancel also marks the app as rated and opens nothing.
        click(promptAfter100Openings(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(AppRating.needShowRating());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
