/*
 * Verifies a purchase signature with RSA and SHA-1 against a Base64 X.509 public key, answering
 * false on any empty input or any failure.
 */
package com.tencent.pay.paymanage;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.ads.Logger;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's RSA public key.
 */
public class Security {

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Empty input is refused before any crypto runs.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Logger.i("Purchase verification failed: missing data.");
            return false;
        }
        try {
            // Bad Base64 or a malformed key throws here and is caught below, giving false.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The data is checked as its UTF-8 bytes, so it must be exactly the signed string.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.i("Purchase verification failed: " + e);
            return false;
        }
    }
}
