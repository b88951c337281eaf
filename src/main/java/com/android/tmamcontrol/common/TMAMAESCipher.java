package com.android.tmamcontrol.common;

import com.dalvilia.tmas.common.TMASAESCipher;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol cipher of TMAS, plus AES under a key that the server hands out and the hex form
 * the check requests carry.
 */
public class TMAMAESCipher extends TMASAESCipher {

	public byte[] encrypt(byte[] data, byte[] key) throws Exception {
		// ECB with PKCS5 padding; the key must be 16, 24 or 32 bytes or init throws.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	public static String DecToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Two lower-case digits per byte: {0x0A, 0xFF} gives "0aff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static byte[] HexToDec(String hex) {
		// An odd-length string loses its last digit; a non-hex pair throws NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
