/*
 * Computes an MD5 digest of a string and renders it as lowercase hexadecimal.
 */
package cn.jj.analytics.utils;

import java.security.MessageDigest;

public class Md5Utils {
    private static final char[] HEX_CHARS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * The string is encoded with the platform default charset, so the digest can differ between
     * charsets for non-ASCII text. Null input returns null, and any exception is rethrown
     * unchecked.
     */
    public static String md5(String input) {
        String ret = null;
        try {
            if (input != null) {
                MessageDigest inputMsgDigest = MessageDigest.getInstance("MD5");
                inputMsgDigest.update(input.getBytes());
                byte[] hash = inputMsgDigest.digest();
                ret = new String(toHexChars(hash));
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return ret;
    }

    /**
     * Each byte becomes two characters, high nibble first, so a 16-byte MD5 digest gives 32 chars.
     * Masking with 0xf0 before the unsigned shift keeps negative bytes in range: byte 0xAB (-85)
     * gives 'a' then 'b'.
     */
    public static char[] toHexChars(byte[] data) {
        int dataLen = data.length;
        char[] buf = new char[dataLen << 1];

        for (int i = 0, j = 0; i < dataLen; ++i) {
            buf[j++] = HEX_CHARS[(data[i] & 0xf0) >>> 4];
            buf[j++] = HEX_CHARS[data[i] & 0x0f];
        }

        return buf;
    }

}
