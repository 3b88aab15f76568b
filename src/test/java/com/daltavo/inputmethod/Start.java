/*
 * Launches SettingTabActivity under Robolectric with native drawing against a local HTTP server,
 * then lets it run for about three seconds before rendering its decor view to a PNG and printing
 * the visible, non-empty texts depth first. useAsProxy sets JVM-wide proxy properties before the
 * activity is built, so the activity's later connections go to the server.
 */
package com.daltavo.inputmethod;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.HostServer;

/**
 * Starts the app as its host would, under Robolectric: the stand-in server on stubs/data as the
 * app's proxy, SettingTabActivity on the page given by -Dtab=N, then saves the screen to
 * target/screen.png and prints the texts shown. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which useAsProxy reads back.
        HostServer server = new HostServer(0, new File("stubs/data"));
        server.useAsProxy();
        // The page comes from the system property tab and defaults to 0, so -Dtab=2 sends 2 as the
        // "type" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingTabActivity.class)
                .putExtra("type", Integer.getInteger("tab", 0));
        SettingTabActivity activity = Robolectric.buildActivity(SettingTabActivity.class, intent)
                .setup().get();
        // Sixty rounds of 50 ms give three seconds. idleFor advances the paused main looper and
        // runs its due tasks, while sleep gives real background threads time to post their
        // results.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The size comes from the layout done during setup; a zero width or height makes
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png; texts shown:");
        printTexts(root);
        server.stop();
    }

    private static void printTexts(View view) {
        // getGlobalVisibleRect is false for views that are hidden or clipped away, so only
        // on-screen texts print. A TextView is never a ViewGroup, so a skipped TextView ends the
        // recursion there.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
