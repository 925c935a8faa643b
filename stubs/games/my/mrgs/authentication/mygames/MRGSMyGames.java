// Stand-in for MRGS's My.Games sign-in.
package games.my.mrgs.authentication.mygames;

import games.my.mrgs.MRGSAuthenticationNetwork;
import games.my.mrgs.authentication.MRGSAuthentication;

public class MRGSMyGames extends MRGSAuthentication {
    private static final MRGSMyGames INSTANCE = new MRGSMyGames();

    private MRGSMyGames() {
        super(MRGSAuthenticationNetwork.MY_GAMES);
    }

    public static MRGSMyGames getInstance() {
        return INSTANCE;
    }
}
