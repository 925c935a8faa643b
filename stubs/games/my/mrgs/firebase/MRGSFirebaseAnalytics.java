// Stand-in for MRGS's Firebase analytics module: logs each event and keeps it.
package games.my.mrgs.firebase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSPair;

public final class MRGSFirebaseAnalytics {
    private static final MRGSFirebaseAnalytics instance = new MRGSFirebaseAnalytics();

    private final List<MRGSPair<String, Map<String, Object>>> events = new ArrayList<>();

    private MRGSFirebaseAnalytics() {
    }

    public static MRGSFirebaseAnalytics getInstance() {
        return instance;
    }

    public synchronized void sendEvent(String name, Map<String, Object> params) {
        // Nothing reaches Firebase here, unlike the real module; the event is only logged and
        // kept.
        MRGSLog.d("MRGSFirebaseAnalytics: event " + name + " " + params);
        events.add(new MRGSPair<String, Map<String, Object>>(name, new HashMap<>(params)));
    }

    /** The events sent so far (name, parameters), oldest first. */
    public synchronized List<MRGSPair<String, Map<String, Object>>> getSentEvents() {
        return new ArrayList<>(events);
    }
}
