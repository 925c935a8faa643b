package games.my.mrgs.notifications;

import games.my.mrgs.MRGSMap;

/**
 * What the notification center reports to: a tap on a notification, and a notification received.
 */
public final class MRGSPushNotificationHandler {
    private MRGSPushNotificationHandler() {
    }

    /**
     * isLocal tells local pushes from remote ones. A tap can be reported long after it happened,
     * once a delegate is set.
     */
    public interface MRGSPushNotificationDelegate {
        /** params: the push's params as a map (empty when they are not a JSON object). */
        void clickOnNotification(int notificationId, String title, String message, MRGSMap params, boolean isLocal);

        void receivedNotification(int notificationId, String title, String message, MRGSMap params, boolean isLocal);
    }
}
