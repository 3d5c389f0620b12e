/*
 * Application base that calls GlobalUtils.init before the parent platform application's onCreate,
 * then forwards lifecycle calls to an OtherApplication it holds. Android calls attachBaseContext
 * before onCreate, so otherApp already exists when onCreate and onConfigurationChanged forward to
 * it. getContext exposes this instance once onCreate has run.
 */
package com.taltevel.helper;

import android.content.Context;
import android.content.res.Configuration;

import com.taltevel.helper.utils.Logger;
import com.s.plugin.platform.SPlatformApplication;

/**
 * application基类<br>
 * 请保持调用super.onCreate()方法<br>
 */
public class OKApplication extends SPlatformApplication {
    //保留一个OtherApplication实例对象，兼容其它渠道的Application初始化
    private OtherApplication otherApp;
    /**
     * Set only in onCreate, so getContext returns null before the application's onCreate has run.
     */
    private static Context mContext;

    @Override
    public void onCreate() {
        GlobalUtils.init(this);
        super.onCreate();
        otherApp.onCreate();
        mContext = this;
        Logger.i("OKApplication onCreate !");
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        otherApp.onConfigurationChanged(newConfig);
    }

    /**
     * 创建OtherApplication并转发attachBaseContext
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        otherApp = new OtherApplication();
        otherApp.attachBaseContext(base);
    }
}
