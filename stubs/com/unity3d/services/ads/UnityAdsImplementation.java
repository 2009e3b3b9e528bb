// Stand-in for the Unity Ads SDK (an ad service), not the real library. See README.
package com.unity3d.services.ads;

import android.content.Context;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

public class UnityAdsImplementation {

    public static void initialize(Context context, String gameId, IUnityAdsInitializationListener listener) {
        UnityAds.initialize(context, gameId, listener);
    }
}
