/*
 * Holds security switches, watermark settings and log switches read from a JSON policy string,
 * then hands them back through plain getters and setters. setPolicyData picks the parsing path by
 * version: older payloads fill an 18-slot boolean array by list position, while version 7 payloads
 * pass each group's key/value pairs through setPolicy to setMcmPolicy or setWatermarkPolicy, which
 * map A-codes onto the setters. A user name and the log switch map come from their own groups. Log
 * switches are seeded to false only after initLogPolicyKeyList has filled the key list and
 * initLogPolicyMap has run.
 */
package com.dalvilia.tmas;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  TMASPolicy {

	/**
	 * "Y" means on. setPolicyData compares against it exactly, while setMcmPolicy checks "Y"
	 * without regard to case.
	 */
	private final static String ENABLE = "Y";
	private final static String DISABLE = "N";

	// MCM POLICY
	private boolean mIsMCMPolicy[] = new boolean[18];
	/**
	 * Stays null until a payload's hashKey is read. Version 7 uses optString, so a missing key
	 * does not stop the groups from being parsed. Older versions use getString, where a missing
	 * key throws and skips the policy list.
	 */
	private String mStrAppHashKey = null;

	// WATERMARK POLICY
	private boolean mIsWatermark = false;
	/**
	 * Watermark defaults stay in force until a version 7 WatermarkGroup overrides them; for
	 * example, A300 replaces this alpha.
	 */
	private int mAlpha = 10;
	private int mTextSpacing = 50;
	private int mTextSize = 50;
	private int mTextAngle = -45;
	private int mImageAngle = -45;
	private int mTextPosition = 5;
	private int mImagePosition = 5;
	private String mWMText = "";
	private String mWMImage = "";
	private boolean mUserVisible = false;
	private boolean mIPVisible = false;
	private boolean mDateVisible = false;
	private boolean mTextVisible = true;
	private boolean mImageVisible = true;
	private boolean mUseGlobalMode = false;
	private boolean mUseRepetitionMode = true;

	/**
	 * Stored exactly as received from A316, with no format check.
	 */
	private String mTextColor = "#FFFFFF";
	private boolean mIsTextBorder = true;
	private boolean mIsMacVisible = false;
	private boolean mIsUserName = false;
	private boolean mIsUserID = false;
	private String mStrUserName = null;

	private boolean mIsBackGround = false;
	private boolean mIsExceptionApplication = false;
	/**
	 * Filled by A319 and A320 through parseInt; a non-numeric value leaves the earlier value, 0 by
	 * default.
	 */
	private int mTimeVisible = 0;
	private int mTimeInterval = 0;

	private boolean misLogPolicy = false;
	/**
	 * initLogPolicyKeyList fills the key list, initLogPolicyMap seeds the map from it, and
	 * setPolicyData writes server values into the map.
	 */
	private ArrayList<String> logPolicyKeyList = new ArrayList<String>();
	private HashMap<String, Boolean> logPolicyMap = new HashMap<String, Boolean>();
	
	public void setPolicyData(String aPolicyData, int aVersion) {
		JSONObject aMCMGroup;
		JSONObject anWatermarkGroup;
		JSONObject anCommonPolicyGroup;
		
		// Any version above 7 matches neither branch, so nothing is changed.
		if(aVersion < 7) {
			JSONObject anJSONData = null;
			try {
				anJSONData = new JSONObject(aPolicyData);
				mStrAppHashKey = anJSONData.getString("hashKey");
				String anPolicyList = anJSONData.getString("policyList");
				// Entry i sets mIsMCMPolicy[i] from its third element ("Y" means on). This order is
				// not the same as the A-code order in setMcmPolicy. For example, position 4 here
				// is USB, while A004 is Miracast.
				JSONArray anMPC = new JSONArray(anPolicyList);
				for (int i = 0; i < anMPC.length(); ++i) {
					// The third element of each entry decides the slot, compared case-sensitively,
					// so "y" counts as off here.
					if (anMPC.getJSONArray(i).getString(2).equals(ENABLE)) {
						mIsMCMPolicy[i] = true;
					}
					else {
						mIsMCMPolicy[i] = false;
					}
				}
			} catch(JSONException e) {
				// A parse error stops the loop, but slots already set before the bad entry keep
				// their new values.
				e.printStackTrace();
			}
		} else if(aVersion == 7){

			JSONObject anJSONData = null;
			try {
				anJSONData = new JSONObject(aPolicyData);
				mStrAppHashKey = anJSONData.optString("hashKey");
				// Both groups are fetched before either is applied, so a missing WatermarkGroup
				// also leaves the MASGroup switches unapplied.
				aMCMGroup = anJSONData.getJSONObject("MASGroup");
				anWatermarkGroup = anJSONData.getJSONObject("WatermarkGroup");
				setPolicy(aMCMGroup, true);
				setPolicy(anWatermarkGroup, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// If the first parse failed, anJSONData is still null and the NullPointerException
				// caught below skips this step. A missing UserGroup throws JSONException instead.
				// In both cases the user name keeps its earlier value.
				aPolicyData = anJSONData.getString("UserGroup");
				JSONObject anUserGroupData = new JSONObject(aPolicyData);
				String strUserName = anUserGroupData.getString("userName");

				// Percent escapes and '+' are decoded, so "a+b%20c" becomes "a b c".
				strUserName = URLDecoder.decode(strUserName, "utf-8");

				setWMUserName(strUserName);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				aPolicyData = anJSONData.getString("CommonPolicyGroup");
				anCommonPolicyGroup = new JSONObject(aPolicyData);
				String logPolicyData = anCommonPolicyGroup.getString("LogPolicy");
				// anJSONData now refers to the log policy object, not the whole payload.
				anJSONData = new JSONObject(logPolicyData);
				Iterator<String> iterator = anJSONData.keys();

				while (iterator.hasNext()) {
					String key = iterator.next();
					// Every key in the payload is stored, including keys outside logPolicyKeyList.
					// "Y" becomes true and any other value false. The map is not cleared first, so
					// keys from earlier calls remain.
					logPolicyMap.put(key, anJSONData.getString(key).equals(ENABLE) ? true : false);
				}
			} catch (Exception e) {
				// Any failure ends the loop; keys stored before it keep their values.
				e.printStackTrace();
			}
		}

	}

	public String getHashKey()
	{
		return mStrAppHashKey;
	}

	/**
	 * Slots 0 to 17 of mIsMCMPolicy each back one get/set pair below. The slot numbers follow the
	 * old list order, not the A-code numbers.
	 */
	public boolean getAppCheck()
	{
		return mIsMCMPolicy[0];
	}

	public void setAppCheck(boolean aBool)
	{
		mIsMCMPolicy[0] = aBool;
	}

	public boolean getRootingCheck()
	{
		return mIsMCMPolicy[1];
	}

	public void setRootingCheck(boolean aBool)
	{
		mIsMCMPolicy[1] = aBool;
	}

	public boolean getEmulatorCheck()
	{
		return mIsMCMPolicy[2];
	}

	public void setEmulatorCheck(boolean aBool)
	{
		mIsMCMPolicy[2] = aBool;
	}

	public boolean getHDMICheck()
	{
		return mIsMCMPolicy[3];
	}

	public void setHDMICheck(boolean aBool)
	{
		mIsMCMPolicy[3] = aBool;
	}

	public boolean getUSBCheck()
	{
		return mIsMCMPolicy[4];
	}

	public void setUSBCheck(boolean aBool)
	{
		mIsMCMPolicy[4] = aBool;
	}

	public boolean getWIFICheck()
	{
		return mIsMCMPolicy[5];
	}

	public void setWIFICheck(boolean aBool)
	{
		mIsMCMPolicy[5] = aBool;
	}

	public boolean getProcessCheck()
	{
		return mIsMCMPolicy[6];
	}

	public void setProcessCheck(boolean aBool)
	{
		mIsMCMPolicy[6] = aBool;
	}

	public boolean getRemoteCheck()
	{
		return mIsMCMPolicy[7];
	}

	public void setRemoteCheck(boolean aBool)
	{
		mIsMCMPolicy[7] = aBool;
	}

	public boolean getShortkeyCheck()
	{
		return mIsMCMPolicy[8];
	}

	public void setShortkeyCheck(boolean aBool)
	{
		mIsMCMPolicy[8] = aBool;
	}

	public boolean getDataCheck() {
		return mIsMCMPolicy[9];
	}

	public void setDataCheck(boolean  aBool)
	{
		mIsMCMPolicy[9] = aBool;
	}

	public boolean getMIRACASTCheck()
	{
		return mIsMCMPolicy[10];
	}

	public void setMIRACASTCheck(boolean  aBool)
	{
		mIsMCMPolicy[10] = aBool;
	}

	public boolean getBlueToothCheck()
	{
		return mIsMCMPolicy[11];
	}

	public void setBlueToothCheck(boolean  aBool)
	{
		mIsMCMPolicy[11] = aBool;
	}

	public boolean getNFCCheck()
	{
		return mIsMCMPolicy[12];
	}

	public void setNFCCheck(boolean  aBool)
	{
		mIsMCMPolicy[12] = aBool;
	}

	public boolean getDataNetCheck()
	{
		return mIsMCMPolicy[13];
	}

	public void setDataNetCheck(boolean  aBool)
	{
		mIsMCMPolicy[13] = aBool;
	}


	public boolean getTetheringCheck()
	{
		return mIsMCMPolicy[14];
	}

	public void setTetheringCheck(boolean  aBool)
	{
		mIsMCMPolicy[14] = aBool;
	}

	public boolean getGPSCheck()
	{
		return mIsMCMPolicy[15];
	}

	public void setGPSCheck(boolean  aBool)
	{
		mIsMCMPolicy[15] = aBool;
	}

	public boolean getRecodeCheck()
	{
		return mIsMCMPolicy[16];
	}

	public void setRecodeCheck(boolean  aBool)
	{
		mIsMCMPolicy[16] = aBool;
	}

	public boolean getAudioRecodeCheck()
	{
		return mIsMCMPolicy[17];
	}

	public void setAudioRecodeCheck(boolean  aBool)
	{
		mIsMCMPolicy[17] = aBool;
	}

	/**
	 * Kept outside the array; in version 7 it is set only by A016.
	 */
	public boolean getWatermark()
	{
		return mIsWatermark;
	}

	public void setWatermark(boolean aIsWatermark)
	{
		this.mIsWatermark = aIsWatermark;
	}
	
	public int getWMAlpha()
	{
		return mAlpha;
	}

	public void setWMAlpha(int aAlpha)
	{
		this.mAlpha = aAlpha;
	}

	public int getWMTextSpacing()
	{
		return mTextSpacing;
	}

	public void setWMTextSpacing(int aWMTextSpacing)
	{
		this.mTextSpacing = aWMTextSpacing;
	}

	public int getWMTextSize()
	{
		return mTextSize;
	}

	public void setWMTextSize(int aTextSize)
	{
		this.mTextSize = aTextSize;
	}

	public String getWMText()
	{
		return mWMText;
	}

	/**
	 * Holds whatever A308 sends, stored as text.
	 */
	public void setWMText(String aWMTextPath) {
		this.mWMText = aWMTextPath;
	}

	public String getWMImage()
	{
		return mWMImage;
	}

	public void setWMImage(String aWMImagePath) {
		this.mWMImage = aWMImagePath;
	}

	/**
	 * setWatermarkPolicy has no code for this flag, so only setWMGlobal changes it.
	 */
	public boolean getWMGlobal() {
		return mUseGlobalMode;
	}

	public void setWMGlobal(boolean aUseGlobalMode) {
		this.mUseGlobalMode = aUseGlobalMode;
	}

	public boolean getWMTextRepetition() {
		return mUseRepetitionMode;
	}

	public void setWMTextRepetition(boolean aUseRepetitionMode) {
		this.mUseRepetitionMode = aUseRepetitionMode;
	}

	public int getWMTextAngle()
	{
		return mTextAngle;
	}

	public void setWMTextAngle(int aWMTextAngle)
	{
		this.mTextAngle = aWMTextAngle;
	}
	
	public int getWMImageAngle()
	{
		return mImageAngle;
	}

	public void setWMImageAngle(int aWMImageAngle)
	{
		this.mImageAngle = aWMImageAngle;
	}
	
	public int getWMTextPosition()
	{
		return mTextPosition;
	}

	public void setWMTextPosition(int aWMTextPosition)
	{
		this.mTextPosition = aWMTextPosition;
	}

	public int getWMImagePosition()
	{
		return mImagePosition;
	}

	public void setWMImagePosition(int aWMImagePosition)
	{
		this.mImagePosition = aWMImagePosition;
	}

	public boolean getWMTextVisible()
	{
		return mTextVisible;
	}

	public void setWMTextVisible(boolean aWMTextVisible)
	{
		this.mTextVisible = aWMTextVisible;
	}

	public boolean getWMImageVisible()
	{
		return mImageVisible;
	}

	public void setWMImageVisible(boolean aWMImageVisible)
	{
		this.mImageVisible = aWMImageVisible;
	}

	/**
	 * No A-code sets this flag; it changes only through its setter.
	 */
	public boolean getWMGoogleUserVisible()
	{
		return mUserVisible;
	}

	public void setWMGoogleUserVisible(boolean aWMGoogleUserVisible)
	{
		this.mUserVisible = aWMGoogleUserVisible;
	}

	public boolean getWMIPVisible()
	{
		return mIPVisible;
	}

	public void setWMIPVisible(boolean aWMIPVisible)
	{
		this.mIPVisible = aWMIPVisible;
	}

	public boolean getWMDateVisible()
	{
		return mDateVisible;
	}

	public void setWMDateVisible(boolean aWMDateVisible)
	{
		this.mDateVisible = aWMDateVisible;
	}
	public boolean getWMUserNameVisible()
	{
		return mIsUserName;
	}

	/**
	 * Despite the parameter name, this stores the user-name flag set by A302.
	 */
	public void setWMUserNameVisible(boolean aWMGoogleUserVisible)
	{
		this.mIsUserName = aWMGoogleUserVisible;
	}

	public boolean getWMUserIDVisible()
	{
		return mIsUserID;
	}

	/**
	 * Stores the user-ID flag set by A301.
	 */
	public void setWMUserIDVisible(boolean aWMIPVisible)
	{
		this.mIsUserID = aWMIPVisible;
	}
	public String getWMUserName()
	{
		return mStrUserName;
	}

	public void setWMUserName(String aWMUserName)
	{
		this.mStrUserName = aWMUserName;
	}
	
	/**
	 * Set in version 7 by A015; A017 likewise sets the exception-application flag below.
	 */
	public boolean getBackGround()
	{
		return mIsBackGround;
	}

	public void setBackGround(boolean aIsBackGround)
	{
		this.mIsBackGround = aIsBackGround;
	}

	public boolean getExceptionApplication()
	{
		return mIsExceptionApplication;
	}

	public void setExceptionApplication(boolean aIsExceptionApplication)
	{
		this.mIsExceptionApplication = aIsExceptionApplication;
	}

	public String getWMTextColor()
	{
		return mTextColor;
	}

	public void setWMTextColor(String aWMTextColor) {
		this.mTextColor = aWMTextColor;
	}

	public boolean getWMTextBorder()
	{
		return mIsTextBorder;
	}

	public void setWMTextBorder(boolean aWMTextBorder) {
		this.mIsTextBorder = aWMTextBorder;
	}

	public boolean getWMMacVisible()
	{
		return mIsMacVisible;
	}

	public void setWMMacVisible(boolean aWMMacVisible) {
		this.mIsMacVisible = aWMMacVisible;
	}

	public int getWMTimeVisible()
	{
		return mTimeVisible;
	}

	public void setWMTimeVisible(int aTimeVisible)
	{
		this.mTimeVisible = aTimeVisible;
	}
	
	public int getWMTimeInterval()
	{
		return mTimeInterval;
	}

	public void setWMTimeInterval(int aTimeInterval)
	{
		this.mTimeInterval = aTimeInterval;
	}

	/**
	 * Clears the list first, so repeated calls do not add duplicates. It always ends with 20 keys:
	 * LPUSE and LP300 through LP318.
	 */
	public void initLogPolicyKeyList() {
		Log.i("test", "initLogPolicyKeyList start");
		logPolicyKeyList.clear();
		logPolicyKeyList.add("LPUSE");
		logPolicyKeyList.add("LP300");
		logPolicyKeyList.add("LP301");
		logPolicyKeyList.add("LP302");
		logPolicyKeyList.add("LP303");
		logPolicyKeyList.add("LP304");
		logPolicyKeyList.add("LP305");
		logPolicyKeyList.add("LP306");
		logPolicyKeyList.add("LP307");
		logPolicyKeyList.add("LP308");
		logPolicyKeyList.add("LP309");
		logPolicyKeyList.add("LP310");
		logPolicyKeyList.add("LP311");
		logPolicyKeyList.add("LP312");
		logPolicyKeyList.add("LP313");
		logPolicyKeyList.add("LP314");
		logPolicyKeyList.add("LP315");
		logPolicyKeyList.add("LP316");
		logPolicyKeyList.add("LP317");
		logPolicyKeyList.add("LP318");

	}

	/**
	 * Does nothing useful until initLogPolicyKeyList has run. Each listed key is set to false,
	 * which overwrites values that setPolicyData stored for those keys. Keys outside the list are
	 * left alone.
	 */
	public void initLogPolicyMap() {

		Iterator<String> iterator = logPolicyKeyList.iterator();

		while(iterator.hasNext()) {
			String key = iterator.next();
			logPolicyMap.put(key, false);
		}
		Log.i("test", "initLogPolicyMap logPolicyMap.size() : " + logPolicyMap.size());
	}

	/**
	 * Returns the field itself, so changes made by the caller show up in this object.
	 */
	public HashMap<String, Boolean> getLogPolicyMap() {
		return logPolicyMap;
	}
	
	/**
	 * The keys are read in whatever order the JSONObject gives. Each key is handled on its own, so
	 * one bad entry does not stop the rest.
	 */
	public void setPolicy(JSONObject aGroupData, boolean bIsMCMGroup) {
		Iterator iterator = aGroupData.keys();
		String aKey;
		String aValue;

		while (iterator.hasNext()) {
			aKey = (String) iterator.next();
			try {
				aValue = aGroupData.getString(aKey);
				if(bIsMCMGroup) {

					setMcmPolicy(aKey, aValue);

				} else {
					setWatermarkPolicy(aKey, aValue);
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	private void setMcmPolicy(String aKey, String aValue) {
		// Case-insensitive, so "y" and "Y" both mean on; every other value, including an empty
		// one, means off.
		boolean aBool = aValue.equalsIgnoreCase("Y") ? true:false;

		// Unknown codes are ignored. A015 to A017 go to separate fields, so from A005 on the code
		// number and the array slot differ.
		switch(aKey) {
			case "A000":
				setAppCheck(aBool);
				break;
			case "A001":
				setRootingCheck(aBool);
				break;
			case "A002":
				setEmulatorCheck(aBool);
				break;
			case "A003":
				setHDMICheck(aBool);
				break;
			case "A004":
				setMIRACASTCheck(aBool);
				break;
			case "A005":
				setUSBCheck(aBool);
				break;
			case "A006":
				setBlueToothCheck(aBool);
				break;
			case "A007":
				setNFCCheck(aBool);
				break;
			case "A008":
				setDataCheck(aBool);
				break;
			case "A009":
				setTetheringCheck(aBool);
				break;
			case "A010":
				setWIFICheck(aBool);
				break;
			case "A011":
				setGPSCheck(aBool);
				break;
			case "A012":
				setProcessCheck(aBool);
				break;
			case "A013":
				setRemoteCheck(aBool);
				break;
			case "A014":
				setShortkeyCheck(aBool);
				break;
			case "A015":
				setBackGround(aBool);
				break;
			case "A016":
				setWatermark(aBool);
				break;
			case "A017":
				setExceptionApplication(aBool);
				break;
			case "A018":
				// A018 and A019 fill slots 16 and 17, the last two in the array.
				setRecodeCheck(aBool);
				break;
			case "A019":
				setAudioRecodeCheck(aBool);
				break;

		};
	}

	/**
	 * Numeric codes are parsed with parseInt and flag codes are on only for "1". Text codes are
	 * stored unchanged. Unknown codes are ignored.
	 */
	private void setWatermarkPolicy(String aKey, String aValue) {
		switch(aKey) {
			case "A300":
				// "30" gives an alpha of 30. "3.5" throws NumberFormatException, which setPolicy
				// catches, so the old alpha stays.
				setWMAlpha(Integer.parseInt(aValue));
				break;
			case "A301":
				// Only an exact "1" means true; "Y" or "true" both give false.
				setWMUserIDVisible(aValue.equals("1") ? true:false);
				break;
			case "A302":
				setWMUserNameVisible(aValue.equals("1") ? true:false);
				break;
			case "A303":
				setWMIPVisible(aValue.equals("1") ? true:false);
				break;
			case "A304":
				setWMDateVisible(aValue.equals("1") ? true:false);
				break;
			case "A305":
				setWMTextSpacing(Integer.parseInt(aValue));
				break;
			case "A306":
				setWMTextSize(Integer.parseInt(aValue));
				break;
			case "A307":
				setWMTextAngle(Integer.parseInt(aValue));
				break;
			case "A308":
				setWMText(aValue);
				break;
			case "A309":
				setWMTextVisible(aValue.equals("1") ? true:false);
				break;
			case "A310":
				setWMTextRepetition(aValue.equals("1") ? true:false);
				break;
			case "A311":
				setWMTextPosition(Integer.parseInt(aValue));
				break;
			case "A312":
				setWMImageAngle(Integer.parseInt(aValue));
				break;
			case "A313":
				setWMImageVisible(aValue.equals("1") ? true:false);
				break;
			case "A314":
				setWMImage(aValue);
				break;
			case "A315":
				setWMImagePosition(Integer.parseInt(aValue));
				break;
			case "A316":
				setWMTextColor(aValue);
				break;
			case "A317":
				setWMTextBorder(aValue.equals("1") ? true:false);
				break;
			case "A318":
				setWMMacVisible(aValue.equals("1") ? true:false);
				break;
			case "A319":
				setWMTimeVisible(Integer.parseInt(aValue));
				break;
			case "A320":
				setWMTimeInterval(Integer.parseInt(aValue));
				break;
		};


	}
}
