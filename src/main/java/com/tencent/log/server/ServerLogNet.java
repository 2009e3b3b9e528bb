/*
 * Sends one log item per call as a JSON POST on ServerLog's executor, off the caller's thread. The
 * URL is read from cha.chg on the calling thread, and the item is handed back to
 * ServerLog.saveFailLog when the answer is not 2xx or the connection fails, so no retry happens
 * here.
 */
package com.tencent.log.server;

import android.content.Context;

import com.tencent.ads.Logger;
import com.tencent.ads.util.OnlineDataCenter;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs log items to the log server named by cha.chg's serverLogUrl; a failed item is kept by
 * ServerLog.saveFailLog for the next send.
 */
public class ServerLogNet {
    private static ServerLogNet instance;

    public static ServerLogNet getInstance() {
        if (instance == null) {
            instance = new ServerLogNet();
        }
        return instance;
    }

    public void sendLog(Context context, final JSONObject item) {
        // An empty URL makes new URL throw MalformedURLException, an IOException, so the item is
        // saved as failed.
        final String url = OnlineDataCenter.GetStringFromConfig("serverLogUrl", "");
        ServerLog.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // A server that never answers holds an executor thread for about ten seconds
                    // per phase.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(item.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    // Integer division keeps the hundreds digit: 204 / 100 = 2 passes, 301 / 100 =
                    // 3 is saved as a failure.
                    if (code / 100 != 2) {
                        Logger.i("server log answered " + code);
                        ServerLog.getInstance().saveFailLog(item);
                    }
                } catch (IOException e) {
                    Logger.i("server log failed: " + e);
                    ServerLog.getInstance().saveFailLog(item);
                }
            }
        });
    }
}
