/*
 * Keeps the watermark policy in a TMWTextPolicy and mirrors it into a bound TMWService.
 * startWatermark binds the service with the screen-capture setting. On connection, each policy in
 * POLICY_ORDER is replayed, so changes stored before the bind still reach the service, and a
 * background loop then rebuilds the text every second while the date is shown. setPolicy stores a
 * change and pushes it at once only while mService is set. Activity resume and pause show or hide
 * the overlay unless global mode is on. stopWatermark unbinds and clears the static
 * TMWService.threadRunning flag, which ends the loop.
 */
package com.dalvilia.tmw;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dalvilia.common.util.TimeUtil;

/**
 * Holds the watermark policy and drives the overlay that TMWService draws: it binds the service,
 * hands it every policy, keeps the date/time line current and shows or hides the overlay with the
 * activity.
 */
class TMWCore {
	// Policies pushed when the service connects; repetition comes before the positions, which
	// depend on it, and alpha is always pushed.
	private static final int[] POLICY_ORDER = {
			TMWDefine.TMW_POLICY_ALPHA, TMWDefine.TMW_POLICY_TEXT_SPACING, TMWDefine.TMW_POLICY_TEXT_SIZE,
			TMWDefine.TMW_POLICY_TEXT, TMWDefine.TMW_POLICY_IMAGE, TMWDefine.TMW_POLICY_REPETITION,
			TMWDefine.TMW_POLICY_TEXT_ANGLE, TMWDefine.TMW_POLICY_IMAGE_ANGLE, TMWDefine.TMW_POLICY_TEXT_POSITION,
			TMWDefine.TMW_POLICY_IMAGE_POSITION, TMWDefine.TMW_POLICY_TEXT_VISIBLE, TMWDefine.TMW_POLICY_IMAGE_VISIBLE,
			TMWDefine.TMW_POLICY_TEXT_COLOR, TMWDefine.TMW_POLICY_TEXT_BORDER };

	private Context mContext;
	private TMWTextPolicy mPolicy;
	/**
	 * Set only between onServiceConnected and either a disconnect or stopWatermark. Each path into
	 * the service checks it or runs right after it is set.
	 */
	private TMWService mService = null;
	/**
	 * The application context the bind was made on. It is also the "already bound" marker for
	 * startWatermark and the context unbindService must be called on.
	 */
	private Context mBindContext = null;
	/**
	 * Tied to the main looper, so the timer's text updates run on the main thread, not on the
	 * background thread that posts them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// This cast works only because TMWService is bound in the same process and hands back
			// its LocalBinder.
			mService = ((TMWService.LocalBinder) binder).getService();
			for (int type : POLICY_ORDER) {
				applyPolicy(type);
			}
			// Started after the replay, so the first tick finds the text already set. It returns
			// at once when the date line is off.
			startTimeThread();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			// Clearing the flag ends the refresh loop at its next check, at most about a second
			// later.
			TMWService.threadRunning = false;
		}
	};

	public TMWCore(Context context) {
		mContext = context;
		mPolicy = new TMWTextPolicy(context);
	}

	/**
	 * Stores the policy and, while the overlay is up, hands it to the service at once.
	 */
	public int setPolicy(int policyType, boolean bEnable, int value, String strValue) {
		// The store's result code is returned as it is, whether or not a service was there to take
		// the change.
		int result = mPolicy.setPolicy(policyType, bEnable, value, strValue);
		if (mService != null) {
			applyPolicy(policyType);
		}
		return result;
	}

	public String getPolicy(int policyType) {
		return mPolicy.getPolicy(policyType);
	}

	/**
	 * Returns TMW_ERR_TIME_EXPIRED without binding when the expiry check fails. A second call
	 * while bound returns TMW_ERR_NONE without a second bind. The screen-capture setting is read
	 * only here, so a later change to it waits for the next bind.
	 */
	public int startWatermark(Context context) {
		if (new TimeUtil(context).isTimeOut()) {
			return TMWDefine.TMW_ERR_TIME_EXPIRED;
		}
		if (mBindContext != null) {
			return TMWDefine.TMW_ERR_NONE;
		}
		Intent intent = new Intent(context, TMWService.class);
		intent.putExtra(TMWService.SCREEN_CAPTURE_EXTRA_KEY, Boolean.parseBoolean(mPolicy.getPolicy(TMWDefine.TMW_POLICY_SCREEN_CAPTURE)));
		// Set before bindService, so a repeated call sees the bind as already made. The connection
		// itself arrives later and asynchronously.
		mBindContext = context.getApplicationContext();
		mBindContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		return TMWDefine.TMW_ERR_NONE;
	}

	public void stopWatermark(Context context) {
		// unbindService is called only when a bind was made, because the platform throws for a
		// connection it does not know.
		if (mBindContext != null) {
			mBindContext.unbindService(mConnection);
		}
		mBindContext = null;
		mService = null;
		// The platform does not call onServiceDisconnected for a voluntary unbind, so the flag and
		// the service reference are cleared here.
		TMWService.threadRunning = false;
	}

	public boolean isServiceRunning() {
		return mService != null;
	}

