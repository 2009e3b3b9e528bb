/*
 * Receives the non-empty init, ad and server strings read from remote config.
 */
package com.tencent.firebase;

public interface RemoteConfigResultCallback{
    public void OnInitSuccess(String data);
    public void OnAdValueSuccess(String data);
    public void OnServersSuccess(String data);
}
