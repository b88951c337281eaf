/*
 * Watches connectivity broadcasts and tells the base module, through noticeProtect, when the
 * device joins a Wi-Fi network that fails the configured conditions or when Wi-Fi goes away. The
 * conditions come from setProtectOption: kind 200 requires a saved network with a pre-shared key,
 * and kind 201 adds an SSID, optionally with a MAC address, to an allow list. startProtect
 * registers the receiver, and stopProtect unregisters it and drops the list. The inherited mStatus
 * records that a failing connection has been reported, so each change is signalled once.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalvilia.common.util.LogMsg;
import com.dalvilia.common.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

class TMCMWiFi extends TMCMModule {
	private BroadcastReceiver					mConnReceiver	= null;
	private final IntentFilter					mIntentFilter	= new IntentFilter();
	private android.net.wifi.WifiManager		mWifiMgr		= null;

	private ArrayList<WiFiInfo>					mWiFiInfo;
	private boolean								mWiFiPwd;

	private class WiFiInfo {
		protected String	mSSID;
		protected String	mMacAddress;

		protected WiFiInfo(String ssid, String macaddr) {
			// The stored SSID is wrapped in double quotes because WifiInfo.getSSID and
			// WifiConfiguration.SSID return quoted names. For example, Office is stored as
			// "Office" so that it can be compared with them directly.
			this.mSSID = "\"".concat(ssid).concat("\"");
			this.mMacAddress = macaddr;
		}
	}

	private class ConnectBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkUtil networkUtil = new NetworkUtil(mContext);
				int maxRetryCount = 3;
				// A report is made only on the change from not reported to reported, and only when
				// Wi-Fi is on and the current network fails checkWiFiCondition.
				if (!mStatus && networkUtil.isWiFiEnable() && !checkWiFiCondition()) {
					LogMsg.i("status:" + mStatus + ", wifi:" + networkUtil.isWiFiEnable() + ", check:"
							+ checkWiFiCondition());
					LogMsg.w("@@@ WiFi Connect @@@");
					// This is set before the event log is sent, so later broadcasts for the same
					// network do not report it again.
					mStatus = true;
					if (isLogSendFlag) {
						// The send is tried at most three times and stops on the first result of
						// 0. An exception ends the retries at once.
						for (int retryCount = 0; retryCount < maxRetryCount; retryCount++) {
							try {
								if (mTMCMCore.putEventLog("A010") == 0) {
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
						}
					}
					noticeProtect();
				} else if (mStatus && !networkUtil.isWiFiEnable()) {
					LogMsg.i("status:" + mStatus + ", wifi:" + networkUtil.isWiFiEnable());
					LogMsg.w("@@@ WiFi Disconnect @@@");
					mStatus = false;
					noticeProtect();
				}
			}
		}
	}

	protected TMCMWiFi(Context context, TMCMCore core, Callback callback, boolean issnd)
	{
		super(10, context, core, callback, issnd);

		mIntentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		mWifiMgr = (android.net.wifi.WifiManager) this.mContext.getSystemService(android.content.Context.WIFI_SERVICE);
		mWiFiInfo = null;
		mWiFiPwd = false;
	}

	/*
	 * @return Error code
	 */
	protected int setProtectOption(int kind) {
		// Only kind 200 is accepted. Any other kind returns -300 and changes nothing.
		if (200 == kind) {
			mWiFiPwd = true;
		} else {
			return -300;
		}

		return 0;
	}

	/*
	 * @return Error code
	 */
	protected int setProtectOption(int kind, String SSID) {
		if (201 == kind) {
			// A null MAC address means any access point with this SSID matches.
			return setProtectOption(kind, SSID, null);
		} else {
			return -300;
		}
	}

	/*
	 * @return Error code
	 */
	protected int setProtectOption(int kind, String SSID, String macaddr) {
		// A null or empty SSID returns -300. Repeated calls append entries and do not remove
		// duplicates.
		if (201 == kind && SSID != null && SSID.length() > 0) {
			addWiFiInfo(SSID, macaddr);
		} else {
			return -300;
		}

		return 0;
	}

	@Override
	protected void startProtect() {
		super.startProtect();

		// The null check stops the same receiver from being registered twice when startProtect is
		// called again.
		if (this.mConnReceiver == null) {
			this.mConnReceiver = new ConnectBroadcastReceiver();
			this.mContext.registerReceiver(this.mConnReceiver, this.mIntentFilter);
		}
	}

	@Override
	protected void stopProtect() {
		if (this.mConnReceiver != null) {
			this.mContext.unregisterReceiver(this.mConnReceiver);
		}
		this.mConnReceiver = null;

		// The SSID list is cleared on stop, so it must be set again before the next start.
		// mWiFiPwd is kept.
		removeWiFiInfo();
		super.stopProtect();
	}

	private boolean checkWiFiCondition() {
		boolean condition = false;
		WifiInfo info = this.mWifiMgr.getConnectionInfo();

		String curSSID = info.getSSID();
		String curMacAddr = info.getMacAddress();
		LogMsg.d("WiFi SSID: [" + curSSID + "]");
		LogMsg.d("WiFi MAC Address: [" + curMacAddr + "]");
		
		// option 1. WiFi password required
		// option 2. registered WiFi SSID list
		boolean opt1 = this.mWiFiPwd;
		boolean opt2 = (this.mWiFiInfo != null && this.mWiFiInfo.size() > 0);
		
		// When neither option is set, condition stays false, so any Wi-Fi connection counts as
		// failing.
		if (opt1 && !opt2) {
			// check to need password
			condition = hasPassword(curSSID);	
		} else if (!opt1 && opt2) {
			// check only the registered SSID (and MAC address)
			condition = hasWiFiInfoList(curSSID, curMacAddr);
		} else if (opt1 && opt2) {
			// check SSID and password
			condition = hasPassword(curSSID) && hasWiFiInfoList(curSSID, curMacAddr);
		}

		return condition;
	}

	private boolean hasPassword(String ssid) {
		boolean passcond = false;
		List<WifiConfiguration> list = mWifiMgr.getConfiguredNetworks();

		for (WifiConfiguration con: list) {
			// The quoted SSID of a saved network is compared with the quoted current SSID. A match
			// counts only if it has a non-empty preSharedKey.
			if (con.SSID != null && con.SSID.equals(ssid)) {				
				if (con.preSharedKey != null && con.preSharedKey.length() > 0) {
					passcond = true;
					break;
				}
			}
		}

		return passcond;
	}

	private boolean hasWiFiInfoList(String curSSID, String curMacAddr) {
		boolean condition = false;

		for (WiFiInfo info: mWiFiInfo) {
			// The first entry whose SSID matches decides the result. For example, with entries
			// (Office, MAC A) and then (Office, no MAC), a connection to Office on MAC B gives
			// false.
			if (info.mSSID.equals(curSSID)) {
				if (info.mMacAddress != null) {
					condition = info.mMacAddress.equals(curMacAddr);
				} else {
					condition = true;
				}

				break;
			}
		}

		return condition;
	}

	private void addWiFiInfo(String SSID, String mac) {
		WiFiInfo info = new WiFiInfo(SSID, mac);

		if (this.mWiFiInfo == null) {
			this.mWiFiInfo = new ArrayList<WiFiInfo>();
		}

		this.mWiFiInfo.add(info);
	}

	private void removeWiFiInfo() {
		if (this.mWiFiInfo != null) {
			this.mWiFiInfo.clear();
		}

		this.mWiFiInfo = null;
	}
}
