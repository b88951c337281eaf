/*
 * Reads the adb_enabled secure setting on start and resume, where a missing value counts as off.
 * When it is on, noticeProtect runs on every check and a "UD" report is sent through TMASCore,
 * with any failure ignored. When it is off, a notice is sent only if the previous check had found
 * it on.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.provider.Settings;

import com.dalvilia.tmas.TMASCore;

public class TMCMUsbDebug extends TMCMModule {
	protected TMCMUsbDebug(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		super(16, context, core, delegator, isLogSendFlag);
	}

	@Override
	protected void startProtect() {
		super.startProtect();
		checkUsbDebug();
	}

	@Override
	protected void resumeProtect() {
		super.resumeProtect();
		checkUsbDebug();
	}

	private void checkUsbDebug() {
		boolean wasOn = mStatus;
		mStatus = false;
		int value = 0;
		value = Settings.Secure.getInt(mContext.getContentResolver(), "adb_enabled", 0);
		if (value == 1) {
			mStatus = true;
		} else {
			mStatus = false;
		}
		if (mStatus) {
			noticeProtect();
			try{
				TMASCore.sendReport(mContext, "UD");
			}catch (Exception e){}
		} else if (wasOn) {
			noticeProtect();
		}
	}
}
