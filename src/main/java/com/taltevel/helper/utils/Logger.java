package com.taltevel.helper.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "LK_Platform";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
