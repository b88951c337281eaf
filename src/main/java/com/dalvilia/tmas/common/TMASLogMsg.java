/*
 * Wraps android.util.Log with one process-wide threshold and a prefix naming the caller. Each
 * level has three overloads: default tag, custom tag, and custom tag with a throwable. Each one
 * checks the threshold before building anything. When the check passes, a new Throwable captures
 * the stack so that makeMsg can name the calling file, line and method.
 */
package com.dalvilia.tmas.common;

import android.util.Log;

/** 
 * 로그출력 메시지
 */

public final class TMASLogMsg {
	private static final String DEFAULT_TAG="Dalvilia";
	/**
	 * Higher than every level, so setting it silences all output.
	 */
	private static final int NO_LOG = 999;
	
	/**
	 * The values 2 to 6 are the same numbers android.util.Log uses for these priorities.
	 */
	private static final int VERBOSE = 2;
	private static final int DEBUG 	 = 3;
	private static final int INFO 	 = 4;
	private static final int WARN 	 = 5;
	private static final int ERROR 	 = 6;
	/**
	 * Shared by all callers: a call logs only when its level is at least this value. It starts at
	 * VERBOSE, so everything prints until a switch below changes it.
	 */
	private static int MSG_LEVEL = VERBOSE;

	/** 로그메시지 ON OFF
	 * @param verbosed : true:  로그메시지 출력
	 * 					 false: 로그메시지 출력 안함.
	 */
	public static void switchLogONOFF(boolean verbosed){
		// There is no middle setting: true enables every level again and false turns every level
		// off.
		if(verbosed){
			MSG_LEVEL = VERBOSE;
		}else{
			MSG_LEVEL = NO_LOG;
		}
	}
	
	/**로그메시지 출력 안함.*/
	public static void NoLog(){
		MSG_LEVEL = NO_LOG;
	}
	
	public static void v(String msg){
		// With MSG_LEVEL at WARN (5), VERBOSE (2) < 5, so this returns; d and i return the same
		// way, while w and e still log.
		if(VERBOSE < MSG_LEVEL){
			return;
		}else{
			// The Throwable is created here, in the entry point itself, so that trace[1] in
			// makeMsg is this method's caller.
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.v(DEFAULT_TAG, makeMsg(msg, trace));
		}
	}

	public static void v(String customTag, String msg)
	{
		if(VERBOSE < MSG_LEVEL){
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.v(customTag, makeMsg(msg, trace));
		}
	}
	
	public static void v(String customTag, String msg, Throwable e)
	{
		if(VERBOSE < MSG_LEVEL){
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.v(customTag, makeMsg(msg, trace), e);
		}
	}

	public static void d(String msg){
		if(DEBUG < MSG_LEVEL){
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.d(DEFAULT_TAG, makeMsg(msg, trace));
		}
	}

	public static void d(String customTag, String msg)
	{
		if(DEBUG < MSG_LEVEL){
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.d(customTag, makeMsg(msg, trace));
		}
	}
	
	public static void d(String customTag, String msg, Throwable e)
	{
		if(DEBUG < MSG_LEVEL){
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.d(customTag, makeMsg(msg, trace), e);
		}
	}

	public static void i(String msg){
		if(INFO < MSG_LEVEL){
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.i(DEFAULT_TAG, makeMsg(msg, trace));
		}
	}
	
	public static void i(String customTag, String msg)
	{
		if(INFO < MSG_LEVEL){
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.i(customTag, makeMsg(msg, trace));
		}
	}
	public static void i(String customTag, String msg, Throwable e)
	{
		if(INFO < MSG_LEVEL){
			
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.i(customTag, makeMsg(msg, trace), e);
		}
	}

	public static void w(String msg){
		if(WARN < MSG_LEVEL){
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.w(DEFAULT_TAG, makeMsg(msg, trace));
		}
	}
	
	public static void w(String customTag, String msg)
	{
		if(WARN < MSG_LEVEL){
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.w(customTag, makeMsg(msg, trace));
		}
	}
	
	public static void w(String customTag, String msg, Throwable e)
	{
		if(WARN < MSG_LEVEL){
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.w(customTag, makeMsg(msg, trace), e);
		}
	}

	public static void e(String msg){
		if(ERROR < MSG_LEVEL){
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.e(DEFAULT_TAG, makeMsg(msg, trace));
		}
	}
	
	public static void e(String customTag, String msg)
	{
		if(ERROR < MSG_LEVEL){
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.e(customTag, makeMsg(msg, trace));
		}
	}
	
	/**
	 * The throwable is passed to Log.e as the third argument, so its stack trace is logged beneath
	 * the message.
	 */
	public static void e(String customTag, String msg, Throwable e)
	{
		if(ERROR < MSG_LEVEL){
			return;
		}else{
			StackTraceElement[] trace = new Throwable().getStackTrace();
			Log.e(customTag, makeMsg(msg, trace), e);
		}
	}
	
	/**
	 * trace[0] is the logging method that created the Throwable and trace[1] is its caller, so any
	 * extra wrapper layer in between would name the wrong frame. A call from foo() in Bar.java at
	 * 42 with "hi" gives "[Bar.java:42][foo()]", a newline, then " #[hi]#".
	 */
	private static String makeMsg(String msg, StackTraceElement[] trace)
	{
		final StringBuilder logMessage = new StringBuilder();
		logMessage.append("[");
		logMessage.append(trace[1].getFileName());
		logMessage.append(":");
		logMessage.append(trace[1].getLineNumber());
		logMessage.append("][");
		logMessage.append(trace[1].getMethodName());
		logMessage.append("()]\n");
		logMessage.append(" #[");
		logMessage.append(msg);
		logMessage.append("]#");
		return logMessage.toString();
	}
}
