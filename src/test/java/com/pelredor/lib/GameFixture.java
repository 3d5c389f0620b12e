package com.pelredor.lib;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The game tests' data folder, laid out as the first-run install leaves it, and clock steps. */
final class GameFixture {
    static String install() {
        Context ctx = RuntimeEnvironment.getApplication();
        String data = new File(ctx.getFilesDir(), "data").getPath();
        new File(data).mkdirs();
        ctx.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("DataPath", data)
                .putString("LogPath", data + "/log.txt").commit();
        SUtility.copyAssetFile(ctx, "res/gamesettings.ini", data + "/gamesettings.ini");
        SUtility.extractAssetData(ctx, "base/resbase.spk", data);
        SUtility.bNativeEntered = false;
        STinyGame.singleton = null;
        try {
            while (SNativeActivity.nativeLoadProgress() < 100)
                ; // a load that a launcher test's preInitEngine began ends here
        } catch (UnsatisfiedLinkError e) {
            // no engine loaded yet in this JVM: nothing is loading
        }
        return data;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
