package ralrano.core.utils;

import android.util.Base64;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Hashes and ciphers of the app: MD5 names for uploads and temp files, the DES/ECB form in which
 * passwords travel to the server, and the in-place scrambling of downloaded videos.
 */
public class EncryptUtil {

    /** the first VIDEO_HEAD bytes of a downloaded video are scrambled, so other players can't read it */
    private static final int VIDEO_HEAD = 1024;
    private static final byte VIDEO_MASK = (byte) 0x5A;

    /** lower-case hex MD5 of text (UTF-8) */
    public static String getMD5String(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * DES/ECB/PKCS5Padding of plain under key (its first 8 UTF-8 bytes, zero padded), Base64
     * without line breaks. The server checks a password against this same form.
     */
    public static String buildECBString(String key, String plain) {
        try {
            byte[] keyBytes = new byte[8];
            byte[] k = key.getBytes("UTF-8");
            System.arraycopy(k, 0, keyBytes, 0, Math.min(8, k.length));
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)));
            byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Scrambles the head of the video file in place (undone by decryptVideo). */
    public static void encryptVideo(String path) {
        toggleVideoHead(path);
    }

    /** Restores the head of a video scrambled by encryptVideo, in place. */
    public static void decryptVideo(String path) {
        toggleVideoHead(path);
    }

    private static void toggleVideoHead(String path) {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "rw");
            int len = (int) Math.min(VIDEO_HEAD, file.length());
            byte[] head = new byte[len];
            file.readFully(head);
            for (int i = 0; i < len; i++) {
                head[i] ^= VIDEO_MASK;
            }
            file.seek(0);
            file.write(head);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
