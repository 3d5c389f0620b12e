package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.taltevel.helper.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherFlowTest extends LauncherTestBase {
    static int id(String name) {
        return ResUtils.getViewId(name);
    }

    @Test
    public void agreementShowsItsTextsThenAcceptGoesOnAndIsRemembered() throws Exception {
        SLaunchActivity act = launch(false);
        Dialog agree = ShadowDialog.getLatestDialog();
        TextView content = agree.findViewById(id("tv_dialog_content"));
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[1].onClick(content);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals(act.initAssets("privacy.txt"), ((TextView) privacy.findViewById(id("tv_dialog_content"))).getText().toString());
        privacy.findViewById(id("tv_close")).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing() && again != privacy);
        again.findViewById(id("tv_confirm")).performClick();
        assertEquals("1", act.getSharedPreferences("global", Context.MODE_PRIVATE).getString("userAgreement", ""));
        assertTrue(act.findViewById(id("mainframe")) != null && !act.bShowPrivacy);
        SLaunchActivity second = launch(false);
        assertSame(again, ShadowDialog.getLatestDialog());
        assertTrue(second.findViewById(id("mainframe")) != null);
    }

    @Test
    public void declineFinishes() {
        SLaunchActivity act = launch(false);
        ShadowDialog.getLatestDialog().findViewById(id("tv_cancel")).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void introVideoThenLogoThenTinyGameAndProgress() {
        SLaunchActivity act = launch(true);
        focus(act);
        ctl.pause();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SLogoScreen && !act.vLogo.isShowing(), 5000));
        SLogoScreen logo = (SLogoScreen) ShadowDialog.getLatestDialog();
        View frame = act.findViewById(id("mainframe"));
        View progress = act.findViewById(id("process"));
        assertTrue(idleUntil(() -> !logo.isShowing() && frame.getVisibility() == View.VISIBLE
                && progress.getVisibility() == View.VISIBLE && STinyGame.singleton != null, 20000));
        assertTrue(SUtility.gNoticeView.getText().length() > 0);
        ctl.resume();
        assertTrue(idleUntil(() -> !act.accThread.isAlive(), 20000));
    }

    @Test
    public void offlineShowsRetryQuitAndQuitEndsTheApp() throws Exception {
        SLaunchActivity act = launch(true);
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        focus(act);
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("commsg_nonetwork"), shadowOf(dlg).getMessage().toString());
        click(dlg, AlertDialog.BUTTON_NEGATIVE);
        act.accThread.join(5000);
        assertFalse(act.accThread.isAlive());
        assertTrue(act.handler.hasMessages(act.SAT_LAUNCH_MSG_QUIT));
    }

    @Test
    public void launchStartsServiceAndGameThenFinishes() throws Exception {
        SLaunchActivity act = launch(true);
        focus(act);
        Intent[] game = new Intent[1];
        assertTrue(idleUntil(() -> (game[0] = shadowOf(act).getNextStartedActivity()) != null, 30000));
        assertEquals(SNativeActivity.class.getName(), game[0].getComponent().getClassName());
        assertTrue(game[0].hasExtra("LogoShow"));
        assertEquals(SService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(read(act.getFilesDir() + "/genter.log").contains("download svrlist done"));
        assertTrue(new java.io.File(SUtility.getDataPath(), "filter.ini").isFile());
        assertTrue(idleUntil(act::isFinishing, 5000));
    }
}
