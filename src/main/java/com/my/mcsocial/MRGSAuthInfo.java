/*
 * Copies an MRGS access token's token string, secret and expiration value once, in
 * FromMRGSAccessToken, and exposes them through accessors. _expirationDate is also a public field,
 * so unlike the two strings it can be changed after creation.
 */
package com.my.mcsocial;

import games.my.mrgs.authentication.MRGSAccessToken;

public class MRGSAuthInfo {

    private String _accessToken;
    private String _tokenSecret;
    public long _expirationDate;

    public String accessToken() {
        return _accessToken;
    }

    public String tokenSecret() {
        return _tokenSecret;
    }

    public long expirationDate() {
        return _expirationDate;
    }

    static public MRGSAuthInfo FromMRGSAccessToken(MRGSAccessToken token) {
        MRGSAuthInfo info = new MRGSAuthInfo();
        info._accessToken = token.getAccessToken();
        info._tokenSecret = token.getTokenSecret();
        info._expirationDate = token.getExpirationDate();
        return info;
    }
}
