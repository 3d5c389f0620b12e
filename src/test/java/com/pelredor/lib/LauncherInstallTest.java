package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LauncherInstallTest extends LauncherTestBase {
    @Test
    public void firstRunInstallsTheDataFolderAndABrokenOneIsReinstalledAfterItsMessage() throws Exception {
        SLaunchActivity act = launch(true);
        assertTrue(act.chkInstall());
        String data = SUtility.getDataPath();
        assertEquals(act.getExternalFilesDir(null).getPath(), data);
        for (String f : new String[] {"launcher.cfg", "version.ini", "gamesettings.ini", "paklist.txt", "resbase/hit.png", "resbase/bome/b02.png"})
            assertTrue(f, new File(data, f).isFile());
        assertTrue(new File(data, "paks").list().length > 0 && new File(SUtility.getLibPath()).list().length > 0);
        SharedPreferences global = act.getSharedPreferences("global", Context.MODE_PRIVATE);
        assertFalse(global.getBoolean("FirstRun", true));
        assertEquals("http://127.0.0.1:18080/upload", global.getString("DumpURL", ""));

        new File(data, "paklist.txt").delete();
        Thread second = new Thread(act::chkInstall);
        second.start();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("str_filefailed"), shadowOf(dlg).getMessage().toString());
        click(dlg, AlertDialog.BUTTON_POSITIVE);
        second.join(10000);
        assertTrue(new File(data, "paklist.txt").isFile());
    }

    @Test
    public void installGoesWhereTheSpaceIs() {
        SLaunchActivity act = launch(true);
        ShadowStatFs.registerStats(act.getFilesDir(), 1000000, 500000, 500000);
        assertTrue(act.chkInstall());
        String files = act.getFilesDir().getPath();
        assertEquals(files, SUtility.getDataPath());
        assertEquals(files + File.separator + "libs", SUtility.getLibPath());
        assertEquals(files + File.separator + "gameclient.log", SUtility.getLogPath());
    }

    @Test
    public void onlyANewerBundledVersionReinstallsAnOldStyleInstall() throws Exception {
        SLaunchActivity act = launch(true);
        act.chkInstall();
        String data = SUtility.getDataPath();
        String bundled = read(data + "/version.ini");
        write(data + "/launcher.cfg", "[Cfg]\nGameResUrl=\n");
        write(data + "/users/u.txt", "u");
        write(data + "/marker.txt", "m");
        assertTrue(act.chkInstall());
        assertTrue(new File(data, "marker.txt").exists());
        write(data + "/version.ini", bundled.replace("AppVersionBuild=", "AppVersionBuild=-1"));
        assertTrue(act.chkInstall());
        assertFalse(new File(data, "marker.txt").exists());
        assertTrue(new File(data, "users/u.txt").exists());
        assertEquals(bundled, read(data + "/version.ini"));
    }

    @Test
    public void anotherAbiDownloadsItsModulesAndLoadsThemFromTheLibFolder() {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI2", "");
        SLaunchActivity act = launch(true);
        focus(act);
        assertTrue(idleUntil(() -> shadowOf(act).getNextStartedActivity() != null, 30000));
        String lib = SUtility.getLibPath();
        for (String m : new String[] {"compress", "curl", "autoupdater", "gnustl_shared"})
            assertTrue(m, new File(lib, "lib" + m + ".so").isFile());
        assertTrue(ShadowLog.getLogsForTag("SOG_DEBUG").stream().anyMatch(l -> l.msg.equals("Loading liberary from path:" + lib + "/libautoupdater.so")));
        assertTrue(act.getSharedPreferences("global", Context.MODE_PRIVATE).getBoolean("FullInstalled", false));
    }

    @Test
    public void updateCheckFindsNoUpdate() {
        SLaunchActivity act = launch(true);
        act.chkInstall();
        act.reloadLauncherCfg();
        assertEquals(act.SAT_LAUNCH_UPDATE_RESULT_SUCESS, act.chkUpdate());
        assertTrue(idleUntil(() -> text("update_done").equals(SUtility.gNoticeView.getText().toString()), 5000));
    }

    @Test
    public void spkAssetsAndDownloadedZpExtract() throws Exception {
        SLaunchActivity act = launch(true);
        File dir = new File(act.getFilesDir(), "x");
        assertTrue(SUtility.extractAssetData(act, "base/resbase.spk", dir.getPath()));
        assertTrue(new File(dir, "resbase/heart/004.png").isFile() && new File(dir, "resbase/digit/n_9.png").isFile());
        assertFalse(SUtility.extractAssetData(act, "none.spk", dir.getPath()));
        assertFalse(SUtility.zipChkValid(dir + "/resbase/hit.png"));
        assertTrue(SUtility.tryhttpDownloadExtractTo(dir.getPath(), "http://127.0.0.1:18080/download/demo.zp"));
        assertTrue(new File(dir, "demo.txt").isFile() && !new File(dir, "demo.zp").exists());
        assertFalse(SUtility.tryhttpDownloadExtractTo(dir.getPath(), "http://127.0.0.1:18080/download/none.zp"));
    }
}
