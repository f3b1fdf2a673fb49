/*
 * Verifies an RSA signature over a text using SHA-256, decoding both the public key and the
 * signature from Base64. Every checked crypto or encoding failure is logged and turned into false
 * instead of being thrown.
 */
package com.IAP;

import android.text.TextUtils;
import android.util.Base64;

import com.alneren.ad.AppLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class CipherUtil {
    private static final String TAG = "HMS_LOG_CipherUtil";

    /**
     * This is the algorithm name passed to Signature.getInstance, and it must match the RSA key
     * produced by the key factory below.
     */
    private static final String SIGN_ALGORITHMS = "SHA256WithRSA";

    /**
     * Check the RSA signature.
     *
     * @param content   Text content to be verified
     * @param sign      Signature content to be verified
     * @param publicKey RSA Public key
     * @return boolean true if verification succeeds, false otherwise
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        // A null or empty key is rejected before any crypto work. A null content is not guarded
        // and escapes as an unchecked exception, because only checked exceptions are caught below.
        if (TextUtils.isEmpty(publicKey)) {
            AppLog.e( "Cipher","publicKey is null");
            return false;
        }
        try {
            KeyFactory publicKeyFactory = KeyFactory.getInstance("RSA");
            // Flag 0 is Base64.DEFAULT, so the decoded bytes must form an X.509
            // SubjectPublicKeyInfo for generatePublic to accept them.
            byte[] encodedKey = Base64.decode(publicKey, 0);
            PublicKey pubKey = publicKeyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(pubKey);
            // The content is verified as UTF-8 bytes, so a signer using another encoding for
            // non-ASCII text gets false.
            signature.update(content.getBytes("utf-8"));
            // A well-formed signature that doesn't match yields false, while an unparseable one
            // throws SignatureException.
            return signature.verify(Base64.decode(sign, 0));
        } catch (NoSuchAlgorithmException e) {
            AppLog.e("Cipher","doCheck NoSuchAlgorithmException" + e);
        } catch (InvalidKeySpecException e) {
            AppLog.e("Cipher","doCheck InvalidKeySpecException" + e);
        } catch (InvalidKeyException e) {
            AppLog.e("Cipher","doCheck InvalidKeyException" + e);
        } catch (SignatureException e) {
            AppLog.e("Cipher","doCheck SignatureException" + e);
        } catch (UnsupportedEncodingException e) {
            AppLog.e("Cipher","doCheck UnsupportedEncodingException" + e);
        }
        // This line is reached only after a caught exception, so callers cannot tell a failure
        // apart from a mismatch except through the log.
        return false;
    }


}
