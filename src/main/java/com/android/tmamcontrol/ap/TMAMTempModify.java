package com.android.tmamcontrol.ap;

import android.content.Context;

import com.android.tmamcontrol.common.TMAMData;
import com.android.tmamcontrol.common.TMAMMakeURL;

/**
 * Asks the server for the next modify data (appskeymake) while a check is switched off, so that
 * the later steps keep their chain: type "1" stands for the app check, "2" for the data check,
 * which also passes the current modify data.
 */
public class TMAMTempModify {
	private String mStrModifyData = null;

	/**
	 * Returns 0 with the new 36-character modify data; 204 without network, 214 for a refused
	 * request.
	 */
	public int TModifyPass(Context context, String polStu, String modifyData) {
		// A null context also returns 100.
		if (context == null)
			return 100;

		String strCipher = TMAMData.GetRequestData(TMAMMakeURL.getModifyURL(context, polStu, modifyData));
		// Any 36-character answer is taken as the modify data; answers of any other length are
		// treated as status text.
		if (strCipher.length() == 36) {
			mStrModifyData = strCipher;
			return 0;
		}
		if (strCipher.compareToIgnoreCase("NetWork") == 0)
			return 204;

		return 214;
	}

	public String getModifyData() {
		return mStrModifyData;
	}
}
