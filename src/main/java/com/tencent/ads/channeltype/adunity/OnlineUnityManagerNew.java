/*
 * Connects the Unity Ads SDK to the shared channel base as one ad channel that serves interstitial
 * ads and rewarded videos. InitAd and InitVideo enter startInit. On first use it looks up a game
 * id, initializes the SDK and then loads the placement for the requested type; later calls go
 * straight to the load. Load callbacks set per-type ready flags, which CanPlay reads and ShowAd or
 * ShowVideo consume. Load failures, show failures and closes clear isStartInit and post a delayed
 * message to a main-thread handler, which restarts the cycle for the type carried in the message.
 */
package com.tencent.ads.channeltype.adunity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ads.Logger;
import com.tencent.ads.OnlineSDKAdApi;
import com.tencent.ads.channeltype.OnlineBaseChannel;
import com.tencent.ads.channeltype.OnlineChannelType;
import com.tencent.ads.listener.UnityIdListener;
import com.tencent.ads.models.OnlineShowData;
import com.tencent.ads.toolbiz.OnlineAdController;
import com.tencent.ads.toolbiz.RequestCountry;
import com.tencent.ads.util.OnlineDataCenter;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.ads.UnityAdsImplementation;

public class OnlineUnityManagerNew extends OnlineBaseChannel{

    /**
     * Created on the first getInstance call and reused afterwards, so every field below is state
     * held across calls by that one instance.
     */
    private static OnlineUnityManagerNew instance = null;
    /**
     * Message code for the delayed reload; the handler acts on no other code.
     */
    private static final int MSG_LOAD_UNITY = 1;
    //替换游戏id
    private String gameId = "";
    /**
     * ReferenceID holds the interstitial placement and RewardedReferenceID the rewarded one. Both
     * are reread from config on each load, so a show uses whatever the last load read.
     */
    private String ReferenceID;
    private String RewardedReferenceID;

    /**
     * Type of the most recent ShowAd or ShowVideo call; the single shared show listener reports
     * every callback against it.
     */
    private OnlineShowData.PushType curType;
    private OnlineUnityManagerNew() {
    }

    private boolean adReady = false;
    private boolean videoReady = false;
    /**
     * Set only when SDK initialization completes, and cleared after any load failure, show failure
     * or close, so the next startInit for either type reinitializes instead of only loading.
     */
    private boolean isStartInit = false;

    /**
     * Lazily created on the first call, with no locking.
     */
    public static OnlineUnityManagerNew getInstance() {
        if (instance == null) {
            instance = new OnlineUnityManagerNew();
        }
        return instance;
    }

    private void startInit(final OnlineShowData.PushType initType){
        if(!isStartInit){
            // 第一次初始化，需要init
            initUnity(initType);
        } else {
            // 后面加载视频和广告，直接load就好
            loadAdAndVideo(initType);
        }
    }

