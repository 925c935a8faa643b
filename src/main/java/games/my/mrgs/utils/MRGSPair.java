/*
 * Holds two values as a final pair of references whose equality, hash code and text all come from
 * both elements, so two pairs built from equal elements compare equal.
 */
package games.my.mrgs.utils;

import java.util.Objects;

public final class MRGSPair<F, S> {
    public final F first;
    public final S second;

    public MRGSPair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> MRGSPair<F, S> create(F first, S second) {
        return new MRGSPair<>(first, second);
    }

    @Override
    public boolean equals(Object o) {
        // The class is final, so instanceof admits only pairs; it also rejects null, which makes
        // equals(null) false.
        if (!(o instanceof MRGSPair)) {
            return false;
        }
        MRGSPair<?, ?> pair = (MRGSPair<?, ?>) o;
        // Objects.equals counts two nulls as equal, so (null, 1) equals (null, 1).
        return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal pairs always share a hash code.
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
