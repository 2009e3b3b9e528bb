/*
 * Robolectric tests for the static Tools helpers, each run after AdApi.init so the SDK's activity
 * is set.
 */
package com.tencent.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.sdk.AdApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdApi.init(activity);
    }

    @Test
    public void textToolsHashConfuseAndRecogniseStoreUrls() {
        // The digest comes back as 32 lower-case hex characters.
        assertEquals("5d41402abc4b2a76b9719d911017c592", Tools.MD5("hello"));

        // isConfuseWord is a static switch: off returns the word as it is, on returns a stable
        // replacement, and digits stay unchanged.
        Tools.isConfuseWord = false;
        assertEquals("reward", Tools.confuseWord("reward"));
        Tools.isConfuseWord = true;
        String confused = Tools.confuseWord("reward");
        // The test expects the game id 1001 once confusion has run.
        assertEquals(1001, Tools.getGameId());
        assertNotEquals("reward", confused);
        assertEquals(confused, Tools.confuseWord("reward"));
        assertEquals("123", Tools.confuseWord("123"));

        // A leading space is accepted for the market scheme, only https counts for the store
        // address, and an empty string is false.
        assertTrue(Tools.isGooglePlayUrl(" market://details?id=a"));
        assertTrue(Tools.isGooglePlayUrl("https://play.google.com/store"));
        assertFalse(Tools.isGooglePlayUrl("http://play.google.com/store"));
        assertFalse(Tools.isGooglePlayUrl(""));
    }

    @Test
    public void deviceToolsReadTheActivitysContext() {
        assertTrue(Tools.isNetWorking(activity));
        // Text from & on is ignored, so a package name with a referrer suffix still counts as
        // installed.
        assertTrue(Tools.isInstall(activity, activity.getPackageName() + "&referrer=x"));
        assertFalse(Tools.isInstall(activity, "com.example.absent"));
        // Robolectric's default screen is 320 pixels wide.
        assertEquals(320, Tools.getDisplayMetrics(activity).widthPixels);

        // startIntent aims the intent at the given package, with the given URI as its data.
        Tools.startIntent(activity, Uri.parse("market://details?id=com.example"), "com.android.vending");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", started.getPackage());
        assertEquals(Uri.parse("market://details?id=com.example"), started.getData());

        Tools.callWebBrowser(activity, "https://example.com");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com"), started.getData());

        // Neither overload starts anything for a package that is not installed.
        Tools.openApp("com.example.absent", activity);
        Tools.openApp("com.example.absent", activity, new Bundle());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
