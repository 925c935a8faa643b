package games.my.mrgs;

import java.util.Base64;

/**
 * Encoding of the service's stored files: the data XOR-ed with the key, then Base64.
 */
public final class MRGS {
    private MRGS() {
    }

    /**
     * Decoding with the same key gives the data back, because XOR-ing twice with the same key
     * cancels out.
     */
    public static byte[] encode(byte[] data, byte[] key) {
        return Base64.getEncoder().encode(xor(data, key));
    }

    /**
     * Returns null when the input is not what encode writes.
     */
    public static byte[] decode(byte[] data, byte[] key) {
        try {
            return xor(Base64.getDecoder().decode(data), key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats over the data: with a 3-byte key, byte 4 uses key[1]. An empty key
            // leaves the data as it is.
            result[i] = key.length == 0 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }
}
