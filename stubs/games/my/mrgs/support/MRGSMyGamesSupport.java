// Stand-in for the My.Games support desk: counts each user's tickets with unread answers and opens its widget.
package games.my.mrgs.support;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

public final class MRGSMyGamesSupport {
    private static final MRGSMyGamesSupport instance = new MRGSMyGamesSupport();

    private final Map<String, Integer> unreadTickets = new HashMap<>();
    private MRGSMyGamesSupportWidgetPage shownPage;
    private Consumer<MRGSError> closeCallback;

    private MRGSMyGamesSupport() {
    }

    public static MRGSMyGamesSupport getInstance() {
        return instance;
    }

    /** The support desk's side: a user's tickets got answers that the user has not read yet. */
    public synchronized void ticketsAnswered(String userId, int count) {
        Integer current = unreadTickets.get(userId);
        unreadTickets.put(userId, (current == null ? 0 : current) + count);
    }

    /** Reports the number of tickets with unread answers of the current user. */
    public void checkTickets(final BiConsumer<Integer, MRGSError> callback) {
        final int count;
        synchronized (this) {
            Integer current = unreadTickets.get(MRGSUsers.getInstance().getCurrentUserId());
            count = current == null ? 0 : current;
        }
        MRGSThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.accept(count, null);
            }
        });
    }

    /**
     * Opens the support widget on the configured page; the callback runs when it closes, or at
     * once with an error when there is no activity to open it over.
     */
    public void show(Activity activity, MRGSMyGamesSupportWidgetConfig config, Consumer<MRGSError> callback) {
        if (activity == null) {
            callback.accept(new MRGSError(1, "No activity to open the support widget over"));
            return;
        }
        shownPage = config.getPage();
        closeCallback = callback;
        MRGSLog.d("MRGSMyGamesSupport: widget opened on " + shownPage + " over " + activity);
    }

    /** The page the open widget shows, null while it is closed. */
    public MRGSMyGamesSupportWidgetPage getShownPage() {
        return shownPage;
    }

    /** The user closes the widget. */
    public void close() {
        Consumer<MRGSError> callback = closeCallback;
        shownPage = null;
        closeCallback = null;
        if (callback != null) {
            callback.accept(null);
        }
    }
}
