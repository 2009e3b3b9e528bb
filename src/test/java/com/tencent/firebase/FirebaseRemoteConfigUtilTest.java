/*
 * Robolectric tests for the remote config fetch: a temp JSON file named by a system property
 * serves the values, and each callback the game sets is recorded with a prefix so the order can be
 * checked.
 */
package com.tencent.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tencent.ads.OnlineSDKAdApi;
import com.tencent.ads.channeltype.OnlineChannelType;
import com.tencent.ads.models.OnlineShowData;
import com.tencent.ads.toolbiz.OnlineAdController;
import com.tencent.sdk.AdApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseRemoteConfigUtilTest {
    private final List<String> values = new ArrayList<>();
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdApi.remoteConfigResultCallback = new RemoteConfigResultCallback() {
            public void OnInitSuccess(String data) { values.add("init " + data); }
            public void OnAdValueSuccess(String data) { values.add("ad " + data); }
            public void OnServersSuccess(String data) { values.add("servers " + data); }
        };
        AdApi.init(activity);
    }

    private void fetch(String servedJson) throws Exception {
        // The file is created only to get a unique name and then deleted, so a null body leaves no
        // file to serve.
        File served = File.createTempFile("remote-config", ".json");
        served.delete();
        if (servedJson != null) Files.writeString(served.toPath(), servedJson);
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, served.getPath());
        // The two names are the keys holding the ad data and the server list.
        FirebaseRemoteConfigUtil.getInstance().initRemoteConfig(activity, "ad_config", "server_list");
        // Runs the fetch callbacks, which are posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchedValuesReachTheGameAndTheAdDataIsKept() throws Exception {
        fetch("{\"com_tencent_sdk_init\":\"v2\",\"ad_config\":\"{\\\"unity\\\":0}\",\"server_list\":\"a,b\"}");
        // Init value, ad data and server list reach the game in that order, and the ad data is
        // saved, which switches unity off.
        assertEquals(Arrays.asList("init v2", "ad {\"unity\":0}", "servers a,b"), values);
        assertFalse(OnlineAdController.getInstance().isRequestAd(OnlineChannelType.unity, OnlineShowData.PushType.AD));

        values.clear();
        fetch(null);
        // With nothing served, the last fetched values are reported again.
        assertEquals(Arrays.asList("init v2", "ad {\"unity\":0}", "servers a,b"), values);

        values.clear();
        fetch("{\"com_tencent_sdk_init\":\"\",\"ad_config\":\"\"}");
        // Empty strings produce no callbacks, and the absent server_list key produces none either.
        assertEquals(Arrays.asList(), values);
    }

    @Test
    public void nothingIsFetchedWithoutLogType1() throws Exception {
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // logTypes lists log types joined by _; without 1 nothing is fetched, and with no entry at
        // all nothing is fetched either.
        metaData.putString("logTypes", "2_3_4");
        fetch("{\"com_tencent_sdk_init\":\"v3\"}");
        metaData.remove("logTypes");
        fetch("{\"com_tencent_sdk_init\":\"v3\"}");
        assertEquals(Arrays.asList(), values);
    }

    @Test
    public void theGivenActivityIsUsedWhenTheSdkHasNone() throws Exception {
        // With no SDK activity, the activity passed to initRemoteConfig is used; only the init key
        // is served, so only init reports.
        OnlineSDKAdApi.setActivity(null);
        fetch("{\"com_tencent_sdk_init\":\"v4\"}");
        assertEquals(Arrays.asList("init v4"), values);
    }
}
