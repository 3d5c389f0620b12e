package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.sy.framework.platform.SYSDKPlatform;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.utils.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/** The rules the SDK jobs rest on: signs, settings, and each answer of platform and server. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest extends SdkTestBase {
    private final List<String> results = new ArrayList<>();

    private void loginWithRecorder() {
        PluginInterface.getInstance().TALTEVELLogin(activity, new LoginParams(LoginParams.LoginType.COMMON), new Listener.LoginListener() {
            @Override
            public void onLoginSuccess(AuthInfo result) {
                results.add("success " + result.getChannelUserId());
            }

            @Override
            public void onLoginCancel() {
                results.add("cancel");
            }

            @Override
            public void onloginFailed(String msg) {
                results.add("failed " + msg);
            }
        });
    }

    @Test
    public void md5SignSortsKeysAndAddsTheSignKey() {
        Map<String, String> map = new HashMap<>();
        map.put("z", "3");
        map.put("a", "1");
        // md5("a=1&key=YOUR_SIGN_KEY&z=3")
        assertEquals("daf556764574caa9bd441f934156ecef", EncryptUtils.getSign(map));
    }

    @Test
    public void rsaSignDecryptsWithTheServersPrivateKey() throws Exception {
        String sign = EncryptUtils.getSign(GlobalUtils.PAY_PUBLICKEY, "u1c2g3");
        byte[] pkcs8 = Base64.getMimeDecoder().decode(Files.readAllBytes(Paths.get("stubs/host/server/prepay_private.key")));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8)));
        assertEquals("u1c2g3", new String(cipher.doFinal(Base64.getDecoder().decode(sign))));
        try {
            EncryptUtils.getSign("", "u1c2g3");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void metaDataDropsTheLeadingTag() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("GameId", "<a>g7");
        meta.putString("ChannelId", "c8");
        GlobalUtils.init(app);
        assertEquals("g7", GlobalUtils.GAME_ID);
        assertEquals("g7", User.gameId);
        assertEquals("c8", GlobalUtils.CHANNEL_ID);
    }

    @Test
    public void platformLoginFailureCode4() throws Exception {
        loginWithRecorder();
        SYSDKPlatform.getInstance().answer(4, null);
        await(() -> results.size() == 2);
        assertEquals("failed 悠谷登录失败", results.get(0));
    }

    @Test
    public void loginCheckFailsOnRetStatus0AndOnNoAnswer() throws Exception {
        GlobalUtils.LOGIN_AUTH_URL = cannedServer("{\"ret_status\":0,\"data\":{\"token\":\"t\",\"userId\":\"u\"}}");
        loginWithRecorder();
        await(() -> results.size() == 1);
        canned.stop(0);
        loginWithRecorder();
        await(() -> results.size() == 2);
        assertEquals("[failed loginAuth  is fail, failed loginAuth  is fail]", results.toString());
    }

    @Test
    public void prepayResultOtherThan1StopsThePay() throws Exception {
        login();
        GlobalUtils.PREPAY_URL = cannedServer("{\"result\":\"0\",\"payMentId\":\"P0\"}");
        tap("Pay");
        await(() -> cannedHits.get() == 1);
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertFalse("P0".equals(PlatformState.getInstance().orderId));
        assertNull(log("SYSDK", "doPay"));
        assertNull(log("LK_demo", "onPay"));
    }

    @Test
    public void paidAnswerGivesThePrepaysFields() throws Exception {
        SYSDKPlatform.setPaid(true);
        login();
        tap("Pay");
        await(() -> log("LK_demo", "支付成功") != null);
        String paid = log("LK_demo", "支付成功");
        String orderId = PlatformState.getInstance().orderId;
        assertFalse(orderId.isEmpty());
        for (String field : new String[]{"amount='19.99'", "productId='com.mhjz.game_6'", "orderId='" + orderId + "'", "productName='倚天屠龙刀'", "goodsNum='1200'"}) {
            assertTrue(paid, paid.contains(field));
        }
    }
}
