package com.android.tmamcontrol.device;

import android.content.Context;

import com.dalvilia.common.util.NetworkUtil;

public class TMAMNetworkControl {

	/**
	 * 200 when no network is connected, 201 on Wi-Fi, 202 on mobile data.
	 */
	public static int isNetworkMode(Context context) {
		NetworkUtil networkUtil = new NetworkUtil(context);
		// Wi-Fi is tested first, so 201 is returned when Wi-Fi and mobile data are both connected.
		if (networkUtil.isWiFiEnable())
			return 201;
		if (networkUtil.isMobileEnable())
			return 202;
		return 200;
	}
}
