// Stand-in for the Unity Ads SDK (an ad service), not the real library. See README.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
