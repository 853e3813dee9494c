/*
 * Provides two kinds of text protection. encrypt and decrypt run DES in CBC mode with PKCS5
 * padding, take the key from the seed's bytes and use a fixed IV. They carry ciphertext as
 * uppercase hex, written by toHexString and read back by fromHexString. The other three methods
 * forward to ChecksumCipher, and encodeChecksum and decodeChecksum use AppConfig2.getAppId() as
 * the password. encrypt and decrypt need the same seed, and on any exception both return their
 * input text unchanged rather than null.
 */
package com.obnelor.talklive.easylive.crypto;

import com.obnelor.talklive.easylive.common.ServerConfig;
import com.obnelor.talklive.easylive.config.AppConfig2;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

//DES/CBC/PKCS5Padding这个是标准算法
//DES标准的对称密钥加密方法

public class DesCipher {
    public static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    public static String encryptWithSuffix(String content){

        return ChecksumCipher.encode(content + "+"+ ServerConfig.getSuffix(),"");
    }

    //根据传入的密钥，和一段数据
    //首先把传入的密钥转换成
    //DES的密钥, 然后在使用转化
    //后的DES密钥对字节数组类型
    //的密码进行加密。
    public static String encrypt(String seed, String cleartext) {
        if(cleartext == null) {
            return null;
        }
        try {
            // DESKeySpec uses the first 8 bytes of the seed and throws if there are fewer than 8,
            // which ends in the catch below.
            DESKeySpec dks = new DESKeySpec(seed.getBytes());
            //返回的是一个SecretKeyFactory对象
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DES");
            //将DESKeySpec对象转换成SecretKey对象
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is the same on every call, so equal seed and text always give equal
            // ciphertext.
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            //Initializes this cipher with a key and a set of
            //algorithm parameters.
            //用密钥和一组算法参数初始化此密码
            cipher.init(Cipher.ENCRYPT_MODE, key,iv);
            //正式执行加密操作
            byte[] result = cipher.doFinal(cleartext.getBytes());

            // PKCS5 padding rounds the output up to a multiple of 8 bytes, so a 5-byte text
            // becomes 8 bytes and 16 hex characters.
            return toHexString(result);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a seed shorter than 8 bytes, hands the caller its original
            // text back.
            return cleartext;
        }
    }
    private static String toHexString(byte[] b){
        StringBuilder stringBuilder = new StringBuilder();
        String tmp = null;
        // A null array yields an empty string because the loop guard checks b first.
        for(int i=0; b != null && i<b.length; i++) {
            //将每个字节与0xFF进行与运算，再借助于Integer转化为16进制
            tmp = Integer.toHexString(0xFF & b[i]);
            if (tmp.length() == 1) {
                //每个字节对应2个16进制位，不足两位时补0
                stringBuilder.append('0');
            }
            stringBuilder.append(tmp);
        }
        return stringBuilder.toString().toUpperCase();
    }
    public static String encodeChecksum(String content){
        return ChecksumCipher.encode(content, AppConfig2.getAppId());
    }

    public static String decodeChecksum(String content){
        return ChecksumCipher.decodeFromString(content, AppConfig2.getAppId());
    }

    //根据传入的密钥，和一段数据
    //首先把传入的密钥转换成
    //DES的密钥, 然后在使用转化
    //后的DES密钥对字节数组类型
    //的密码进行解密
    public static String decrypt(String seed,String cleartext){
        if(cleartext == null){
            return null;
        }
        try {
            DESKeySpec dks = new DESKeySpec(seed.getBytes());
            //返回的是一个SecretKeyFactory对象
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DES");
            //将DESKeySpec对象转换成SecretKey对象
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            //Initializes this cipher with a key and a set of
            //algorithm parameters.
            //用密钥和一组算法参数初始化此密码
            cipher.init(Cipher.DECRYPT_MODE, key,iv);
            //正式执行解密操作
            byte[] result = cipher.doFinal(fromHexString(cleartext.getBytes()));

            // new String(result) decodes with the platform default charset, matching the
            // getBytes() call in encrypt.
            return new String(result);

        } catch (Exception e) {
            e.printStackTrace();
            // Bad hex, an odd length, a short seed or a wrong key all end here and return the
            // input unchanged.
            return cleartext;
        }
    }
    private static byte[] fromHexString(byte[] b) {
        byte[] decodedBytes;
        String hexStringData;
        int textLen = b.length;
        // Each byte takes two characters, so an odd length cannot be decoded; decrypt catches this
        // exception.
        if (textLen % 2 != 0) {
            throw new IllegalArgumentException();
        }
        decodedBytes = new byte[textLen / 2];
        for (int i = 0; i < textLen; i += 2) {
            hexStringData = new String(b, i, 2);
            // Each pair is parsed base 16 and narrowed, so "FF" gives 255 and then (byte) -1;
            // non-hex characters throw NumberFormatException.
            decodedBytes[i / 2] = (byte) Integer.parseInt(hexStringData, 16);
        }
        return decodedBytes;
    }
}
