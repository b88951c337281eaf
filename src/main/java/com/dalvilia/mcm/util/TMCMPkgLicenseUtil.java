/*
 * Decides once, at construction, whether the running package name matches an entry in a fixed
 * list, ignoring case. getPkgLicense returns that cached result.
 */
package com.dalvilia.mcm.util;

import android.content.Context;

public class TMCMPkgLicenseUtil {
	private final boolean			PL_Flag = true;
	private Context					mContext;
	private boolean					mPkgLicenseFlag;
	
	private String[]				REG_PACKAGE_NAME = {
										"com.android.dalvilia.mcmsample"
									};
	
	public TMCMPkgLicenseUtil(Context context) {
		mContext = context;
		checkPkgLicense();
	}
	
	public boolean getPkgLicense() {
		return mPkgLicenseFlag;
	}
	
	private void checkPkgLicense() {
		// The flag is reset first, so a package that is not in the list ends unlicensed.
		mPkgLicenseFlag = false;
		
		String packageName = mContext.getPackageName();

		for (int i = 0; i < REG_PACKAGE_NAME.length; i++) {
			if (packageName.equalsIgnoreCase(REG_PACKAGE_NAME[i])) {
				mPkgLicenseFlag = true;
				break;
			}
		}
	}
}