	/**
	 * 1 when the activity resumed, 2 when it paused. In global mode the overlay stays as it is.
	 */
	public void notifyActivityStatus(int status) {
		// Any status other than 1 or 2 is ignored.
		if (mService == null || mPolicy.getGlobalMode()) {
			return;
		}
		if (status == 1) {
			mService.showWatermark();
		} else if (status == 2) {
			mService.hideWatermark();
		}
	}

	public void configurationChanged(Configuration newConfig) {
		if (mService != null) {
			mService.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Rebuilds the whole string from the base text and every visibility flag. The time policy is
	 * read as an integer through Integer.parseInt, unlike the boolean flags.
	 */
	private String getFullText() {
		return mPolicy.makeWatermarkFullText(mPolicy.getText(), isOn(TMWDefine.TMW_POLICY_GOOGLEUSER_VISIBLE), isOn(TMWDefine.TMW_POLICY_IP_VISIBLE), isOn(TMWDefine.TMW_POLICY_DATE_VISIBLE), isOn(TMWDefine.TMW_POLICY_MAC_VISIBLE),
				Integer.parseInt(mPolicy.getPolicy(TMWDefine.TMW_POLICY_TIME_VISIBLE)));
	}

	private boolean isOn(int policyType) {
		return Boolean.parseBoolean(mPolicy.getPolicy(policyType));
	}

	private void applyPolicy(int policyType) {
		switch (policyType) {
		case TMWDefine.TMW_POLICY_ALPHA:
			mService.setAlpha(mPolicy.getAlpha());
			break;
		case TMWDefine.TMW_POLICY_TEXT_SPACING:
			mService.setTextSpacing(mPolicy.getTextSpacing());
			break;
		case TMWDefine.TMW_POLICY_TEXT_SIZE:
			mService.setTextSize(mPolicy.getTextSize());
			break;
		// Each of these policies changes one part of the composed text, so each one rebuilds the
		// full text rather than setting a single part.
		case TMWDefine.TMW_POLICY_TEXT:
		case TMWDefine.TMW_POLICY_GOOGLEUSER_VISIBLE:
		case TMWDefine.TMW_POLICY_IP_VISIBLE:
		case TMWDefine.TMW_POLICY_DATE_VISIBLE:
		case TMWDefine.TMW_POLICY_MAC_VISIBLE:
		case TMWDefine.TMW_POLICY_TIME_VISIBLE:
			mService.setText(getFullText());
			break;
		case TMWDefine.TMW_POLICY_IMAGE:
			// An empty image path leaves the service's current image in place rather than clearing
			// it.
			if (mPolicy.getImage().length() > 0) {
				mService.setImageUri(mPolicy.getImage());
			}
			break;
		case TMWDefine.TMW_POLICY_REPETITION:
			mService.setRepetitionMode(mPolicy.getRepetitionMode());
			break;
		case TMWDefine.TMW_POLICY_TEXT_ANGLE:
			mService.setTextAngle(mPolicy.getTextAngle());
			break;
		case TMWDefine.TMW_POLICY_IMAGE_ANGLE:
			mService.setImageAngle(mPolicy.getImageAngle());
			break;
		case TMWDefine.TMW_POLICY_TEXT_POSITION:
			// A new position may have reset the angle.
			mService.setTextPosition(mPolicy.getTextPosX(), mPolicy.getTextPosY());
			mService.setTextAngle(mPolicy.getTextAngle());
			break;
		case TMWDefine.TMW_POLICY_IMAGE_POSITION:
			mService.setImagePosition(mPolicy.getImagePosX(), mPolicy.getImagePosY());
			break;
		case TMWDefine.TMW_POLICY_TEXT_VISIBLE:
			mService.setTextVisibility(isOn(TMWDefine.TMW_POLICY_TEXT_VISIBLE));
			break;
		case TMWDefine.TMW_POLICY_IMAGE_VISIBLE:
			mService.setImageVisibility(isOn(TMWDefine.TMW_POLICY_IMAGE_VISIBLE));
			break;
		case TMWDefine.TMW_POLICY_TEXT_COLOR:
			mService.setTextColor(mPolicy.getTextColor());
			break;
		case TMWDefine.TMW_POLICY_TEXT_BORDER:
			mService.setTextBorder(mPolicy.isTextBorder());
			break;
		default:
			break;
		}
	}

	/**
	 * While the date line shows, it is rebuilt every second on the main thread.
	 */
	private void startTimeThread() {
		// The loop runs only when the date is shown at connection time. Turning the date on later
		// through setPolicy does not start it.
		if (!isOn(TMWDefine.TMW_POLICY_DATE_VISIBLE)) {
			return;
		}
		TMWService.threadRunning = true;
		// A new thread starts with each connection. threadRunning is static on TMWService, so one
		// flag governs every such thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (TMWService.threadRunning) {
					try {
						// Sleeping first puts the first update one second after the connection. An
						// interrupt ends the thread.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Checked again on the main thread, because stopWatermark may have
							// cleared the service between the post and this run.
							if (mService != null) {
								mService.setText(getFullText());
							}
						}
					});
				}
			}
		}).start();
	}
}
