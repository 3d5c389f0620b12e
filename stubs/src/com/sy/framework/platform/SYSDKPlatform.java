// Stand-in for the platform SDK (sign-in and billing service): sign-in, role data, billing, exit,
// and a user centre that logs its opening.
// Every answer reaches the listener on the main thread. Billing answers unpaid (code 8) unless
// setPaid(true) has been called.
package com.sy.framework.platform;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sy.framework.SYSDKListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SYSDKPlatform {
    private static final String TAG = "SYSDK";
    private static final SYSDKPlatform instance = new SYSDKPlatform();
    private static boolean paid = false;

    private SYSDKListener listener;
    private boolean logined;
    public Map<String, String> roleInfo;
    public int roleLevel;

    public static SYSDKPlatform getInstance() {
        return instance;
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void setListener(SYSDKListener listener) {
        this.listener = listener;
    }

    public void answer(final int code, final Map<String, String> map) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "answer " + code + " " + map);
                listener.onCallBack(code, map);
            }
        });
    }

    public void doLogin() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", "10001");
        map.put("token", UUID.randomUUID().toString().replace("-", ""));
        logined = true;
        answer(3, map);
    }

    public boolean isLogined() {
        return logined;
    }

    public void doAccountSwitch() {
        logined = false;
        answer(5, null);
    }

    public void doExit() {
        answer(9, null);
    }

    public void doPay(Map<String, String> productMap) {
        Log.i(TAG, "doPay " + productMap + " paid=" + paid);
        answer(paid ? 7 : 8, new HashMap<String, String>(productMap));
    }

    public void setRoleInfo(Map<String, String> map) {
        Log.i(TAG, "setRoleInfo " + map);
        roleInfo = map;
    }

    public void onRoleLevelUpgrade(int level) {
        Log.i(TAG, "onRoleLevelUpgrade " + level);
        roleLevel = level;
    }

    public boolean hasPlatformUserCenter() {
        return true;
    }

    public void doEnterPlatform() {
        Log.i(TAG, "doEnterPlatform: the user centre opened");
    }
}
