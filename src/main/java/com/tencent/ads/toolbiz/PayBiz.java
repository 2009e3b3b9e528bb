/*
 * Keeps one shared-preferences entry per product id holding the buyer's uid and token as JSON, so
 * a later purchase of the same product replaces the earlier entry. checkPurchaseData reports every
 * kept product id to the game's payment callback with code 3, and reportOrder sends the order
 * fields to the log server on its own.
 */
package com.tencent.ads.toolbiz;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.log.server.ServerLog;
import com.tencent.sdk.AdApi;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Set;

/**
 * Records the paid purchases, one entry a product id, and reports orders to the log server.
 */
public class PayBiz {
    private static PayBiz instance;
    private SharedPreferences purchases;

    public static PayBiz getInstance(Context context) {
        if (instance == null) {
            instance = new PayBiz();
        }
        // The preferences are looked up again on every call, so getInstance must run before any
        // other method uses them.
        instance.purchases = context.getSharedPreferences("purchase_data", Context.MODE_PRIVATE);
        return instance;
    }

    public void recordPurchaseData(String uid, String productId, String token) {
        try {
            JSONObject record = new JSONObject().put("uid", uid).put("token", token);
            purchases.edit().putString(productId, record.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportOrder(Context context, String productId, String token, String uid) {
        HashMap<String, Object> order = new HashMap<>();
        order.put("product_id", productId);
        order.put("purchase_token", token);
        order.put("uid", uid);
        ServerLog.getInstance().sendLog(context, "pay_order", order);
    }

    public void checkPurchaseData(Context context) {
        Set<String> productIds = purchases.getAll().keySet();
        if (!productIds.isEmpty()) {
            // Nothing is reported when no purchase is kept.
            AdApi.getPaymentCb().LtPayResult(3, productIds.toArray(new String[0]));
        }
    }
}
