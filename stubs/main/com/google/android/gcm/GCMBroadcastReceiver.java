/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver, which no public registry serves.
 * It hands each REGISTRATION and RECEIVE intent to the app's GCM intent service.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		// Unlike the GCM library, no wake lock is held.
		context.startService(intent);
		setResult(Activity.RESULT_OK, null, null);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
