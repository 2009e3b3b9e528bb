/*
 * Receives a shown ad's start, completion, skip and close, each tagged with whether it was the
 * interstitial or the video.
 */
package com.tencent.ads.listener;

import com.tencent.ads.models.OnlineShowData;

/**
 * The game's ad listener, set on AdApi.
 */
public interface OnlineAdListener {
    void OnStart(OnlineShowData.PushType type);

    void OnCompletion(OnlineShowData.PushType type);

    void OnVideoSkip(OnlineShowData.PushType type);

    void OnClose(OnlineShowData.PushType type);
}
