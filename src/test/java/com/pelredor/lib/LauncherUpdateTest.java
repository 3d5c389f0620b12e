package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** G5 and G7: the update through the engine's updater, against a game server that offers one. */
@RunWith(RobolectricTestRunner.class)
public class LauncherUpdateTest extends LauncherTestBase {
    /** The server's download folder: the bundled version.ini with the version key raised to 2. */
    static String offer(String key) throws Exception {
        String dir = Files.createTempDirectory("offer").toString();
        byte[] bundled = RuntimeEnvironment.getApplication().getAssets().open("version.ini").readAllBytes();
        write(dir + "/version.ini", new String(bundled, "UTF-8").replace("\n" + key + "=1", "\n" + key + "=2"));
        System.setProperty("download.dir", dir);
        return dir;
    }

    /** Resource version 1.0.0.2, which adds a 20 KB pak; the launcher's update prompt once the install is done. */
    static AlertDialog offerPaksAndStart() throws Exception {
        String dir = offer("BuildVersion");
        write(dir + "/paklist.txt", "base.pak\nextra.pak\n");
        write(dir + "/paks/base.pak", "PAK\n");
        Files.write(new File(dir, "paks/extra.pak").toPath(), new byte[20 * 1024]);
        focus(launch(true));
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(text("update_tips"), 20), shadowOf(prompt).getMessage().toString());
        return prompt;
    }

    @Test
    public void updateOnAMobileNetworkAsksThenDownloadsInstallsAndLaunches() throws Exception {
        click(offerPaksAndStart(), AlertDialog.BUTTON_POSITIVE);
        Intent[] game = new Intent[1];
        assertTrue(idleUntil(() -> (game[0] = shadowOf(ctl.get()).getNextStartedActivity()) != null, 30000));
        assertEquals(SNativeActivity.class.getName(), game[0].getComponent().getClassName());
        String data = SUtility.getDataPath();
        assertEquals(20 * 1024, new File(data, "paks/extra.pak").length());
        assertTrue(read(data + "/version.ini").contains("\nBuildVersion=2"));
        assertFalse(new File(data, "update.tmp").exists());
    }

    @Test
    public void quitAtThePromptEndsTheAppAndKeepsTheInstalledVersion() throws Exception {
        AlertDialog prompt = offerPaksAndStart();
        SLaunchActivity act = ctl.get();
        String data = SUtility.getDataPath();
        String installed = read(data + "/version.ini");
        click(prompt, AlertDialog.BUTTON_NEGATIVE);
        // The quit message ends the process once the main looper runs it, so the looper stays still
        // here; the launcher's thread goes on to its failure message, which is answered directly.
        long end = System.currentTimeMillis() + 10000;
        while (!act.handler.hasMessages(act.SAT_LAUNCH_MSG_SHOW_DLG) && System.currentTimeMillis() < end)
            Thread.sleep(10);
        assertTrue(act.handler.hasMessages(act.SAT_LAUNCH_MSG_QUIT));
        act.handler.removeCallbacksAndMessages(null);
        SComMessage.select(SComMessage.SAT_COMMSG_SEL_OK);
        act.accThread.join(5000);
        assertEquals(installed, read(data + "/version.ini"));
        assertFalse(new File(data, "paks/extra.pak").exists());
    }

    @Test
    public void updateCheckWithoutTheServerShowsTheFailure() throws Exception {
        SLaunchActivity act = launch(true);
        host.GameServer.stop();
        // The message shows over the progress text; a device's main thread has shown that text long
        // before the check fails, which this test's main looper, run between checks, may not have.
        SUtility.gNoticeView.setText(text("prepareupdate_process"));
        focus(act);
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("str_error"), shadowOf(dlg).getMessage().toString());
        click(dlg, AlertDialog.BUTTON_POSITIVE);
        act.accThread.join(5000);
        assertFalse(act.accThread.isAlive());
    }

    @Test
    public void selfUpdateRestartsAndTheNewStartOpensTheInstaller() throws Exception {
        String dir = offer("AppVersionBuild");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir + "/reinstall.apk"));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.close();
        SLaunchActivity act = launch(true);
        PackageInfo info = new PackageInfo();
        info.packageName = act.getPackageName();
        info.versionCode = SUtility.getVersionCode(act) + 1;
        shadowOf(act.getPackageManager()).setPackageArchiveInfo(act.getExternalFilesDir(null) + "/reinstall.apk", info);
        focus(act);
        Intent[] self = new Intent[1];
        assertTrue(idleUntil(() -> (self[0] = shadowOf(act).getNextStartedActivity()) != null, 30000));
        assertEquals(SLaunchActivity.class.getName(), self[0].getComponent().getClassName());
        assertTrue(idleUntil(act::isFinishing, 5000));

        SLaunchActivity second = Robolectric.buildActivity(SLaunchActivity.class, self[0]).setup().get();
        second.onWindowFocusChanged(true);
        Intent[] install = new Intent[1];
        assertTrue(idleUntil(() -> (install[0] = shadowOf(second).getNextStartedActivity()) != null, 10000));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(install[0].getData().getPath()).isFile());
        assertTrue(idleUntil(second::isFinishing, 5000));
    }
}
