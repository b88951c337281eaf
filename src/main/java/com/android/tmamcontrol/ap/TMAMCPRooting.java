/*
 * Treats the device as rooted when an su binary exists in one of two fixed system folders.
 */
package com.android.tmamcontrol.ap;

import java.io.File;

public class TMAMCPRooting {
	public static boolean isRooting() {
		boolean bRooting = false;
		// Built with File.separator, which on Android gives /system/bin/su and /system/xbin/su.
		String strSu = File.separator + "system" + File.separator + "bin"
				+ File.separator + "su";
		String strSuX = File.separator + "system" + File.separator + "xbin"
				+ File.separator + "su";
		
		if (new File(strSu).exists()) {
			bRooting = true;
		} else if (new File(strSuX).exists()) {
			bRooting = true;
		}
		return bRooting;
	}
}
