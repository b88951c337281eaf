package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dalvilia.common.util.NetworkUtil;

/**
 * Reports a connected mobile data network, re-checking on every connectivity broadcast.
 */
class TMCMDataNet extends TMCMModule {
	private BroadcastReceiver mConnReceiver = null;

	protected TMCMDataNet(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		super(8, context, core, delegator, isLogSendFlag);
	}

	@Override
	protected void startProtect() {
		super.startProtect();
		if (mConnReceiver == null) {
			mConnReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					checkDataNet();
				}
			};
			mContext.registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		checkDataNet();
	}

	@Override
	protected void stopProtect() {
		if (mConnReceiver != null) {
			mContext.unregisterReceiver(mConnReceiver);
		}
		mConnReceiver = null;
		super.stopProtect();
	}

	private void checkDataNet() {
		updateStatus(new NetworkUtil(mContext).isMobileEnable(), "A008");
	}
}
