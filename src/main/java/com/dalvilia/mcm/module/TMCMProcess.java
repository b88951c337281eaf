/*
 * Detects whether any listed screen-capture app is running, and on some devices also polls in the
 * background for the "com.lge.scraps" process. startProtect and resumeProtect start that poller
 * when the model and version test passes, then run one checkProcess scan. stopProtect and
 * pauseProtect set mIsQuickMemoThread to true, which ends the poller's loop. The poller and
 * checkProcess share mIsQuickMemoRun and mStatus: while the poller has seen the process,
 * checkProcess returns 105 without scanning. getProcessInfo stores its match in mMemoProcess,
 * which the poller reads and clears on every pass.
 */
package com.dalvilia.mcm.module;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalvilia.common.util.LogMsg;
import com.dalvilia.mcm.data.ProcessData;
import com.dalvilia.tmas.TMASCore;

import java.util.ArrayList;
import java.util.List;

/* package */class TMCMProcess extends TMCMModule {

	/**
	 * Package names that checkProcess looks for; filled once by the constructor and never changed
	 * afterwards.
	 */
	private ArrayList<ProcessData> mProcessInfos;
	/**
	 * Set only by getProcessInfo when it finds a match, and reset to null by the poller after each
	 * hit.
	 */
	private RunningAppProcessInfo mMemoProcess = null;
	/**
	 * True from the poller pass that first sees the process until the first pass that no longer
	 * sees it.
	 */
	private boolean mIsQuickMemoRun = false;
	/**
	 * Inverted meaning: true means no poller should run, and false means one is running.
	 */
	private volatile boolean mIsQuickMemoThread = true;
	/** The polling thread started last; an older one that sees another here leaves its loop. */
	private volatile Thread mMemoThread = null;

	protected TMCMProcess(Context context, TMCMCore core, Callback callback, boolean isLogSendFlag) {
		super(12, context, core, callback, isLogSendFlag);
		// Fills the list before any start or resume can call checkProcess, so the list is never
		// null there.
		registerProcessInfos();
	}

	@Override
	protected void startProtect() {
		super.startProtect();
		LogMsg.w("<< START ProcessProtect >>");

		// indexOf returns 0 only when the version string starts with "4". For example, "4.1" skips
		// the poller, while "2.3" (-1) starts it.
		if (mModel.startsWith("lg-f100") && mVerStr.indexOf("4") != 0) {
			createMemoThread();
		}
		checkProcess();
	}

	@Override
	protected void stopProtect() {
		LogMsg.w("<< STOP ProcessProtect >>");
		// The poller sees this on its next loop check, at most one 1000 ms sleep later, and exits.
		mIsQuickMemoThread = true;
		super.stopProtect();
	}

	@Override
	protected void resumeProtect() {
		super.resumeProtect();
		if (mModel.startsWith("lg-f100") && mVerStr.indexOf("4") != 0) {
			createMemoThread();
		}
		checkProcess();
	}

	@Override
	protected void pauseProtect() {
		mIsQuickMemoThread = true;
		super.pauseProtect();
	}

	public boolean isMemoProcess() {
		return mIsQuickMemoRun;
	}

	private void createMemoThread() {
		// A false flag means a poller is already running, so no second one is started.
		if (!mIsQuickMemoThread) {
			LogMsg.d("running Remotethread");
			return;
		}
		mIsQuickMemoThread = false;

		mMemoThread = new Thread(new Runnable() {

			@Override
			public void run() {
				int result = 0;

				LogMsg.d("MemoThread Start");

				ActivityManager activityManager =
					(ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
				int sendCnt;

				boolean moduleStop = false;
				// An exception restarts the inner loop. moduleStop becomes true only when the
				// inner loop ends normally.
				while (!moduleStop) {
					try {
						// Poll for the LG QuickMemo process until the thread is stopped
						while (!mIsQuickMemoThread && mMemoThread == Thread.currentThread()) {
							getProcessInfo("com.lge.scraps");
							if (mMemoProcess != null) {
								// Reporting happens only on the change from not seen to seen, so
								// later sightings do nothing more.
								if (!mIsQuickMemoRun) {
									mIsQuickMemoRun = true;
									mStatus = true;
									PackageManager pm = mContext.getPackageManager();
									PackageInfo pi = pm.getPackageInfo(mMemoProcess.processName, 0);
									String appLabel = (String) pi.applicationInfo.loadLabel(pm);
									String pkgName = mMemoProcess.processName;
									String appVersion = pi.versionName;
									String appVerCode = String.valueOf(pi.versionCode);
									if (isLogSendFlag) {
										// Up to three tries. It stops at the first result of 0 or
										// at the first exception.
										for (sendCnt = 0; sendCnt < 3; sendCnt++) {
											try {

												result = mTMCMCore.putEventLog("A012");

												if (result == 0) {
													break;
												}
											} catch (Exception e) {
												e.printStackTrace();
												break;
											}
										}
									}
									// Runs whether or not the event log was sent or succeeded.
									noticeProtect(appLabel, pkgName, appVersion, appVerCode, 0);
								}
								// Needed because getProcessInfo never resets the field, so a stale
								// hit would otherwise look like a live one.
								mMemoProcess = null;
							} else if (mIsQuickMemoRun) {
								mIsQuickMemoRun = false;
								mStatus = false;
								// When the process goes away, the core is asked to re-evaluate
								// protection.
								mTMCMCore.checkProtect();
							}
							Thread.sleep(1000);
						}
						moduleStop = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				LogMsg.d("MemoThread Stop");
			}
		});
		mMemoThread.start();
	}

	private void getProcessInfo(String name) {
		ActivityManager activityManager =
			(ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		for (int i = 0; i < procList.size(); i++) {
			RunningAppProcessInfo info = procList.get(i);

			// Case-insensitive, whole-name match. The first match wins, and with no match the
			// field is left as it was.
			if (name.equalsIgnoreCase(info.processName)) {
				mMemoProcess = info;
				break;
			}
		}
	}

	protected int checkProcess() {
		LogMsg.w("<< checkProcess >>");
		// While the poller reports the process, this returns 105 and skips the scan and any
		// mStatus change.
		if (mIsQuickMemoRun) {
			LogMsg.e("MEMO PROCESS RUN");
			return 105;
		}
		ActivityManager activityManager =
			(ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

		for (ProcessData pi : mProcessInfos) {
			String targetProcessName = pi.getProcessName();
			for (int i = 0; i < procList.size(); i++) {
				RunningAppProcessInfo info = procList.get(i);
				String procName = info.processName;

				// The first match returns at once. mStatus is set false only when nothing matches.
				if (procName.compareToIgnoreCase(targetProcessName) == 0) {
					// The "CA" report is sent only on the change from false to true. Any failure
					// is ignored so that detection still returns.
					if (!mStatus) {
						try {
							TMASCore.sendReport(mContext, "CA");
						} catch (Exception ex) {
						}
					}
					mStatus = true;
					LogMsg.e("Capture PROCESS(" + procName + ") RUN");
					return 105;
				}
			}
		}
		// Reached only when no listed name matches any running process name.
		mStatus = false;

		return 0;
	}

	/**
	 * 화면 캡처 앱의 프로세스 정보(PackageName)를 등록한다.
	 */
	private void registerProcessInfos() {
		// Entries are compared ignoring case, so their capitalisation does not affect matching.
		mProcessInfos = new ArrayList<ProcessData>();

		mProcessInfos.add(new ProcessData("com.gmail.nagamatu.drocap2")); // droCap2
		mProcessInfos.add(new ProcessData("com.bw.picme.local")); // PicMeFree
		mProcessInfos.add(new ProcessData("com.be.picme")); // PicMePro
		mProcessInfos.add(new ProcessData("com.geeksoft.screenshot")); // ScreenshotBitch
		mProcessInfos.add(new ProcessData("jp.tomorrowkey.android.screencaptureshortcutfree")); // SCCFree
		mProcessInfos.add(new ProcessData("jp.tomorrowkey.android.screencaptureshortcut")); // SCC
		mProcessInfos.add(new ProcessData("com.screencapture22")); // SC
		mProcessInfos.add(new ProcessData("com.screencapture21")); // SC_T
		mProcessInfos.add(new ProcessData("com.edwardkim.android.screenshotitfullnoroot")); // Screenshot2
		mProcessInfos.add(new ProcessData("com.edwardkim.android.screenshotitfull")); // Screenshot2
		mProcessInfos.add(new ProcessData("com.edwardkim.android.screenshotitfree")); // Screenshot2
		mProcessInfos.add(new ProcessData("fahrbot.apps.screen.demo")); // Screenshot_R
		mProcessInfos.add(new ProcessData("fahrbot.apps.screen.pro1")); // Screenshot_RP
		mProcessInfos.add(new ProcessData("com.liveov.shotuxtrial")); // Shotux
		mProcessInfos.add(new ProcessData("com.liveov.shotux")); // ShotuxPro
		mProcessInfos.add(new ProcessData("com.gowestj.websnap")); // WebSnap
		mProcessInfos.add(new ProcessData("net.srcz.android.screenshot")); // Screenshot Plus
		mProcessInfos.add(new ProcessData("com.ms.screencastfree")); // ScreenCast
		mProcessInfos.add(new ProcessData("com.ms.screencast")); // ScreenCast Plus
		mProcessInfos.add(new ProcessData("com.fanfa.screenrecord")); // Screen Recorder
		mProcessInfos.add(new ProcessData("com.iwobanas.screenrecorder.free")); // Screen Recorder
																				// free
		mProcessInfos.add(new ProcessData("com.iwobanas.screenrecorder.pro")); // Screen Recorder
																				// Pro
		mProcessInfos.add(new ProcessData("com.iwobanas.screenrecorder")); // Screen Recorder
																			// without root
		mProcessInfos.add(new ProcessData("com.icecoldapps.screenshoteasy")); // 스크린샷 Easy
		mProcessInfos.add(new ProcessData("com.enlightment.screenshot"));
		mProcessInfos.add(new ProcessData("com.tools.screenshot"));
		mProcessInfos.add(new ProcessData("com.MBase.Screenshot"));
		mProcessInfos.add(new ProcessData("com.theapprain.screenshot.phone.capture"));
	}
}
