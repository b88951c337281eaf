/*
 * Points the push library's broadcast receiver at GCMIntentService by returning that service's
 * fully qualified class name.
 */
package com.dalvilia.mdm.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.dalvilia.tmas.common.TMASData;

public class GCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		// Create the sender id as a String.
		String strSenderID = TMASData.getSenderID(context);
		
		// This name must match the service's package and class, or incoming messages will not
		// reach it.
		return "com.dalvilia.mdm.push.GCMIntentService"; 
	}
}
