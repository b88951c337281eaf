package com.android.tmamcontrol.reg;

import android.content.Context;

import com.android.tmamcontrol.common.TMAMAESCipher;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TMAMEnc {

	/**
	 * Decrypts the vendor's Setting.dat. It lives in the vendor's native library, which this
	 * tree does not hold.
	 */
	public static native byte[] JNISettingDecrypt(Context context, byte[] data);

	/**
	 * The hex HMAC-SHA256 of data under key, as bytes.
	 */
	public static byte[] JNIMAKEHashData(Context context, byte[] key, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			// The 32-byte MAC becomes 64 hex characters, and their bytes are returned, not the raw
			// MAC. A null or empty key makes SecretKeySpec throw, and null is returned.
			return TMAMAESCipher.DecToHex(mac.doFinal(data)).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The serial of a folder: its name, file count, total size and first and last file names.
	 */
	public static byte[] JNIMakeSerialData(Context context, String folderName, int fileCount, int totalSize, String firstFileName, String lastFileName) {
		// For example "pics|3|1024|a.jpg|c.jpg", in the platform charset.
		return (folderName + "|" + fileCount + "|" + totalSize + "|" + firstFileName + "|" + lastFileName).getBytes();
	}
}
