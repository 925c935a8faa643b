/*
 * Runs Facebook game-request operations through MRGSFacebook and reports each result to native
 * code. Each operation starts an asynchronous SDK call whose callback, on success or error, goes
 * through MCSocialCpp.threadHelper.runOnNecessaryThread before calling one of the native methods
 * declared at the bottom. Gift requests report success with a fixed string, request listing
 * reports the ids joined by commas, and deletion echoes the deleted id.
 */
package com.my.mcsocial;

import android.util.Log;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSList;
import games.my.mrgs.authentication.MRGSSocial;
import games.my.mrgs.authentication.facebook.MRGSFacebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MCSocialFacebookHelper {

    final static String TAG = "MCSocialFacebookHelper";

    public static void sendGiftRequest(final String productId, final String platformProductId, final String idsToInvite, final String message, final String title) {
        Log.i(TAG, "Call facebookSendGift with params: " + productId + ", " + platformProductId + ", " + idsToInvite + ", " + message + ", " + title);
        // An empty string gives no recipients; otherwise the ids are split on commas, so "12,34"
        // gives [12, 34]. Spaces are kept, a trailing comma adds no element, and idsToInvite must
        // not be null.
        List<String> ids = (idsToInvite.equals("")) ?  Collections.<String>emptyList() : new ArrayList<String>(Arrays.asList(idsToInvite.split(",")));
        MRGSFacebook.getInstance().sendGameRequest(
                message,
                title,
                false,
                ids,
                new MRGSSocial.GameRequestResultCallback() {

                    @Override
                    public void onSuccess(List<String> objects) {
                        // The returned list is ignored, and native code receives only the fixed
                        // "1".
                        MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "Gift request success! ");
                                onGiftRequestSuccess("1");
                            }
                        });

                    }

                    @Override
                    public void onError(final MRGSError error) {
                        MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                // The SDK's error text is prefixed so native code gets a single
                                // message string.
                                onGiftRequestError("Gift request failed! " + error.getErrorText());
                            }
                        });

                    }
                }
        );
    }// END sendGiftRequest

    /*
    *   Reports the ids of pending game requests as a comma-separated string
    * */
    public static void checkRequests() {
        MRGSFacebook.getInstance().getGameRequests(new MRGSSocial.GameRequestCallback() {
            @Override
            public void onSuccess(MRGSList idsList) {

                try {
                    String retStr = "";
                    Iterator<Object> it = idsList.iterator();
                    while (it.hasNext()) {
                        Object id = it.next();
                        // A comma is added only once retStr is non-empty, so ids a, b, c give
                        // "a,b,c" and an empty list gives "".
                        retStr += retStr.length() > 0 ? "," : "";
                        retStr += id;

                    }// END while(it.hasNext())


                    // The runnable can only capture a final variable, and retStr is reassigned in
                    // the loop, so it is copied here.
                    final String finalRetStr = retStr;
                    MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                        @Override
                        public void run() {
                            onCheckRequestsSuccess(finalRetStr);
                        }
                    });

                } catch (final Exception e) {
                    // Any exception while joining the ids is sent through the error callback
                    // instead of a success.
                    MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                        @Override
                        public void run() {
                            onCheckRequestsError(e.toString());
                        }
                    });
                }
            }

            @Override
            public void onError(final MRGSError e) {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onCheckRequestsError(e.toString());

                    }
                });
            }
        });
    }// END checkRequests

    private static void deleteRequestWithId(final String id) {
        // id is captured so the success callback can tell native code which request was deleted.
        MRGSFacebook.getInstance().deleteGameRequest(id, new MRGSSocial.GameRequestDeleteCallback() {
            @Override
            public void onSuccess() {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onDeleteRequestSuccess(id);
                    }
                });
            }

            @Override
            public void onError(MRGSError e) {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        // The MRGSError is not passed on; native code always receives this fixed
                        // message.
                        onDeleteRequestError("Incorrect response");
                    }
                });

            }
        });
    }// END deleteRequestWithId

    // Callbacks
    public native static void onGiftRequestSuccess(String msg);
    public native static void onGiftRequestError(String msg);

    public native static void onCheckRequestsSuccess(String requestIDsStr);
    public native static void onCheckRequestsError(String msg);

    public native static void onDeleteRequestSuccess(String id);
    public native static void onDeleteRequestError(String msg);

}// END MCSocialFacebookHelper
