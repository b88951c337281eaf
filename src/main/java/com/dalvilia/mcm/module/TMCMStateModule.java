package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A module whose violation is a device state: it is checked on start and resume and, while the
 * module is started, on every broadcast of its action.
 */
abstract class TMCMStateModule extends TMCMModule {
	private final String mAction;
	private final String mEventCode;
	private BroadcastReceiver mReceiver = null;

	protected TMCMStateModule(int type, Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag,
			String action, String eventCode) {
		super(type, context, core, delegator, isLogSendFlag);
		mAction = action;
		mEventCode = eventCode;
	}

	protected abstract boolean isViolated();

	@Override
	protected void startProtect() {
		super.startProtect();
		// The null check stops a second start from registering a second receiver.
		if (mAction != null && mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Runs on the main thread, because the receiver is registered without a
					// handler.
					checkState();
				}
			};
			// Registered before the first check, so a change right after that check is not missed.
			mContext.registerReceiver(mReceiver, new IntentFilter(mAction));
		}
		checkState();
	}

	@Override
	protected void resumeProtect() {
		super.resumeProtect();
		// Broadcasts still arrive while paused; this re-reads the state on resume as well.
		checkState();
	}

	@Override
	protected void stopProtect() {
		if (mReceiver != null) {
			// A stop without a start finds no receiver. mStatus is kept, so the next start notices
			// only a changed state.
			mContext.unregisterReceiver(mReceiver);
		}
		mReceiver = null;
		super.stopProtect();
	}

	private void checkState() {
		updateStatus(isViolated(), mEventCode);
	}
}
