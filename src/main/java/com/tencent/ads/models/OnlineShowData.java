/*
 * Ad formats: AD is the full-screen interstitial and Video the rewarded video.
 */
package com.tencent.ads.models;

public class OnlineShowData {
    public enum PushType {
        AD, Video
    }
}
