/*
 * Names the ad channels; name() is the key that OnlineAdController looks up in the remote ad data.
 */
package com.tencent.ads.channeltype;

public enum OnlineChannelType {
    unity
}
