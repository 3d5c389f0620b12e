package com.taltevel.helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sy.framework.platform.SYSDKPlatform;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import host.GameServer;

/** The demo activity, started with the game-server stand-in running, and what its tests share. */
abstract class SdkTestBase {
    GameServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    HttpServer canned;
    final AtomicInteger cannedHits = new AtomicInteger();

    @Before
    public void startDemo() throws Exception {
        server = GameServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stopAll() {
        SYSDKPlatform.setPaid(false);
        GameServer.stop();
        if (canned != null) {
            canned.stop(0);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** The first log line of the tag that starts with the text, or null. */
    static String log(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return item.msg;
            }
        }
        return null;
    }

    void tap(String text) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View v = buttons.getChildAt(i);
            if (text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    void login() throws InterruptedException {
        tap("Login");
        await(() -> log("LK_Platform", "loginAuth onSuccess") != null);
    }

    /** A local server that answers every request with this JSON; returns its URL. */
    String cannedServer(String json) throws Exception {
        canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", ex -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            cannedHits.incrementAndGet();
        });
        canned.start();
        return "http://127.0.0.1:" + canned.getAddress().getPort() + "/";
    }
}
