package com.dalvilia.mdm.push;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.dalvilia.tmas.common.TMASData;

public class GCMControl {
	public GCMControl() {
	}

	/**
	 * Reuses a stored registration ID and asks GCM for a new one only when none is stored; the
	 * result arrives later in GCMIntentService.onRegistered.
	 */
	public int startGCM(Context context) {
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(context);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(context);

		TMASData.mStrGCMID = GCMRegistrar.getRegistrationId(context);
		if (TMASData.mStrGCMID.equals("")) {
			String strSenderID = TMASData.getSenderID(context);
			GCMRegistrar.register(context, strSenderID);
		}

		return 0;
	}
}
