/*
 * Robolectric tests of PayAPI against the billing stub, with every payment callback recorded in
 * results as "code ids". The stub posts its answers to the main looper, so each call that reaches
 * billing is followed by idle before anything is checked. buyUnverified runs a full purchase flow
 * with a purchase whose signature fails, and PayAPI must stay silent. handOnVerified then feeds
 * the same purchase past the signature check through BillingManager's listener, which reaches the
 * success path without a valid signing key. A LogServer runs for each test so the server reports
 * of payments can be awaited.
 */
package com.tencent.pay.paymanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.sdk.AdApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import logserver.LogServer;

@RunWith(RobolectricTestRunner.class)
public class PayAPITest {
    private final List<String> results = new ArrayList<>();
    private final PayAPI pay = PayAPI.getInstance();
    private Activity activity;
    private LogServer server;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new LogServer(activity);
        // Arrays.toString prints a null id array as "null", so "2 null" is code 2 with no product
        // ids.
        AdApi.setPaymentCb((code, ids) -> results.add(code + " " + Arrays.toString(ids)));
        AdApi.init(activity);
        // Runs the stub's posted startConnection answer, so billing is set up before any test
        // calls Pay.
        idle();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FirebaseAnalytics.Event lastEvent() {
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(activity).events;
        return events.get(events.size() - 1);
    }

    /** Buys productId with a queued purchase whose signature is bad, so the check drops it. */
    private Purchase buyUnverified(String productId, String token, boolean isSub) throws Exception {
        // The JSON has no purchaseState, which the stub reads as PURCHASED; only the signature is
        // wrong.
        Purchase purchase = new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\"}", "bad-signature");
        BillingClient.queuePurchase(purchase);
        pay.Pay(activity, productId, isSub);
        idle();
        // A purchase that fails the check gives no callback at all, neither success nor failure.
        assertEquals(Collections.emptyList(), results);
        return purchase;
    }

    /** Hands a purchase on behind the signature check, as BillingManager does with a verified one. */
    private void handOnVerified(Purchase purchase) throws Exception {
        // Reflection on the private fields mBillingManager and mBillingUpdatesListener; renaming
        // either field breaks every test that uses this helper.
        Field manager = PayAPI.class.getDeclaredField("mBillingManager");
        manager.setAccessible(true);
        Field listener = BillingManager.class.getDeclaredField("mBillingUpdatesListener");
        listener.setAccessible(true);
        ((BillingManager.BillingUpdatesListener) listener.get(manager.get(pay))).onPurchasesUpdated(Collections.singletonList(purchase));
        idle();
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        // Nothing is queued, so the stub ends the flow with USER_CANCELED, which is 1. That shows
        // up as value2 "1" in pay_failed, and the callback gets code 2 with null ids.
        pay.Pay(activity, "coins_100", false);
        idle();
        assertEquals(Arrays.asList("2 null"), results);
        assertEquals("pay_failed", lastEvent().name);
        assertEquals("1", lastEvent().params.getString("value2"));

        // An id the game's list lacks fails with the id itself and value2 "-10000". That failure
        // is also sent to the log server.
        pay.Pay(activity, "not_listed", true);
        idle();
        assertEquals(Arrays.asList("2 null", "2 [not_listed]"), results);
        assertEquals("pay_failed", lastEvent().name);
        assertEquals("-10000", lastEvent().params.getString("value2"));
        assertTrue(server.await("\"value2\":\"-10000\""));
    }

    @Test
    public void inAppPurchaseIsConsumedOnlyBehindTheCheck() throws Exception {
        Purchase purchase = buyUnverified("coins_100", "token-1", false);

        // Consuming succeeds because the stub owns token-1 after the flow. The result is code 1, a
        // pay_success event naming the product in value4, and a server report carrying the
        // purchase token.
        handOnVerified(purchase);
        assertEquals(Arrays.asList("1 [coins_100]"), results);
        assertEquals("pay_success", lastEvent().name);
        assertEquals("coins_100", lastEvent().params.getString("value4"));
        assertTrue(server.await("\"purchase_token\":\"token-1\""));

        // checkOffer is not followed by idle, so the code 3 callback for the delivered coins_100
        // comes straight from PayAPI's own state.
        pay.checkOffer(activity);
        assertEquals(Arrays.asList("1 [coins_100]", "3 [coins_100]"), results);

        results.clear();
        // Handing the same purchase on again gives no callback, so a product is delivered once per
        // purchase.
        handOnVerified(purchase);
        assertEquals(Collections.emptyList(), results);
    }

    @Test
    public void subscriptionIsAcknowledgedAndQueriedOnResumeUntilDestroyed() throws Exception {
        // isSub makes the flow a subscription, which is acknowledged and not consumed, so the stub
        // keeps vip_month owned as a subs purchase.
        Purchase purchase = buyUnverified("vip_month", "token-2", true);
        handOnVerified(purchase);
        assertEquals(Arrays.asList("1 [vip_month]"), results);

        // Clearing first leaves only the logs that onResume writes.
        ShadowLog.clear();
        // onResume queries owned purchases. The stub still holds vip_month with its bad signature,
        // and the check reports it under the OnlineSDK tag.
        pay.onResume();
        assertTrue(ShadowLog.getLogsForTag("OnlineSDK").stream().anyMatch(log -> log.msg.contains("signature is bad")));

        // After onDestroy, a Pay call produces no callback, not even a failure.
        pay.onDestroy();
        results.clear();
        pay.Pay(activity, "coins_100", false);
        idle();
        assertEquals(Collections.emptyList(), results);
    }

    @Test
    public void signatureIsCheckedAgainstThePayKey() throws Exception {
        // A fresh RSA pair signs the JSON with SHA1withRSA. Both the signature and the public key
        // are Base64 with no line breaks, the form verifyPurchase is given.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("{\"productId\":\"coins_100\"}".getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

        // Only the exact signed JSON passes. A changed product id, an empty key, and a Base64
        // string that is not a public key all give false.
        assertTrue(Security.verifyPurchase(key, "{\"productId\":\"coins_100\"}", signature));
        assertFalse(Security.verifyPurchase(key, "{\"productId\":\"coins_500\"}", signature));
        assertFalse(Security.verifyPurchase("", "{\"productId\":\"coins_100\"}", signature));
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", "{\"productId\":\"coins_100\"}", signature));
    }
}
