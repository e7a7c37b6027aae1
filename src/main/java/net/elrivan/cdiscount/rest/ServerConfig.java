/*
 * Holds two fixed pairs of a public id and a hex-encoded signing key, one per constant;
 * RestService reads ELRIVAN_FOR_BCA and hands both values to ServiceAuthorization.
 */
package net.elrivan.cdiscount.rest;

/**
 * Keep values for connexion to the server
 */

public enum ServerConfig {

    ELRIVAN_FOR_BCA("PUBLIC_ID_PLACEHOLDER_1",
            "SECRET_KEY_PLACEHOLDER_1"),

    ELRIVAN_SAAS("PUBLIC_ID_PLACEHOLDER_2",
            "SECRET_KEY_PLACEHOLDER_2");


    private String mPublicId = null;
    private String mSignature = null;

    private ServerConfig(String publicId, String signature) {
        mPublicId = publicId;
        mSignature = signature;
    }

    @Override
    public String toString() {
        // Joins the id and key with a single space.
        return mPublicId + " " + mSignature;
    }

    public String getPublicId() {
        return mPublicId;
    }

    public String getSignature() {
        return mSignature;
    }
}
