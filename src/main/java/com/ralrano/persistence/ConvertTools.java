package com.ralrano.persistence;

import java.io.UnsupportedEncodingException;

public class ConvertTools {

    /** A stored blob back to text (UTF-8); null stays null. */
    public static String byte2String(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }
}
