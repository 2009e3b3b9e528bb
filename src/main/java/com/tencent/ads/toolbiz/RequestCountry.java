/*
 * Picks the country from the SIM, falls back to the default locale when the SIM gives none, and
 * hands the listener the cha.chg value stored under unityId_ plus the upper-case country code.
 */
package com.tencent.ads.toolbiz;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.ads.OnlineSDKAdApi;
import com.tencent.ads.listener.UnityIdListener;
import com.tencent.ads.util.OnlineDataCenter;

import java.util.Locale;

/**
 * Finds the Unity game id configured for the device's country (the SIM's, else the locale's).
 */
public class RequestCountry {
    private static RequestCountry instance;

    public static RequestCountry getInstance() {
        if (instance == null) {
            instance = new RequestCountry();
        }
        return instance;
    }

    public void getCountryUnityId(UnityIdListener listener) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) OnlineSDKAdApi.GetContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Example: SIM "br" looks up unityId_BR, and a country with no such key gives "" to the
        // listener.
        listener.setUnityId(OnlineDataCenter.GetStringFromConfig("unityId_" + country.toUpperCase(Locale.ROOT), ""));
    }
}
