package com.dalvilia.mcm.module;

import android.content.Context;
import android.location.LocationManager;

/**
 * Reports the GPS provider while it is on, re-checking whenever the providers change.
 */
class TMCMGps extends TMCMStateModule {

	protected TMCMGps(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		super(11, context, core, delegator, isLogSendFlag, LocationManager.PROVIDERS_CHANGED_ACTION, "A011");
	}

	@Override
	protected boolean isViolated() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts; other location providers being on does not violate.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
