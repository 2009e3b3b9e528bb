/*
 * A walkthrough of a game's use of the SDK, run as one Robolectric test that prints what happens
 * instead of asserting. It gives the Remote Config stub a temporary JSON file to serve and sets
 * the game's ids and callbacks. It then initialises AdApi and Remote Config, shows an
 * interstitial, a rewarded video and the reward dialog, tries a purchase and sends one server log.
 * Between steps the main looper is advanced by a set amount of fake time, so the posted and
 * delayed work of each step runs before the next.
 */
package com.tencent.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tencent.ads.channeltype.adunity.OnlineUnityManagerNew;
import com.tencent.ads.dialog.RewardDialog;
import com.tencent.ads.listener.OnlineAdListener;
import com.tencent.ads.models.OnlineShowData;
import com.tencent.firebase.FirebaseRemoteConfigUtil;
import com.tencent.firebase.RemoteConfigResultCallback;
import com.tencent.log.server.ServerLog;
import com.tencent.pay.paymanage.PayAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import logserver.LogServer;

/**
 * The game's part, run under Robolectric: mvn -q test -Dtest=AdApiExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdApiExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LogServer server = new LogServer(activity);
        File remote = File.createTempFile("remote-config", ".json");
        // ad_config's value is itself JSON text, escaped twice here, because the stub serves every
        // value as a string.
        Files.writeString(remote.toPath(), "{\"com_tencent_sdk_init\":\"init-value\",\"ad_config\":\"{\\\"unity\\\":1}\",\"server_list\":\"https://example.invalid\"}");
        // The property must be set before initRemoteConfig, since the stub reads the file only
        // when fetchAndActivate runs; without it the fetch fails.
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, remote.getPath());

        AdApi.uid = "player-1";
        AdApi.gameId = "1001";
        // Each callback prints what it receives, so the output shows which Remote Config results
        // reached the game.
        AdApi.remoteConfigResultCallback = new RemoteConfigResultCallback() {
            public void OnInitSuccess(String data) { System.out.println("remote config init: " + data); }
            public void OnAdValueSuccess(String data) { System.out.println("remote config ad value: " + data); }
            public void OnServersSuccess(String data) { System.out.println("remote config servers: " + data); }
        };
        AdApi.setPaymentCb((code, ids) -> System.out.println("payment: LtPayResult(" + code + ", " + Arrays.toString(ids) + ")"));
        AdApi.setAdListener(new OnlineAdListener() {
            public void OnStart(OnlineShowData.PushType type) { System.out.println("ad: OnStart " + type); }
            public void OnCompletion(OnlineShowData.PushType type) { System.out.println("ad: OnCompletion " + type); }
            public void OnVideoSkip(OnlineShowData.PushType type) { System.out.println("ad: OnVideoSkip " + type); }
            public void OnClose(OnlineShowData.PushType type) { System.out.println("ad: OnClose " + type); }
        });

        AdApi.init(activity);
        FirebaseRemoteConfigUtil.getInstance().initRemoteConfig(activity, "ad_config", "server_list");
        // Duration.ZERO runs only what is already due on the main looper, such as the stub's
        // posted answers, without moving the clock.
        idle(Duration.ZERO);
        OnlineUnityManagerNew unity = OnlineUnityManagerNew.getInstance();
        System.out.println("unity: CanPlay AD " + unity.CanPlay(OnlineShowData.PushType.AD)
                + ", Video " + unity.CanPlay(OnlineShowData.PushType.Video));

        System.out.println("-- interstitial");
        AdApi.showAd(activity, 0);
        // Three seconds of fake time let any delayed work of the ad run, so its listener lines
        // print before the next step.
        idle(Duration.ofSeconds(3));
        System.out.println("-- rewarded video");
        unity.ShowVideo(activity, 0);
        idle(Duration.ofSeconds(3));

        System.out.println("-- reward dialog");
        // The printout below shows which of the four numbers became the window's width, height and
        // position.
        RewardDialog dialog = new RewardDialog(activity, "reward_icon", "0", 50, 50, 200, 200, android.R.style.Theme_Dialog);
        dialog.show();
        System.out.println("reward icon: " + dialog.getWindow().getAttributes().width + "x" + dialog.getWindow().getAttributes().height
                + " at " + dialog.getWindow().getAttributes().x + "," + dialog.getWindow().getAttributes().y);
        // Clicks the first child of the dialog's root view, so this depends on the dialog's layout
        // keeping that view first.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        idle(Duration.ofSeconds(3));

        System.out.println("-- purchase");
        // No purchase is queued with the billing stub, so this flow ends as cancelled and the
        // payment callback reports code 2.
        PayAPI.getInstance().Pay(activity, "coins_100", false);
        idle(Duration.ZERO);

        System.out.println("-- server log");
        ServerLog.getInstance().sendLog(activity, "example_event");
        // The result of await is not checked; the count below is printed either way.
        server.await("example_event");
        System.out.println("log server received " + server.events.size() + " events");
        server.stop();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
