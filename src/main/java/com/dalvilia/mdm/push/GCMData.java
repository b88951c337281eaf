/*
 * Holds one decoded push command: its number, code, extra argument and server time. It is filled
 * by GCMIntentService.toGCMCmdValue and read by that service's handler.
 */
package com.dalvilia.mdm.push;

class GCMData {
	private int		mCmdNum;
	private String	mCommand;
	private String	mExtra;
	private long	mServerTime;

	public void setCmdNum(int cmdnum) {
		this.mCmdNum = cmdnum;
	}

	public void setCommand(String command) {
		this.mCommand = command;
	}

	public void setExtra(String extra) {
		this.mExtra = extra;
	}

	public void setServerTime(long servtime) {
		this.mServerTime = servtime;
	}

	public int getCmdNum() {
		return this.mCmdNum;
	}

	public String getCommand() {
		return this.mCommand;
	}

	public String getExtra() {
		return this.mExtra;
	}

	public long getServerTime() {
		return this.mServerTime;
	}
}
