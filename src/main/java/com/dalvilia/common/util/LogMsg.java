/*
 * Wraps android.util.Log with a global level gate and a caller prefix. Each v/d/i/w/e overload
 * returns early when its level constant is below MSG_LEVEL. Otherwise it creates a Throwable so
 * makeMsg can read the calling file, line and method, then logs under DEFAULT_TAG or the given
 * tag. MSG_LEVEL is static, so the switch methods change it for every caller in the process.
 */
package com.dalvilia.common.util;

import android.util.Log;

public final class LogMsg {
	/**
	 * 최종 릴리즈 버전 사용 시, 로그 레벨 변경
	 */
	private final static int VERBOSE = 2;
	private final static int DEBUG = 3;
	private final static int INFO = 4;
	private final static int WARN = 5;
	private final static int ERROR = 6;
	/**
	 * Larger than every level, so setting it silences all overloads.
	 */
	private final static int NO_LOG = 999;

	/**
	 * A message is logged only if its level is at least this value. Example: at ERROR (6), d
	 * checks 3 < 6 and returns, while e checks 6 < 6, which is false, so it logs.
	 */
	private static int MSG_LEVEL;

	static {
		MSG_LEVEL = VERBOSE; // Release 버전에서는 NO_LOG 혹은 ERROR
	}

	private final static String DEFAULT_TAG = "TMCM";

	/* ****** Begine : Log 출력 혹은 미출력 설정 ****** */
	public static void switchLogONOFF(boolean aFlag) {
		// true restores VERBOSE, so all levels log; false sets NO_LOG.
		if (aFlag)
			MSG_LEVEL = VERBOSE;
		else
			MSG_LEVEL = NO_LOG;
	}

	public static void NoLog() {
		MSG_LEVEL = NO_LOG;
	}

	/* ****** End : Log 출력 혹은 미출력 설정 ****** */

	public static void v(String msg) {
		if (VERBOSE < MSG_LEVEL) { return; }
		Log.v(DEFAULT_TAG, makeMsg(msg, new Throwable().getStackTrace()));
	}

	public static void v(String tag, String msg) {
		if (VERBOSE < MSG_LEVEL) { return; }
		Log.v(tag, makeMsg(msg, new Throwable().getStackTrace()));
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (VERBOSE < MSG_LEVEL) { return; }
		Log.v(tag, makeMsg(msg, new Throwable().getStackTrace()), tr);
	}

	public static void d(String msg) {
		if (DEBUG < MSG_LEVEL) { return; }
		Log.d(DEFAULT_TAG, makeMsg(msg, new Throwable().getStackTrace()));
	}

	public static void d(String tag, String msg) {
		if (DEBUG < MSG_LEVEL) { return; }
		Log.d(tag, makeMsg(msg, new Throwable().getStackTrace()));
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (DEBUG < MSG_LEVEL) { return; }
		Log.d(tag, makeMsg(msg, new Throwable().getStackTrace()), tr);
	}

	public static void i(String msg) {
		if (INFO < MSG_LEVEL) { return; }
		Log.i(DEFAULT_TAG, makeMsg(msg, new Throwable().getStackTrace()));
	}

	public static void i(String tag, String msg) {
		if (INFO < MSG_LEVEL) { return; }
		Log.i(tag, makeMsg(msg, new Throwable().getStackTrace()));
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (INFO < MSG_LEVEL) { return; }
		Log.i(tag, makeMsg(msg, new Throwable().getStackTrace()), tr);
	}

	public static void w(String msg) {
		if (WARN < MSG_LEVEL) { return; }
		Log.w(DEFAULT_TAG, makeMsg(msg, new Throwable().getStackTrace()));
	}

	public static void w(String tag, String msg) {
		if (WARN < MSG_LEVEL) { return; }
		Log.w(tag, makeMsg(msg, new Throwable().getStackTrace()));
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (WARN < MSG_LEVEL) { return; }
		Log.w(tag, makeMsg(msg, new Throwable().getStackTrace()), tr);
	}

	public static void e(String msg) {
		if (ERROR < MSG_LEVEL) { return; }
		Log.e(DEFAULT_TAG, makeMsg(msg, new Throwable().getStackTrace()));
	}

	public static void e(String tag, String msg) {
		if (ERROR < MSG_LEVEL) { return; }
		Log.e(tag, makeMsg(msg, new Throwable().getStackTrace()));
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (ERROR < MSG_LEVEL) { return; }
		Log.e(tag, makeMsg(msg, new Throwable().getStackTrace()), tr);
	}

	/**
	 * ste comes from a Throwable created inside the logging method, so ste[0] is that method and
	 * ste[1] is its caller. The output looks like "[Foo.java:42][bar()]", then a newline and "
	 * #[msg]#". Calling makeMsg from any other depth would report the wrong frame.
	 */
	private static String makeMsg(String msg, StackTraceElement[] ste) {
		StringBuilder sb = new StringBuilder();
		sb.append("[")
				.append(ste[1].getFileName())
				.append(":")
				.append(ste[1].getLineNumber())
				.append("][")
				.append(ste[1].getMethodName())
				.append("()]")
				.append("\n #[")
				.append(msg)
				.append("]#");

		return sb.toString();
	}
}
