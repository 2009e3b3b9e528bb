/*
 * Builds JSON event records (game id, user id, app version, network type, device, timestamps) and
 * hands each to ServerLogNet, resending earlier failed records kept as a JSON array string in
 * private SharedPreferences. init must run first: it stores the context and preferences and sets
 * the flag that the sends and saveFailLog check, returning silently otherwise. Each send drains
 * the stored failures through getFailLog, which clears storage, then sends them followed by the
 * new record. saveFailLog appends a record unless one with the same event_name and event_id is
 * already stored. The public methods synchronize on the single instance, so draining and saving do
 * not interleave.
 */
package com.tencent.log.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ads.Logger;
import com.tencent.ads.OnlineSDKAdApi;
import com.tencent.ads.util.OnlineBaseParam;
import com.tencent.sdk.AdApi;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerLog {

    private static ServerLog instance;

    /**
     * Opened in init and reopened lazily by getLogSpf; both use the file name "server_log_file".
     */
    private SharedPreferences logSpf = null;

    public static ServerLog getInstance() {
        if (instance == null) {
            instance = new ServerLog();
        }
        return instance;
    }

    private ServerLog() {
    }

    private Context context;
    private boolean hasInit = false;
    /**
     * Static and created only when null, so repeated init calls keep one pool of three threads.
     */
    public static ExecutorService executorService;

    public void init(Context context) {
        hasInit = true;
        this.context = context;
        logSpf = context.getSharedPreferences("server_log_file", Context.MODE_PRIVATE);
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(3);
        }
    }

    /**
     * Relies on init having set context; after init, logSpf is already non-null.
     */
    public SharedPreferences getLogSpf() {
        if (logSpf == null) {
            logSpf = context.getSharedPreferences("server_log_file", Context.MODE_PRIVATE);
        }
        return logSpf;
    }

    public synchronized void sendLog(final Context context, final String eventName) {
        // Events sent before init are dropped, not queued.
        if (!hasInit) {
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("event_app", AdApi.gameId);
            jsonObject.put("app_id", AdApi.gameId);
            jsonObject.put("event_name", eventName);
            jsonObject.put("event_version", OnlineBaseParam.getVersionName(context));
            jsonObject.put("net_type", OnlineBaseParam.getNetState(context));
            jsonObject.put("event_device", OnlineBaseParam.getDevice_name());
            // event_start is in whole seconds and event_id in milliseconds, from two separate
            // clock reads; at 5123 ms they would be 5 and 5123.
            jsonObject.put("event_start", System.currentTimeMillis() / 1000);
            jsonObject.put("event_id", System.currentTimeMillis());
            jsonObject.put("event_submitter", AdApi.uid);
            jsonObject.put("event_remark", eventName);
            // Stored failures are removed from preferences as they are read, so each earlier
            // failure is sent once here, ahead of the new record appended last.
            JSONArray jsonArray = getFailLog(); //上报失败日志
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            jsonArray.put(jsonObject);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Every element is cast to JSONObject; a stored element of another type throws,
                // the catch below ends the loop, and the remaining records, already cleared from
                // storage, are not sent.
                final JSONObject item = (JSONObject) jsonArray.get(i);
                Logger.i("commonLog sendSeverLog= " + item);
                ServerLogNet.getInstance().sendLog(OnlineSDKAdApi.GetContext(), item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void sendLog(final Context context, final String eventName, final Map<String, Object> events_remark) {
        if (!hasInit) {
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("event_app", AdApi.gameId);
            jsonObject.put("app_id", AdApi.gameId);
            jsonObject.put("event_name", eventName);
            jsonObject.put("event_version", OnlineBaseParam.getVersionName(context));
            jsonObject.put("net_type", OnlineBaseParam.getNetState(context));
            jsonObject.put("event_device", OnlineBaseParam.getDevice_name());
            jsonObject.put("event_start", System.currentTimeMillis() / 1000);
            jsonObject.put("event_id", System.currentTimeMillis());
            jsonObject.put("event_submitter", AdApi.uid);
            // With a null map the record has no event_remark field; otherwise the remarks become a
            // nested JSON object.
            if (events_remark != null) {
                //添加备注信息
                JSONObject event_remark = new JSONObject();
                for (String remarkKey : events_remark.keySet()) {
                    // Each remark value must be a String, or the cast throws and the whole event
                    // is abandoned.
                    event_remark.put(remarkKey, (String) events_remark.get(remarkKey));
                }
                jsonObject.put("event_remark", event_remark);
            }
            JSONArray jsonArray = getFailLog(); //上报失败日志
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            jsonArray.put(jsonObject);
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject item = (JSONObject) jsonArray.get(i);
                // This overload sends with the context from OnlineSDKAdApi, not the caller's
                // context.
                ServerLogNet.getInstance().sendLog(OnlineSDKAdApi.GetContext(), item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void sendLogRemark(final Context context, final String eventName, String remark) {
        if (!hasInit) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event_app", AdApi.gameId);
            jsonObject.put("app_id", AdApi.gameId);
            jsonObject.put("event_name", eventName);
            jsonObject.put("event_version", OnlineBaseParam.getVersionName(context));
            jsonObject.put("net_type", OnlineBaseParam.getNetState(context));
            jsonObject.put("event_device", OnlineBaseParam.getDevice_name());
            jsonObject.put("event_start", System.currentTimeMillis() / 1000);
            jsonObject.put("event_id", System.currentTimeMillis());
            jsonObject.put("event_submitter", AdApi.uid);
            // A null or empty remark leaves event_remark out.
            if (!TextUtils.isEmpty(remark)) {
                jsonObject.put("event_remark", remark);
            }
            JSONArray jsonArray = getFailLog(); //上报失败日志
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            } else {
                Logger.i("logEvent : failLog = " + jsonArray.toString());
            }
            jsonArray.put(jsonObject);
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject item = (JSONObject) jsonArray.get(i);
                ServerLogNet.getInstance().sendLog(context, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //保存失败日志
    public synchronized void saveFailLog(JSONObject jsonObject) {
        if (!hasInit) {
            return;
        }
        try {
            // "" marks that no failures are stored, matching what clearFailLog writes.
            String failLog = getLogSpf().getString("server_log_key", "");
            JSONArray jsonArray ;
            if ("".equals(failLog)) {
                jsonArray = new JSONArray();
                jsonArray.put(jsonObject);
            } else {
                // A stored string that does not parse throws, and the catch skips the commit, so
                // storage stays as it was.
                jsonArray = new JSONArray(failLog);
                if (jsonArray.length() > 0) {
                    // checkJson appends to jsonArray in place, so the array written below includes
                    // the new record unless it is a duplicate.
                    checkJson(jsonArray, jsonObject);
                }
            }
            logSpf.edit().putString("server_log_key", jsonArray.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断eventName是否已存在
    private synchronized void checkJson(JSONArray array, JSONObject jsonObject) {
        if (!hasInit) {
            return;
        }
        boolean isSave = true;
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // A duplicate has an equal event_name and an equal event_id. For example, a stored
                // {"a", 5123} blocks another "a" with 5123 but not "a" with 5124. An entry missing
                // either field throws, and the new record is not added.
                if (obj.getString("event_name").equals(jsonObject.getString("event_name")) && obj.getLong("event_id") == jsonObject.getLong("event_id")) {
                    isSave = false;
                }
            }
            if (isSave) {
                array.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //清空失败日志
    public synchronized void clearFailLog() {
        // Writes "" instead of removing the key; getFailLog and saveFailLog treat that value as
        // empty.
        getLogSpf().edit().putString("server_log_key", "").commit();
    }

    //获取失败日志
    public synchronized JSONArray getFailLog() {
        try {
            String failLog = getLogSpf().getString("server_log_key", "");
            // Returns null, not an empty array, when nothing is stored, the array is empty or
            // parsing fails; callers replace null with a new array.
            if (!"".equals(failLog)) {
                JSONArray jsonArray = new JSONArray(failLog);
                if (jsonArray.length() > 0) {
                    // Storage is cleared before the records are sent, so they leave storage even
                    // if sending them later fails.
                    clearFailLog();
                    return jsonArray;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
