package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports a plugged HDMI cable from the sticky HDMI_PLUGGED broadcast.
 */
class TMCMHdmi extends TMCMModule {
	private static final String HDMIINTENT = "android.intent.action.HDMI_PLUGGED";
	private BroadcastReceiver mHDMIReceiver = null;

	protected TMCMHdmi(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		super(3, context, core, delegator, isLogSendFlag);
	}

	@Override
	protected void startProtect() {
		super.startProtect();
		if (mHDMIReceiver == null) {
			mHDMIReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					updateStatus(intent.getBooleanExtra("state", false), "A003");
				}
			};
			// The last HDMI state is sticky, so it is delivered to the receiver right away.
			mContext.registerReceiver(mHDMIReceiver, new IntentFilter(HDMIINTENT));
		}
	}

	@Override
	protected void stopProtect() {
		if (mHDMIReceiver != null) {
			mContext.unregisterReceiver(mHDMIReceiver);
		}
		mHDMIReceiver = null;
		super.stopProtect();
	}
}
