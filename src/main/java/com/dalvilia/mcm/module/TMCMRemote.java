/*
 * Polls the running process list once a second on a background thread and reports when any of a
 * fixed set of process names starts or stops being present. startProtect and resumeProtect both
 * call checkProcess, which starts a thread only when mIsRemoteThread is false; stopProtect and
 * pauseProtect clear that flag so the loop ends after its current pass. mStatus changes only when
 * the result moves between "a listed process is running" and "none is". Each change sends the
 * event log when isLogSendFlag is set, then calls noticeProtect with the matched name.
 */
package com.dalvilia.mcm.module;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.dalvilia.common.shell.Shell;
import com.dalvilia.common.util.LogMsg;
import com.dalvilia.mcm.data.ProcessData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TMCMRemote extends TMCMModule {
	/**
	 * Set by checkProcess when it starts a thread and cleared by stopProtect and pauseProtect; it
	 * is volatile so the polling thread sees the change on its next pass, about a second later at
	 * most.
	 */
	private volatile boolean mIsRemoteThread = false;
	/** The polling thread started last; an older one that sees another here leaves its loop. */
	private volatile Thread mRemoteThread = null;
	private static final int PROCESSINFO_IMPORTANCE_PERCEPTIBLE = 130;
	private static final int PROCESSINFO_IMPORTANCE_SERVICE = 300;
	private ArrayList<ProcessData> mRemoteInfos;
	private ActivityManager.RunningAppProcessInfo mRemoteProcess = null;

	protected TMCMRemote(Context context, TMCMCore core, Callback delegator, boolean isLogSendFlag) {
		super(13, context, core, delegator, isLogSendFlag);
		registerRemoteInfos();
	}

	@Override
	protected void startProtect() {
		super.startProtect();
		LogMsg.w("<< START RemoteProtect >>");
		checkProcess();
	}

	@Override
	protected void stopProtect() {
		LogMsg.w("<< STOP RemoteProtect >>");
		super.stopProtect();
		mIsRemoteThread = false;
	}

	@Override
	protected void resumeProtect() {
		super.resumeProtect();
		checkProcess();
	}

	@Override
	protected void pauseProtect() {
		super.pauseProtect();
		mIsRemoteThread = false;
	}

	/**
	 * Returns 0 whether it starts a thread or finds the flag already set; in the second case it
	 * does nothing, so repeated start or resume calls never add pollers.
	 */
	protected int checkProcess() {
		LogMsg.w("<< RemoteThread mIsRemoteThread >>" + mIsRemoteThread);
		if (mIsRemoteThread) {
			return 0;
		} else {
			mIsRemoteThread = true;
		}

		mRemoteThread = new Thread(new Runnable() {
			@Override
			public void run() {
				LogMsg.w("<< RemoteThread checkProcess >>");
				// The identity test matters after pause then resume: the old thread may still be
				// asleep when a new one starts, and once it wakes and finds mRemoteThread holding
				// the new thread it leaves instead of polling alongside it.
				while (mIsRemoteThread && mRemoteThread == Thread.currentThread()) {
					try {
						List<String> list = Shell.SH.run("ps");

						// process names are the last column of the ps output, without the ":suffix"
						List<String> nameList = new ArrayList<String>();
						Iterator<String> iterator = list.iterator();
						while (iterator.hasNext()) {
							String s = iterator.next();
							// Example: the line "u0_a12 4567 123 ... com.example.app:remote"
							// splits on whitespace, its last token is split on ":", and
							// "com.example.app" is kept.
							String[] strs = s.split("\\s+");
							strs = strs[strs.length - 1].split(":");
							String name = strs[0];
							nameList.add(name);
						}

						ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
						am.getRunningAppProcesses();

						String strRemoteProcess = "";
						boolean isRemoteProcess = false;
						// Every listed name is compared against every ps name, so when several
						// listed processes run, strRemoteProcess ends as the last match in the
						// order set by registerRemoteInfos.
						Iterator<ProcessData> it = mRemoteInfos.iterator();
						while (it.hasNext()) {
							String rProcessName = it.next().getProcessName();
							for (int i = 0; i < nameList.size(); i++) {
								String tmpProName = nameList.get(i);
								if (TextUtils.equals(tmpProName, rProcessName)) {
									LogMsg.w("<< strRemoteProcess >> : " + rProcessName);
									strRemoteProcess = rProcessName;
									isRemoteProcess = true;
								}
							}
						}

						// Only a change is reported, so a listed app running for minutes gives one
						// notice, not one per second; a change to "none running" reports an empty
						// name.
						if (mStatus != isRemoteProcess) {
							mStatus = isRemoteProcess;
							try {
								if (isLogSendFlag) {
									int tryCnt = 0;
									// A result of 0 ends the retries, any other result is retried
									// for up to three attempts in total, and an exception stops
									// retrying at once.
									while (tryCnt < 3) {
										try {
											if (mTMCMCore.putEventLog("A013") == 0) {
												break;
											}
											tryCnt++;
										} catch (Exception e) {
											e.printStackTrace();
											break;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							noticeProtect(null, strRemoteProcess, null, null, 0L);
						}

						Thread.sleep(1000);
					} catch (Exception e) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {
						}
					}
				}
			}
		});
		mRemoteThread.start();
		return 0;
	}

	// known remote-control app processes
	private void registerRemoteInfos() {
		mRemoteInfos = new ArrayList<ProcessData>();
		mRemoteInfos.add(new ProcessData("com.rsupport.rs.activity.rsupport.sec", 1, 0, 0));
		mRemoteInfos.add(new ProcessData("com.rsupport.rs.helper.rsupport", 1, 0, 0));
		mRemoteInfos.add(new ProcessData("com.rsupport.srn", 1, 0, 0));
		mRemoteInfos.add(new ProcessData("com.rsupport.engine.input2", 1, 0, 0));
		mRemoteInfos.add(new ProcessData("com.rsupport.rs.activity.rsupport", 3, 3, 0));
		mRemoteInfos.add(new ProcessData("com.rsupport.mvagent", 4, 5, 0));
		mRemoteInfos.add(new ProcessData("com.rsupport.mobizen.sec", 4, 5, 0));
		mRemoteInfos.add(new ProcessData("com.rsupport.sec.screenshare", 1, 0, 0));
        mRemoteInfos.add(new ProcessData("com.lge.osp", 2, 0, 0));
		mRemoteInfos.add(new ProcessData("com.mymobiler", 1, 0, 0));
		mRemoteInfos.add(new ProcessData("com.mymobiler.android", 1, 0, 0));
		mRemoteInfos.add(new ProcessData("com.teamviewer.teamviewer.market.mobile", 1, 0, 0));
		mRemoteInfos.add(new ProcessData("com.logmein.joinme", 1, 0, 0));
		mRemoteInfos.add(new ProcessData("android.androidVNC", 1, 0, 0));
		mRemoteInfos.add(new ProcessData("com.tux.client", 1, 0, 0));
		mRemoteInfos.add(new ProcessData("com.leadapps.afreedp", 1, 0, 0));
		mRemoteInfos.add(new ProcessData("rsupport.AndroidViewer", 1, 0, 0));
	}
}
