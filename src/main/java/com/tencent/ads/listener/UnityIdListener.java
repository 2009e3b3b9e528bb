/*
 * Takes the Unity game id that RequestCountry picks for the device's country.
 */
package com.tencent.ads.listener;

public interface UnityIdListener {
    void setUnityId(String id);
}
