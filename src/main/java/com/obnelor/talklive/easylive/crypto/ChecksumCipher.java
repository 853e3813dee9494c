/*
 * Reversibly scrambles text with a password. encodeBytes adds a cycling password byte and one
 * random fix byte to every UTF-8 byte of the text, then prepends a check byte (the password byte
 * sum plus fix) and the fix itself. encode turns that array into text with HexCodec's encoder.
 * decodeFromString runs HexCodec's decoder and passes the bytes to decodeBytes, which recomputes
 * the check byte, subtracts the same values and rebuilds the UTF-8 string. Both sides need the
 * same password and, because pwd.getBytes() uses the platform default charset, the same default
 * charset.
 */
package com.obnelor.talklive.easylive.crypto;

import com.obnelor.talklive.imsdk.utils.crypto.HexCodec;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * 自有的加解密算法：密文第一个字节为校验值，
 * 第二个字节为随机混淆值，其后为混淆后的数据
 */
public class ChecksumCipher {
    //加密算法
    //传入正常的字符串类型数据和密码，加密后编码成字符串
    public static String encode(String cleartext,String pwd){
        byte[] encoded = encodeBytes(pwd,cleartext);
        return HexCodec.encoder().encode(encoded);
    }


    //解密算法1
    //传入一个密码和一个字节数组，解密出相应的字符串
    public static String decodeBytes(String pwd,byte[] cleartext) {
        if (pwd.length() <= 0 || cleartext.length <= 0) return "";

        // UTF-8的字符转换成ASCII
        byte[] keyBuffer = pwd.getBytes();
        int nKeyLen = keyBuffer.length;

        int nTextLen = cleartext.length;
        int nContentLen = nTextLen - 2;
        byte[] contentBuffer = new byte[nContentLen];

        byte prefix = cleartext[0];
        byte fix = cleartext[1];

        // All sums wrap modulo 256 as bytes: password "ab" gives 97+98=195, stored as -61, and
        // with fix 5 the check byte is -56, matching what encodeBytes wrote.
        byte nSum = 0;
        for (int i = 0; i < nKeyLen; ++i) {
            byte[] bytes = keyBuffer;
            nSum += bytes[i];
        }

        // A different password usually gives a different sum, so the result is "" instead of
        // garbage; a password whose bytes sum to the same value mod 256 still passes.
        if ((byte) (nSum + fix) != prefix) {
            return "";
        }

        for (int i = 2; i < nTextLen; ++i) {
            // Undoes encodeBytes byte by byte: text "A" (65) with key byte 97 and fix 5 was stored
            // as (byte)167 = -89, and -89-97-5 = -191 wraps back to 65.
            contentBuffer[i - 2] = (byte) (cleartext[i] - keyBuffer[(i - 2) % nKeyLen] - fix);
        }
        String szRet = null;
        try {
            szRet = new String(contentBuffer, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return szRet;
    }
    //解密算法2
    //先把编码后的字符串还原成字节数组，再经过decodeBytes解密
    public static String decodeFromString(String cleantext,String pwd){
        // Empty text or password gives null here, while decodeBytes gives "" for empty input.
        if(cleantext.length() > 0 && pwd.length() > 0){
            return decodeBytes(pwd,HexCodec.decoder().decode(cleantext));
        }
        return null;
    }




    public static byte[] encodeBytes(String pwd,String cleartext){
        //如果密码或者需要加密的字符串长度为0，直接返回null
        if(pwd.length() <= 0 || cleartext.length() <= 0) return null;
    //将字符串转换成字节数组
    byte[] cleartextBuffer = null;
        //将密码转换为字节数组
    byte[] keyBuffer = pwd.getBytes();
    try {
        //将需要加密的字符串以utf-8形式转换成字节数组
        cleartextBuffer = cleartext.getBytes("utf-8");
    }catch (UnsupportedEncodingException e){
        e.printStackTrace();
    }
    //需要加密的字符长度
    int nTextLen = cleartextBuffer.length;
    //密码的长度
    int nKeyLen = keyBuffer.length;

    //随机生成的混淆值
    byte fix = (byte) (new Random().nextInt()%255);
    //多出的两个字节用来存放前缀校验值和混淆值
    byte[] contentBuffer = new byte[nTextLen + 2];

    //给前缀赋值为0
    contentBuffer[0] = 0;

    for(int i = 0; i < nKeyLen; i++){
        contentBuffer[0] += keyBuffer[i];
    }

        contentBuffer[0] += fix;
        //第二位填充混淆值
        contentBuffer[1] = fix;

        //遍历索引，将每个字节加上对应的密码字节和混淆值
        for(int i = 0; i < nTextLen; i++){
            contentBuffer[i + 2] = (byte) (cleartextBuffer[i] + keyBuffer[i % nKeyLen] + fix);
        }
        return contentBuffer;
    }
}
