package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.sy.framework.platform.SYSDKPlatform;
import com.taltevel.helper.utils.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs S1-S7 through the demo activity's buttons. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends SdkTestBase {

    @Test
    public void s1AppStartReadsConfigAndMetaData() {
        assertEquals("http://127.0.0.1:18080/prepay", GlobalUtils.PREPAY_URL);
        assertEquals("http://127.0.0.1:18080/login", GlobalUtils.LOGIN_AUTH_URL);
        assertTrue(GlobalUtils.PAY_PUBLICKEY.startsWith("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCkbthb"));
        assertFalse(GlobalUtils.GAME_ID.isEmpty());
        assertEquals(GlobalUtils.GAME_ID, User.gameId);
        assertEquals(GlobalUtils.CHANNEL_ID, User.channelId);
        assertEquals(com.m648sy.cqzj.R.layout.activity_main, ResUtils.getLayoutId("activity_main"));
    }

    @Test
    public void s2InitSucceeds() {
        assertNotNull(log("LK_demo", "onInitSuccess"));
    }

    @Test
    public void s3LoginIsCheckedByTheServer() throws Exception {
        login();
        assertTrue(server.requests.contains("POST /login"));
        assertTrue(log("LK_Platform", "loginAuth onSuccess").contains("userId='10001'"));
    }

    @Test
    public void s4RoleDataReachesThePlatformOnlyWhenLoggedIn() throws Exception {
        tap("Logout");
        SYSDKPlatform.getInstance().roleInfo = null;
        tap("Enter game");
        assertNull(SYSDKPlatform.getInstance().roleInfo);

        login();
        tap("Enter game");
        assertEquals("11111", SYSDKPlatform.getInstance().roleInfo.get("zoneId"));
        assertEquals("12", SYSDKPlatform.getInstance().roleInfo.get("roleId"));
        assertEquals(11, SYSDKPlatform.getInstance().roleLevel);
    }

    @Test
    public void s5PayGetsAPrepayIdThenThePlatformAnswersUnpaid() throws Exception {
        login();
        tap("Pay");
        await(() -> log("LK_demo", "onPayFailed") != null);
        assertTrue(server.requests.contains("POST /prepay"));
        assertTrue(log("SYSDK", "doPay").contains("extendInfo=" + PlatformState.getInstance().orderId));
    }

    @Test
    public void s6LogoutUserCenterExitAndBack() {
        PluginInterface.getInstance().TALTEVELUserCenter(activity, "main");
        idle();
        assertNotNull(log("SYSDK", "doEnterPlatform"));

        tap("Logout");
        int logouts = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LK_demo")) {
            logouts += item.msg.startsWith("onLogoutSuccess") ? 1 : 0;
        }
        assertEquals(2, logouts);
        assertFalse(SYSDKPlatform.getInstance().isLogined());

        tap("Exit");
        assertTrue(activity.isFinishing());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void s7LifecycleAndCheckApp() {
        controller.pause().resume().pause().stop().destroy();
        assertNotNull(log("LK_demo", "MainActivitys onDestroy"));
        PluginInterface plugin = PluginInterface.getInstance();
        assertTrue(plugin.checkApp(activity, activity.getPackageName()));
        assertFalse(plugin.checkApp(activity, "no.such.app"));
        assertFalse(plugin.checkApp(activity, ""));
    }
}
