/*
 * Relays remote-control session broadcasts as this module's own pause and resume broadcasts, so
 * listeners for the TMCM actions can react when a remote session starts or ends.
 */
package com.dalvilia.mcm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvilia.mcm.define.TMCMDefine;

public class AhrantaBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// Actions other than the two remote messages send nothing.
		if (action.equals(TMCMDefine.REMOTE_START_MESSAGE)) {

			Log.w("remoteTest", "AhrantaBroadcastReceiver REMOTE_START_MESSAGE");
			
			Intent pauseIntent = new Intent(
					TMCMDefine.TMCM_PAUSE_BROADCAST_MESSAGE);
			context.sendBroadcast(pauseIntent);

		} else if (action.equals(TMCMDefine.REMOTE_FINISH_MESSAGE)) {
			
			Log.w("remoteTest", "AhrantaBroadcastReceiver REMOTE_FINISH_MESSAGE");

			Intent resumeIntent = new Intent(
					TMCMDefine.TMCM_RESUME_BROADCAST_MESSAGE);
			context.sendBroadcast(resumeIntent);
		}

	}

}
