// Stand-in for the platform SDK (sign-in and billing service): its share part, which only keeps
// its listener.
package com.sy.framework.share;

import com.sy.framework.SYSDKListener;

public class SYSDKShare {
    private static final SYSDKShare instance = new SYSDKShare();
    private SYSDKListener listener;

    public static SYSDKShare getInstance() {
        return instance;
    }

    public void setListener(SYSDKListener listener) {
        this.listener = listener;
    }
}
