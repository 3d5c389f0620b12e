package com.pelredor.lib;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.WindowManager;

import com.sy.framework.platform.SYSDKPlatform;
import com.taltevel.helper.utils.User;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import host.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
    static final String URL = "http://127.0.0.1:18080/upload";
    GameServer server = GameServer.start();
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;
    SNativeActivity act;
    String data;

    @Before
    public void setUp() throws Exception {
        data = GameFixture.install();
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                printed.write(b);
                out.write(b);
            }
        }, true));
        act = Robolectric.buildActivity(SNativeActivity.class).setup().get();
        GameFixture.idle(100);
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    void waitPrinted(final String s) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return printed.toString().contains(s);
            }
        });
    }

    void waitRequest(final String s) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests.toString().contains(s);
            }
        });
    }

    void login() throws Exception {
        SSDK.gToken = null;
        SSDK.login(act, "QQ");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SSDK.gToken != null;
            }
        });
        assertTrue(printed.toString().contains("engine: script OnSdkEvent.Notify('" + SSDK.gUserId + "=" + SSDK.gToken + "')"));
    }

    // G10: the script's login ends in Notify('<user>=<token>'), its pay fails as the platform
    // answers unpaid, and its exit ends in UserExit().
    @Test
    public void scriptLoginPayAndExit() throws Exception {
        login();
        SSDK.pay("p1", "1", "6", "o1", "ext", "s1", "1", "gem", "0");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowLog.getLogsForTag("DBM").toString().contains("onPayFailed");
            }
        });
        assertEquals(1, SSDK.deinit());
        waitPrinted("engine: script OnSdkEvent.UserExit()");
    }

    // feedback dispatches on Cmd: each command does its own work.
    @Test
    public void feedbackDispatchesEachCmd() throws Exception {
        SSDK.feedback("{\"Cmd\":\"TriggerWeb\",\"URL\":\"http://127.0.0.1:18080/news\"}");
        Intent web = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1:18080/news", web.getDataString());

        SSDK.feedback("{\"Cmd\":\"ScreenOn\",\"On\":\"1\"}");
        assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        SensorManager sm = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SSDK.feedback("{\"Cmd\":\"AccSensorOn\",\"On\":\"1\"}");
        assertTrue(shadowOf(sm).hasListener(act.accListener));

        assertNotNull(act.getWindow().getDecorView().getBackground());
        SSDK.feedback("{\"Cmd\":\"ClearBackground\"}");
        assertNull(act.getWindow().getDecorView().getBackground());

        new FileWriter(data + "/game.dmp").append("dump").close();
        SSDK.feedback("{\"Cmd\":\"BackGroundUpload\",\"FilePath\":\"game.dmp\",\"URLPath\":\"" + URL + "\"}");
        waitRequest("/upload?name=game.dmp");
        act.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putString("DumpURL", URL).commit();
        new FileWriter(data + "/log.txt").append("log").close();
        SSDK.feedback("{\"Cmd\":\"ReportByType\",\"Type\":\"chat\"}");
        waitRequest("/upload?name=chat_log.txt");

        login();
        SSDK.feedback("{\"Cmd\":\"CreateRole\",\"roleId\":\"r1\",\"roleName\":\"Ann\"}");
        assertEquals("Ann", User.roleName);
        SSDK.feedback("{\"Cmd\":\"EnterGame\",\"roleId\":\"r1\",\"roleName\":\"Bob\"}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SYSDKPlatform.getInstance().roleInfo != null && "Bob".equals(SYSDKPlatform.getInstance().roleInfo.get("roleName"));
            }
        });
        SSDK.feedback("{\"Cmd\":\"UpdateLevel\",\"roleLevel\":7}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SYSDKPlatform.getInstance().roleLevel == 7;
            }
        });
    }

    // A malformed command, or one whose value does not parse, gives LocationFailed().
    @Test
    public void badFeedbackGivesLocationFailed() throws Exception {
        SSDK.feedback("{\"Cmd\":\"ScreenOn\"}");
        waitPrinted("engine: script OnPlayerEvent.LocationFailed()");
        printed.reset();
        SSDK.feedback("not json");
        waitPrinted("engine: script OnPlayerEvent.LocationFailed()");
    }
}
