/*
 * Stores the remote ad switches as a raw string in private shared preferences and reads them again
 * on every check, so a saved change applies to the next isRequestAd without a restart.
 */
package com.tencent.ads.toolbiz;

import android.content.Context;

import com.tencent.ads.OnlineSDKAdApi;
import com.tencent.ads.channeltype.OnlineChannelType;
import com.tencent.ads.models.OnlineShowData;

import org.json.JSONObject;

/**
 * Keeps the remote ad data, a JSON object such as {"unity":0}, and says from it whether a channel
 * may request ads.
 */
public class OnlineAdController {
    private static final String PREFS = "online_ad_data";
    private static final String KEY = "net_data";
    private static OnlineAdController instance;

    public static OnlineAdController getInstance() {
        if (instance == null) {
            instance = new OnlineAdController();
        }
        return instance;
    }

    public void saveNetData(Context context, String data) {
        // commit writes synchronously, so a check made straight after already sees the new data.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, data).commit();
    }

    /**
     * False only when the kept data switches the channel off with 0; true before any data has come.
     */
    public boolean isRequestAd(OnlineChannelType channel, OnlineShowData.PushType type) {
        Context context = OnlineSDKAdApi.GetContext();
        if (context == null) return true;
        // The type argument is never consulted; the switch is per channel only.
        String data = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
        try {
            // An empty or unparsable string throws and falls to true, and a channel absent from
            // the object counts as 1, so only an explicit 0 turns it off.
            return new JSONObject(data).optInt(channel.name(), 1) != 0;
        } catch (Exception e) {
            return true;
        }
    }
}
