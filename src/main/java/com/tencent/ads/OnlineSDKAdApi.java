/*
 * Keeps one activity for the whole process in a static field, and GetContext hands out that same
 * activity, so both getters give null until setActivity runs.
 */
package com.tencent.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the game's activity, which AdApi.init hands in.
 */
public class OnlineSDKAdApi {
    private static Activity activity;

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context GetContext() {
        return activity;
    }
}
