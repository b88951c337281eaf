package com.dalvilia.mcm.module;

import android.content.Context;
import android.os.Build;

/**
 * Base of the protection modules that TMCMCore keeps at the index of their type (1..17). A module
 * holds its violation state in mStatus and reports a change of it through its Callback.
 */
public abstract class TMCMModule {

	public interface Callback {
		void noticeProtect(int type, boolean status, String packageName, String description, String name, String extras, long timeStamp);
	}

	protected Context mContext = null;
	protected TMCMCore mTMCMCore = null;
	protected boolean mStatus = false;
	protected boolean isLogSendFlag = false;

	// Lower-case model name, SDK level and release string of this device.
	protected String mModel = Build.MODEL.toLowerCase();
	/**
	 * Read once, when the module is built.
	 */
	protected int mVersion = Build.VERSION.SDK_INT;
	protected String mVerStr = Build.VERSION.RELEASE;

	private int mType;
	private Callback mCallback = null;
	private boolean mIsStart = false;
	private boolean mIsPause = false;

	protected TMCMModule(int type, Context context, TMCMCore core, Callback callback, boolean isLogSendFlag) {
		mType = type;
		mContext = context;
		mTMCMCore = core;
		mCallback = callback;
		this.isLogSendFlag = isLogSendFlag;
	}

	protected void startProtect() {
		mIsStart = true;
		mIsPause = false;
	}

	protected void stopProtect() {
		mIsStart = false;
		mIsPause = false;
	}

	protected void pauseProtect() {
		mIsPause = true;
	}

	protected void resumeProtect() {
		mIsPause = false;
	}

	public boolean checkStatus() {
		return mStatus;
	}

	public int getType() {
		return mType;
	}

	/**
	 * True while started and not paused.
	 */
	protected boolean isEnable() {
		// Nothing in this class consults this; updateStatus reports while paused too.
		return mIsStart && !mIsPause;
	}

	protected int putEventLog(String eventLog) {
		return mTMCMCore.putEventLog(eventLog);
	}

	/**
	 * Sets mStatus and notices a change of it. A new violation also sends its event code when the
	 * log policy is on, with up to three tries while putEventLog returns nonzero.
	 */
	protected void updateStatus(boolean status, String eventCode) {
		// Only changes are noticed. mStatus starts false, so a first check that finds no violation
		// is silent.
		if (status == mStatus) {
			return;
		}
		// Set before the callback, so the callback and checkStatus see the new value.
		mStatus = status;
		noticeProtect();
		// Only a new violation is logged; a cleared one never is.
		if (status && isLogSendFlag) {
			for (int tryCnt = 0; tryCnt < 3; tryCnt++) {
				try {
					// For example, results 1, 1, 0 make three calls. An exception ends the tries
					// at once.
					if (putEventLog(eventCode) == 0) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	protected void noticeProtect() {
		// A plain state change carries no details and a timestamp of 0.
		noticeProtect(null, null, null, null, 0);
	}

	protected void noticeProtect(String packageName, String description, String name, String extras, long timeStamp) {
		if (mCallback != null) {
			mCallback.noticeProtect(mType, mStatus, packageName, description, name, extras, timeStamp);
		}
	}
}
