/*
 * Holds invite settings in package-private fields; setUserIdsToInvite keeps the caller's list
 * itself instead of a copy.
 */
package com.my.mcsocial;

import java.util.List;

public class MCSocialInvite {
    boolean frictionless = false;
    boolean nonUsers = true;
    List<String> idsToInvite;
    String message;
    String data;

    MCSocialInvite() {}

    public void setUserIdsToInvite(List<String> userIds) {
        idsToInvite = userIds;
    }
}
