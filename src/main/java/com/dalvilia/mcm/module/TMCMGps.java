package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * Reports the GPS provider while it is on, re-checking whenever the providers change.
 */
class TMCMGps extends TMCMModule {
	private BroadcastReceiver mGpsReceiver = null;

	protected TMCMGps(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		super(11, context, core, delegator, isLogSendFlag);
	}

	@Override
	protected void startProtect() {
		super.startProtect();
		if (mGpsReceiver == null) {
			mGpsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					checkGps();
				}
			};
			mContext.registerReceiver(mGpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
		}
		checkGps();
	}

	@Override
	protected void stopProtect() {
		if (mGpsReceiver != null) {
			mContext.unregisterReceiver(mGpsReceiver);
		}
		mGpsReceiver = null;
		super.stopProtect();
	}

	private void checkGps() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		updateStatus(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER), "A011");
	}
}
