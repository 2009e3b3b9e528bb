/*
 * Robolectric tests for the Unity ad channel as the game sees it: each start records the
 * listener's calls into a list, initializes the SDK through AdApi.init and drains the main looper.
 * Timing is driven by moving the looper's clock, and ad_log records are counted from the Firebase
 * Analytics events by code and format, comparing counts before and after so earlier loads don't
 * matter. Static state such as the singleton manager and the Unity completion state outlives a
 * test, so every change to it is undone in finally.
 */
package com.tencent.ads.channeltype.adunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.ads.channeltype.OnlineBaseChannel;
import com.tencent.ads.channeltype.OnlineChannelType;
import com.tencent.ads.dialog.RewardDialog;
import com.tencent.ads.listener.OnlineAdListener;
import com.tencent.ads.models.OnlineShowData.PushType;
import com.tencent.ads.toolbiz.OnlineAdController;
import com.tencent.ads.toolbiz.RequestCountry;
import com.tencent.sdk.AdApi;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.UnityAdsImplementation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OnlineUnityManagerNewTest {
    /**
     * Listener calls in order, as "method type" strings.
     */
    private final List<String> calls = new ArrayList<>();
    private final OnlineUnityManagerNew unity = OnlineUnityManagerNew.getInstance();
    private Activity activity;

    @Before
    public void start() {
        AdApi.setAdListener(new OnlineAdListener() {
            public void OnStart(PushType type) { calls.add("OnStart " + type); }
            public void OnCompletion(PushType type) { calls.add("OnCompletion " + type); }
            public void OnVideoSkip(PushType type) { calls.add("OnVideoSkip " + type); }
            public void OnClose(PushType type) { calls.add("OnClose " + type); }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdApi.init(activity);
        // Runs the posted init work so the first loads finish before a test starts.
        idle(Duration.ZERO);
    }

    private static void idle(Duration duration) {
        // Moves the main looper's clock forward and runs every task due in that time; ZERO runs
        // only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Ad log records sent with this event code and format. */
    private int adLogs(int event, String format) {
        int count = 0;
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(activity).events) {
            Bundle p = e.params;
            // value1 holds the event code as a string and value2 the format, as sendAdLog writes
            // them.
            if (e.name.equals("ad_log") && p.getString("value1").equals("" + event) && p.getString("value2").equals(format)) count++;
        }
        return count;
    }

    @Test
    public void interstitialShowsThroughTheGamesListenerAndLoadsAgainThreeSecondsLater() {
        assertTrue(unity.CanPlay(PushType.AD));
        assertTrue(unity.CanPlay(PushType.Video));
        // Counts taken before the show for loads (2), shows (4) and finishes (6), so only the
        // change is checked.
        int loads = adLogs(2, "full");
        int shows = adLogs(4, "full");
        int finishes = adLogs(6, "full");

        AdApi.showAd(activity, 0);
        idle(Duration.ZERO);
        // One showAd drives start, completion and close in that order within one looper pass.
        assertEquals(Arrays.asList("OnStart AD", "OnCompletion AD", "OnClose AD"), calls);
        assertEquals(shows + 1, adLogs(4, "full"));
        assertEquals(finishes + 1, adLogs(6, "full"));

        // The reload is delayed: none at 2.9 s, one at exactly 3 s.
        idle(Duration.ofMillis(2900));
        assertEquals(loads, adLogs(2, "full"));
        idle(Duration.ofMillis(100));
        assertEquals(loads + 1, adLogs(2, "full"));
    }

    @Test
    public void rewardedVideoReportsCompletionOrSkip() {
        unity.ShowVideo(activity, 0);
        // Three seconds lets the first video reload before the second show.
        idle(Duration.ofSeconds(3));
        // A skipped state turns the completion callback into OnVideoSkip; finally restores
        // COMPLETED for the other tests.
        UnityAds.completionState = UnityAds.UnityAdsShowCompletionState.SKIPPED;
        try {
            unity.ShowVideo(activity, 0);
            idle(Duration.ZERO);
        } finally {
            UnityAds.completionState = UnityAds.UnityAdsShowCompletionState.COMPLETED;
        }
        assertEquals(Arrays.asList("OnStart Video", "OnCompletion Video", "OnClose Video",
                "OnStart Video", "OnVideoSkip Video", "OnClose Video"), calls);
    }

    private void failNextLoad() {
        // Initializing again with an empty game id makes the following load fail.
        UnityAdsImplementation.initialize(activity, "", new IUnityAdsInitializationListener() {
            public void onInitializationComplete() { }
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) { }
        });
        unity.InitAd();
        idle(Duration.ZERO);
    }

    @Test
    public void failedLoadIsRetriedEveryThirtySecondsUntilErrorMax() {
        int failures = adLogs(3, "full");
        failNextLoad();
        // The failure is logged once, and the type stays unplayable until the retry 30 s later.
        assertFalse(unity.CanPlay(PushType.AD));
        assertEquals(failures + 1, adLogs(3, "full"));
        idle(Duration.ofSeconds(29));
        assertFalse(unity.CanPlay(PushType.AD));
        idle(Duration.ofSeconds(1));
        assertTrue(unity.CanPlay(PushType.AD));

        // Example: the retry's success cleared the count, so these four failures bring it to 4,
        // one short of MAX_ERROR 5, and the next real failure makes 5.
        for (int i = 1; i < OnlineBaseChannel.MAX_ERROR; i++) {
            unity.OnLoadFailed(PushType.AD, "unity", 0);
        }
        assertFalse(unity.IsErrorMax(PushType.AD));
        failNextLoad();
        assertTrue(unity.IsErrorMax(PushType.AD));
        // Counts are per type, so Video is untouched.
        assertFalse(unity.IsErrorMax(PushType.Video));
        // At the maximum no retry comes, even after 60 s.
        idle(Duration.ofSeconds(60));
        assertFalse(unity.CanPlay(PushType.AD));
    }

    @Test
    public void remoteAdDataSwitchesTheChannelOff() {
        // Before any data the answer is true, even for a null type, which isRequestAd ignores.
        assertTrue(OnlineAdController.getInstance().isRequestAd(OnlineChannelType.unity, null));
        OnlineAdController.getInstance().saveNetData(activity, "{\"unity\":1}");
        assertTrue(OnlineAdController.getInstance().isRequestAd(OnlineChannelType.unity, PushType.AD));
        OnlineAdController.getInstance().saveNetData(activity, "{\"unity\":0}");
        assertFalse(OnlineAdController.getInstance().isRequestAd(OnlineChannelType.unity, PushType.AD));

        int loads = adLogs(2, "full");
        // With the channel off, showing starts no new load within 10 s.
        AdApi.showAd(activity, 0);
        idle(Duration.ofSeconds(10));
        assertEquals(loads, adLogs(2, "full"));
    }

    @Test
    public void unityIdComesFromTheSimCountryElseTheLocale() {
        List<String> ids = new ArrayList<>();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        Locale locale = Locale.getDefault();
        try {
            // "br" is upper-cased to BR, so the SIM and the pt-BR locale look up the same key,
            // while US has no key and gives "".
            shadowOf(tm).setSimCountryIso("br");
            RequestCountry.getInstance().getCountryUnityId(ids::add);
            shadowOf(tm).setSimCountryIso("");
            Locale.setDefault(new Locale("pt", "BR"));
            RequestCountry.getInstance().getCountryUnityId(ids::add);
            Locale.setDefault(Locale.US);
            RequestCountry.getInstance().getCountryUnityId(ids::add);
        } finally {
            // Restores the default locale, which is shared by the whole process.
            Locale.setDefault(locale);
        }
        assertEquals(Arrays.asList("4374219", "4374219", ""), ids);
    }

    @Test
    public void rewardDialogScalesTheIconAndItsClickShowsTheInterstitial() {
        RewardDialog dialog = new RewardDialog(activity, "reward_icon", "0", 50, 50, 200, 200, android.R.style.Theme_Dialog);
        dialog.show();
        // Portrait 320x470 against the configured 720x1280: 200 * 320 / 720 = 88 and 200 * 470 / 1280 = 73.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        assertEquals(Arrays.asList(88, 73, 116, 198), Arrays.asList(params.width, params.height, params.x, params.y));

        // Clicking the first view inside the dialog's layout shows the interstitial with the usual
        // callback order.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        idle(Duration.ZERO);
        assertEquals(Arrays.asList("OnStart AD", "OnCompletion AD", "OnClose AD"), calls);
    }
}
