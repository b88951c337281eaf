/*
 * Holds the settings for a text and image watermark, which callers write and read as typed
 * policies keyed by TMWDefine constants through setPolicy and getPolicy. setPolicy clamps numbers,
 * turns percentages into 0–1 fractions and splits 1-based grid positions into a column and a row;
 * getPolicy turns these back into strings. When repetition mode is off, text angle and text
 * position depend on each other, so the order of these calls changes the stored angle.
 * makeWatermarkFullText builds the printed text from the base text plus account, IP, MAC and date
 * lines, using the stored Context.
 */
package com.dalvilia.tmw;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.Patterns;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class TMWTextPolicy extends TMWData implements Serializable {

	/**
	 * Used only for the AccountManager and WifiManager lookups in makeWatermarkFullText and
	 * getLocalMacAddress.
	 */
	private Context mContext = null;
	/**
	 * Only setImage changes this, and it skips null or empty paths, so setPolicy can replace the
	 * image but cannot clear it.
	 */
	private String mStrImage = "";

	/**
	 * Opacity as a fraction; setPolicy stores the percentage divided by 100, so 40 becomes 0.4f.
	 */
	private float mAlpha = 0.1f;
	/**
	 * setPolicy clamps this to 50–500.
	 */
	private int mSpacing = 50;
	/**
	 * Same percentage scheme as mAlpha, clamped to 0–100 before dividing.
	 */
	private float mTextSize = 0.3f;

	private String mText = "";
	private String mTextColor = "#FFFFFF";
	/**
	 * Angles are in degrees, and setPolicy clamps them to -90..90.
	 */
	private int mTextAngle = -45;
	private int mImageAngle = -45;
	/**
	 * Column (X) and row (Y) of a 3x3 grid; the default 1,1 is the centre cell, which getPolicy
	 * reports as position 5.
	 */
	private int mTextPosX = 1;
	private int mTextPosY = 1;
	private int mImagePosX = 1;
	private int mImagePosY = 1;
	private boolean mPrintUser = false;
	private boolean mPrintIP = false;
	private boolean isVisibleText = true;
	private boolean isVisibleImage = true;
	private boolean mUseGlobalMode = false;
	private boolean mUseRepetitionMode = true;
	private boolean mPrintDate = false;
	private boolean isScreenCapture = false;
	private boolean isTextBorder = true;
	private boolean mPrintMAC = false;
	private int mTimeVisible = 0;

	public TMWTextPolicy(Context context) {
		mContext = context;
	}

	/**
	 * Reads only the argument that fits the policy type and ignores the rest; unknown types change
	 * nothing, and the method returns 0 in every case.
	 */
	public int setPolicy(int type, boolean bValue, int nValue, String strValue) {
		switch (type) {
		case TMWDefine.TMW_POLICY_ALPHA:
			// Worked example: nValue 150 clamps to 100 and stores 1.0f, while -5 clamps to 0 and
			// stores 0.0f.
			setAlpha(validateValue(nValue, 0, 100) / 100.0f);
			break;
		case TMWDefine.TMW_POLICY_TEXT_SPACING:
			setTextSpacing(validateValue(nValue, 50, 500));
			break;
		case TMWDefine.TMW_POLICY_TEXT_SIZE:
			setTextSize(validateValue(nValue, 0, 100) / 100.0f);
			break;
		case TMWDefine.TMW_POLICY_TEXT:
			mText = strValue;
			break;
		case TMWDefine.TMW_POLICY_IMAGE:
			setImage(strValue);
			break;
		case TMWDefine.TMW_POLICY_GLOBAL:
			setUseGlobalMode(bValue);
			break;
		case TMWDefine.TMW_POLICY_REPETITION:
			setUseRepetitionMode(bValue);
			break;
		case TMWDefine.TMW_POLICY_TEXT_ANGLE:
			int angle = validateValue(nValue, -90, 90);
			mTextAngle = validateValue(nValue, -90, 90);
			Log.w("drqwtest", "tmwcore angle nValue : " + nValue + ", angle : " + angle);
			Log.w("drqwtest", "tmwcore angle mTextPosY : " + mTextPosY + ", mTextPosY : " + mTextPosY);
			// With repetition off, a negative angle on the top row or a positive one on the bottom
			// row is stored as 0. For example, row 0 with -45 stores 0, row 2 with 30 stores 0,
			// and row 1 keeps any angle.
			if (!mUseRepetitionMode && ((mTextPosY == 0 && angle < 0) || (mTextPosY == 2 && angle > 0))) {
				setTextAngle(0);
				break;
			}
			setTextAngle(angle);
			break;
		case TMWDefine.TMW_POLICY_IMAGE_ANGLE:
			int imageAngle = validateValue(nValue, -90, 90);
			Log.w("drqwtest", "service angle : " + imageAngle);
			setImageAngle(imageAngle);
			break;
		case TMWDefine.TMW_POLICY_TEXT_POSITION:
			// Positions are 1-based and row-major: nValue 7 gives position 6, so column 0 and row
			// 2, the bottom-left cell.
			int position = nValue - 1;
			Log.w("drqwtest", "service POSITION position : " + position);
			Log.w("drqwtest", "service POSITION mTextPosY : " + mTextPosY);
			int column = position%3;
			int row = position/3;
			Log.w("drqwtest", "service POSITION position % 3 : "+ column+", / 3 : " + row);
			setTextPosition(column, row);
			// Checks the current angle against the new row. If moving the text to the top or
			// bottom row zeroes the angle, moving it back later does not restore the old value.
			if (!mUseRepetitionMode && ((mTextPosY == 0 && mTextAngle < 0) || (mTextPosY == 2 && mTextAngle > 0))) {
				setTextAngle(0);
				break;
			}
			setTextAngle(mTextAngle);
			break;
		case TMWDefine.TMW_POLICY_IMAGE_POSITION:
			int position2 = nValue - 1;
			setImagePosition(position2 % 3, position2 / 3);
			break;
		case TMWDefine.TMW_POLICY_TEXT_VISIBLE:
			setTextVisibility(bValue);
			break;
		case TMWDefine.TMW_POLICY_IMAGE_VISIBLE:
			setImageVisibility(bValue);
			break;
		case TMWDefine.TMW_POLICY_GOOGLEUSER_VISIBLE:
			mPrintUser = bValue;
			break;
		case TMWDefine.TMW_POLICY_IP_VISIBLE:
			mPrintIP = bValue;
			break;
		case TMWDefine.TMW_POLICY_DATE_VISIBLE:
			mPrintDate = bValue;
			break;
		case TMWDefine.TMW_POLICY_SCREEN_CAPTURE:
			isScreenCapture = bValue;
			break;
		case TMWDefine.TMW_POLICY_TEXT_COLOR:
			// The colour string is stored without any format check.
			mTextColor = strValue;
			setTextColor(mTextColor);
			break;
		case TMWDefine.TMW_POLICY_TEXT_BORDER:
			isTextBorder = bValue;
			setTextBorder(isTextBorder);
			break;
		case TMWDefine.TMW_POLICY_MAC_VISIBLE:
			mPrintMAC = bValue;
			break;
		case TMWDefine.TMW_POLICY_TIME_VISIBLE:
			// Stored as given, with no clamping.
			mTimeVisible = nValue;
			break;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Returns the value as a string, or null for a type it does not know.
	 */
	public String getPolicy(int type) {
		String strValue = null;
		switch (type) {
		case TMWDefine.TMW_POLICY_ALPHA:
			// The int cast truncates toward zero instead of rounding, so a fraction that isn't
			// exact in float can read back one less than the percentage that was set.
			strValue = String.valueOf((int) (getAlpha() * 100.0f));
			break;
		case TMWDefine.TMW_POLICY_TEXT_SPACING:
			strValue = String.valueOf(getTextSpacing());
			break;
		case TMWDefine.TMW_POLICY_TEXT_SIZE:
			strValue = String.valueOf((int) (getTextSize() * 100.0f));
			break;
		case TMWDefine.TMW_POLICY_TEXT:
			strValue = mText;
			break;
		case TMWDefine.TMW_POLICY_IMAGE:
			strValue = getImage();
			break;
		case TMWDefine.TMW_POLICY_GLOBAL:
			strValue = String.valueOf(getGlobalMode());
			break;
		case TMWDefine.TMW_POLICY_REPETITION:
			strValue = String.valueOf(getRepetitionMode());
			break;
		case TMWDefine.TMW_POLICY_TEXT_ANGLE:
			strValue = String.valueOf(getTextAngle());
			break;
		case TMWDefine.TMW_POLICY_IMAGE_ANGLE:
			strValue = String.valueOf(getImageAngle());
			break;
		case TMWDefine.TMW_POLICY_TEXT_POSITION:
			// Positions go back 1-based, the way setPolicy takes them.
			strValue = "" + (mTextPosY * 3 + mTextPosX + 1);
			break;
		case TMWDefine.TMW_POLICY_IMAGE_POSITION:
			// Same inverse as for text: row 2 and column 0 give 2*3+0+1 = 7.
			strValue = "" + (mImagePosY * 3 + mImagePosX + 1);
			break;
		case TMWDefine.TMW_POLICY_TEXT_VISIBLE:
			strValue = String.valueOf(isVisibleText);
			break;
		case TMWDefine.TMW_POLICY_IMAGE_VISIBLE:
			strValue = String.valueOf(isVisibleImage);
			break;
		case TMWDefine.TMW_POLICY_GOOGLEUSER_VISIBLE:
			strValue = String.valueOf(mPrintUser);
			break;
		case TMWDefine.TMW_POLICY_IP_VISIBLE:
			strValue = String.valueOf(mPrintIP);
			break;
		case TMWDefine.TMW_POLICY_DATE_VISIBLE:
			strValue = String.valueOf(mPrintDate);
			break;
		case TMWDefine.TMW_POLICY_SCREEN_CAPTURE:
			strValue = String.valueOf(isScreenCapture);
			break;
		case TMWDefine.TMW_POLICY_TEXT_COLOR:
			strValue = mTextColor;
			break;
		case TMWDefine.TMW_POLICY_TEXT_BORDER:
			strValue = String.valueOf(isTextBorder);
			break;
		case TMWDefine.TMW_POLICY_MAC_VISIBLE:
			strValue = String.valueOf(mPrintMAC);
			break;
		case TMWDefine.TMW_POLICY_TIME_VISIBLE:
			strValue = String.valueOf(mTimeVisible);
			break;
		default:
			break;
		}
		return strValue;
	}

	private void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	public float getAlpha() {
		return mAlpha;
	}

	public int getTextSpacing() {
		return mSpacing;
	}

	private void setTextSpacing(int nSpacing) {
		mSpacing = nSpacing;
	}

	private void setTextSize(float textSize) {
		mTextSize = textSize;
	}

	public float getTextSize() {
		return mTextSize;
	}

	private void setText(String textData, boolean isUserID, boolean isIP, boolean isDate, boolean isMAC, int timeVisible) {
		mText = textData;
		mPrintUser = isUserID;
		mPrintIP = isIP;
		mPrintDate = isDate;
		mPrintMAC = isMAC;
		mTimeVisible = timeVisible;
	}

	public String getText() {
		return mText;
	}

	private void setUseGlobalMode(boolean isTextGlobalMode) {
		mUseGlobalMode = isTextGlobalMode;
	}

	public boolean getGlobalMode() {
		return mUseGlobalMode;
	}

	private void setUseRepetitionMode(boolean isWaterMarkRepetitonMode) {
		mUseRepetitionMode = isWaterMarkRepetitonMode;
	}

	public boolean getRepetitionMode() {
		return mUseRepetitionMode;
	}

	private void setTextAngle(int degree) {
		mTextAngle = degree;
	}

	public int getTextAngle() {
		return mTextAngle;
	}

	private void setImageAngle(int degree) {
		mImageAngle = degree;
	}

	public int getImageAngle() {
		return mImageAngle;
	}

	private void setTextPosition(int column, int row) {
		mTextPosX = column;
		mTextPosY = row;
	}

	private void setImagePosition(int column, int row) {
		mImagePosX = column;
		mImagePosY = row;
	}
	
	// Builds the full watermark string: base text plus optional account e-mail, IP, MAC and date lines.
	String makeWatermarkFullText(String firstText, boolean isUserId, boolean isIP, boolean isDate, boolean isMAC, int dateFormat)
	{
		// Each added piece ends with "\n", so a non-empty result always ends with a newline; empty
		// base text with every flag false gives "". A null firstText throws NullPointerException
		// at the length check.
		StringBuilder sb = new StringBuilder(); 
		if(firstText.length()>0)
			sb.append(firstText+"\n");
		
		if(isUserId) {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			// Adds only the first account whose name matches the e-mail pattern; if no name
			// matches, no line is added.
			Account[] accounts = AccountManager.get(mContext).getAccounts();
			if(accounts.length > 0)
			{
				for(Account account:accounts)
				{
					if(emailPattern.matcher(account.name).matches())
					{
						sb.append(account.name+"\n");
						break;
					}
				}
			}
		}
		if(isIP) {
			String ip = getLocalIpAddress();
			// IP and MAC lines are left out when the lookups return null.
			if(ip!=null)
				sb.append(ip+"\n");
		}
		if(isMAC) {
			String mac = getLocalMacAddress();
			if(mac!=null)
				sb.append(mac+"\n");
		}
		if(isDate) {
			long now = System.currentTimeMillis();
			Date date = new Date(now);
			SimpleDateFormat dateformat2 = null;
			String name = null;
			// dateFormat 1 adds hours and minutes, 2 adds seconds as well, and any other value
			// prints only the date. For example, 2 gives the pattern yyyy-MM-dd HH:mm:ss. The
			// formatter uses the default locale and time zone.
			switch(dateFormat){
			case 1:
				// "HH" is the 24-hour clock, so 14:05 prints as 14:05.
				dateformat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				break;
			case 2:
				dateformat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				break;
			default:
				dateformat2 = new SimpleDateFormat("yyyy-MM-dd");
				break;
			}
			name = dateformat2.format(date);
			sb.append(name+"\n");
		}

		return sb.toString();
	}
	
	/**
	 * Returns the host address of the first non-loopback address, walking the interfaces in
	 * enumeration order, so it may be an IPv6 or link-local address. It returns null if none is
	 * found or if a SocketException is thrown.
	 */
	public String getLocalIpAddress() {
		try {
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for(Enumeration<InetAddress> enumIpAddr= intf.getInetAddresses();
							enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if(!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {}
		return null;
	}
	
	/**
	 * Reads the MAC from the current Wi-Fi connection info. Any exception gives null, and a value
	 * shorter than two characters is also treated as absent.
	 */
	public String getLocalMacAddress() {
		String address = null;
		try {
	 	    WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
	 	    WifiInfo wifiInfo = wm.getConnectionInfo();
		    String mac_address = wifiInfo.getMacAddress();
		    if(mac_address!=null && mac_address.length()>1) address = mac_address;
		} catch ( Exception e) {	}
		
		return address;
	}
	
	private void setImage(String imagePath) {
		// Null or empty paths are ignored, so the previous image path stays.
		if(imagePath!=null && imagePath.length()>0) mStrImage = imagePath;
	}

	public String getImage() {
		return mStrImage;
	}

	private void setTextVisibility(boolean visible) {
		isVisibleText = visible;
	}

	private void setImageVisibility(boolean visible) {
		isVisibleImage = visible;
	}

	public String getTextColor() {
		return mTextColor;
	}

	public void setTextColor(String textColor) {
		this.mTextColor = textColor;
	}
	
	public boolean isTextBorder() {
		return isTextBorder;
	}

	public void setTextBorder(boolean isUseTextBorder) {
		this.isTextBorder = isUseTextBorder;
	}
	
	public int getTextPosX() {
		return mTextPosX;
	}

	public int getTextPosY() {
		return mTextPosY;
	}

	public int getImagePosX() {
		return mImagePosX;
	}

	public int getImagePosY() {
		return mImagePosY;
	}
	
	private int validateValue(int value, int start, int end) {
		// Clamps value into [start, end]; for example, validateValue(600, 50, 500) returns 500 and
		// validateValue(-120, -90, 90) returns -90.
		return value < start ? start : value > end ? end : value;
	}
}
