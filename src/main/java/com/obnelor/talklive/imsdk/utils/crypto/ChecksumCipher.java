/*
 * Scrambles text with a repeating key and one random byte, and reverses the process.
 * encryptToBytes adds the key bytes and the random byte to each UTF-8 byte and puts a check byte
 * and the random byte in front. decryptBytes rebuilds the check byte from the key and declines to
 * decode when it differs. The hex methods wrap both directions with HexCodec.
 */
package com.obnelor.talklive.imsdk.utils.crypto;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * 校验加密
 */
public class ChecksumCipher {
    /***
     * str 转hex字符串
     * @param strContent 明文
     * @param key 密钥
     * @return 返回hex 字符串
     */
    public static String encryptToHex(String strContent, String key) {
        byte[] resultByte = encryptToBytes(key, strContent);
        return HexCodec.encoder().encodeToString(resultByte);
    }

    /***
     * bytes 转明文
     * @param key 密钥
     * @param byteArray 密文
     * @return 明文
     */
    public static String decryptBytes(String key, byte[] byteArray) {
        // Returns an empty string, not null, for an empty key or input, and also when the check
        // byte does not match.
        if(key.length() <= 0 || byteArray.length <= 0){
            return "";
        }
        byte[] byteKey = key.getBytes();

        int nKeyLen = byteKey.length;
        int nCryptLen = byteArray.length;

        byte[] byteCrypt = new byte[nCryptLen - 2];

        byte byteRandom1 = byteArray[0];
        byte byteRandom2 = byteArray[1];

        byte byteRandom = 0;

        // Byte sums wrap modulo 256, mirroring encryptToBytes. Example: key "ab" (97, 98) with
        // random byte 5 sums to 200, which is stored as -56.
        for (int i = 0; i < nKeyLen; i++) {
            byteRandom += byteKey[i];
        }
        byteRandom +=  byteRandom2;

        if(byteRandom != byteRandom1)
            return "";
        for (int i = 2; i < byteArray.length; i++) {
            // Continuing the example, the cipher byte -89 minus 97 minus 5 gives -191, which wraps
            // to 65, the letter A.
            byteCrypt[i-2] = (byte)(byteArray[i] - byteKey[(i-2) % nKeyLen] - byteRandom2);
        }
        String strResult = null;
        try {
            strResult = new String(byteCrypt,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strResult;
    }

    /***
     * str 转明文
     * @param strContent hex字符串
     * @param key 密钥
     * @return 明文
     */
    public static String decryptHex(String strContent, String key) {
        String strResult = null;
        // Unlike decryptBytes, this returns null when either argument is empty.
        if (strContent.length() <= 0 || key.length() <= 0)
            return strResult;
        return decryptBytes(key, HexCodec.decoder().decode(strContent));
    }

    /***
     * str 转byte数组字符串
     * @param key 密钥
     * @param strContent 明文
     * @return 返回bytes
     */
    public static byte[] encryptToBytes(String key, String strContent) {
        byte[] resultByte = null;
        if (key.length() <= 0 || strContent.length() <= 0) {
            return resultByte;
        }

        byte[] byteKey = key.getBytes();


        byte[] byteCrypt = null ;

        try {
            byteCrypt = strContent.getBytes("utf-8");

            int nCryptLen = byteCrypt.length;
            int nKeyLen = byteKey.length;

            Random random = new Random();
            // The value ranges from -254 to 254 before the cast, so every byte value can occur,
            // and the same text encrypts differently on each call.
            byte byteRandom = (byte) (random.nextInt() % 0xff);

            byte[] byteArray = new byte[nCryptLen + 2];
            byteArray[0] = 0;
            for (int i = 0; i < nKeyLen; i++) {
                byteArray[0] += byteKey[i];
            }
            byteArray[0] += byteRandom;
            byteArray[1] = byteRandom;
            // Key bytes repeat through i % nKeyLen, and the output is always two bytes longer than
            // the UTF-8 input.
            for (int i = 0; i < nCryptLen; i++) {
                byteArray[2 + i] = (byte) (byteCrypt[i] + byteKey[i
                        % nKeyLen] + byteRandom);
            }

            resultByte= byteArray;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return resultByte;
    }
}
