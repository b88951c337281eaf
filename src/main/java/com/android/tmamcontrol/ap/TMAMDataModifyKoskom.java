package com.android.tmamcontrol.ap;

import android.content.Context;

import com.android.tmamcontrol.common.TMAMAESCipher;
import com.android.tmamcontrol.device.TMAMNetworkControl;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * The data check for a single file whose SHA-256 the caller was given: a file that still has
 * that hash passes and advances the modify data as a passed data check does.
 */
public class TMAMDataModifyKoskom {
	private String mStrModifyData = null;

	/**
	 * Returns 0 on a match; 100 no context, 204 no network, 209 the file cannot be read, 202 the
	 * file was modified, or the error of the modify-data request.
	 */
	public int TDataCompare(Context context, String path, String fileName, String fileHash, String beforeModifyData) {
		if (context == null)
			return 100;

		// A mode of 200 means no network is connected.
		if (TMAMNetworkControl.isNetworkMode(context) == 200)
			return 204;

		String strHash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			FileInputStream in = new FileInputStream(new File(path, fileName));
			byte[] buffer = new byte[8 * 1024];
			int read;
			// read returns -1 at the end of the file; it returns 0 only for an empty buffer, which
			// this one is not.
			while ((read = in.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			in.close();
			strHash = TMAMAESCipher.DecToHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return 209;
		}

		// DecToHex gives lower case, so the expected hash may be given in either case.
		if (!strHash.equalsIgnoreCase(fileHash))
			return 202;

		TMAMTempModify tamerTmpModify = new TMAMTempModify();
		// "2" is the data check. The modify data is replaced only on 0, so a failed request leaves
		// the previous value.
		int intRet = tamerTmpModify.TModifyPass(context, "2", beforeModifyData);
		if (intRet == 0)
			mStrModifyData = tamerTmpModify.getModifyData();

		return intRet;
	}

	public String getModifyData() {
		return mStrModifyData;
	}
}
