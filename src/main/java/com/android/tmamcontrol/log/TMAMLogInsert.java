package com.android.tmamcontrol.log;

import android.content.Context;

import com.android.tmamcontrol.common.TMAMData;
import com.android.tmamcontrol.common.TMAMMakeURL;

/**
 * Sends detected events to the server (eventinfo) without holding up the caller.
 */
public class TMAMLogInsert {
	private static Context mContext = null;

	public static void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Only the event code reaches the server; the other details are written to the log.
	 */
	public static void setData(final int apmId, String fileName, String md5v1, String md5v2, String packageName, long pid) {
		// The static context is read once; nothing is sent until setContext has been called.
		final Context context = mContext;
		if (context == null)
			return;

		TMAMData.writeLog("event " + apmId + " : " + fileName + ", " + md5v1 + ", " + md5v2 + ", " + packageName + ", " + pid);
		// One thread per event; the answer is ignored, and a failed send is not retried.
		new Thread(new Runnable() {
			@Override
			public void run() {
				TMAMData.GetRequestData(TMAMMakeURL.getURL(5, context, null, null, null, null, null, apmId));
			}
		}).start();
	}
}
