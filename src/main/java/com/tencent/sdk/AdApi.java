/*
 * Static entry point for the game: it sets its listener and payment callback, then calls init once
 * from its activity. init stores the activity, starts server logging, Firebase logging and
 * payments, and starts each Unity ad type that the kept remote ad data allows. showAd goes
 * straight to the Unity manager.
 */
package com.tencent.sdk;

import android.app.Activity;

import com.tencent.ads.OnlineSDKAdApi;
import com.tencent.ads.channeltype.OnlineChannelType;
import com.tencent.ads.channeltype.adunity.OnlineUnityManagerNew;
import com.tencent.ads.listener.OnlineAdListener;
import com.tencent.ads.models.OnlineShowData;
import com.tencent.ads.toolbiz.OnlineAdController;
import com.tencent.firebase.RemoteConfigResultCallback;
import com.tencent.log.firebase.FirebaseLog;
import com.tencent.log.server.ServerLog;
import com.tencent.pay.adapter.LtPayCallback;
import com.tencent.pay.paymanage.PayAPI;

/**
 * What the game calls: it sets its ids and callbacks, then calls init from its activity.
 */
public class AdApi {
    public static final int APP_TYPE_SOFT = 1;

    public static String gameId = "";
    public static String uid = "";
    public static int appType = 0;
    public static RemoteConfigResultCallback remoteConfigResultCallback;

    /**
     * Read by the channels on every ad event and by PayBiz when reporting kept purchases; null
     * until the game sets them.
     */
    private static LtPayCallback paymentCb;
    private static OnlineAdListener adListener;

    public static LtPayCallback getPaymentCb() {
        return paymentCb;
    }

    public static void setPaymentCb(LtPayCallback callback) {
        paymentCb = callback;
    }

    public static OnlineAdListener getAdListener() {
        return adListener;
    }

    public static void setAdListener(OnlineAdListener listener) {
        adListener = listener;
    }

    public static void init(Activity activity) {
        // Must come first: the later steps and isRequestAd take their context from OnlineSDKAdApi,
        // and with no activity isRequestAd always answers true.
        OnlineSDKAdApi.setActivity(activity);
        ServerLog.getInstance().init(activity);
        FirebaseLog.getInstance().init(activity);
        PayAPI.getInstance().initPay(activity);
        OnlineUnityManagerNew unity = OnlineUnityManagerNew.getInstance();
        // Both checks read the ad data kept at this moment, so data saved later changes only later
        // checks.
        if (OnlineAdController.getInstance().isRequestAd(OnlineChannelType.unity, OnlineShowData.PushType.AD)) {
            unity.InitAd();
        }
        if (OnlineAdController.getInstance().isRequestAd(OnlineChannelType.unity, OnlineShowData.PushType.Video)) {
            unity.InitVideo();
        }
    }

    public static void showAd(Activity activity, int whichTime) {
        // Goes to the Unity channel whatever the ad data says; the tests show no new load follows
        // while the channel is off.
        OnlineUnityManagerNew.getInstance().ShowAd(activity, whichTime);
    }
}
