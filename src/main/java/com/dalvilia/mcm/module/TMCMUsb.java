/*
 * Decides whether a USB connection counts as present by combining USB state broadcasts, a scan for
 * attached mass-storage devices and HDMI plug broadcasts. startProtect registers both receivers
 * and stopProtect unregisters them. Every path ends in noticeUsbProtect, which turns a connected
 * or disconnected reading into a status change: a notice plus event log on connect, a notice only
 * on disconnect. While HDMI is plugged, connect readings are ignored; mCurrConn keeps the last USB
 * reading so it can be replayed when HDMI is unplugged.
 */
package com.dalvilia.mcm.module;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import com.dalvilia.common.util.LogMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class TMCMUsb extends TMCMModule {
	private BroadcastReceiver mConnReceiver = null;
	private BroadcastReceiver mHDMIReceiver = null;
	private final IntentFilter mIntentFilter;
	private final IntentFilter mHDMIIntentFilter;

	private ArrayList<String> mUSBAction;
	private boolean mIsBattery = false;
	private boolean mIsHDMI = false;
	/**
	 * Last reading stored by saveAndNoticeUsbProtect; HDMIReceiver passes it back to
	 * noticeUsbProtect when HDMI is unplugged.
	 */
	private boolean mCurrConn = false;
	/**
	 * Last action received, used only in log lines.
	 */
	private String debugCurAction = "";

	protected TMCMUsb(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		super(5, context, core, delegator, isLogSendFlag);
		mIntentFilter = new IntentFilter();
		mHDMIIntentFilter = new IntentFilter();
		registerUsbAction();
		mHDMIIntentFilter.addAction(HDMIReceiver.HDMIINTENT);
		// Only the last of these four actions gets special handling in ConnectBroadcastReceiver;
		// the others just re-submit the current status.
		for (String str : mUSBAction) {
			mIntentFilter.addAction(str);
		}
	}

	@Override
	protected void startProtect() {
		super.startProtect();
		// Both receivers are created and registered together, so one null check guards against
		// registering either twice.
		if (mConnReceiver == null) {
			mConnReceiver = new ConnectBroadcastReceiver();
			mHDMIReceiver = new HDMIReceiver();
			mContext.registerReceiver(mHDMIReceiver, mHDMIIntentFilter);
			mContext.registerReceiver(mConnReceiver, mIntentFilter);
		}
		// When mVersion is at least 12, start takes an initial reading from attached devices;
		// otherwise the status waits for the first broadcast.
		if (mVersion >= 12) {
			LogMsg.d("CALL ### 1 ###\nstartUsbProtect");
			saveAndNoticeUsbProtect(isAttachedUsb());
		}
	}

	@Override
	protected void stopProtect() {
		if (mConnReceiver != null) {
			mContext.unregisterReceiver(mConnReceiver);
		}
		if (mHDMIReceiver != null) {
			mContext.unregisterReceiver(mHDMIReceiver);
		}
		mConnReceiver = null;
		mHDMIReceiver = null;
		super.stopProtect();
	}

	@SuppressLint("NewApi")
	private boolean isAttachedUsb() {
		boolean flag = false;
		if (mVersion >= 12) {
			UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			if (deviceList != null) {
				UsbInterface iFace;
				UsbDevice device;
				int interfaceClass;
				int size = deviceList.size();
				LogMsg.d("USB deviceList size<" + size + ">");
				for (Iterator<UsbDevice> deviceIterator = deviceList.values().iterator(); deviceIterator.hasNext();) {
					device = (UsbDevice) deviceIterator.next();
					for (int i = 0; i < device.getInterfaceCount(); i++) {
						iFace = device.getInterface(i);
						interfaceClass = iFace.getInterfaceClass();
						LogMsg.d("<<" + interfaceClass + ">>\n" + iFace.toString());
						if (interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE) {
							LogMsg.d("<<" + interfaceClass + ">>\n" + iFace.toString());
							return true;
						}
						if (interfaceClass == UsbConstants.USB_CLASS_HUB) {
							LogMsg.d("<<" + interfaceClass + ">>\n" + iFace.toString());
						}
					}
				}
			}
			LogMsg.d("acceList:" + usbManager.getAccessoryList());
		}
		return flag;
	}

	private void noticeUsbProtect(boolean conn) {
		// Only connect readings are dropped while HDMI is plugged; a disconnect reading still
		// clears the status.
		if (mIsHDMI && conn) {
			return;
		}
		LogMsg.d("status->" + mStatus + ", conn->" + conn + ", isLogSendFlag : " + isLogSendFlag);
		// Only transitions act: a connect while already true, or a disconnect while already false,
		// does nothing.
		if (conn == true && mStatus == false) {
			LogMsg.d("@@@ USB Connect @@@ " + debugCurAction);
			mStatus = true;
			noticeProtect();
			if (isLogSendFlag) {
				int tryCnt = 0;
				while(tryCnt < 3){
					try {
						if(mTMCMCore.putEventLog("A005") == 0){
							break;
						}
						tryCnt ++;
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}
		if (conn == false && mStatus == true) {
			LogMsg.d("@@@ USB Disconnect @@@ " + debugCurAction);
			mStatus = false;
			noticeProtect();
		}
	}

	private void saveAndNoticeUsbProtect(boolean conn) {
		mCurrConn = conn;
		noticeUsbProtect(conn);
	}

	private class ConnectBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Starting from the current status means an action other than USB_STATE re-submits it,
			// which updates mCurrConn but cannot change mStatus.
			boolean flag = mStatus;
			String action = intent.getAction();
			LogMsg.d("USB Action\n@@ " + action);
			debugCurAction = action;
			if (action.equalsIgnoreCase("android.hardware.usb.action.USB_STATE")) {
				Bundle extras = intent.getExtras();
				LogMsg.i("--> " + extras.getBoolean("connected"));
				if (extras.getBoolean("connected")) {
					LogMsg.d("CALL ### 3 ### (connected)\n" + action);
					flag = true;
				} else {
					LogMsg.d("CALL ### 3 ### (disconnected)\n" + action);
					// A disconnect broadcast falls back to the device scan, so an attached
					// mass-storage device keeps the connection reported.
					flag = isAttachedUsb();
				}
			}
			saveAndNoticeUsbProtect(flag);
		}
	}

	private class HDMIReceiver extends BroadcastReceiver {
		private static final String HDMIINTENT = "android.intent.action.HDMI_PLUGGED";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(HDMIINTENT) == true) {
				// A missing "state" extra reads as unplugged.
				mIsHDMI = intent.getBooleanExtra("state", false);

				// On plug, an active status is cleared through the disconnect path; on unplug,
				// mCurrConn is replayed so a USB connection that arrived while HDMI was plugged
				// still gets reported. A plug while the status is false changes nothing.
				if (mIsHDMI && mStatus) {
					noticeUsbProtect(false);
				} else if (mIsHDMI == false) {
					noticeUsbProtect(mCurrConn);
				}
			}
		}
	}

	private void registerUsbAction() {
		mUSBAction = new ArrayList<String>();
		mUSBAction.add("android.hardware.Usb.ACTION_USB_STATE");
		mUSBAction.add("android.hardware.Usb.ACTION_USB_CONNECTED");
		mUSBAction.add("android.hardware.Usb.ACTION_USB_DISCONNECTED");
		mUSBAction.add("android.hardware.usb.action.USB_STATE");
	}
}
