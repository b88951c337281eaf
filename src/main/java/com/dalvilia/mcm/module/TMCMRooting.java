/*
 * Looks for an su binary in two fixed system directories each time protection starts or resumes.
 * mStatus is reset before every check, so it reflects only the latest one; if a file is found,
 * noticeProtect runs and the event log is sent with up to three attempts.
 */
package com.dalvilia.mcm.module;

import android.content.Context;

import java.io.File;

class TMCMRooting extends TMCMModule {
	private boolean mIsLog = false;

	protected TMCMRooting(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		super(1, context, core, delegator, isLogSendFlag);
	}

	@Override
	protected void startProtect() {
		super.startProtect();
		checkRooting();
	}

	@Override
	protected void resumeProtect() {
		super.startProtect();
		checkRooting();
	}

	private void checkRooting() {
		mStatus = false;
		String su = File.separator + "system" + File.separator + "bin" + File.separator + "su";
		File binSu = new File(su);
		// The !mStatus guards mean the second path only decides the result when the first file is
		// missing; finding either one sets the status.
		if (!mStatus && binSu.exists()) {
			mStatus = true;
		}

		File xbinSu = new File(File.separator + "system" + File.separator + "xbin" + File.separator + "su");
		if (!mStatus && xbinSu.exists()) {
			mStatus = true;
		}

		if (mStatus == true) {
			noticeProtect();
			if (isLogSendFlag) {
				int tryCnt = 0;
				while(tryCnt < 3){
					try {
						if(mTMCMCore.putEventLog("A001") == 0){
							break;
						}
						tryCnt ++;
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}
	}
}
