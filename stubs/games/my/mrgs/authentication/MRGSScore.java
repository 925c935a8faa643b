// Stand-in for MRGS's leaderboard score (Google Play Games).
package games.my.mrgs.authentication;

public class MRGSScore {
    final int rank;
    final String playerId;
    private final long value;

    MRGSScore(int rank, String playerId, long value) {
        this.rank = rank;
        this.playerId = playerId;
        this.value = value;
    }

    public String getDisplayRank() {
        return String.valueOf(rank);
    }

    @Override
    public String toString() {
        return rank + ". " + playerId + " " + value;
    }
}
