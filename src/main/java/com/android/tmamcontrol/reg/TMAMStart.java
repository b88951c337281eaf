package com.android.tmamcontrol.reg;

import android.content.Context;

import com.android.tmamcontrol.common.TMAMData;
import com.android.tmamcontrol.common.TMAMMakeURL;

/**
 * Registers the product with the server (appinfo) and keeps the policy it answers with.
 */
public class TMAMStart {
	private String mStrResult = null;

	/**
	 * Returns 0 with the policy kept for getResult; 204 when the server cannot be reached, 202
	 * for an unknown or forged product, 214 for a refused or empty request.
	 */
	public int SetProduct(Context context) {
		String strCipher = TMAMData.GetRequestData(TMAMMakeURL.getURL(1, context, null, null, null, null, null, 0));
		if (strCipher.compareToIgnoreCase("NetWork") == 0)
			return 204;
		// "-201" and "-203" must be tested before the general "-" test below, which would
		// otherwise take them as 214.
		if (strCipher.compareTo("-201") == 0 || strCipher.compareTo("-203") == 0)
			return 202;
		if (strCipher.length() == 0 || strCipher.startsWith("-"))
			return 214;

		mStrResult = strCipher;
		return 0;
	}

	public String getResult() {
		return mStrResult;
	}
}
