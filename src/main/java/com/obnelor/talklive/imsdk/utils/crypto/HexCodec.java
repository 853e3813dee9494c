/*
 * Converts bytes to uppercase hex text and back through shared stateless Encoder and Decoder
 * instances. encoder() and getEncoder() return the same object, as do the two decoder accessors.
 */
package com.obnelor.talklive.imsdk.utils.crypto;

/**
 * 字节数组与十六进制字符串互转（大写），解码时忽略非十六进制字符对
 */
public class HexCodec {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();
    private static final Encoder ENCODER = new Encoder();
    private static final Decoder DECODER = new Decoder();

    public static Encoder encoder() {
        return ENCODER;
    }

    public static Decoder decoder() {
        return DECODER;
    }

    public static Encoder getEncoder() {
        return ENCODER;
    }

    public static Decoder getDecoder() {
        return DECODER;
    }

    public static class Encoder {
        /**
         * A null array gives an empty string. Each byte becomes two characters, high nibble first,
         * so 0x3C encodes as 3C and -1 as FF.
         */
        public String encodeToString(byte[] data) {
            if (data == null) {
                return "";
            }
            char[] out = new char[data.length * 2];
            for (int i = 0; i < data.length; i++) {
                out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
                out[2 * i + 1] = DIGITS[data[i] & 0x0F];
            }
            return new String(out);
        }

        public String encode(byte[] data) {
            return encodeToString(data);
        }
    }

    public static class Decoder {
        public byte[] decode(String hex) {
            // Reads two characters per output byte, so the output has length/2 bytes and a final
            // odd character is not used. Each digit is masked to four bits before the two are
            // combined; for example, "3c" gives 0x3C.
            byte[] out = new byte[hex.length() / 2];
            for (int i = 0; i < out.length; i++) {
                int hi = Character.digit(hex.charAt(2 * i), 16);
                int lo = Character.digit(hex.charAt(2 * i + 1), 16);
                out[i] = (byte) (((hi & 0x0F) << 4) | (lo & 0x0F));
            }
            return out;
        }
    }
}
