/*
 * Each event goes to both sinks, Firebase first and then the log server, with the activity
 * OnlineSDKAdApi holds as the context, so AdApi.init must have set it.
 */
package com.tencent.log;

import com.tencent.ads.OnlineSDKAdApi;
import com.tencent.log.firebase.FirebaseLog;
import com.tencent.log.server.ServerLog;

import java.util.HashMap;

/**
 * Sends the SDK's own events to Firebase Analytics and to the log server.
 */
public class CommonLog {
    private static CommonLog instance;

    public static CommonLog getInstance() {
        if (instance == null) {
            instance = new CommonLog();
        }
        return instance;
    }

    public void sendCommonLog(String key, HashMap<String, Object> params) {
        FirebaseLog.getInstance().sendCommonLog(key, params);
        ServerLog.getInstance().sendLog(OnlineSDKAdApi.GetContext(), key, params);
    }
}
