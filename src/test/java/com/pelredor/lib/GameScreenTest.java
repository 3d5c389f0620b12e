package com.pelredor.lib;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ProgressBar;

import com.taltevel.helper.ResUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.FileWriter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    @Before
    public void setUp() {
        GameFixture.install();
    }

    SNativeActivity start(int logoShow, int state, long time) {
        Intent intent = new Intent().putExtra("LogoShow", logoShow).putExtra("LogoState", state).putExtra("LogoTime", time);
        return Robolectric.buildActivity(SNativeActivity.class, intent).setup().get();
    }

    int progress(SNativeActivity act) {
        return ((ProgressBar) act.vWait.findViewById(ResUtils.getViewId("n_process"))).getProgress();
    }

    // G8: the game screen enters, shows the wait screen with its tiny game until the engine has
    // loaded, and starts the accelerometer on request.
    @Test
    public void gameScreenWaitsForEngineThenGoes() {
        SNativeActivity act = start(0, 0, 0);
        assertSame(act, SUtility.gCurActivity);
        assertTrue(SUtility.bNativeEntered);
        assertTrue(SSDK.gSDKInited);
        assertTrue(act.vWait.isShowing());
        act.vWait.onWindowFocusChanged(true);
        assertNotNull(STinyGame.singleton);
        GameFixture.idle(1000);
        assertTrue(progress(act) > 0);
        GameFixture.idle(4000);
        assertNull(act.vWait);
        assertNull(STinyGame.singleton);

        SensorManager sm = (SensorManager) act.getSystemService(SNativeActivity.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        act.reqAccSensor(true);
        assertTrue(shadowOf(sm).hasListener(act.accListener));
        act.reqAccSensor(false);
        assertFalse(shadowOf(sm).hasListener(act.accListener));
    }

    // A second game screen in the process finds the engine loaded: blank wait, gone once loaded.
    @Test
    public void reenteredGameScreenWaitsBlank() {
        SUtility.bNativeEntered = true;
        SNativeActivity act = start(0, 0, 0);
        assertTrue(act.vWait.bForBlank);
        GameFixture.idle(200);
        assertNull(act.vWait);
    }

    // setTxtP: a gap over 35 jumps halfway, a smaller one steps by 1, every 100 ms.
    @Test
    public void progressJumpsHalfwayThenSteps() {
        SNativeActivity act = start(0, 0, 0);
        act.vWait.onWindowFocusChanged(true);
        GameFixture.idle(200);
        assertEquals(50, progress(act));
        GameFixture.idle(100);
        assertEquals(75, progress(act));
        GameFixture.idle(100);
        assertEquals(76, progress(act));
    }

    // The launcher's logo goes on for what is left of FaceTime2 (1500 ms) after LogoTime.
    @Test
    public void logoShowsTheRestOfItsTime() {
        SNativeActivity act = start(1, 1, 1000);
        assertTrue(act.logo.isShowing());
        assertEquals(1, act.logo.curState);
        GameFixture.idle(400);
        assertNull(act.vWait);
        GameFixture.idle(200);
        assertNull(act.logo);
        assertTrue(act.vWait.isShowing());
    }

    // A face time that is no number keeps its 2500 ms default, and the logo still shows.
    @Test
    public void logoKeepsItsDefaultTimeOnABadSetting() throws Exception {
        new FileWriter(GameFixture.install() + "/gamesettings.ini").append("[Game]\nFaceTime2=1.5s\n").close();
        SNativeActivity act = start(1, 1, 1000);
        assertTrue(act.logo.isShowing());
        assertEquals(2500, act.logo.SAT_DEF_LOGFACE_TIME_EX);
    }
}
