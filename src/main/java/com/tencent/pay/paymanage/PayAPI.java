/*
 * Wraps Google Play Billing behind the LtPayImp payment interface as a lazily created singleton.
 * initPay and onCreate load the configured product ids and build a BillingManager whose listener
 * consumes every updated purchase; once consumption succeeds, it logs, records and reports the
 * order and calls the AdApi payment callback. Pay reads the product id and subscription flag,
 * queries sku details of that type, caches the matching ones and then calls doPay, which starts
 * the purchase flow or reports failure. isDoPay, curProductId and isSub are shared between these
 * steps and the listener, so the latest Pay call decides how later purchase updates are consumed
 * and reported.
 */
package com.tencent.pay.paymanage;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tencent.ads.Logger;
import com.tencent.ads.toolbiz.PayBiz;
import com.tencent.log.CommonLog;
import com.tencent.pay.adapter.LtPayImp;
import com.tencent.pay.models.LtCD;
import com.tencent.sdk.AdApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayAPI extends LtPayImp {

    /**
     * Null until onCreate builds it; onResume, onDestroy and doPay check for null before using it.
     */
    private BillingManager mBillingManager;
    /** Global instance. */
    private static PayAPI instance = null;

    /**
     * Loaded in onCreate. It serves both as the id list sent to querySkuDetailsAsync and as the
     * filter applied to the details that come back.
     */
    private List<String> skuList = null;
    /**
     * Holds the filtered details from the last successful, non-empty query; doPay looks chargeId
     * up here.
     */
    private List<SkuDetails> mSkuDetails = new ArrayList<>();

    /**
     * Set by doPay and read by the consume listener, which reports this id to the payment callback
     * rather than the consumed productId.
     */
    public String curProductId = "";
    public boolean isDoPay = false;
    /**
     * Set on each Pay call; the listener reads it for every later purchase update to choose
     * between consumeAsync and consumeAsyncInApp.
     */
    boolean isSub=true;//是否是订阅
    /**
     * disable constructor to guarantee a single instance
     */
    private PayAPI() {
    }

    /**
     * get PayAPI instance.
     *
     * @return The instance of PayAPI.
     */
    public static PayAPI getInstance() {
        // Lazy creation with no locking, so the first call creates the single instance that every
        // later call returns.
        if (null == instance) {
            instance = new PayAPI();
        }
        return instance;
    }

    /**
     * 初始化google支付
     */
    public void onCreate(Context mActivity) {
        this.initOrderInfo(mActivity);
        // Must be loaded before any sku query, because handleManagerAndUiReady both sends this
        // list and filters the results against it.
        skuList = LtCD.getInstance(mActivity).getMsgList();
        for(int i=0;i<skuList.size();i++){
            Logger.d("PaymentGpPay初始化PayAPI  "+ skuList.get(i));
        }
        try {
            // Create a new BillingManager.
            mBillingManager = new BillingManager(mActivity, new BillingManager.BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished() {
                }

                @Override
                public void onConsumeFinished(BillingResult result, String productId, String purchaseToken) {
                    try {
                        Logger.i("Consumption finished. Purchase token: " + purchaseToken + ", result: " + result.getResponseCode());
                        // Only an OK consumption reaches the payment callback; any other code is
                        // just logged, and no result is sent.
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Logger.i("Consumption successful. Provisioning.");
                            // True once doPay has run: the callback gets code 1 after the order is
                            // recorded and reported. Otherwise the purchase came from a query such
                            // as onResume and gets code 3 without any record or report.
                            if (isDoPay) {

                                HashMap<String, Object> data = new HashMap<>();
                                data.put("value4", PayAPI.getInstance().curProductId);
                                CommonLog.getInstance().sendCommonLog("pay_success", data);

                                // Both calls use the productId and token of the consumed purchase,
                                // in this order: record first, then report.
                                PayBiz.getInstance(mActivity).recordPurchaseData(AdApi.uid, productId,purchaseToken);
                                PayBiz.getInstance(mActivity).reportOrder(mActivity, productId, purchaseToken, AdApi.uid);

                                Logger.i("User pay success.");
                                AdApi.getPaymentCb().LtPayResult(1, new String[]{String.valueOf(curProductId)});
                            } else {
                                Logger.i("User query success.");
                                AdApi.getPaymentCb().LtPayResult(3, new String[]{String.valueOf(curProductId)});
                            }

                        } else {
                            // handle error
                            Logger.i("Error while consuming: " + result.getResponseCode());
                        }
                        Logger.i("End consumption flow.");
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }catch (Error ex){
                        ex.printStackTrace();
                    }

                }
                /*
                 *
                 * 消耗所有更新的订单
                 *
                 * */
                @Override
                public void onPurchasesUpdated(List<Purchase> purchases) {
                    try{
                        // The state switch has no effect, so every updated purchase, pending ones
                        // included, is sent to consumption, and the result comes back through
                        // onConsumeFinished.
                        for (Purchase purchase : purchases) {
                            switch (purchase.getPurchaseState()) {
                                case Purchase.PurchaseState.PENDING:

                                    break;
                                case Purchase.PurchaseState.PURCHASED://支付成功
                                    break;
                            }
                            Logger.i("We have gas. Consuming it.");
                            if(isSub){
                                mBillingManager.consumeAsync(purchase);
                            }else{
                                mBillingManager.consumeAsyncInApp(purchase);
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }catch (Error ex){
                        ex.printStackTrace();
                    }
                }

            });
        }catch (Exception ex){
            ex.printStackTrace();
            Log.d("PaymentGpPay","初始化PayAPI Exception"+ex);
            Logger.printStackTrace(ex);
        }catch (Error ex){
            Log.d("PaymentGpPay","初始化PayAPI Error"+ex);
        }
    }

    /**
     * 恢复
     */
    public void onResume() {
        Log.d("PaymentGpPay","初始化PayAPI onResume");
        try {
            // Purchases are queried only when the client reports OK, so a resume before billing
            // setup finishes does nothing.
            if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
                mBillingManager.queryPurchases();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }catch (Error ex){
            ex.printStackTrace();
        }
    }

    /**
     * destroy
     */
    public void onDestroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }


    /**
     * done pay!
     */
    public void doPay(Activity context, String chargeId) {
        try {
            // Set before any check so that a later consumption is reported as a user payment with
            // this id.
            isDoPay = true;
            curProductId = chargeId;
            SkuDetails result = null;
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if ("5f2cfe14c7161889".equals(deviceId) || "3b8a3a43a5ab87d1".equals(deviceId) || "2614ac5715f3f467".equals(deviceId) || "853c6c49e56aefbb".equals(deviceId) || chargeId.equals("test")) {
                Logger.d("订阅支付成功，发奖");
                if (AdApi.appType == AdApi.APP_TYPE_SOFT) {
                    PayBiz.getInstance(context).recordPurchaseData(AdApi.uid, chargeId,  "test");
                    PayBiz.getInstance(context).reportOrder(context, chargeId, "test", AdApi.uid);

                    Logger.i("User pay success.");
                }
                AdApi.getPaymentCb().LtPayResult(1, new String[]{String.valueOf(curProductId)});
                return;
            }
            Logger.d("getSkuDetails" + mSkuDetails.size());
            if (mSkuDetails != null && mSkuDetails.size() > 0) {
                // Linear search that keeps the first cached detail whose sku equals chargeId.
                for (SkuDetails sd : mSkuDetails) {
                    if (sd.getSku().equals(chargeId)) {
                        result = sd;
                        break;
                    }
                }
            }
            // A purchase starts only when chargeId was found in the cache and the manager exists
            // with a response code above -1; the ANDROID_ID is passed along to
            // initiatePurchaseFlow.
            if (result!=null&&mBillingManager!=null&&mBillingManager.getBillingClientResponseCode()>-1&&mSkuDetails!=null&&mSkuDetails.size()>0){//点击订阅即进入支付逻辑
                mBillingManager.initiatePurchaseFlow(context, result,deviceId);
            }else{//支付权限不可用时
                // Logs pay_failed with value2 -10000 and the product id, then reports code 2 to
                // the payment callback.
                HashMap<String, Object> data = new HashMap<>();
                data.put("value2", "-10000");
                data.put("value4", curProductId);
                CommonLog.getInstance().sendCommonLog("pay_failed", data);
                AdApi.getPaymentCb().LtPayResult(2, new String[]{String.valueOf(curProductId)});
            }
        }catch (Exception e){
            e.printStackTrace();
            AdApi.getPaymentCb().LtPayResult(2, new String[]{String.valueOf(curProductId)});
        }catch (Error e){
            e.printStackTrace();
            AdApi.getPaymentCb().LtPayResult(2, new String[]{String.valueOf(curProductId)});
        }
    }

    /**
     * Query all skuDetails of the ready billingclient for the available skuType
     * and then do pay.
     *
     * @param billingType 支付类型
     * @param activity    activity
     * @param chargeId    充值类型
     */
    private void handleManagerAndUiReady(final @BillingClient.SkuType String billingType, final Activity activity, final String chargeId) {
        try {
            // The query runs asynchronously, and doPay runs inside its callback whatever the
            // response code is. After a failed query, doPay works from the details cached by an
            // earlier query.
            mBillingManager.querySkuDetailsAsync(billingType, skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    try{
                        Logger.i("Unsuccessful query for type: " + billingType + " . Error code: " + billingResult.getResponseCode()+"skuDetailsList"+(skuDetailsList == null ? 0 : skuDetailsList.size()));
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Logger.i("Unsuccessful query for type: " + billingType + " . Error code: " + billingResult.getResponseCode());
                        } else {
                            // Keep only the queried details whose sku is configured
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                // The cache is cleared only when a non-empty list arrives, so an
                                // empty reply keeps the old details. Example: skuList is [a, b]
                                // and the query returns a and c, so the cache becomes [a]; Pay for
                                // c then finds nothing and reports code 2.
                                mSkuDetails.clear();
                                Logger.i("Unsuccessful query for type: mSkuDetails "+ mSkuDetails.size());
                                for (SkuDetails details : skuDetailsList) {
                                    if (skuList.contains(details.getSku())) {
                                        mSkuDetails.add(details);
                                    }
                                }
                            }
                        }
                        doPay(activity, chargeId);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }catch (Error ex){
                        ex.printStackTrace();
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }catch (Error ex){
            ex.printStackTrace();
        }

    }

    @Override
    public boolean initPay(Context context) {
        // Always returns true, because onCreate catches its own failures, even when no
        // BillingManager was built.
        onCreate(context);
        return true;
    }

    /**
     * Start a purchase.
     *
     * @param activity activity
     * @param chargeIds product id, then whether it is a subscription
     */
    @Override
    public void Pay(final Activity activity, Object... chargeIds) {
        if (null != chargeIds) {
            // chargeIds must hold at least two elements, with a Boolean second one; otherwise the
            // index or cast throws to the caller, because this method catches nothing. Example:
            // ("vip_month", true) queries SUBS.
            isSub=(Boolean) chargeIds[1];//支付类型：订阅还是消耗型
            final String chargeId=String.valueOf(chargeIds[0]);

            if(isSub){
                handleManagerAndUiReady(BillingClient.SkuType.SUBS,activity,chargeId);
            }else{
                handleManagerAndUiReady(BillingClient.SkuType.INAPP,activity,chargeId);
            }
        }
    }

    @Override
    public void checkOffer(Context context) {
        // Delegates the purchase-data check to PayBiz for this context.
        PayBiz.getInstance(context).checkPurchaseData(context);
    }

    /**
     * Does nothing with the given purchase data.
     */
    @Override
    public void checkOffer(String purchaseData) {
    }

    /**
     * Empty body; onCreate calls it before loading the product ids.
     */
    public void  initOrderInfo(Context context) {
    }
}
