/*
 * Asks the platform to make TMASAdminDeviceManager this app's device admin. The request only goes
 * out while the platform reports that component inactive, and the user accepts or refuses it in
 * the system's own screen, outside this code.
 */
package com.dalvilia.mdm.deviceadmin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

public class TMASDeviceAdminReg {

	/**
	 * Asks the user to activate the device admin when it is not active yet.
	 */
	public static void registerDeviceAdmin(Activity activity) {
		// The active check and the request extra must use this same component name, or the check
		// would never see the admin that the request activates.
		ComponentName admin = new ComponentName(activity.getApplicationContext(), TMASAdminDeviceManager.class);
		DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Activity.DEVICE_POLICY_SERVICE);
		if (!dpm.isAdminActive(admin)) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
			activity.startActivity(intent);
		}
	}
}
