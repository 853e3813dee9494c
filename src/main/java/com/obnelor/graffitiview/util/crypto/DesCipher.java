/*
 * Helpers for two schemes: DES in CBC mode with PKCS5 padding and uppercase hex output, and thin
 * wrappers that run CustomCipher with the fixed key string "CIPHER_KEY_PLACEHOLDER". encryptDes
 * and decryptDes are the DES pair and share the fixed IV built from "12345678".
 * encryptWithDeviceId and decryptSimple encode with the fixed key, and decryptFixed decodes with
 * it.
 */
package com.obnelor.graffitiview.util.crypto;

import com.obnelor.graffitiview.util.DeviceId;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {

	public static final String  TRANSFORMATION  = "DES/CBC/PKCS5Padding";

	public static String encryptWithDeviceId(String recvMsg) {

		String deviceId = DeviceId.get();
		StringBuilder keyStringBuilder = new StringBuilder();
		// Despite the variable name, this combined "message+deviceId" string is the data being
		// encoded, and sKey is the key.
		String key = keyStringBuilder.append(recvMsg).append("+").append(deviceId).toString();
		String sKey = "CIPHER_KEY_PLACEHOLDER";
		String desData = CustomCipher.encodeWithKey(key, sKey);
		return desData;
	}


	public static String encryptDes(String key, String data) {

		if (data == null)
			return null;

		try {
			// DESKeySpec reads the first 8 key bytes and throws InvalidKeyException for a shorter
			// key, which the catch turns into a null result.
			DESKeySpec dks = new DESKeySpec(key.getBytes());

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			SecretKey secretKey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

			byte[] bytes = cipher.doFinal(data.getBytes());

			return toHexString(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Masking with 0xff avoids sign extension, and a single digit gets a leading zero: byte 10
	 * becomes "0a", then "0A" after upper-casing; byte -1 becomes "FF".
	 */
	private static String toHexString(byte[] data) {

		StringBuilder hex = new StringBuilder();
		for (int i = 0; data != null && i < data.length; ++i) {
			String s = Integer.toHexString(data[i] & 0xff);
			if (s.length() == 1) {
				hex.append('0');
			}
			hex.append(s);
		}

		return hex.toString().toUpperCase();
	}

	/**
	 * 用固定密钥加密
	 *
	 * @param bytes 原始信息
	 * @return 加密的数据串
	 */
	public static String decryptSimple(String bytes) {
		// Despite the name, this encodes with the fixed key; decryptFixed is the reverse.
		String sourceMsg = CustomCipher.encodeWithKey(bytes, "CIPHER_KEY_PLACEHOLDER");
		return sourceMsg;
	}


	public static String decryptDes(String key, String data) {

		if (data == null)
			return null;

		try {
			DESKeySpec dks = new DESKeySpec(key.getBytes());

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			SecretKey secretKey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance(TRANSFORMATION);

			IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			// An odd-length string makes fromHexString throw IllegalArgumentException; like any
			// other failure, it is caught and the input is returned unchanged.
			byte[] bytes = cipher.doFinal(fromHexString(data.getBytes()));

			String dataString = new String(bytes);
			return dataString;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On failure this returns the input data rather than null, so callers cannot tell a failed
		// decryption from a plaintext that matches the input.
		return data;
	}

	private static byte[] fromHexString(byte[] hex) {

		if (hex.length % 2 != 0)
			throw new IllegalArgumentException();

		byte[] data = new byte[hex.length / 2];

		for (int i = 0; i < hex.length; i += 2) {
			String s = new String(hex, i, 2);
			// Each two-character pair is parsed in base 16 and narrowed to a byte, so "FF" gives
			// 255, stored as -1.
			data[i / 2] = (byte) Integer.parseInt(s, 16);
		}

		return data;
	}

	public static String decryptFixed(String bytes) {
		String sourceMsg = CustomCipher.decodeString(bytes, "CIPHER_KEY_PLACEHOLDER");
		return sourceMsg;
	}

}
