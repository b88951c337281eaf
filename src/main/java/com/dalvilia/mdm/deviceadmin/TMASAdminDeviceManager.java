package com.dalvilia.mdm.deviceadmin;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin component through which push commands lock, reset and wipe the device.
 */
public class TMASAdminDeviceManager extends DeviceAdminReceiver {
}
