/*
 * Captures the SDK level, model, release string and Wi-Fi MAC once in the constructor and serves
 * them through getters, so later changes are not seen unless a new instance is created.
 * getLocalBluetoothName is static and queries the default adapter on each call.
 */
package com.dalvilia.common.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;

public class DeviceUtil {
	private Context mContext;

	private String mModelName;
	private String mOSVersion;
	private int mOSSdkInt;

	private WifiManager mWifiMgr;
	private String mWifiMacAddress;

	public DeviceUtil(Context context) {
		mContext = context;
		mWifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		getDeviceInfo();
	}

	/**
	 *	Device's base Info get
	 */
	private void getDeviceInfo() {
		mOSSdkInt = android.os.Build.VERSION.SDK_INT;
        mModelName = android.os.Build.MODEL;
        mOSVersion = android.os.Build.VERSION.RELEASE;
        // A null or one-character MAC is stored as "", so getWifiMacAddress never returns null.
        mWifiMacAddress = mWifiMgr.getConnectionInfo().getMacAddress();
        if(mWifiMacAddress == null || mWifiMacAddress.length() <= 1) mWifiMacAddress = "";
	}

	public String getModelName() {
		return mModelName;
	}

	public String getOSVersion() {
        return mOSVersion;
    }

	public int getOSSdkInt() {
		return mOSSdkInt;
	}

	public String getWifiMacAddress() {
		return mWifiMacAddress;
	}

	public static String getLocalBluetoothName() {
		BluetoothAdapter btAdp = BluetoothAdapter.getDefaultAdapter();
		if (btAdp == null) {
			// Returns null when the device has no Bluetooth adapter.
			return null;
		} else {
			return btAdp.getName();
		}
	}
}
