// Stand-in for the platform SDK (sign-in and billing service): its result listener.
package com.sy.framework;

import java.util.Map;

public interface SYSDKListener {
    void onCallBack(int retCode, Map<String, String> map);
}
