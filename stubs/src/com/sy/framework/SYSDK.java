// Stand-in for the platform SDK (sign-in and billing service): its entry point. init answers the
// platform listener with code 1, or code 2 when a required value (shortName, direction) is empty.
package com.sy.framework;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.sy.framework.platform.SYSDKPlatform;

import java.util.Map;

public class SYSDK {
    private static final SYSDK instance = new SYSDK();

    public static SYSDK getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
    }

    public void init(Activity activity, Map<String, String> params) {
        Log.i("SYSDK", "init " + params);
        boolean ok = !TextUtils.isEmpty(params.get("shortName")) && !TextUtils.isEmpty(params.get("direction"));
        SYSDKPlatform.getInstance().answer(ok ? 1 : 2, null);
    }

    public void release() {
    }
}
