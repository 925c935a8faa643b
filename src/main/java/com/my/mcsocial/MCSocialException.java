/*
 * Plain holder that copies an MRGSError's code and text along with a social network id and a name.
 * It does not extend Throwable, so it is returned and passed along, never thrown; socialId has no
 * getter.
 */
package com.my.mcsocial;

import games.my.mrgs.MRGSError;

public class MCSocialException {
    int socialId;
    int code;
    String description;
    String name;

    static public MCSocialException fromMRGSError(int socialId, MRGSError e, String name) {
        MCSocialException exc = new MCSocialException();
        exc.socialId = socialId;
        exc.code = e.getErrorCode();
        exc.description = e.getErrorText();
        exc.name = name;
        return exc;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getSimpleName() {
        return name;
    }
}
