package com.dalvilia.mcm.module;

import android.content.Context;

import com.android.tmamcontrol.ap.TMAMCPEmulator;

/**
 * Reports an emulator, by the same test the app check uses.
 */
class TMCMEmulator extends TMCMStateModule {

	protected TMCMEmulator(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		// Type 2. With no action there is no receiver, so the state is read only on start and
		// resume.
		super(2, context, core, delegator, isLogSendFlag, null, "A002");
	}

	@Override
	protected boolean isViolated() {
		return TMAMCPEmulator.isEmulator(mContext);
	}
}
