package com.android.tmamcontrol.ap;

import android.content.Context;

import com.android.tmamcontrol.common.TMAMData;
import com.android.tmamcontrol.common.TMAMMakeURL;

/**
 * Hands the current modify data to the server (NotarizationSend) and takes the refreshed one.
 */
public class TMAMVerifyReflash {
	private String mStrModifyData = null;

	/**
	 * Returns 0 with the refreshed 36-character modify data; 204 without network; 215 to 219
	 * for the server's -215 to -219; 219 for any other answer.
	 */
	public int verifyReflash(Context context, String modifyData) {
		String strCipher = TMAMData.GetRequestData(TMAMMakeURL.getverifyReflashURL(context, modifyData));
		if (strCipher.length() == 36) {
			mStrModifyData = strCipher;
			return 0;
		}
		// The sender's "NetWork" and the server's "-204" both mean no network.
		if (strCipher.compareToIgnoreCase("NetWork") == 0 || strCipher.compareTo("-204") == 0)
			return 204;

		// Maps "-215" to "-219" onto their positive codes; for example "-217" gives 217.
		for (int code = 215; code <= 219; code++) {
			if (strCipher.compareTo("-" + code) == 0)
				return code;
		}
		// Any other answer, including an empty one, gives 219.
		return 219;
	}

	public String getModifyData() {
		return mStrModifyData;
	}
}
