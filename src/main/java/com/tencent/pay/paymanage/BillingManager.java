package com.tencent.pay.paymanage;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tencent.ads.Logger;
import com.tencent.log.CommonLog;
import com.tencent.pay.models.LtCD;
import com.tencent.sdk.AdApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * A reference to BillingClient
     **/
    private BillingClient mBillingClient;

    /**
     * True if billing service is connected now.
     */
    private boolean mIsServiceConnected;

    private final BillingUpdatesListener mBillingUpdatesListener;

    private final Context mActivity;

    /**
     * Cache of verified purchases owned by the user.
     */
    private final List<com.android.billingclient.api.Purchase> mPurchases = new ArrayList<com.android.billingclient.api.Purchase>();

    /**
     * Tokens already scheduled to be acknowledged or consumed
     **/
    private Set<String> mTokensToBeConsumed;

    /**
     * Response code until billing setup has finished.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    /**
     * Stays -1 until the first setup callback, which then stores the code whether or not it is OK.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    // 公钥
    private static String BASE_64_ENCODED_PUBLIC_KEY = "";

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(BillingResult result, String sku, String purchaseToken);

        void onPurchasesUpdated(List<com.android.billingclient.api.Purchase> purchases);
    }

    /**
     * Listener for the Billing client state to become connected
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    public BillingManager(Context activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        LtCD Ltcd = LtCD.getInstance(activity);
        // The key is kept in a static, so the most recently constructed manager decides the key
        // used by every instance.
        BASE_64_ENCODED_PUBLIC_KEY = Ltcd.getPayKey();
        Logger.i("Creating Billing client."+BASE_64_ENCODED_PUBLIC_KEY);
        try {
            // The Billing Library requires enablePendingPurchases() before build(). Exceptions and
            // Errors are both caught, so the constructor never throws, but mBillingClient may stay
            // null.
            mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
            Logger.i("Starting setup.");

            // Start setup. This is asynchronous and the specified listener will be called
            // once setup completes.
            // It also starts to report all the new purchases através onPurchasesUpdated() callback.
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    // Notifying the listener that billing client is ready
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Logger.i("Setup successful. Querying inventory.");
                    // Runs only after a successful setup, and after the listener has been told
                    // setup finished.
                    queryPurchases();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries in-app purchases, and subscriptions when supported, and passes the result on.
     **/
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                try {
                    long time = System.currentTimeMillis();
                    // queryPurchases is synchronous. It runs on whichever thread calls
                    // executeServiceRequest, or inside the setup callback.
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    Logger.i("Querying purchases elapsed time:" + (System.currentTimeMillis() - time) + " ms");
                    // If there are subscriptions supported, we add subscription rows as well
                    if (areSubscriptionsSupported()) {
                        Purchase.PurchasesResult subscriptionResult
                                = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        Logger.i("Querying purchases and subscriptions elapsed time: "
                                + (System.currentTimeMillis() - time) + " ms");
                        Logger.i("Querying subscriptions result code: "
                                + subscriptionResult.getResponseCode()
                                + " Purchases size: " + subscriptionResult.getPurchasesList().size());

                        if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Subscription purchases are appended to the in-app result's list, so
                            // one callback reports both kinds. They are merged only when the
                            // subscription query returned OK.
                            purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                        } else {
                            Logger.i("Got an error response trying to query subscription purchases");
                        }
                    } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logger.i("Skipped subscription purchases query since they are not supported");
                    } else {
                        // The error is only logged here; onQueryPurchasesFinished then discards
                        // the result.
                        Logger.i("queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                    }
                    onQueryPurchasesFinished(purchasesResult);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        try {
            // Have we been disposed of in the meantime? If so, or bad result code, then quit
            if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Logger.i("Billing client was null or result code (" + result.getResponseCode() + ")"
                        + "was bad - quitting");
                return;
            }

            Logger.i("Query inventory was successful.");

            // Update the UI and purchases inventory with new list of purchases
            mPurchases.clear();
            // mPurchases is cleared just before this call, so verifiedStart is 0 and the listener
            // receives the full verified set.
            onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks if subscriptions are supported for current client
     */
    public boolean areSubscriptionsSupported() {
        BillingResult result = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.i("areSubscriptionsSupported() got an error response: " + result.getResponseCode());
        }
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Start a startServiceConnection to Google Play InApp Billing service
     *
     * @param executeOnSuccess this runnable will be executed once the startServiceConnection is successful
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Logger.i("Setup finished. Response code: " + responseCode);

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
        try {
            Logger.i("onPurchasesUpdated() = " + result.getResponseCode());
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Marks where this batch starts in mPurchases, so only purchases added by this
                // call are reported. For example, with 3 cached purchases and 2 new ones of which
                // 1 has a bad signature, subList(3, 4) reports 1.
                int verifiedStart = mPurchases.size();
                for (com.android.billingclient.api.Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
                List<com.android.billingclient.api.Purchase> verifiedPurchases =
                        new ArrayList<com.android.billingclient.api.Purchase>(mPurchases.subList(verifiedStart, mPurchases.size()));
                mBillingUpdatesListener.onPurchasesUpdated(verifiedPurchases);
            } else {
                // Every non-OK code takes this path. It logs pay_failed with the code and the
                // current product id, then reports result 2 with no purchase.
                Logger.i("onPurchasesUpdated() got unknown resultCode: " + result.getResponseCode() + "msg = " + result.getDebugMessage());
                HashMap values = new HashMap<>();
                values.put("value2",result.getResponseCode()+"");
                values.put("value4",PayAPI.getInstance().curProductId);
                CommonLog.getInstance().sendCommonLog("pay_failed",values);
                AdApi.getPaymentCb().LtPayResult(2,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Verifies the purchase signature and caches the purchase if it is valid.
     *
     * @param purchase Purchase to be handled
     */
    private void handlePurchase(com.android.billingclient.api.Purchase purchase) {
        // A purchase with a bad signature is dropped here. It never reaches the listener and is
        // never acknowledged or consumed.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Logger.i("Got a purchase: " + purchase + " : but signature is bad. Skipping...");
            return;
        }

        Logger.i("Got a verified purchase: " + purchase);

        mPurchases.add(purchase);
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (Exception e) {
            Logger.i("Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(final Activity activity, final SkuDetails skuDetails, final String oldSku) {
        try {
            Logger.i("skuDetails = " + skuDetails.getSku());
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
                    flowParams.setSkuDetails(skuDetails);
                    // The result is only logged; the purchase outcome arrives later through
                    // onPurchasesUpdated.
                    BillingResult result = mBillingClient.launchBillingFlow(activity, flowParams.build());
                    Logger.i("skuDetails() got unknown resultCode: " + result.getResponseCode() + "msg = " + result.getDebugMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {

        // This loop only logs the requested ids; it does not filter them.
        for (int i = 0; i < skuList.size(); i++) {
            Logger.i("Unsuccessful query for type: +itemType = " + itemType + "  mSkuDetails  " + skuList.get(i));
        }
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the purchase async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                            }
                        });
            }
        };

        // If not connected, the query runs only after a successful reconnect. Otherwise the
        // listener is never called.
        executeServiceRequest(queryRequest);
    }

    /**
     * Acknowledges a purchase, skipping tokens that are already scheduled.
     *
     * @param purchase purchase.
     */
    public void consumeAsync(final  com.android.billingclient.api.Purchase purchase) {

        try {
            // If we've already scheduled to consume this token - no action is needed
            if (mTokensToBeConsumed == null) {
                mTokensToBeConsumed = new HashSet<>();
            } else if (mTokensToBeConsumed.contains(purchase.getPurchaseToken())) {
                Logger.i("Token was already scheduled to be consumed - skipping...");
                return;
            }
            mTokensToBeConsumed.add(purchase.getPurchaseToken());

            final AcknowledgePurchaseResponseListener onConsumeListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Logger.i("onConsumeResponse code = " + billingResult.getResponseCode() + "  ,msg = " + billingResult.getDebugMessage() + " ,purchaseToken = ");

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logger.i("onConsumeResponse success");
                    } else {
                        Logger.i("onConsumeResponse failed");
                    }
                    // Only the first SKU of the purchase is reported.
                    mBillingUpdatesListener.onConsumeFinished(billingResult, purchase.getSkus().get(0),purchase.getPurchaseToken());
                }
            };

            Runnable queryRequest = new Runnable() {
                @Override
                public void run() {
                    // Acknowledge the purchase async
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    mBillingClient.acknowledgePurchase(params, onConsumeListener);
                }
            };
            executeServiceRequest(queryRequest);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Consumes an in-app purchase, skipping tokens that are already scheduled.
     *
     * @param purchase purchase.
     */
    public void consumeAsyncInApp(final  com.android.billingclient.api.Purchase purchase) {
        // Consumes the purchase so it can be bought again, using the same one-time token guard as
        // consumeAsync.
        try {
            // If we've already scheduled to consume this token - no action is needed
            if (mTokensToBeConsumed == null) {
                mTokensToBeConsumed = new HashSet<>();
            } else if (mTokensToBeConsumed.contains(purchase.getPurchaseToken())) {
                Logger.i("Token was already scheduled to be consumed - skipping...");
                return;
            }
            mTokensToBeConsumed.add(purchase.getPurchaseToken());

            final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logger.i("onConsumeResponse success");
                    } else {
                        Logger.i("onConsumeResponse failed");
                    }
                    mBillingUpdatesListener.onConsumeFinished(billingResult, purchase.getSkus().get(0),purchase.getPurchaseToken());
                }
            };

            Runnable queryRequest = new Runnable() {
                @Override
                public void run() {
                    // Consume the purchase async
                    ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    mBillingClient.consumeAsync(params, onConsumeListener);
                }
            };
            executeServiceRequest(queryRequest);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns -1 until the first setup callback has arrived.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * If a BillingClient has started, execute the task immediately. Otherwise, try to startServiceConnection the connection
     * and execute the task.
     *
     * @see #startServiceConnection(Runnable)
     */
    private void executeServiceRequest(Runnable runnable) {
        // The flag is true only after an OK setup and becomes false on disconnect. When it is
        // false, the task runs only if the reconnect succeeds; otherwise it is dropped without any
        // callback.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Closes the connection
     */
    public void destroy() {
        Logger.i("Destroying the manager.");

        // Only a ready client is ended and cleared. Once it is null, onQueryPurchasesFinished
        // returns early.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
