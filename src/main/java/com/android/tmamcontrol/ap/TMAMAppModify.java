/*
 * Computes an HMAC-SHA256 over the installed package file and reports it to a server to get an
 * integer result code. TAppCompare stores the context and both keys in fields and runs the
 * context, timeout and network-mode checks. It then calls TAppCheck, which starts a worker thread
 * and polls until that thread finishes. The worker reads those fields through GetAPKData and,
 * depending on TMAMData.PRODUCT_TYPE, either encrypts the hash and sends it through TMAMMakeURL or
 * passes it to TMASNetwork. It then sets mResult and mIsCheck. On success the server reply is kept
 * for getModifyData.
 */
package com.android.tmamcontrol.ap;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.android.tmamcontrol.common.TMAMAESCipher;
import com.android.tmamcontrol.common.TMAMData;
import com.android.tmamcontrol.common.TMAMMakeURL;
import com.android.tmamcontrol.device.TMAMNetworkControl;
import com.dalvilia.tmas.network.TMASNetwork;

import java.io.File;
import java.io.FileInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TMAMAppModify {
	/**
	 * The worker thread writes these and the polling loop in TAppCheck reads them; volatile makes
	 * the writes visible across the two threads.
	 */
	private volatile int mResult = 0;
	private volatile boolean mIsCheck = false;

	private Context mContext = null;

	private String mStrModifyData = null;
	private byte[] mHashKey = null;
	private byte[] mAESKey = null;

	/**
	 * Streams the file at publicSourceDir through HMAC-SHA256 keyed with the given key, in 8 KB
	 * blocks, and returns the digest as hex via TMAMAESCipher.DecToHex. Any exception, including
	 * from a null key in SecretKeySpec, yields null.
	 */
	String GetAPKData(Context context, byte[] mHashKey) {
		String strKeyHash = null;
		try {
			ApplicationInfo appInfo = context.getApplicationInfo();
			context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);

			File original = new File(appInfo.publicSourceDir);
			FileInputStream inputStream = new FileInputStream(original);

			byte[] buffer = new byte[8 * 1024];

			Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
			SecretKeySpec secret_key = new SecretKeySpec(mHashKey,
					"HmacSHA256");
			sha256_HMAC.init(secret_key);

			int read;
			// The loop ends at end of stream, where read returns -1.
			while ((read = inputStream.read(buffer)) > 0) {
				sha256_HMAC.update(buffer, 0, read);
			}
			byte[] sha256sum = sha256_HMAC.doFinal();
			strKeyHash = TMAMAESCipher.DecToHex(sha256sum);
			inputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
			strKeyHash = null;
		}
		return strKeyHash;
	}

	/**
	 * Polls mIsCheck every 100 ms; after 100 polls, about 10 seconds, it stops waiting and returns
	 * the timeout code for the product type, 204 or -104.
	 */
	private int TAppCheck() {
		try {
			mIsCheck = false;
			new Thread(new Runnable() {
				@Override  
				public void run() {
					mResult = 0;
					// A null hash means the package file could not be read or hashed, which the
					// else branch below maps to 201 or -2001.
					String strKeyHash = GetAPKData(mContext, mHashKey);
					if (strKeyHash != null) {
						if (TMAMData.PRODUCT_TYPE == 1) {
							String strKeyValue = null;
							try {
								// The hex hash is turned back into bytes, AES-encrypted with
								// mAESKey and re-hexed; if that throws, strKeyValue stays null and
								// the request is still sent.
								byte[] Encbytes = TMAMAESCipher.HexToDec(strKeyHash);
								strKeyValue = TMAMAESCipher.DecToHex(new TMAMAESCipher().encrypt(Encbytes, mAESKey));
							} catch (Exception e) {
								e.printStackTrace();
							}
							String strCipher = TMAMData.GetRequestData(TMAMMakeURL.getURL(2, mContext, new String(mAESKey), strKeyValue, null, null, null, 0));
							// A 36-character reply or "0" counts as success and is stored as the
							// modify data; the listed negative strings map to other codes, and any
							// other reply ends as 204.
							if (strCipher.length() == 36 || strCipher.compareTo("0") == 0) {
								mResult = 0;
								mStrModifyData = strCipher;
							} else if (strCipher.compareTo("-201") == 0 || strCipher.compareTo("-203") == 0) {
								mResult = 202;
							} else if (strCipher.compareToIgnoreCase("-204") == 0) {
								mResult = 200;
							} else if (strCipher.compareToIgnoreCase("-100") == 0
									|| strCipher.compareToIgnoreCase("-305") == 0
									|| strCipher.compareToIgnoreCase("-306") == 0
									|| strCipher.length() == 0) {
								mResult = 214;
							} else if (strCipher.compareToIgnoreCase("NetWork") == 0) {
								mResult = 204;
							} else {
								mResult = 204;
							}
						} else {
							// Other product types hand the request to TMASNetwork and take its
							// return value as the result directly.
							TMASNetwork network = new TMASNetwork();
							mResult = network.sendCheckApplication(mContext, new String(mAESKey), strKeyHash);
							if (mResult == 0) {
								mStrModifyData = network.getReason();
							}
						}
					} else {
						if (TMAMData.PRODUCT_TYPE == 1) {
							mResult = 201;
						} else {
							mResult = -2001;
						}
					}

					mIsCheck = true;
				}
			}).start();

			int i = 0;
			while (true) {
				if (mIsCheck) {
					break;
				}
				if (i == 100) {
					if (TMAMData.PRODUCT_TYPE == 1) {
						// 100값 체크 해야함
						mResult = 204;
					} else {
						// 100값 체크 해야함
						mResult = -104;
					}

					break;
				}
				Thread.sleep(100);
				i++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mResult;
	}

	/**
	 * Rejects a null context with 100, a timed-out PRODUCT_TYPE 1 session with 102 and network
	 * mode 200 with 204, all before any hashing. The keys are stored first because the worker
	 * thread reads them from the fields.
	 */
	public int TAppCompare(Context context, byte[] AESKey, byte[] HashKey) {
		mContext = context;
		mHashKey = HashKey;
		mAESKey = AESKey;

		if (mContext == null) {
			return 100;
		}
		if (TMAMData.PRODUCT_TYPE == 1) {
			if (TMAMData.isTimeOut()) {
				return 102;
			}
		}
		if (TMAMNetworkControl.isNetworkMode(mContext) == 200) {
			return 204;
		}
		return TAppCheck();
	}

	/**
	 * Returns the reply stored by the last successful check, or null if none has succeeded.
	 */
	public String getModifyData() {
		return mStrModifyData;
	}
}
