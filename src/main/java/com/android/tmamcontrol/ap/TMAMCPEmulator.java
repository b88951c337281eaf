/*
 * Guesses whether the app is running in an emulator from the Wi-Fi MAC address and Build.MODEL.
 */
package com.android.tmamcontrol.ap;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class TMAMCPEmulator {
	/**
	 * With a MAC address available, only a model containing "bluestacks" counts. Without one, only
	 * the exact models "sdk" or "android dev phone 1" count, compared case-insensitively.
	 */
	public static boolean isEmulator(Context mContext) {
		WifiManager TMAMWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = TMAMWifiManager.getConnectionInfo();

		String strMac = null;
		if (wifiInfo != null) {
			strMac = wifiInfo.getMacAddress();
		}
		String strModel = Build.MODEL.toLowerCase();
		if (strMac != null) {
			if (strModel.indexOf("bluestacks") >= 0) {
				return true;
			}
		} else {
			if (strModel.compareToIgnoreCase("sdk") == 0 || strModel.compareToIgnoreCase("android dev phone 1") == 0) {
				return true;
			}
		}
		return false;
	}
}
