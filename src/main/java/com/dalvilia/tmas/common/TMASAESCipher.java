package com.dalvilia.tmas.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the TMAS protocol: AES-128/CBC with PKCS5 padding under one key and IV that
 * the client, the server and the push sender share, carried as one line of Base64 text.
 */
public class TMASAESCipher {
	/**
	 * Both strings are 16 ASCII characters, so getBytes gives 16 bytes: the AES-128 key length and
	 * the CBC IV length.
	 */
	private static final byte[] KEY = "TMASProtocolKey1".getBytes();
	private static final byte[] IV = "TMASProtocolIV01".getBytes();

	/**
	 * Each call builds its own Cipher, so no cipher state is shared between calls. NO_WRAP keeps
	 * the output on one line.
	 */
	public String encrtptWithKey(byte[] plain) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.NO_WRAP);
	}

	public String decryptWithKey(String encrypted) throws Exception {
		// Text that this key did not encrypt usually fails the padding check in doFinal and
		// throws.
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}
}
