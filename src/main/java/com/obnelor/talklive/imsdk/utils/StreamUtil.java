/*
 * Reads a stream to its end in 4 KB chunks and decodes the result as UTF-8.
 */
package com.obnelor.talklive.imsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取输入流为字符串（UTF-8）
 */
public class StreamUtil {
    /**
     * Closes the stream even when reading fails. Bytes are decoded only once at the end, so a
     * multibyte character split across two chunks still decodes whole.
     */
    public static String readToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
