// Stand-in for MRGS's Google sign-in with the Play Games achievements and leaderboards.
package games.my.mrgs.authentication.google.signin;

import games.my.mrgs.MRGSAuthenticationNetwork;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSLeaderBoards;

public class MRGSGoogleSignIn extends MRGSAuthentication {
    private static final MRGSGoogleSignIn INSTANCE = new MRGSGoogleSignIn();

    private final MRGSAchievements achievements = new MRGSAchievements(this);
    private final MRGSLeaderBoards leaderBoards = new MRGSLeaderBoards(this);

    private MRGSGoogleSignIn() {
        super(MRGSAuthenticationNetwork.GOOGLE_GAMES);
    }

    public static MRGSGoogleSignIn getInstance() {
        return INSTANCE;
    }

    public String getSocialId() {
        return MRGSAuthenticationNetwork.GOOGLE_GAMES.getSocialId();
    }

    public MRGSAchievements getAchievements() {
        return achievements;
    }

    public MRGSLeaderBoards getLeaderBoards() {
        return leaderBoards;
    }
}
