/*
 * Makes a random 32-character hex identifier from a UUID with its dashes removed.
 */
package com.obnelor.graffitiview.api;

import java.util.UUID;

/**
 * 上传文件的识别码
 */
public class IdGenerator {
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
