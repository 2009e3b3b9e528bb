/*
 * Contract for a payment backend: initPay sets it up, Pay starts a purchase of the given charge
 * ids, and checkOffer looks for kept purchases, either on the device or in given purchase data.
 */
package com.tencent.pay.adapter;

import android.app.Activity;
import android.content.Context;

public abstract class LtPayImp {
    public abstract boolean initPay(Context context);

    public abstract void Pay(Activity activity, Object... chargeIds);

    public abstract void checkOffer(Context context);

    public abstract void checkOffer(String purchaseData);
}
