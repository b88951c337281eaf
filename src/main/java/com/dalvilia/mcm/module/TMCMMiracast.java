/*
 * Reports while any presentation-category display exists, checking once on start and again on
 * every display added, removed or changed. The listener is registered once per start and dropped
 * on stop, so a restart registers a fresh one.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.hardware.display.DisplayManager;

/**
 * Reports a presentation display (Miracast, wireless or wired second screen) while one is
 * attached.
 */
class TMCMMiracast extends TMCMModule {
	private DisplayManager mDisplayManager;
	private DisplayManager.DisplayListener mListener = null;

	protected TMCMMiracast(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		super(4, context, core, delegator, isLogSendFlag);
		mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
	}

	@Override
	protected void startProtect() {
		super.startProtect();
		if (mListener == null) {
			mListener = new DisplayManager.DisplayListener() {
				@Override
				public void onDisplayAdded(int displayId) {
					checkMiracast();
				}

				@Override
				public void onDisplayRemoved(int displayId) {
					checkMiracast();
				}

				@Override
				public void onDisplayChanged(int displayId) {
					checkMiracast();
				}
			};
			// A null handler delivers the callbacks on the calling thread's looper.
			mDisplayManager.registerDisplayListener(mListener, null);
		}
		checkMiracast();
	}

	@Override
	protected void stopProtect() {
		if (mListener != null) {
			mDisplayManager.unregisterDisplayListener(mListener);
		}
		mListener = null;
		super.stopProtect();
	}

	private void checkMiracast() {
		// updateStatus only notices a change, so repeated display events with the same result
		// report nothing.
		updateStatus(mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0, "A004");
	}
}
