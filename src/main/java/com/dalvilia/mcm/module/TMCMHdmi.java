package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports a plugged HDMI cable from the sticky HDMI_PLUGGED broadcast.
 */
class TMCMHdmi extends TMCMStateModule {
	private static final String HDMIINTENT = "android.intent.action.HDMI_PLUGGED";

	protected TMCMHdmi(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		// Type 3.
		super(3, context, core, delegator, isLogSendFlag, HDMIINTENT, "A003");
	}

	@Override
	protected boolean isViolated() {
		// The last HDMI state stays sticky, so it can be read at any time.
		Intent hdmi = mContext.registerReceiver(null, new IntentFilter(HDMIINTENT));
		// Without a sticky broadcast (null) or without the extra, HDMI counts as unplugged.
		return hdmi != null && hdmi.getBooleanExtra("state", false);
	}
}
