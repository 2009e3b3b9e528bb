/*
 * Loads cha.chg once, on the first lookup, needing the SDK activity by then, and answers every
 * later lookup from that cached set.
 */
package com.tencent.ads.util;

import com.tencent.ads.Logger;
import com.tencent.ads.OnlineSDKAdApi;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK's config file cha.chg from the assets, as key=value lines.
 */
public class OnlineDataCenter {
    private static Properties config;

    public static String GetStringFromConfig(String key, String defaultValue) {
        if (config == null) {
            Properties loaded = new Properties();
            try (InputStream in = OnlineSDKAdApi.GetContext().getAssets().open("cha.chg")) {
                loaded.load(in);
            } catch (Exception e) {
                Logger.i("cha.chg not read: " + e);
            }
            // A failed read still caches the empty set, so every key then gives its default for
            // the rest of the process.
            config = loaded;
        }
        return config.getProperty(key, defaultValue);
    }
}
