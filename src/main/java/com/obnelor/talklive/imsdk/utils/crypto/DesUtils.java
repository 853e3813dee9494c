/*
 * Encrypts and decrypts strings by two schemes. One is DES in CBC mode with PKCS5 padding and
 * upper-case hex output, where encrypt and decrypt form a pair joined by bytesToHex and
 * hexToBytes. The other is the ChecksumCipher scheme, which transcode and decryptWithKey apply in
 * matching directions with the server name from ImConfig as the key. encryptWithAppKey adds a
 * SaltProvider salt before using the checksum scheme.
 */
package com.obnelor.talklive.imsdk.utils.crypto;

import com.obnelor.talklive.imsdk.config.ImConfig;
import com.obnelor.talklive.imsdk.utils.SaltProvider;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {
    public static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    /**
     * 加密（附加盐值后加密）
     *
     * @param inString 需要加密的字符串
     * @return 加密后的字符串
     */
    public static String encryptWithAppKey(String inString) {
        String encodeStr = inString + "+" + SaltProvider.getSalt();
        encodeStr = ChecksumCipher.encryptToHex(encodeStr, "");
        return encodeStr;
    }

    /**
     * 加密
     *
     * @param key       key
     * @param inputData 需要加密的字符串
     * @return 加密后的hex
     */
    public static String encrypt(String key, String inputData) {
        // A null input gives a null result. Any other failure, such as a key shorter than the 8
        // bytes DESKeySpec reads, is printed, and the plain input is returned unchanged.
        if (inputData == null) {
            return null;
        }
        try {
            DESKeySpec keySpec = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            // encrypt and decrypt build the IV from the same constant, so output from encrypt
            // decrypts only through decrypt with the same key.
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            // This getBytes call and new String in decrypt use the platform default charset, so
            // both ends must share that charset for non-ASCII text.
            byte data[] = inputData.getBytes();
            byte[] encryptedData = cipher.doFinal(data);
            String encryptedString = bytesToHex(encryptedData);
            return encryptedString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputData;
    }

    /**
     * byte 到 hex的转换
     *
     * @param bytes bytes
     * @return hex
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();

        for (int i = 0; bytes != null && i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, and a single digit gets a
            // leading zero, so byte 10 becomes 0A and -1 becomes FF.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }

        return hexString.toString().toUpperCase();
    }


    /**
     * 解密
     *
     * @param inString 需要解密的字符串
     * @return 解密后的字符串
     */
    public static String decryptWithKey(String inString) {
        return ChecksumCipher.decryptHex(inString, ImConfig.getServerName());
    }

    /**
     * 加密要发往群组的白板/直播数据，与 decryptWithKey 对应
     *
     * @param inString 明文
     * @return 加密后的hex
     */
    public static String transcode(String inString) {
        return ChecksumCipher.encryptToHex(inString, ImConfig.getServerName());
    }

    /**
     * 解密
     *
     * @param key    key
     * @param inData 要解密的hex数据
     * @return 解密后的字符串
     */
    public static String decrypt(String key, String inData) {
        if (inData == null) {
            return null;
        }
        try {
            DESKeySpec keySpec = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // Bad hex, a wrong key or bad padding throws here and is caught, so the caller gets
            // inData back instead of an error.
            byte[] decryptedData = cipher.doFinal(hexToBytes(inData.getBytes()));
            return new String(decryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inData;
    }

    private static byte[] hexToBytes(byte[] data) {
        // Each byte takes two hex characters, so an odd length throws IllegalArgumentException,
        // which decrypt catches.
        if (data.length % 2 != 0) {
            throw new IllegalArgumentException();
        }

        byte[] out = new byte[data.length / 2];

        for (int i = 0; i < data.length; i += 2) {
            String strValue = new String(data, i, 2);
            // Example: the pair "FF" parses to 255, and the cast stores it as -1.
            byte byteValue = (byte) Integer.parseInt(strValue, 16);
            out[i / 2] = byteValue;
        }

        return out;
    }

    /**
     * 解密
     *
     * @param inString 需要解密的字符串
     * @return 解密后的字符串
     */
    public static String decryptHexValue(String inString) {
        String decodeStr = ChecksumCipher.decryptHex(inString, "");
        return decodeStr;
    }


}
