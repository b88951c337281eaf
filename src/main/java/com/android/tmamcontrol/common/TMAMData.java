package com.android.tmamcontrol.common;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalvilia.common.util.TimeUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Map;

/**
 * Process-wide settings of the app check and its request sender. PRODUCT_TYPE 1 is the standalone
 * product, 2 the one TMAS drives.
 */
public class TMAMData {
	/**
	 * These are static and mutable, so they are shared by the whole process.
	 */
	public static int PRODUCT_TYPE = 1;
	public static boolean mIsEncrypt = false;

	public static String mStrUserName = null;
	public static String mStrUserID = null;
	public static String mStrCompanyCode = null;
	public static String mStrMobileAuthKey = null;

	private static final int CONNECT_TIMEOUT = 10000;

	/**
	 * Keeps the vendor's init data, "<server domain>||<product key>", in the default preferences
	 * beside the language initProtect saves. Returns 102 once the expiry date has passed, 100 for
	 * init data of another form, 0 otherwise.
	 */
	public static int initMAMData(Context context, String initData) {
		// Expiry is checked first, so init data is never saved once the date has passed.
		if (isTimeOut())
			return 102;

		// index <= 0 rejects data without "||" and data with an empty domain; "a.com||k" saves
		// domain "a.com" and key "k".
		int index = initData.indexOf("||");
		if (index <= 0)
			return 100;

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("TMAMDomain", initData.substring(0, index))
				.putString("TMAMProductKey", initData.substring(index + 2))
				.commit();
		return 0;
	}

	public static String getDomain(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("TMAMDomain", null);
	}

	public static String getProductKey(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("TMAMProductKey", null);
	}

	public static String getLanguage(Context context) {
		// Falls back to "jsp" when no language has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("TMAMLanguage", "jsp");
	}

	/**
	 * The same expiry check as the protection modules use.
	 */
	public static boolean isTimeOut() {
		return new TimeUtil(null).isTimeOut();
	}

	/**
	 * The first non-loopback IPv4 address, or null.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addresses = en.nextElement().getInetAddresses(); addresses.hasMoreElements();) {
					InetAddress address = addresses.nextElement();
					// Loopback and IPv6 addresses are skipped; which address is found first
					// follows the interface order.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void writeLog(String message) {
		Log.d("TMAM", message);
	}

	/**
	 * Posts the parameter's fields as a form and returns the first line of a 200 reply, or
	 * "NetWork" when there is no request or the server cannot be reached.
	 */
	public static String GetRequestData(TMAMParameter parameter) {
		// Stays "NetWork" for any exception, including a null parameter, and also for any status
		// other than 200.
		String strReturn = "NetWork";
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : parameter.getParameters().entrySet()) {
				if (body.length() > 0)
					body.append("&");
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}

			connection = (HttpURLConnection) new URL(parameter.getURL()).openConnection();
			// 10 seconds each for the connect and the read.
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(CONNECT_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			connection.setDoOutput(true);

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// writeBytes keeps only the low byte of each char; the URL-encoded body is ASCII, so
			// nothing is lost.
			out.writeBytes(body.toString());
			out.flush();
			out.close();

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				// Only the first line is read; an empty body gives "".
				String line = in.readLine();
				in.close();
				strReturn = line == null ? "" : line;
			}
		} catch (Exception e) {
			writeLog("GetRequestData : " + e.getMessage());
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return strReturn;
	}
}
