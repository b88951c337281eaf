package com.dalvilia.tmas.common;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dalvilia.common.util.TimeUtil;

/**
 * Process-wide TMAS settings: the server domain, the user, the policy version and the push
 * registration, and the switches for which device details the requests carry.
 */
public class TMASData {
	/**
	 * Init sets these for the running process. For the domain and sender ID, null or empty makes
	 * the getters read the saved preference instead.
	 */
	public static String mStrDomainURL = null;
	public static String mStrUserID = null;
	public static String mStrCompany = null;
	public static int mVer = 0;
	public static String mStrSenderID = null;
	public static boolean mIsGCM = false;
	public static String mStrGCMID = null;

	// Device details sent with registrations and event reports. The identifiers are off.
	public static boolean TMAS_LOG_IP = true;
	public static boolean TMAS_LOG_OS_VERSION = true;
	public static boolean TMAS_LOG_MACADDRESS = false;
	public static boolean TMAS_LOG_PHONENUMBER = false;
	public static boolean TMAS_LOG_IMEI = false;
	public static boolean TMAS_LOG_CARRIER = false;

	/**
	 * The same expiry check as the protection modules use.
	 */
	public static boolean checkTimeOut() {
		return new TimeUtil(null).isTimeOut();
	}

	/**
	 * The domain set by init, or the one init saved for a later process (push service).
	 */
	public static String getDomain(Context context) {
		// An empty string counts as unset. The result is null when neither the field nor the
		// preference holds a value.
		if (mStrDomainURL != null && mStrDomainURL.length() > 0) {
			return mStrDomainURL;
		}
		return PreferenceManager.getDefaultSharedPreferences(context).getString("tmas_domain", null);
	}

	/**
	 * This uses the same fallback as getDomain, under the key tmas_senderid.
	 */
	public static String getSenderID(Context context) {
		if (mStrSenderID != null && mStrSenderID.length() > 0) {
			return mStrSenderID;
		}
		return PreferenceManager.getDefaultSharedPreferences(context).getString("tmas_senderid", null);
	}
}
