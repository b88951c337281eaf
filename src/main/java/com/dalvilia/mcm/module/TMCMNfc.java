package com.dalvilia.mcm.module;

import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * Reports NFC while the adapter is on, re-checking on every adapter state change.
 */
class TMCMNfc extends TMCMStateModule {

	protected TMCMNfc(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		// Type 7. The broadcast also fires for the turning-on and turning-off steps; isEnabled is
		// true only once the adapter is fully on.
		super(7, context, core, delegator, isLogSendFlag, NfcAdapter.ACTION_ADAPTER_STATE_CHANGED, "A007");
	}

	@Override
	protected boolean isViolated() {
		// A device without NFC has no adapter and never violates.
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mContext);
		return adapter != null && adapter.isEnabled();
	}
}
