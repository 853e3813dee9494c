/*
 * Converts ints and shorts to and from big-endian byte arrays, high byte first. For example, 258
 * becomes {0, 0, 1, 2}. When reading, each byte is masked with 0xFF so negative bytes do not
 * sign-extend.
 */
package com.obnelor.talklive.imsdk.parser;

/**
 * int/short 与字节数组互转（网络字节序，高位在前）
 */
public class ByteUtils {
    public static byte[] toBytes(int value) {
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    public static byte[] toBytes(short value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    public static int bytesToInt(byte[] b) {
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    public static short bytesToShort(byte[] b) {
        return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
    }
}
