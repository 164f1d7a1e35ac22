/*
 * Reversible byte cipher: encode adds a fixed shift to each byte modulo 256 and decode subtracts
 * it, so decode(encode(x)) gives back x, and the output always has the input's length.
 */
package com.dalsaria.abaker.security.cipher;

class TypeOneCipher {

    private static int TYPE_ONE_SHIFT = 73;//so we will shift bytes range +- 73

    static byte[] encode(byte[] source) {
        byte[] dest = new byte[source.length];
        for(int i = 0; i<source.length; i++) {
            // Moving into 0..255 first keeps the wrap simple: byte 100 gives 100+128+73 = 301, mod
            // 256 = 45, minus 128 = -83; decode takes -83 back to 100.
            int b = source[i] + 128 + TYPE_ONE_SHIFT;
            b = mod(b, 256);//rotate
            dest[i] = (byte) (b-128);//rotate the range again
        }
        return dest;
    }

    static byte[] decode(byte[] source) {
        byte[] dest = new byte[source.length];
        for(int i = 0; i<source.length; i++) {
            int b = source[i]+128  - TYPE_ONE_SHIFT;
            b = mod(b, 256);//rotate
            dest[i] = (byte)(b-128);//rotate the range again
        }
        return dest;
    }

    /**
     * Floored modulo: Java's % keeps the sign of x, so -28 % 256 is -28, which this turns into
     * 228.
     */
    private static int mod(int x, int y)
    {
        int result = x % y;
        return result < 0? result + y : result;
    }
}
