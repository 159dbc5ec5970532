package com.hg.android.cocos2dx.hgutil.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store with the key of this application.
 */
public class Security {
    private static final String TAG = "InAppBilling";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * @param base64PublicKey the application's public key from the developer console, Base64
     * @param signedData the purchase data as the store sent it
     * @param signature the store's Base64 signature over signedData
     * @return true only when the signature is valid for the data under that key
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty argument is rejected before decoding.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data");
            return false;
        }
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // The key has to be Base64 of an X.509 (SubjectPublicKeyInfo) encoded RSA key.
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // Verified over the UTF-8 bytes exactly as received; any reformatting of the JSON
            // breaks the signature.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
