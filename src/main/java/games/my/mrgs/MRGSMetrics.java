/*
 * Queues metric requests in the transfer manager's sending buffer, either by name or as four
 * numbers: group, type, code and value.
 */
package games.my.mrgs;

import games.my.mrgs.internal.MRGSTransferManager;

/**
 * Metrics the game counts on the service's server.
 */
public final class MRGSMetrics {
    private MRGSMetrics() {
    }

    public static void addMetric(String name) {
        MRGSMap request = new MRGSMap();
        request.put("action", "metric");
        request.put("name", name);
        MRGSTransferManager.addToSendingBuffer(request);
    }

    /**
     * The four ints are stored in the map as boxed Integers under separate keys.
     */
    public static void addMetric(int groupId, int type, int code, int value) {
        MRGSMap request = new MRGSMap();
        request.put("action", "metric");
        request.put("groupId", groupId);
        request.put("type", type);
        request.put("code", code);
        request.put("value", value);
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
