// Stand-in for MRGS's signed-in user of a social network (one per sign-in session).
package games.my.mrgs.authentication;

public class MRGSUser {
    MRGSUser() {
    }
}
