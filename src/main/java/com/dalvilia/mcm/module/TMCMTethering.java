/*
 * Registers a connectivity-change receiver while protection runs, and on each broadcast asks
 * NetworkUtil whether mobile DUN is enabled. The first time it is seen, mStatus becomes true,
 * noticeProtect runs and the event log is sent with up to three attempts. When it goes away, the
 * status returns to false with a notice only.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dalvilia.common.util.LogMsg;
import com.dalvilia.common.util.NetworkUtil;

class TMCMTethering extends TMCMModule {
	private BroadcastReceiver mConnReceiver = null;
	private final IntentFilter mIntentFilter;

	protected TMCMTethering(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		super(9, context, core, delegator, isLogSendFlag);
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	@Override
	protected void startProtect() {
		super.startProtect();
		// The null check stops a second startProtect from registering a second receiver.
		if (mConnReceiver == null) {
			mConnReceiver = new ConnectBroadcastReceiver();
			mContext.registerReceiver(mConnReceiver, mIntentFilter);
		}
	}

	@Override
	protected void stopProtect() {
		if (mConnReceiver != null) {
			mContext.unregisterReceiver(mConnReceiver);
		}
		// Clearing the field lets a later startProtect register again.
		mConnReceiver = null;
		super.stopProtect();
	}

	private class ConnectBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkUtil networkUtil = new NetworkUtil(mContext);

				LogMsg.e("%%%%%% Connection Changed %%%%%");
				networkUtil.getNetworkType();

				// 1. Mobile DUN detection
				if (!mStatus && networkUtil.isMobileDUNEnable() == true) {
					LogMsg.w("@@@ Tethering Connect @@@");
					mStatus = true;
					noticeProtect();
					if (isLogSendFlag) {
						int tryCnt = 0;
						while(tryCnt < 3){
							try {
								if(mTMCMCore.putEventLog("A009") == 0){
									break;
								}
								tryCnt ++;
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
						}
					}
				} else if (mStatus && networkUtil.isMobileDUNEnable() == false) {
					LogMsg.w("@@@ Tethering Disconnect @@@");
					mStatus = false;
					noticeProtect();
				}
			}
		}
	}

}
