/*
 * Passes onCreate, onConfigurationChanged and attachBaseContext straight to BaseApplication;
 * OKApplication creates it in attachBaseContext and forwards those three calls to it.
 */
package com.taltevel.helper;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 提供各渠道需要的Application类
 */
public class OtherApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
