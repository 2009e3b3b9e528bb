/*
 * Static helpers that read app and device facts from the given context, each answering a fixed
 * fallback instead of throwing.
 */
package com.tencent.ads.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class OnlineBaseParam {

    /**
     * Reads the "cgid" entry from the application meta-data; any exception gives "".
     */
    public static String getCGid(Context context) {
        try {
            // With no meta-data at all the lookup throws and so also returns "", while a missing
            // cgid key gives null.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("cgid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            // A missing package or any other failure logs the trace and returns "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "wifi", "mobile" or "none", from the active network.
     */
    public static String getNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getDevice_name() {
        return Build.MODEL;
    }
}
