/*
 * The outcome of a share: its status, of which SHARED is the only value, and the target app.
 */
package games.my.mrgs;

public interface MRGSShareResult {
    enum Status {
        SHARED
    }

    Status getStatus();

    String getTargetApp();
}
