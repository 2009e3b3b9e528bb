/*
 * Lets the SDK hand payment outcomes back to the game.
 */
package com.tencent.pay.adapter;

/**
 * The game's payment callback: code 1 paid, 2 failed, 3 found by a query, with the product ids.
 */
public interface LtPayCallback {
    void LtPayResult(int code, String[] productIds);
}
