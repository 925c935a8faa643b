/*
 * Null-tolerant emptiness checks for text, and masking that hides all but the first four
 * characters of a credential.
 */
package games.my.mrgs.utils;

public final class MRGSStringUtils {
    private MRGSStringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * Keeps the first four characters of a credential for reports, e.g. "secret123" gives "secr*****".
     */
    public static String cutCredentials(String credentials) {
        // Null comes back as null, and four or fewer characters come back unmasked: "abcd" stays
        // "abcd", while "abcde" gives "abcd*".
        if (credentials == null || credentials.length() <= 4) {
            return credentials;
        }
        StringBuilder sb = new StringBuilder(credentials.substring(0, 4));
        for (int i = 4; i < credentials.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
