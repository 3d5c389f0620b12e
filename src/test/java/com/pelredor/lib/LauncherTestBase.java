package com.pelredor.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.media.MediaPlayer;
import android.os.Looper;

import com.taltevel.helper.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.GameServer;

/**
 * What the launcher tests share: a launcher on a device that can run it, with the game's server
 * running, and the main looper driven with timeouts.
 */
abstract class LauncherTestBase {
    static ActivityController<SLaunchActivity> ctl;

    @Before
    public void resetProcess() {
        SUtility.bNativeEntered = false;
        SLaunchActivity.updating = false;
        STinyGame.singleton = null;
    }

    @After
    public void stopServer() {
        GameServer.stop();
        System.clearProperty("download.dir");
    }

    static SLaunchActivity launch(boolean agreed) {
        GameServer.start();
        if (agreed)
            RuntimeEnvironment.getApplication().getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("userAgreement", "1").commit();
        ctl = Robolectric.buildActivity(SLaunchActivity.class).setup();
        SLaunchActivity act = ctl.get();
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        ShadowActivityManager am = shadowOf((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE));
        am.setDeviceConfigurationInfo(gl);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.availMem = 1L << 30;
        am.setMemoryInfo(mem);
        return act;
    }

    /** The window gets its focus; the device reports the (empty) intro video as unplayable. */
    static void focus(SLaunchActivity act) {
        act.onWindowFocusChanged(true);
        shadowOf(act.vLogo.pVideo).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }

    static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean())
                return true;
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** A tap on the message's button; its listener runs as the next main-looper task, and nothing else does. */
    static void click(android.app.AlertDialog dlg, int which) {
        shadowOf(Looper.getMainLooper()).idle();
        dlg.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    static String text(String name) {
        return RuntimeEnvironment.getApplication().getString(ResUtils.getStringId(name));
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    static void write(String path, String body) throws Exception {
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), body.getBytes("UTF-8"));
    }
}
