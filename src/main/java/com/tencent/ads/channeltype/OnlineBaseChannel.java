/*
 * Base for an ad channel: a subclass drives the ad network and calls the On* hooks, which either
 * send an ad_log record through CommonLog or pass the event on to the listener AdApi holds. Load
 * failures are counted per ad type in a map that a load success clears, and IsErrorMax reads that
 * count to decide whether retries stop. The Init and Show methods here only log and subclasses
 * override them, while HasAdType and CanPlay answer false unless a subclass says otherwise.
 */
package com.tencent.ads.channeltype;

import android.app.Activity;

import com.tencent.ads.Logger;
import com.tencent.ads.listener.OnlineAdListener;
import com.tencent.ads.log.OnlineBaseLog;
import com.tencent.ads.models.OnlineShowData;
import com.tencent.log.CommonLog;
import com.tencent.sdk.AdApi;

import java.util.HashMap;

/**
 * An ad channel: loads and shows its ad types, logs each step and tells the game's listener.
 */
public abstract class OnlineBaseChannel {

    /** Load failures in a row from which a type is no longer retried. */
    public static final int MAX_ERROR = 5;

    /**
     * Failures in a row per ad type; a type with no entry has had none since its last load
     * success, and AD and Video are counted apart.
     */
    private final HashMap<OnlineShowData.PushType, Integer> errorCounts = new HashMap<>();

    public void InitAd() {
        Logger.i(GetChannel() + " InitAd");
    }

    public void InitVideo() {
        Logger.i(GetChannel() + " InitVideo");
    }

    public void ShowAd(Activity activity, int whichTime) {
        Logger.i(GetChannel() + " ShowAd " + whichTime);
    }

    public void ShowVideo(Activity activity, int whichTime) {
        Logger.i(GetChannel() + " ShowVideo " + whichTime);
    }

    public abstract OnlineChannelType GetChannel();

    public boolean HasAdType(OnlineShowData.PushType type) {
        return false;
    }

    public boolean CanPlay(OnlineShowData.PushType type) {
        return false;
    }

    public void OnStartInit(OnlineShowData.PushType type) {
        // The request record carries the channel name where the other records carry the network.
        sendAdLog(OnlineBaseLog.REQ_LOG, type, GetChannel().name(), null);
    }

    public void OnInitlized(OnlineShowData.PushType type, boolean success) {
        Logger.i(GetChannel() + " OnInitlized " + type + " " + success);
    }

    public void OnLoaded(OnlineShowData.PushType type, String network, String placementId) {
        // A success resets the run, so a later failure starts again at 1 rather than adding to
        // older failures.
        errorCounts.remove(type);
        sendAdLog(OnlineBaseLog.LOAD_SUCCESS, type, network, placementId);
    }

    public void OnLoadFailed(OnlineShowData.PushType type, String network, int errorCode) {
        Integer count = errorCounts.get(type);
        // Example: with no entry the count becomes 1, and after five failures with no load
        // between, it is 5 and IsErrorMax turns true.
        errorCounts.put(type, count == null ? 1 : count + 1);
        sendAdLog(OnlineBaseLog.LOAD_FAILED, type, network, String.valueOf(errorCode));
    }

    public boolean IsErrorMax(OnlineShowData.PushType type) {
        Integer count = errorCounts.get(type);
        // A type that has never failed has no entry and so is never at the maximum.
        return count != null && count >= MAX_ERROR;
    }

    public void hasShowAd(OnlineShowData.PushType type, String network) {
        sendAdLog(OnlineBaseLog.SHOW_SUCCESS, type, network, null);
    }

    public void OnVideoComplete(OnlineShowData.PushType type, String network) {
        sendAdLog(OnlineBaseLog.VIDEO_FINISH, type, network, null);
    }

    public void OnStart(OnlineShowData.PushType type) {
        // The call is skipped while the game has set no listener, so events before setAdListener
        // reach no one.
        OnlineAdListener listener = AdApi.getAdListener();
        if (listener != null) listener.OnStart(type);
    }

    public void OnCompletion(OnlineShowData.PushType type) {
        OnlineAdListener listener = AdApi.getAdListener();
        if (listener != null) listener.OnCompletion(type);
    }

    public void OnVideoSkip(OnlineShowData.PushType type) {
        OnlineAdListener listener = AdApi.getAdListener();
        if (listener != null) listener.OnVideoSkip(type);
    }

    public void OnClose(OnlineShowData.PushType type) {
        OnlineAdListener listener = AdApi.getAdListener();
        if (listener != null) listener.OnClose(type);
    }

    /**
     * Sends an ad log record: value1 the event code, value2 the ad format, value3 the network and
     * value4 the placement id or error code, where there is one.
     */
    private void sendAdLog(int event, OnlineShowData.PushType type, String network, String value) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("value1", String.valueOf(event));
        // Every type other than Video is logged with the full-screen format.
        data.put("value2", type == OnlineShowData.PushType.Video ? OnlineBaseLog.AD_VIDEO : OnlineBaseLog.AD_FULL);
        data.put("value3", network);
        if (value != null) data.put("value4", value);
        CommonLog.getInstance().sendCommonLog("ad_log", data);
    }
}
