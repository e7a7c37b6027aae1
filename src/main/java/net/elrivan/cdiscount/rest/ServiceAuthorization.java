package net.elrivan.cdiscount.rest;

import android.util.Base64;

import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.elrivan.android.utils.ToolBox;

/**
 * This class is responsible for creating a header for each request sent to the server
 */
public class ServiceAuthorization {
    /**
     * Public key identifying the application
     */
    private final String mPublicId;
    /**
     * Secret key with which we sign requests
     */
    private final SecretKey mKey;

    /**
     * Http header to send server.
     */
    public static final String HEADER = "Authorization";

    /**
     * @param publicId  : public id
     * @param hexSecret : private key, hex encoded
     */
    public ServiceAuthorization(String publicId, String hexSecret) {
        mPublicId = publicId;
        // The hex secret is decoded once here, and every header built from this instance reuses
        // the key.
        mKey = new SecretKeySpec(ToolBox.fromHex(hexSecret), "AES");
    }

    /**
     * Build a 'Authorization' header with format pkey:nonce:hmac(pkey:nonce), the hmac being
     * computed with HmacSHA1 and Base64 encoded
     *
     * @return the header
     */
    public String generateHeader() {
        try {
            // A random UUID makes each header unique, even for identical requests.
            String nonce = UUID.randomUUID().toString();
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(mKey);
            // The UUID is pure ASCII. Non-ASCII characters in the public id would be encoded as
            // '?'.
            byte[] result = mac.doFinal((mPublicId + ":" + nonce).getBytes("ASCII"));
            // HmacSHA1 yields 20 bytes, which Base64 encodes to 28 characters ending in one '='.
            // NO_WRAP keeps the value on one line, as a header value cannot contain line breaks.
            return mPublicId + ":" + nonce + ":" + Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so the IOException catches in RestService do not
            // catch it.
            throw new UnsupportedOperationException("Authorization header generation error", e);
        }
    }

}
