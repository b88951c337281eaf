/*
 * Builds a key of the given length from the 62 letters and digits, each drawn independently with
 * SecureRandom; length 0 gives an empty string.
 */
package com.android.tmamcontrol.common;

import java.security.SecureRandom;

/**
 * A random key of letters and digits.
 */
public class TMAMKeyMake {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private final String mKey;

	public TMAMKeyMake(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		mKey = sb.toString();
	}

	public String getString() {
		return mKey;
	}
}
