package com.daltavo.inputmethod;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.daltavo.inputmethod.Skin.SkinManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.HostServer;

/** Runs the app against the stand-in hosts, serving the data that a test gives. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    File folder;
    HostServer server;

    @Before
    public void startHosts() throws IOException {
        ReflectionHelpers.setStaticField(SkinManager.class, "mInstance", null);
        folder = Files.createTempDirectory("hosts").toFile();
        server = new HostServer(0, folder);
        server.useAsProxy();
    }

    @After
    public void stopHosts() {
        server.stop();
    }

    /** Serves a file of the data folder, such as skins.json or ads.json; one not served gives 404. */
    void serve(String name, String content) throws IOException {
        Files.write(new File(folder, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** How many requests the hosts have had for the given path. */
    long requestsTo(String path) {
        return server.requests.stream().filter(r -> r.contains(path + "?") || r.endsWith(path)).count();
    }

    /** Opens the settings screen as the launcher does, or on the page that a type extra asks for. */
    static SettingTabActivity open(Integer type) throws InterruptedException {
        Intent intent = type == null ? null : new Intent(RuntimeEnvironment.getApplication(),
                SettingTabActivity.class).putExtra("type", type);
        SettingTabActivity activity = Robolectric.buildActivity(SettingTabActivity.class, intent)
                .setup().get();
        waitFor(() -> true);
        return activity;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static void installPackage(String pname, boolean skin) {
        PackageInfo info = new PackageInfo();
        info.packageName = pname;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pname;
        info.applicationInfo.metaData = new Bundle();
        if (skin) {
            info.applicationInfo.metaData.putBoolean("SKIN_INPUTMETHOD_SYMBOLS", true);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
