/*
 * Tracks whether USB is connected from battery and USB mass-storage broadcasts and notifies
 * TMAMDeviceControl on each change. startProtect registers a single receiver and stopProtect
 * unregisters it on the same context. On a change from disconnected to connected, the receiver
 * logs it and, if sending is enabled, records event 2 and calls checkProtect. A change back to
 * disconnected logs and calls checkProtect without an event. mIsUSBConnect keeps repeated
 * broadcasts in the same state from firing again.
 */
package com.android.tmamcontrol.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.android.tmamcontrol.TMAMDeviceControl;
import com.android.tmamcontrol.common.TMAMData;

public class TMAMCPUsb {
	// TMAMDeviceControl 로 부터 parameter 로 받아온 context, TMAMDeviceControl
	private Context mContext = null;
	private TMAMDeviceControl mTMAMDeviceControl = null;
	
	/**
	 * Non-null while registered, which keeps startProtect from registering twice and stopProtect
	 * from unregistering twice.
	 */
	private BroadcastReceiver mUSB = null;

	private boolean mIsUSBSend = false;
	private boolean mIsUSBConnect = false;
	/**
	 * When false, the state is still tracked and logged, but TMAMDeviceControl is never called.
	 */
	private boolean mIsSend = false;

	public TMAMCPUsb(Context context, TMAMDeviceControl TMAMDeviceControl, boolean isSend) {
		mContext = context;
		mTMAMDeviceControl = TMAMDeviceControl;
		mIsSend = isSend;
	}
	
	public void startProtect() {
		IntentFilter usbIntent = null;
		if (mUSB == null) {
			usbIntent = new IntentFilter();
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current plug
			// state soon after registration.
			usbIntent.addAction(Intent.ACTION_BATTERY_CHANGED);
			usbIntent.addAction(Intent.ACTION_UMS_CONNECTED);
			usbIntent.addAction(Intent.ACTION_UMS_DISCONNECTED);
			usbIntent.addAction(Intent.ACTION_UMS_CONNECTED);
			usbIntent.addAction(Intent.ACTION_UMS_DISCONNECTED);

			mUSB = new BroadcastReceiver() {  
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
						int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
						// Any plug value other than USB, including AC or 0 for unplugged, counts
						// as disconnected.
						if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
							if (!mIsUSBConnect ) {
								TMAMData.writeLog("USB Connect");
								mIsUSBConnect = true;
								if (mIsSend) {
									// Event 2 is recorded only on connect, before checkProtect
									// runs.
									TMAMDeviceControl.setEventLog(2, null, null, null, null, 0L);
									mTMAMDeviceControl.checkProtect();
								}
							}
						} else {
							if (mIsUSBConnect) {
								TMAMData.writeLog("USB Disconnect");
								mIsUSBConnect = false;
								if (mIsSend) {
									mTMAMDeviceControl.checkProtect();
								}
							}
						}
					} else if (action.equals(Intent.ACTION_UMS_CONNECTED)) {
						if (!mIsUSBConnect ) {
							TMAMData.writeLog("USB Connect");
							mIsUSBConnect = true;
							if (mIsSend) {
								TMAMDeviceControl.setEventLog(2, null, null, null, null, 0L);
								mTMAMDeviceControl.checkProtect();
							}
						}
					} else if(action.equalsIgnoreCase(Intent.ACTION_UMS_DISCONNECTED)) {
						if (mIsUSBConnect) {
							TMAMData.writeLog("USB Disconnect");
							mIsUSBConnect = false;
							if (mIsSend) {
								mTMAMDeviceControl.checkProtect();
							}
						}
					}
				}
			};
			mContext.registerReceiver(mUSB, usbIntent);
		}
	}

	public void stopProtect() {
		if (mUSB != null) {
			mContext.unregisterReceiver(mUSB);
			mUSB = null;
		}
	}
	
	/**
	 * Stays false until a connect broadcast is seen and is not reset by stopProtect.
	 */
	public boolean isUSBConnect() { return mIsUSBConnect; }
}
