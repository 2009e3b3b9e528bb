/*
 * Shared constants for ad logging: numeric event codes, ad format names and ad network names, all
 * plain public static finals with no behaviour.
 */
package com.tencent.ads.log;

public class OnlineBaseLog {

    /**
     * Event codes follow an ad's lifecycle from request through load, show and click to video
     * completion.
     */
    public static final int REQ_LOG = 1;
    public static final int LOAD_SUCCESS = 2;
    public static final int LOAD_FAILED = 3;
    public static final int SHOW_SUCCESS = 4;
    public static final int CLICK_AD = 5;
    public static final int VIDEO_FINISH = 6;

    public static final String AD_BANNER = "banner";
    public static final String AD_FULL = "full";
    public static final String AD_VIDEO = "video";
    public static final String AD_NATIVE = "native";
    public static final String AD_OPEN = "open";
    public static final String AD_LT = "sprinkle";

    /**
     * Lowercase network identifiers, kept as strings so they can be compared or logged directly.
     */
    public static final String AD_FACEBOOK = "facebook";
    public static final String AD_MOPUB = "mopub";
    public static final String AD_APPLOVIN = "applovin";
    public static final String AD_UNITY = "unity";
    public static final String AD_ADMOB = "admob";
    public static final String AD_VUNGLE = "vungle";
    public static final String AD_ADCOLONY = "adcolony";
    public static final String AD_PANGLE = "pangle";
    public static final String AD_MINTEGRAL = "mintegral";
    public static final String AD_IRONSOURCE = "ironsource";
}
