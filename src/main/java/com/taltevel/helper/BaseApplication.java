/*
 * Application subclass that, on process start, publishes itself through a static getter,
 * initializes ResUtils with this context, records the main thread id and creates a main-thread
 * Handler, then tries to enlarge the cursor window size by reflection.
 */
package com.taltevel.helper;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.database.CursorWindow;
import android.os.Handler;

import com.taltevel.helper.utils.Logger;

import java.lang.reflect.Field;

public class BaseApplication extends Application {
	private static BaseApplication mBaseApplication = null;
	public static final BaseApplication getBaseApplication() {
		return mBaseApplication;
	}
	
	private static int mainTid;
	private static Handler handler;
	/** 定时循环
	 * */
	public static final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Re-posts itself every 6 seconds, so once started it keeps repeating on the handler's
			// thread until removed from it.
			handler.postDelayed(runnable, 6 * 1000); // 每个6秒执行一次runnable.
		}
	};
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i("BaseApplication onCreate !");
		mBaseApplication = this;	
	    ResUtils.init(this);
	    // Taken inside onCreate, which runs on the main thread, so getMainTid gives the UI thread
	    // id.
	    mainTid = android.os.Process.myTid();
	    // A no-argument Handler binds to the current thread's Looper, which is the main looper
	    // here.
	    handler= new Handler();
	    
	    try {
	        // Writes a hidden static field by reflection; any failure is swallowed and the
	        // platform default size stays.
	        Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
	        field.setAccessible(true);
	        field.set(null, 100 * 1024 * 1024); //the 100MB is the new size
	    } catch (Exception e) {
	    }
	}
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static int getMainTid() {
		return mainTid;
	}
	public static Handler getHandler() {
		return handler;
	}
}