    /**
     * The country id lookup runs first, and SDK initialization starts only inside its callback, so
     * gameId is set before initialize is called.
     */
    private void initUnity(final OnlineShowData.PushType initType){
        RequestCountry.getInstance().getCountryUnityId(new UnityIdListener() {
            @Override
            public void setUnityId(String id) {
                // The id from the lookup wins; an empty or null id falls back to the unityId
                // config value, which may itself be empty.
                if ("".equals(id) || id == null){
                    gameId = OnlineDataCenter.GetStringFromConfig("unityId", "");
                } else {
                    gameId = id;
                }
                Logger.i("Unity AD initUnity = gameId " + gameId);
                UnityAdsImplementation.initialize(
                        OnlineSDKAdApi.GetContext(),
                        gameId,
                        new IUnityAdsInitializationListener() {
                            @Override
                            public void onInitializationComplete() {
                                isStartInit = true;
                                loadAdAndVideo(initType);
                            }

                            @Override
                            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                                // A failed init reports the SDK error's ordinal as the failure
                                // code and marks the type as not initialized; no retry is
                                // scheduled on this path.
                                OnLoadFailed(initType,"unity",error.ordinal());
                                OnInitlized(initType,false);
                            }
                        });
            }
        });
    }

    /**
     * OnStartInit reports either Video or AD; any type other than Video is reported as AD.
     */
    private void loadAdAndVideo(final OnlineShowData.PushType initType){
        // Reports the type being loaded.
        if(initType == OnlineShowData.PushType.Video){
            OnStartInit(OnlineShowData.PushType.Video);
        } else{
            OnStartInit(OnlineShowData.PushType.AD);
        }

        // An empty game id ends the load without reporting a failure or an initialization result,
        // and no retry is posted.
        if("".equals(gameId)){
            Logger.d("[InitAd]Unity 视频没有配置cha.chg");
            return;
        }

        // Placement ids are read fresh from config on every load; for example, a Video load reads
        // unityPlacementId and loads that placement.
        ReferenceID = OnlineDataCenter.GetStringFromConfig("unityInterstitial", "");
        RewardedReferenceID = OnlineDataCenter.GetStringFromConfig("unityPlacementId", "");
        String placementId = "";
        if(initType == OnlineShowData.PushType.AD){
            placementId = ReferenceID;
        } else if(initType == OnlineShowData.PushType.Video){
            placementId = RewardedReferenceID;
        }

        // Also reached for any type other than AD or Video, because placementId then stays empty.
        if(TextUtils.isEmpty(placementId)){
            OnInitlized(initType,false);
            return;
        }

        Logger.i("Unity AD loadAdAndVideo = " + initType + "  " + placementId);
        UnityAds.load(placementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // Readiness is tracked per type; only this callback sets it, and a show or a load
                // failure clears it.
                if(initType == OnlineShowData.PushType.Video){
                    videoReady = true;
                    OnLoaded(OnlineShowData.PushType.Video,"unity",RewardedReferenceID);
                } else if(initType == OnlineShowData.PushType.AD){
                    adReady = true;
                    OnLoaded(OnlineShowData.PushType.AD,"unity",ReferenceID);
                }
                Logger.i("Unity AD onUnityAdsAdLoaded = " + initType + "  " + placementId);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
                Logger.i("Unity AD onUnityAdsFailedToLoad = " + initType + "  " + placementId + " " +  message + " unityAdsLoadError " + unityAdsLoadError.name());
                if(initType == OnlineShowData.PushType.Video){
                    videoReady = false;
                } else if(initType == OnlineShowData.PushType.AD){
                    adReady = false;
                }
                // Clearing this makes the next attempt reinitialize the SDK instead of only
                // reloading.
                isStartInit = false;
                OnLoadFailed(initType,"unity",unityAdsLoadError.ordinal());
                // Retries every 30 seconds until the base class reports the error limit for this
                // type; after that, this path posts no further reload.
                if(!IsErrorMax(initType)){
                    Message msg = new Message();
                    msg.what = MSG_LOAD_UNITY;
                    msg.obj = initType;
                    GetHandler().sendMessageDelayed(msg,30000);
                }
            }
        });
    }

    @Override
    public void InitAd() {
        super.InitAd();
        startInit(OnlineShowData.PushType.AD);
    }

    @Override
    public void InitVideo() {
        super.InitVideo();
        startInit(OnlineShowData.PushType.Video);
    }

    /**
     * curType is set before the ready check, so it changes even when nothing is shown.
     */
    @Override
    public void ShowAd(Activity activity, int whichTime) {
        super.ShowAd(activity, whichTime);
        try{
            curType = OnlineShowData.PushType.AD;
            // When no interstitial is loaded, the call does nothing and reports nothing.
            if(adReady) {
                UnityAds.show(activity, ReferenceID, new UnityAdsShowOptions(), showListener);
                // Cleared only after show returns without throwing, so one loaded ad is shown at
                // most once; if show throws, the flag stays set.
                adReady = false;
            }
        } catch (Exception e){
            Logger.printStackTrace( e);
        } catch (Error e){

        }
    }

    @Override
    public void ShowVideo(Activity activity, int whichTime) {
        super.ShowVideo(activity, whichTime);
        // Unlike in ShowAd, curType is set outside the try block, with the same effect.
        curType = OnlineShowData.PushType.Video;
        try{
            if(videoReady) {
                UnityAds.show(activity, RewardedReferenceID, new UnityAdsShowOptions(), showListener);
                videoReady = false;
            }
        } catch (Exception e){
            Logger.printStackTrace( e);
        } catch (Error e){

        }
    }

    @Override
    public OnlineChannelType GetChannel() {
        return OnlineChannelType.unity;
    }

    private Handler mHandler = null;
    /**
     * Built once on first use and bound to the main looper, so delayed reloads run on the main
     * thread whichever thread posted them.
     */
    private Handler GetHandler()
    {
        if(mHandler==null)
        {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    if (msg.what == MSG_LOAD_UNITY) {
                        // The gate and the reload both use the type stored in the message.
                        if (OnlineAdController.getInstance()
                                .isRequestAd(OnlineChannelType.unity, (OnlineShowData.PushType) msg.obj)) {
                            startInit((OnlineShowData.PushType) msg.obj);
                        }
                    }
                    // The call to super keeps normal callback and handleMessage dispatch for every
                    // message, including the reload message.
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }

    /**
     * One listener serves both types, so it tells them apart only through curType.
     */
    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Logger.i("Unity onUnityAdsShowFailure=" +  placementId +  "errorCode :" + message);
            // A show failure is reported as a load failure with the show error's ordinal, and it
            // follows the same 30-second retry rule as a failed load.
            OnLoadFailed(curType,"unity",error.ordinal());
            isStartInit = false;
            if(!IsErrorMax(curType)){
                Message msg = new Message();
                msg.what = MSG_LOAD_UNITY;
                msg.obj = curType;
                GetHandler().sendMessageDelayed(msg,30000);
            }
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            Logger.i("Unity onUnityAdsShowStart="+ placementId);
            OnStart(curType);
            hasShowAd(curType, "unity");
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Logger.i("Unity onUnityAdsShowComplete=" + placementId + " " + state);
            // A state other than SKIPPED or COMPLETED reports no outcome, but it still closes and
            // schedules a reload.
            switch (state){
                // A skipped interstitial is reported as completed; only a skipped video is
                // reported as a skip.
                case SKIPPED:
                    if(curType == OnlineShowData.PushType.Video){
                        OnVideoSkip(OnlineShowData.PushType.Video);
                    } else{
                        OnVideoComplete(OnlineShowData.PushType.AD,"unity");
                        OnCompletion(OnlineShowData.PushType.AD);
                    }
                    break;
                case COMPLETED:
                    if(curType == OnlineShowData.PushType.Video){
                        OnVideoComplete(OnlineShowData.PushType.Video,"unity");
                        OnCompletion(OnlineShowData.PushType.Video);
                    } else{
                        OnVideoComplete(OnlineShowData.PushType.AD,"unity");
                        OnCompletion(OnlineShowData.PushType.AD);
                    }
                    break;
            }
            
            OnClose(curType);
            // After every close, the reload is posted after 3 seconds without checking the error
            // limit.
            isStartInit = false;
            // 关闭后稍等片刻准备下一个
            Message msg = new Message();
            msg.what = MSG_LOAD_UNITY;
            msg.obj = curType;
            GetHandler().sendMessageDelayed(msg,3000);
        }
    };

    /**
     * 当前渠道是否拥有某种类型
     * @param type
     * @return
     */
    @Override
    public boolean HasAdType(OnlineShowData.PushType type){
        // Only AD and Video are supported; every other type returns false.
        boolean has = false;
        switch (type){
            case AD:
            case Video:
                has = true;
                break;
        }
        return has;
    }

    /**
     * 是否可以显示某一个投放类型
     * @param type
     * @return
     */
    @Override
    public boolean CanPlay(OnlineShowData.PushType type){
        // True from a load until the type is shown or fails to load; other types are never playable.
        boolean can = false;
        // For example, after an interstitial loads, CanPlay(AD) stays true until ShowAd runs,
        // while CanPlay(Video) depends only on the rewarded load.
        switch (type){
            case AD:
                can = adReady;
                break;
            case Video:
                can = videoReady;
                break;
        }
        return can;
    }
}
