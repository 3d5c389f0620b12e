package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.taltevel.helper.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import host.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherUtilityTest extends LauncherTestBase {
    @Test
    public void logCrashReportAndDumpReachTheLogAndTheUpload() throws Exception {
        GameServer server = GameServer.start();
        SLaunchActivity act = launch(true);
        act.chkInstall();
        String mark = "mark-" + System.nanoTime();
        SUtility.appendLog(mark);
        Throwable[] handed = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
        try {
            SUtility.setupUnhandledException();
            RuntimeException crash = new RuntimeException("crash-" + mark);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handed[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(read(SUtility.getLogPath()).contains("crash-" + mark));
        File dump = new File(SUtility.getDataPath(), mark + ".dmp");
        write(dump.getPath(), "dump");
        SUtility.chkUploadingDmp();
        SUtility.UploadReport();
        File log = new File(server.uploadDir, "gameclient.log");
        assertTrue(log.isFile() && read(log.getPath()).contains(mark));
        assertTrue(idleUntil(() -> new File(server.uploadDir, dump.getName()).isFile() && !dump.exists(), 5000));
    }

    @Test
    public void iniSectionsKeysCommentsAndCharset() throws Exception {
        SIniReader r = new SIniReader(new ByteArrayInputStream("; c\n[A]\n k = v 1 \n[B]\nk=x=y\n#j=z\n".getBytes("GBK")));
        assertEquals("v 1", r.getValue("A", "k"));
        assertEquals("x=y", r.getValue("B", "k"));
        assertNull(r.getValue("B", "j"));
        assertNull(r.getValue("C", "k"));
        File f = File.createTempFile("settings", ".ini");
        FileOutputStream os = new FileOutputStream(f);
        os.write("[Game]\nName=\u4e2d\u6587\n".getBytes("GBK"));
        os.close();
        assertEquals("\u4e2d\u6587", new SIniReader(f.getPath(), "GBK").getValue("Game", "Name"));
    }

    @Test
    public void waitSelHoldsUntilAButtonAndGivesItsChoice() throws Exception {
        SLaunchActivity act = launch(true);
        SComMessage.showComMessage(act, ResUtils.getStringId("commsg_try"), ResUtils.getStringId("commsg_quit"), ResUtils.getStringId("commsg_errortitle"), "m", true);
        Thread waiter = new Thread(SComMessage::waitSel);
        waiter.start();
        waiter.join(300);
        assertTrue(waiter.isAlive());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        assertEquals(SComMessage.SAT_COMMSG_SEL_CANCEL, SComMessage.selresult);

        SComMessage.showComMessage(act, ResUtils.getStringId("str_commit"), 0, ResUtils.getStringId("commsg_errortitle"), "m", true);
        AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, ok.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(ok, AlertDialog.BUTTON_POSITIVE);
        SComMessage.waitSel();
        assertEquals(SComMessage.SAT_COMMSG_SEL_OK, SComMessage.selresult);
    }

    @Test
    public void funnelRecordsTheFirstStartUntilTheGameIsEntered() throws Exception {
        SLaunchActivity act = launch(true);
        String funnel = act.getFilesDir() + "/genter.log";
        assertFalse(SUtility.GEnterIsDone());
        SUtility.GEnterWriteError("before-game");
        assertTrue(read(funnel).contains("before-game"));
        Robolectric.buildActivity(SNativeActivity.class).create();
        assertTrue(SUtility.GEnterIsDone());
        SUtility.GEnterWriteError("after-game");
        launch(true);
        String after = read(funnel);
        assertTrue(after.contains("enter game") && !after.contains("after-game"));
        assertEquals(1, after.split("enter app").length - 1);
    }
}
