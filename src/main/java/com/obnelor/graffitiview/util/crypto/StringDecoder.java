package com.obnelor.graffitiview.util.crypto;

import android.util.Base64;

/**
 * 解析课堂凭证 "scheme://内容"：内容为 Base64 的 JSON，否则为 hex 密文
 */
public class StringDecoder {
    public static String decode(String voucher) {
        String content = voucher.split("://")[1];
        try {
            String data = new String(Base64.decode(content, Base64.DEFAULT), "utf-8");
            if (data.contains("UserName")) {
                return data;
            }
        } catch (Exception e) {
            // not Base64: the enciphered form
        }
        return DesCipher.decryptFixed(content);
    }
}
