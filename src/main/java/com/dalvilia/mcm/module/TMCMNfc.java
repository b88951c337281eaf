package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

/**
 * Reports NFC while the adapter is on, re-checking on every adapter state change.
 */
class TMCMNfc extends TMCMModule {
	private BroadcastReceiver mNfcReceiver = null;

	protected TMCMNfc(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		super(7, context, core, delegator, isLogSendFlag);
	}

	@Override
	protected void startProtect() {
		super.startProtect();
		if (mNfcReceiver == null) {
			mNfcReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					checkNfc();
				}
			};
			mContext.registerReceiver(mNfcReceiver, new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
		}
		checkNfc();
	}

	@Override
	protected void stopProtect() {
		if (mNfcReceiver != null) {
			mContext.unregisterReceiver(mNfcReceiver);
		}
		mNfcReceiver = null;
		super.stopProtect();
	}

	private void checkNfc() {
		// A device without NFC has no adapter and never violates.
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mContext);
		updateStatus(adapter != null && adapter.isEnabled(), "A007");
	}
}
