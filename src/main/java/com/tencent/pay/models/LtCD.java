/*
 * Lazily created singleton whose getters read cha.chg through OnlineDataCenter on every call.
 */
package com.tencent.pay.models;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ads.util.OnlineDataCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pay settings from cha.chg: the pay key and the comma-separated product ids of msgList.
 */
public class LtCD {
    private static LtCD instance;

    private LtCD() {
    }

    public static LtCD getInstance(Context context) {
        if (instance == null) {
            instance = new LtCD();
        }
        return instance;
    }

    public String getPayKey() {
        return OnlineDataCenter.GetStringFromConfig("payKey", "");
    }

    public List<String> getMsgList() {
        String list = OnlineDataCenter.GetStringFromConfig("msgList", "");
        if (TextUtils.isEmpty(list)) return new ArrayList<>();
        // Example: "a,b" gives [a, b] in a list that can be changed; spaces stay in the ids, and
        // an empty config value gives an empty list.
        return new ArrayList<>(Arrays.asList(list.split(",")));
    }
}
