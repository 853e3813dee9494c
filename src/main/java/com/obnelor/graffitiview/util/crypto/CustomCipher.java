/*
 * A reversible keyed byte transform. Byte 0 of the output is the sum of the key bytes plus a
 * random salt, and byte 1 is the salt. Each later byte is a message byte plus the repeating key
 * byte plus the salt, all wrapping modulo 256. encodeWithKey hex-encodes the result through
 * HexCodec, and decodeString hex-decodes before decodeWithKey checks byte 0 and subtracts the same
 * terms.
 */
package com.obnelor.graffitiview.util.crypto;

import com.obnelor.talklive.imsdk.utils.crypto.HexCodec;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class CustomCipher {

    /**
     * 加密信息，
     * @param param
     * @param key
     * @return
     */
    public static String encodeWithKey(String param, String key){
        // The arguments are swapped here: param is the message and key is the key passed to
        // encodeBytes.
        byte[] paramByte = encodeBytes(key,param);
        String encodeDataStr = HexCodec.getEncoder().encode(paramByte);
        return encodeDataStr;
    }

    /**
     * @param key     秘钥
     * @param message 加密的原始有效数据
     * @return 加密的数据串
     */
    public static byte[] encodeBytes(String key, String message) {

        // An empty key or message returns null instead of an array.
        if (key.length() <= 0 || message.length() <= 0) return null;
        // The key uses the platform default charset, while the message is encoded as UTF-8.
        byte[] keyBytes = key.getBytes();
        byte[] messageBytes = null;
        try {
            messageBytes = message.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int messageLength = messageBytes.length;
        int keyLength = keyBytes.length;
        Random random = new Random();
        // nextInt() % 0xff lies in -254..254 and the cast keeps the low 8 bits; for example, -300
        // % 255 = -45 gives salt -45.
        byte salt = (byte) (random.nextInt() % 0xff);
        byte[] sourceMessage = new byte[messageLength + 2];
        sourceMessage[0] = 0;
        for (int i=0; i < keyLength; i++) {
            // Byte addition wraps: the key "ab" gives 97+98=195, stored as -61, and the salt is
            // added next.
            sourceMessage[0] += keyBytes[i];
        }
        sourceMessage[0] += salt;
        sourceMessage[1] = salt;
        for (int i = 0; i < messageLength; i++) {
            // Example: message byte 65, key byte 97 and salt 3 give 165, stored as -91; the key
            // repeats every keyLength bytes.
            sourceMessage[i + 2] = (byte)((messageBytes[i] + keyBytes[i % keyLength]) + salt);
        }

        return sourceMessage;
    }
    
    
    /**
     * @param key         key
     * @param encryptedMsg encrypted msg
     * @return 解密的原始信息
     */
    public static String decodeWithKey(String key, byte[] encryptedMsg) {
        // An empty key or array returns an empty string, unlike decodeString's null. A one-byte
        // array makes messageLength -1, and allocating the array then throws
        // NegativeArraySizeException.
        if (key.length() <= 0 || encryptedMsg.length <= 0) return "";

        byte[] keyBytes = key.getBytes();
        int keyLength = keyBytes.length;
        int messageLength = encryptedMsg.length - 2;
        byte[] message = new byte[messageLength];
        byte header = encryptedMsg[0];
        byte salt = encryptedMsg[1];

        byte sum = 0;
        for (byte keyByte : keyBytes) {
            sum += keyByte;
        }
        // Only the key-byte sum is compared, so any key whose bytes sum to the same value modulo
        // 256 passes this check.
        if ((byte) (sum + salt) != header) {
            return "";
        }

        int i = 2;
        int i_index;
        for (int length = encryptedMsg.length; i < length; ++i) {
            i_index = i - 2;
            // Subtracting the same key byte and salt undoes the wrapped addition exactly: -91 - 97
            // - 3 wraps back to 65.
            message[i_index] = (byte) (encryptedMsg[i] - keyBytes[i_index % keyLength] - salt);
        }

        String messageStr = null;
        try {
            messageStr = new String(message, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return messageStr;
    }
    
    /**
     * @param encryptedStr encrypted str
     * @param key          key
     * @return plain string.
     */
    public static String decodeString(String encryptedStr, String key) {
        // Empty input returns null here, whereas decodeWithKey returns an empty string.
        if (encryptedStr.length() <= 0 || key.length() <= 0) return null;

        byte[] encryptedBytes = HexCodec.getDecoder().decode(encryptedStr);
        return decodeWithKey(key,encryptedBytes);
    }
}
