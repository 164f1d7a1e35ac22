/*
 * Routes encode and decode to the cipher chosen by a CipherCode, and exposes a shared buffer size
 * and a default code. A null cipherCode makes the switch throw NullPointerException, and a code
 * with no case returns an empty array.
 */
package com.dalsaria.abaker.security.cipher;

public class CipherManager {
    /**
     * 8192 bytes; the field is package-visible and not final, so classes in this package can
     * change what getCipherBufferLimit reports.
     */
    static int CIPHER_BUFFER_LIMIT = 8192;//8kb

    private static final CipherCode DEFAULT_CIPHER_CODE = CipherCode.TYPE_ONE;

    public static byte[] encode(byte[] bytes, CipherCode cipherCode) {
        switch (cipherCode) {
            case TYPE_ONE:
                return TypeOneCipher.encode(bytes);

            default:
                return new byte[]{};
            }
    }

    public static byte[] decode(byte[] bytes, CipherCode cipherCode) {
        switch (cipherCode) {
            case TYPE_ONE:
                return TypeOneCipher.decode(bytes);

            default:
                return new byte[]{};

        }
    }

    public static int getCipherBufferLimit() {
        return CIPHER_BUFFER_LIMIT;
    }

    public static CipherCode getDefaultCipherCode() {
        return DEFAULT_CIPHER_CODE;
    }

}
