/*
 * Carries out remote device commands through DevicePolicyManager for the push handler. Each
 * command first checks whether this app's admin component is active. Every command reports back
 * with TMASNetwork, sending S or F. The trailing code is D when the admin is inactive and E when
 * the admin was active, whether the command succeeded or failed.
 */
package com.dalvilia.mdm.push;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import com.dalvilia.mdm.deviceadmin.TMASAdminDeviceManager;
import com.dalvilia.tmas.network.TMASNetwork;

import java.io.File;

class GCMDeviceControl {
	private static final String	SUCCESS	= "S";
	private static final String	FAIL	= "F";

	private Context				mContext;
	private DevicePolicyManager	mDeviceMgr;
	private ComponentName		mCompoName;

	public GCMDeviceControl(Context context) {
		this.mContext = context;
		this.mDeviceMgr = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
		this.mCompoName = new ComponentName(mContext, TMASAdminDeviceManager.class);
	}

	protected boolean isActiveDeviceAdmin() {
		return this.mDeviceMgr.isAdminActive(mCompoName);
	}

	public void workFactoryReset(int cmdnum) {
		if (isActiveDeviceAdmin()) {
			// The result is reported before wipeData because the wipe erases the device. The short
			// sleep gives a pause before wiping.
			new TMASNetwork().sendNotifyStateWait(mContext, SUCCESS, cmdnum, "E");
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			mDeviceMgr.wipeData(0);

		} else {
			new TMASNetwork().sendNotifyState(mContext, FAIL, cmdnum, "D");
		}
	}

	public void workRemoteLock(int cmdnum) {
		if (isActiveDeviceAdmin()) {
			this.mDeviceMgr.lockNow();
			
			new TMASNetwork().sendNotifyState(mContext, SUCCESS, cmdnum, "E");
		} else {
			new TMASNetwork().sendNotifyState(mContext, FAIL, cmdnum, "D");
		}
	}

	public void workRemoteLockWNum(int cmdnum, String newpwd) {
		if (isActiveDeviceAdmin()) {
			// The minimum length is set to the new password's own length so that the password
			// meets the policy. For example, ab12 sets a minimum of 4.
			this.mDeviceMgr.setPasswordQuality(mCompoName, DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
			this.mDeviceMgr.setPasswordMinimumLength(mCompoName, newpwd.length());
			
			// If resetPassword rejects the password, the device is not locked and F is reported
			// with E.
			if (this.mDeviceMgr.resetPassword(newpwd, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY)) {
				this.mDeviceMgr.lockNow();
				new TMASNetwork().sendNotifyState(mContext, SUCCESS, cmdnum, "E");
			} else {
				new TMASNetwork().sendNotifyState(mContext, FAIL, cmdnum, "E");
			}
			
		} else {
			new TMASNetwork().sendNotifyState(mContext, FAIL, cmdnum, "D");
		}
	}

	public void workRemoteUnLock(int cmdnum) {
		if (isActiveDeviceAdmin()) {
			// The quality and the minimum length are cleared first so that resetting to an empty
			// string is allowed by the policy.
			this.mDeviceMgr.setPasswordQuality(mCompoName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
			this.mDeviceMgr.setPasswordMinimumLength(mCompoName, 0);
			
			if (this.mDeviceMgr.resetPassword("", DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY)) {
				this.mDeviceMgr.lockNow();
				new TMASNetwork().sendNotifyState(mContext, SUCCESS, cmdnum, "E");
			} else {
				new TMASNetwork().sendNotifyState(mContext, FAIL, cmdnum, "E");
			}
			
		} else {
			new TMASNetwork().sendNotifyState(mContext, FAIL, cmdnum, "D");
		}
	}

	public void workRemoveSDCard(int cmdnum) {
		if (isActiveDeviceAdmin()) {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			// Only the contents of the external storage root are deleted. The root directory
			// itself stays.
			deleteDirData(path);
			
			new TMASNetwork().sendNotifyState(mContext, SUCCESS, cmdnum, "E");
		} else {
			new TMASNetwork().sendNotifyState(mContext, FAIL, cmdnum, "D");
		}
	}

	private void deleteDirData(String path) {
		File dirdata = new File(path);
		
		File[] files = dirdata.listFiles();
		if (files != null) {
			for (File file: files) {
				// Subdirectories are emptied first because File.delete cannot remove a directory
				// that still has entries.
				if (file.isDirectory()) {
					deleteDirData(file.getAbsolutePath());
				}
				file.delete();
			}
		}
	}
}
