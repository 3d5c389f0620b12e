// Stand-in for the okhttp wrapper library: the answer to HttpUtils.post, given on the main thread.
package com.linekong.okhttp;

import org.json.JSONObject;

public interface HttpListener {
    void onSuccess(JSONObject data);

    void onFailure(String msg);
}
