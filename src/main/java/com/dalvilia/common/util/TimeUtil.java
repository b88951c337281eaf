/*
 * Formats epoch milliseconds as date or date-time strings in the default time zone and compares
 * them, and reads the system automatic-time setting. Each instance can hold a timeout date string,
 * which isTimeOut compares against today's date.
 */
package com.dalvilia.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	private Context mContext;
	private String mTimeOutDate;
	
	public TimeUtil(Context context) {
		mContext = context;
		mTimeOutDate = null;
	}

	private void setTimeOutDate(String strDate) {
		mTimeOutDate = strDate;
	}

	public boolean isTimeOut() {
		// Dates in yyyy-MM-dd are zero-padded and put the year first, so string order matches
		// calendar order. The timeout is reached only once today is strictly later than the stored
		// date, and never while the stored date is null.
		if(mTimeOutDate != null && mTimeOutDate.compareToIgnoreCase(getCurrentDate()) < 0) return true; // TimeOut
		return false; // TimeOut Not yet
	}

	public String getTimeOutDate() {
		return mTimeOutDate;
	}
	
	public long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static String changeDate(long dateTime) {
		Date date = new Date(dateTime);
		String toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
		return toDate;
	}

	/**
	 * Compares calendar days, not a 24-hour window, so two times a few minutes apart on either
	 * side of midnight give false.
	 */
	public boolean isSameDate(long time1, long time2) {
		String date1 = changeDate(time1);
		String date2 = changeDate(time2);
		
		LogMsg.w("date1: "+date1);
		LogMsg.w("date2: "+date2);
		
		return (date1.equals(date2)) ? true:false;
	}
	
	public String getCurrentTime() {
		Date date = new Date(System.currentTimeMillis());
		String toDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		LogMsg.d("CurrentTime-> "+toDate);
		return toDate;
	}
	
	public String getCurrentDate() {
		Date date = new Date(System.currentTimeMillis());
		String toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
		LogMsg.d("CurrentDate-> "+toDate);
		return toDate;
	}	
	
	/**
	 * True only when AUTO_TIME is exactly 1; a missing setting or any other exception gives false.
	 */
	public boolean isAutoTime() {
		try {
			if(Settings.System.getInt(mContext.getContentResolver(), Settings.System.AUTO_TIME) == 1) return true;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}	
}
