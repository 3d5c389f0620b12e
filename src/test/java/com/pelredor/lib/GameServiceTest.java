package com.pelredor.lib;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {
    static final String IMG_TEXT = "{\"ImgURL\":\"resbase/hit.png\",\"Txt\":\"text\"}";
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        GameFixture.install();
        SService.g_ScheduleCounter = 0;
        Robolectric.buildService(SService.class).create();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    // G11: the service loads its libraries, takes the minute tick as its time baseline, and its
    // timer breathes and schedules once started.
    @Test
    public void serviceRunsItsTimer() {
        boolean ticked = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            ticked |= w.broadcastReceiver instanceof SReciever && w.intentFilter.hasAction(Intent.ACTION_TIME_TICK);
        assertTrue(ticked);
        assertNotSame(before, Thread.getDefaultUncaughtExceptionHandler());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        GameFixture.idle(10);
        System.setOut(out);
        assertTrue(printed.toString().contains("engine: breathe"));
        SService.timeStartup(1);
        assertEquals(1, SService.g_ScheduleCounter);
        GameFixture.idle(2000);
        assertEquals(3, SService.g_ScheduleCounter);
    }

    // A notification carries the data folder's picture and the text; clearAllNotify removes it.
    @Test
    public void notificationWithPictureThenCleared() {
        SService.notification("title", IMG_TEXT, 0);
        Notification n = shadowOf(nm).getNotification(SService.g_NotificationId);
        assertEquals("text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        SService.clearAllNotify();
        assertEquals(0, shadowOf(nm).size());
    }

    // None is posted while the game's activity is on top.
    @Test
    public void noNotificationWhileGameOnTop() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SNativeActivity.class);
        task.numRunning = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        SService.notification("title", IMG_TEXT, 0);
        assertEquals(0, shadowOf(nm).size());
    }
}
