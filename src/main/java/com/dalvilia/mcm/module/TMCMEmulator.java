package com.dalvilia.mcm.module;

import android.content.Context;

import com.android.tmamcontrol.ap.TMAMCPEmulator;

/**
 * Reports an emulator, by the same test the app check uses, on every start and resume.
 */
class TMCMEmulator extends TMCMModule {

	protected TMCMEmulator(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		super(2, context, core, delegator, isLogSendFlag);
	}

	@Override
	protected void startProtect() {
		super.startProtect();
		updateStatus(TMAMCPEmulator.isEmulator(mContext), "A002");
	}

	@Override
	protected void resumeProtect() {
		super.resumeProtect();
		updateStatus(TMAMCPEmulator.isEmulator(mContext), "A002");
	}
}
