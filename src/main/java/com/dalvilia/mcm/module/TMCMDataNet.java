package com.dalvilia.mcm.module;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dalvilia.common.util.NetworkUtil;

/**
 * Reports a connected mobile data network, re-checking on every connectivity broadcast.
 */
class TMCMDataNet extends TMCMStateModule {

	protected TMCMDataNet(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		// Type 8. Only mobile data violates; Wi-Fi alone does not.
		super(8, context, core, delegator, isLogSendFlag, ConnectivityManager.CONNECTIVITY_ACTION, "A008");
	}

	@Override
	protected boolean isViolated() {
		return new NetworkUtil(mContext).isMobileEnable();
	}
}
