/*
 * Answers connectivity and identity questions using the ConnectivityManager, TelephonyManager and
 * WifiManager fetched once in the constructor. Each is...Enable check treats a network as up only
 * when its NetworkInfo exists and its detailed state is CONNECTED. The remaining methods read the
 * device ID and the Wi-Fi MAC, and one of them switches Wi-Fi on briefly.
 */
package com.dalvilia.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class NetworkUtil
{
	private Context mContext;

	private ConnectivityManager mConnMgr;
	private TelephonyManager mTeleMgr;
	private WifiManager mWifiMgr;

	public NetworkUtil(Context context)
	{
		mContext = context;

		mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		mTeleMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mWifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isNetworkEnable()
	{
		// True when Wi-Fi or mobile is connected; Bluetooth and DUN are not counted.
		return (isWiFiEnable() || isMobileEnable())?true:false;
	}

	public boolean isWiFiEnable()
	{
		NetworkInfo netInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if(netInfo != null && netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
			return true;

		return false;
	}

	public boolean isMobileEnable()
	{
		NetworkInfo netInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if(netInfo != null && netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
			return true;

		return false;
	}

	public boolean isBluetoothEnable()
	{
		// Below SDK 13 this reports false without querying.
		if(Build.VERSION.SDK_INT >= 13)
		{
			NetworkInfo netInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
	
			if(netInfo != null && netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
				return true;
		}

		return false;
	}

	public boolean isMobileDUNEnable()
	{
		NetworkInfo netInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN);

		if(netInfo != null && netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
			return true;

		return false;
	}

	/**
	 * Logs, at warn level, the index, type and detailed state of each connected network; it
	 * returns nothing.
	 */
	public void getNetworkType()
	{
		NetworkInfo[] netInfoArray = mConnMgr.getAllNetworkInfo();

		NetworkInfo netInfo = null;
		for(int i = 0; i < netInfoArray.length; i++)
		{
			netInfo = netInfoArray[i];
			if(netInfo != null)
			{
				if(netInfo.isConnected())
				{
					LogMsg.w("<" + i + "> Type:" + netInfo.getType() + ", State:" + netInfo.getDetailedState());
				}
			}
		}
	}

	/**
	 * If Wi-Fi was off, turns it on, reads the MAC, then turns it off again; if Wi-Fi was already
	 * on, its state is left alone.
	 */
	public String getCurrentMacAddress()
	{
		boolean flagWifiOff = false;
		if(!mWifiMgr.isWifiEnabled())
		{
			mWifiMgr.setWifiEnabled(true);
			flagWifiOff = true;
		}

		String currentMAC = mWifiMgr.getConnectionInfo().getMacAddress();

		if(flagWifiOff)
		{
			// 맥주소를 얻기 위해 와이파이를 켰었을 경우는 맥주소를 얻은 후 꺼줌
			mWifiMgr.setWifiEnabled(false);
		}
		return currentMAC;
	}

	public String getDeviceID()
	{
		// Returns the same value as getDeviceIMEI.
		return getDeviceIMEI();
	}

	public String getDeviceIMEI()
	{
		String devId = mTeleMgr.getDeviceId();
		// A null or one-character ID becomes "".
		if(devId != null && devId.length() > 1)
			return devId;
		else
			return "";
	}

	public String getMacAddress()
	{
		String macAddr = mWifiMgr.getConnectionInfo().getMacAddress();
		// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a null or
		// one-character value becomes "".
		if(macAddr != null && macAddr.length() > 1)
			return macAddr.replaceAll(":", "");
		else
			return "";
	}
}
