/*
 * Runs a protection session for the host app: integrity checks, data checks, and root, emulator
 * and USB detection. initProtect first calls stop to reset, then stores the language. Product type
 * 1 reads per-feature availability flags from a decrypted asset and may fetch a server policy that
 * narrows them; other types simply enable the app and data checks. A feature is active only when
 * both its instance flag and its SharedPreferences switch are true. checkAppModify must run before
 * checkDataModify or getVerifyData, because each step consumes and replaces the token in
 * mStrModifyData, while checkProtect reports detections through a package-scoped broadcast.
 */
package com.android.tmamcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.tmamcontrol.ap.TMAMAppModify;
import com.android.tmamcontrol.ap.TMAMCPEmulator;
import com.android.tmamcontrol.ap.TMAMCPRooting;
import com.android.tmamcontrol.ap.TMAMCPUsb;
import com.android.tmamcontrol.ap.TMAMDataModify;
import com.android.tmamcontrol.ap.TMAMDataModifyKoskom;
import com.android.tmamcontrol.ap.TMAMInsertData;
import com.android.tmamcontrol.ap.TMAMTempModify;
import com.android.tmamcontrol.ap.TMAMVerifyReflash;
import com.android.tmamcontrol.common.TMAMAESCipher;
import com.android.tmamcontrol.common.TMAMData;
import com.android.tmamcontrol.common.TMAMKeyMake;
import com.android.tmamcontrol.device.TMAMNetworkControl;
import com.android.tmamcontrol.log.TMAMLogInsert;
import com.android.tmamcontrol.reg.TMAMEnc;
import com.android.tmamcontrol.reg.TMAMStart;

import java.io.IOException;
import java.io.InputStream;

public class TMAMDeviceControl {
	/**
	 * Set by initProtect and cleared by stop; while it is null, every public check returns 100.
	 */
	private Context mContext 				= null;	
	
	/**
	 * Becomes true only when initProtect reaches its end, so any early return from initProtect
	 * leaves the session uninitialized.
	 */
	private boolean mIsInit					= false;
	/**
	 * These are availability flags. setInitData only ever sets them to true, and setProtectPolicy
	 * refuses with 213 to change the switch of a feature whose flag is false.
	 */
	private boolean mIsAppModify			= false;
	private boolean mIsDataModify			= false;
	/**
	 * The two Send markers let the root and emulator event logs fire at most once per session. A
	 * clean check also sets them, so a detection later in the same session is not logged.
	 */
	private boolean mIsRootSend				= false;
	private boolean mIsRooting				= false;
	private boolean mIsInsertDevice			= false;
	private boolean mIsEmulator				= false;
	private boolean mIsEmulatorSend			= false;
	private boolean mIsUSB					= false;
	/**
	 * Raw server policy made of "||"-separated fields, parsed by pasingPolicy.
	 */
	private String mStrPolicy 				= "";
	/**
	 * Token chained through the check steps. checkDataModify needs at least 36 characters, while
	 * getVerifyData needs exactly 36.
	 */
	private String mStrModifyData 			= null;
	
	/**
	 * Keys handed to TAppCompare. initProtectMAS or pasingPolicy sets them, and stop leaves them
	 * untouched.
	 */
	private byte[] mHashKey 				= null;
	private byte[] mAESKey 					= null;

	/**
	 * Static so that the static setEventLog can read it; every instance shares it.
	 */
	private static boolean mIsWebLog 		= false;
	
	/**
	 * USB watcher, created lazily by protectUSB and stopped and released in deleteData.
	 */
	private TMAMCPUsb mTMAMCPUsb			= null;
	
	/*************************
	 * COMMAND
	 ************************/
	public int initProtect(Context context, String initData, String language) {
		// All optional identity fields (userName, userID, companyCode, mobileAuthKey) are passed
		// as null.
		return initProtect(context, initData, null, null, language, null, null);
	}

	public int initProtect(Context context, String initData, String userName, String language) {
		return initProtect(context, initData, userName, null, language, null, null);
	}
	
	/**
	 * hashKey must not be null, because getBytes on null throws before any initialization.
	 */
	public int initProtectMAS(Context context, String initData, String hashKey) {
		mHashKey	= hashKey.getBytes();
		mAESKey		= new TMAMKeyMake(16).getString().getBytes();
		
		// PRODUCT_TYPE is static and is set before delegating, so initProtect takes the branch
		// with no asset or policy step. This also holds for any later initProtect call in the
		// process.
		TMAMData.PRODUCT_TYPE	= 2;
		
		return initProtect(context, initData, null, null, "jsp", null, null);
	}
	
	public int initProtect(Context context, String initData, String userName, String userID, String language, String companyCode, String mobileAuthKey) {
		// Clears the preference switches and session state so a repeated init starts fresh.
		// mHashKey and mAESKey survive, which keeps the keys from initProtectMAS.
		stop(context);
		
		if(context == null)
			return 100;
		
		// initData must not be null; an empty string returns 100.
		if(initData.length() <= 0)
			return 100;
		
		if(language == null || language.length() <= 0)
			language	= "jsp";
		
		mContext = context;
		// The language is committed before any step that can fail, so it persists even when init
		// returns an error.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("TMAMLanguage", language);
		editor.commit();
		
		if(TMAMData.PRODUCT_TYPE == 1) {
			// A network-mode result of 200 aborts init with 204.
			if(TMAMNetworkControl.isNetworkMode(context) == 200)
				return 204;
			
			// Only 102 aborts here; any other result from initMAMData is ignored.
			int intRet = TMAMData.initMAMData(context, initData);
			if(intRet == 102)
				return 102;
			
			// setInitData returns 0, or 212 when the asset cannot be read.
			intRet = setInitData();
			if(intRet != 0)
				return intRet;
			
			TMAMData.mStrUserName	= userName;
			TMAMData.mStrUserID		= userID;
			TMAMData.mStrCompanyCode = companyCode;
			TMAMData.mStrMobileAuthKey = mobileAuthKey;
			
			// The policy request runs only when position 0 of the decoded settings is '1'.
			if(mIsInsertDevice) {
				TMAMStart tmamStart		= new TMAMStart();
				intRet = tmamStart.SetProduct(mContext);
				
				if (intRet != 0)
					return intRet;
				
				mStrPolicy				= tmamStart.getResult();
				
				// A null policy returns 207 and leaves mIsInit false.
				if(mStrPolicy == null)
					return 207;
				
				// Replaces the switches that setInitData just wrote and sets both keys from the
				// policy.
				pasingPolicy();
			}
		}
		else {
			/*************************
			 * - Enable app and data modification checks without server authentication
			 ************************/
			
			mIsAppModify	= true;
			mIsDataModify	= true;
		}
		
		mIsInit		= true;
		
		return 0;
	}
	
	/**
	 * Reads the first 51 bytes of the Setting.dat asset and decodes them through TMAMEnc. It then
	 * treats single characters at fixed positions as flags: '1' turns a feature on, and any other
	 * character leaves its prior value. For example, '1' at position 4 and '0' at position 6
	 * enable the app check and leave the data check as it was.
	 */
	private int setInitData() {
		InputStream is 		= null;		
		String strData 		= null;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		
		try {
			is 				= mContext.getResources().getAssets().open("Setting.dat");
			byte[] buffer 	= new byte[51];						
			// A single read is used, so a shorter asset leaves the rest of the buffer as zero
			// bytes.
			is.read(buffer);
			is.close();
			  
			byte[] byteStr	= TMAMEnc.JNISettingDecrypt(mContext, buffer);
			// The decoded string must hold at least 31 characters, or the charAt calls below throw
			// StringIndexOutOfBoundsException.
			strData 		= new String(byteStr);
			
		} catch (IOException e) {
			e.printStackTrace();
			return 212;
		}
		
		if(strData.charAt(0) == '1') {
			mIsInsertDevice	= true;
		}
		
		if(strData.charAt(4) == '1') {
			mIsAppModify	= true;
		}
		
		if(strData.charAt(6) == '1') {
			mIsDataModify	= true;
		}
		
		if(strData.charAt(10) == '1') {
			mIsWebLog		= true;
		}
		
		if(strData.charAt(12) == '1') {
			TMAMData.mIsEncrypt		= true;
		}
		
		if(strData.charAt(26) == '1') {
			mIsRooting	= true;
		}
		
		if(strData.charAt(28) == '1') {
			mIsUSB	= true;
		}
		
		if(strData.charAt(30) == '1') {
			mIsEmulator	= true;
		}
				
		// The log inserter gets a context only when web logging is enabled.
		if(mIsWebLog) {
			TMAMLogInsert.setContext(mContext);
		}
		
		// The default switches mirror the availability flags. The rooting key is spelled
		// "TMMRooting", and every reader and writer must use that exact spelling.
		editor.putBoolean("TMAMAppModify", mIsAppModify);
		editor.putBoolean("TMAMDataModify", mIsDataModify);
		editor.putBoolean("TMMRooting", mIsRooting);
		editor.putBoolean("TMAMEmulator", mIsEmulator);
		editor.putBoolean("TMAMUSB", mIsUSB);
		editor.commit();
		
		return 0;
	}	
	
	/**
	 * Maps ccCode 100 to 104 onto the app, data, rooting, emulator and USB switches. For example,
	 * (102, false) with rooting available turns off the root check in checkProtect. Any other code
	 * commits nothing and returns 0.
	 */
	public int setProtectPolicy(int ccCode, boolean captchaStatus, String className) {
		if(mContext == null)
			return 100;
		
		if(!mIsInit)
			return 100;
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		
		if(ccCode == 100) {
			if(!mIsAppModify)
				return 213;
			
			editor.putBoolean("TMAMAppModify", captchaStatus);
		}
		else if(ccCode == 101) {
			if(!mIsDataModify)
				return 213;
			
			editor.putBoolean("TMAMDataModify", captchaStatus);
		}
		else if(ccCode == 102) {
			if(!mIsRooting)
				return 213;
			
			editor.putBoolean("TMMRooting", captchaStatus);
		}
		else if(ccCode == 103) {
			if(!mIsEmulator)
				return 213;
			
			editor.putBoolean("TMAMEmulator", captchaStatus);
		}
		else if(ccCode == 104) {
			if(!mIsUSB)
				return 213;
			
			editor.putBoolean("TMAMUSB", captchaStatus);
		}
		
		editor.commit();
				
		return 0;
	}
	
	/*************************
	 * Application Modification Detection
	 * @return int
	 ************************/
	
	public int checkAppModify() {
		if(mContext == null)
			return 100;
		
		if(!mIsInit)
			return 100;
		
		// Returns 0 without touching the token when the app check is unavailable.
		int intRet				= 0;
		
		if(mIsAppModify) {
			boolean isAppModify	= PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("TMAMAppModify", false);
			
			// For product type 1 with the switch off, TModifyPass at stage "1" still produces a
			// token so the chain can continue.
			if(TMAMData.PRODUCT_TYPE == 1) {
				if(isAppModify) {
					TMAMAppModify tamerAppModify	= new TMAMAppModify();
					
					intRet		= tamerAppModify.TAppCompare(mContext, mAESKey, mHashKey);
					
					if(intRet == 0) {
						mStrModifyData	= tamerAppModify.getModifyData();
					}
				}
				else {
					TMAMTempModify tamerTmpModify	= new TMAMTempModify();
					intRet		= tamerTmpModify.TModifyPass(mContext, "1", null);
					if(intRet == 0) {
						mStrModifyData	= tamerTmpModify.getModifyData();
					}
				}
			}
			else {
				// For other product types with the switch off, nothing runs. The result is 0 while
				// the token stays null, so a later checkDataModify returns 215.
				if(isAppModify) {
					TMAMAppModify tamerAppModify	= new TMAMAppModify();
					
					intRet		= tamerAppModify.TAppCompare(mContext, mAESKey, mHashKey);
					if(intRet == 0) {
						mStrModifyData	= tamerAppModify.getModifyData();
					}
				}
			}
		}
		
		return intRet;
	}
	
	/********************************************************************
	 * Data Modification Detection
	 * @return int
	 *******************************************************************/
	
	public int checkDataModify(String checkDatas, String fileNameKey) {
		if(mContext == null)
			return 100;
		
		if(!mIsInit)
			return 100;
		
		// Needs the token from checkAppModify, which fixes the order of calls.
		if(mStrModifyData == null || mStrModifyData.length() < 36)
			return 215;
		
		int intRet				= 0;
		
		// Returns 0 with the token unchanged when the data check is unavailable.
		if(mIsDataModify) {
			boolean isDataModify	= PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("TMAMDataModify", false);
			
			if(isDataModify) {
				TMAMDataModify tamerDataModify	= new TMAMDataModify();
				
				// The current token is passed in; on success the result replaces it.
				intRet		= tamerDataModify.TDataCompare(mContext, checkDatas, fileNameKey,mStrModifyData);
				
				if(intRet == 0) {
					mStrModifyData	= tamerDataModify.getModifyData();
				}
			}
			else {
				// With the switch off, TModifyPass at stage "2" advances the token without running
				// the comparison.
				TMAMTempModify tamerTmpModify	= new TMAMTempModify();
				intRet		= tamerTmpModify.TModifyPass(mContext, "2", mStrModifyData);
				if(intRet == 0) {
					mStrModifyData	= tamerTmpModify.getModifyData();
				}
			}
		}
		
		return intRet;
	}
	
	/********************************************************************
	 * Data Modification Detection (Koscom)
	 * @return int
	 *******************************************************************/
	
	public int checkDataModifyKoscom(String path, String fileName, String fileHash) {
		// Follows the same flow as checkDataModify, but the comparison takes a path, a file name
		// and an expected hash.
		if(mContext == null)
			return 100;
		
		if(!mIsInit)
			return 100;
		
		if(mStrModifyData == null || mStrModifyData.length() < 36)
			return 215;
		
		int intRet				= 0;
		
		if(mIsDataModify) {
			boolean isDataModify	= PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("TMAMDataModify", false);
			
			if(isDataModify) {
				TMAMDataModifyKoskom tamerDataModifyKoscom	= new TMAMDataModifyKoskom();
				
				intRet		= tamerDataModifyKoscom.TDataCompare(mContext, path, fileName, fileHash, mStrModifyData);
				
				if(intRet == 0) {
					mStrModifyData	= tamerDataModifyKoscom.getModifyData();
				}
			}
			else {
				TMAMTempModify tamerTmpModify	= new TMAMTempModify();
				intRet		= tamerTmpModify.TModifyPass(mContext, "2", mStrModifyData);
				if(intRet == 0) {
					mStrModifyData	= tamerTmpModify.getModifyData();
				}
			}
		}
		
		return intRet;
	}
	
	/********************************************************************
	 * Encrypts the modify data
	 * @return String
	 *******************************************************************/
	
	public String getModifyCheckData() {
		// Returns null when there is no token or when encryption throws; otherwise it returns the
		// encrypted token.
		try {
			if(mStrModifyData == null)
				return null;
			
			TMAMAESCipher aesCipher = new TMAMAESCipher();
			return aesCipher.encrtptWithKey(mStrModifyData.getBytes());
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/********************************************************************
	 * 
	 * @return encrypted modify data on success, otherwise an error code:
	 *	 				'301' => context is null
	 *	 				'100' => not initialized
	 *	 				'302' => ModifyData is null or malformed
	 *					'204', '303' - '308' => verification error
	 *******************************************************************/
	public String getVerifyData(Context context) {
		// Errors come back as strings, and the token must be exactly 36 characters, stricter than
		// the check methods.
		if(context == null)
			return "301";
		
		if(!mIsInit)
			return "100";
		
		if(mStrModifyData == null || mStrModifyData.length() != 36)
			return "302";
		
		SharedPreferences sp	= PreferenceManager.getDefaultSharedPreferences(mContext);
		sp.getBoolean("TMAMDataModify", false);
		sp.getBoolean("TMAMAppModify", false);
		
		TMAMVerifyReflash tamerVerify = new TMAMVerifyReflash();
		// Maps results: 0 means success, 204 is kept, 215 to 219 become "303" to "307", and
		// anything else becomes "308". For example, 217 yields "305".
		int intRet					= tamerVerify.verifyReflash(context, mStrModifyData);
		
		if(intRet == 0) {
			mStrModifyData	= tamerVerify.getModifyData();
			// The success result can still be null if encryption fails.
			return getModifyCheckData();
		}
			
		if(intRet == 204)
			return "204";
		
		if(intRet == 215)
			return "303";
		
		if(intRet == 216)
			return "304";
		
		if(intRet == 217)
			return "305";
		
		if(intRet == 218)
			return "306";
		
		if(intRet == 219)
			return "307";
		
		return "308";
	}
	
	
	/*******************************************************************
	* Start Protecting
	* @param activity activity
	* @return int
	******************************************************************/
	
	public int start(Activity activity) {
		// Only starts USB protection, and repeated calls are harmless because protectUSB creates
		// its watcher once.
		if(mContext == null)
			return 100;
		
		if(!mIsInit)
			return 100;
		
		protectUSB();
		
		return 0;
	}
	
	/**
	 * Splits the policy on "||": field 1 is the AES key and field 2 the hash key. Fields 4, 5, 7
	 * and 8 must parse as integers. Fields 9 to 13 turn the app, data, rooting, emulator and USB
	 * switches on when they equal 1. For example, "K||H||a||1||2||b||3||4||1||0||1||0||1" enables
	 * app, rooting and USB. A missing separator makes substring throw, and a non-number throws
	 * NumberFormatException; neither is caught, so the exception leaves initProtect.
	 */
	private void pasingPolicy() {
		int startIndex 		= 0;
		int lastIndex 		= mStrPolicy.indexOf("||");				
		mAESKey 			= mStrPolicy.substring(0, lastIndex).getBytes();
		
		startIndex			= lastIndex + 2;
		lastIndex			= mStrPolicy.indexOf("||", startIndex);		
		mHashKey			= mStrPolicy.substring(startIndex, lastIndex).getBytes();
		
		startIndex			= lastIndex + 2;
		lastIndex			= mStrPolicy.indexOf("||", startIndex);		
		mStrPolicy.substring(startIndex, lastIndex);

		startIndex			= lastIndex + 2;
		lastIndex			= mStrPolicy.indexOf("||", startIndex);		
		Integer.parseInt(mStrPolicy.substring(startIndex, lastIndex));
				
		startIndex			= lastIndex + 2;
		lastIndex			= mStrPolicy.indexOf("||", startIndex);		
		Integer.parseInt(mStrPolicy.substring(startIndex, lastIndex));
		
		startIndex			= lastIndex + 2;
		lastIndex			= mStrPolicy.indexOf("||", startIndex);		
		mStrPolicy.substring(startIndex, lastIndex);
		
		startIndex			= lastIndex + 2;
		lastIndex			= mStrPolicy.indexOf("||", startIndex);		
		Integer.parseInt(mStrPolicy.substring(startIndex, lastIndex));
		
		startIndex			= lastIndex + 2;
		lastIndex			= mStrPolicy.indexOf("||", startIndex);		
		Integer.parseInt(mStrPolicy.substring(startIndex, lastIndex));
		
		startIndex			= lastIndex + 2;
		lastIndex			= mStrPolicy.indexOf("||", startIndex);		
		boolean isAppModify = Integer.parseInt(mStrPolicy.substring(startIndex, lastIndex)) == 1 ? true : false;
		
		startIndex			= lastIndex + 2;
		lastIndex			= mStrPolicy.indexOf("||", startIndex);		
		boolean isDataModify = Integer.parseInt(mStrPolicy.substring(startIndex, lastIndex)) == 1 ? true : false;
		
		startIndex			= lastIndex + 2;
		lastIndex			= mStrPolicy.indexOf("||", startIndex);		
		boolean isRooting	= Integer.parseInt(mStrPolicy.substring(startIndex, lastIndex)) == 1 ? true : false;
		
		startIndex			= lastIndex + 2;
		lastIndex			= mStrPolicy.indexOf("||", startIndex);		
		boolean isEmulator	= Integer.parseInt(mStrPolicy.substring(startIndex, lastIndex)) == 1 ? true : false;
		
		startIndex			= lastIndex + 2;
		// The final field has no trailing separator and runs to the end of the string.
		lastIndex			= mStrPolicy.length();		
		boolean isUSB	= Integer.parseInt(mStrPolicy.substring(startIndex, lastIndex)) == 1 ? true : false;
		
		// Server policy is only applied to features enabled in the local settings
		if(!mIsAppModify)
			isAppModify	= false;
		
		if(!mIsDataModify)
			isDataModify	= false;
		
		if(!mIsRooting)
			isRooting	= false;
		
		if(!mIsEmulator)
			isEmulator	= false;
		
		if(!mIsUSB)
			isUSB	= false;
		
		// Overwrites the switch values that setInitData wrote.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		editor.putBoolean("TMAMAppModify", isAppModify);
		editor.putBoolean("TMAMDataModify", isDataModify);
		editor.putBoolean("TMMRooting", isRooting);
		editor.putBoolean("TMAMEmulator", isEmulator);
		editor.putBoolean("TMAMUSB", isUSB);
		editor.commit();
	}
	
	/**
	 * Needs both the availability flag and the switch, and creates the watcher only once; it
	 * passes this instance to the watcher.
	 */
	private void protectUSB() {
		if(mIsUSB) {
			boolean isUSB	= PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("TMAMUSB", false);
			
			if(isUSB) {
				if(mTMAMCPUsb == null) {
					mTMAMCPUsb	= new TMAMCPUsb(mContext, this, true);
					mTMAMCPUsb.startProtect();
				}
			}
		}
	}
	
	/******************************************************************
	* Check whether it is in a network disconnected state
	* @return int
	*****************************************************************/
	
	public int isNetworkMode() {
		// Does not require initialization, and timeout (102) is checked before network mode.
		if(mContext == null)
			return 100;
		
		if(TMAMData.isTimeOut())
			return 102;
		
		return TMAMNetworkControl.isNetworkMode(mContext);
	}
	
	/*******************************************************************
	* Stop the Protected Service
	* @param context context
	******************************************************************/
	
	public void stop(Context context) {
		// Switches are cleared before deleteData. mContext becomes null, so every check returns
		// 100 until the next initProtect.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("TMAMAppModify", false);
		editor.putBoolean("TMAMDataModify", false);
		editor.putBoolean("TMMRooting", false);
		editor.putBoolean("TMAMEmulator", false);
		editor.putBoolean("TMAMUSB", false);
		editor.commit();
		
		deleteData(context);
		
		mIsInit		= false;
		mIsWebLog	= false;
		mContext	= null;
	}
	
	
	/**
	 * Stops the USB watcher and resets the rooting and emulator flags, the send markers and the
	 * token. It leaves the preference switches, the other availability flags and the keys as they
	 * are.
	 */
	public void deleteData(Context context) {
		if(mTMAMCPUsb != null) {
			mTMAMCPUsb.stopProtect();
			mTMAMCPUsb	= null;
		}
				
		mIsRooting			= false;	// rooting
		mIsRootSend			= false;
		mIsEmulator			= false;	// emulator
		mIsEmulatorSend		= false;
		mStrModifyData		= null;
	}

	/************************************************************
	 * 
	 *	TMAM Log Insert
	 *
	 ***********************************************************/
	
	public static void setEventLog(int apmId, String fileName, String md5v1, String md5v2, String packageName, long pid) {
		// Does nothing unless setInitData enabled web logging.
		if(mIsWebLog)
			TMAMLogInsert.setData(apmId, fileName, md5v1, md5v2, packageName, pid);
	}
	
	/********************************************************************
	 * Check whether the application is secure and broadcast the result
	 *	2	-> Timeout
	 *	0	-> Not initialized
	 *	6	-> Rooting
	 *	7	-> Emulator
	 *	4	-> USB
	 *	-1	-> Secure
	 *******************************************************************/
	
	public void checkProtect() {
		// Only writes a log here, because sending a broadcast needs a context.
		if(mContext == null) {	// Error(Context is null)
			TMAMData.writeLog("100 : Context is null");
			return;
		}
		
		Intent intent		= new Intent("com.android.tmamcp");
		// The explicit package limits delivery to receivers inside this app.
		intent.setPackage(mContext.getPackageName());
		
		// Timeout is checked before initialization, so a timed-out session always reports 2.
		if(TMAMData.isTimeOut()) {
			TMAMData.writeLog("100 : Timeout");
			intent.putExtra("MESSAGE", 2);
			mContext.sendBroadcast(intent);
			
			return;
		}
				
		if(!mIsInit) {
			TMAMData.writeLog("100 : Init Fail");
			intent.putExtra("MESSAGE", 0);
			mContext.sendBroadcast(intent);
			
			return;
		}
		
		// 1. Rooting
		
		SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Checks run in the order root, emulator, USB, and the first hit broadcasts and returns. A
		// rooted device with USB attached therefore reports only 6.
		boolean isRooting			= defaultPref.getBoolean("TMMRooting", false);
		
		if(isRooting) {
			if(TMAMCPRooting.isRooting()) {					
				if(mIsWebLog && !mIsRootSend) {
					mIsRootSend	= true;
					setEventLog(4, null, null, null, null, 0);
				}
				
				intent.putExtra("MESSAGE", 6);
				mContext.sendBroadcast(intent);
				
				return;
			}
			else {
				mIsRootSend	= true;
			}
		}
		
		// 2. Emulator
		
		boolean isEmulator	= defaultPref.getBoolean("TMAMEmulator", false);
		
		if(isEmulator) {
			if(TMAMCPEmulator.isEmulator(mContext)) {
				if(mIsWebLog && !mIsEmulatorSend) {
					mIsEmulatorSend	= true;
					setEventLog(7, null, null, null, null, 0);
				}
				
				intent.putExtra("MESSAGE", 7);
				mContext.sendBroadcast(intent);
				
				return;
			}
			else {
				mIsEmulatorSend	= true;
			}
		}
		
		// 3. USB
		
		boolean isUSB	= defaultPref.getBoolean("TMAMUSB", false);
		
		if(isUSB) {
			// USB is reported only if start created the watcher.
			if(mTMAMCPUsb != null) {
				if(mTMAMCPUsb.isUSBConnect()) {
					intent.putExtra("MESSAGE", 4);
					mContext.sendBroadcast(intent);
					
					return;		
				}
			}
		}
		
		// Sent when nothing is detected, including when every switch is off.
		intent.putExtra("MESSAGE", -1);
		mContext.sendBroadcast(intent);
	}
	
	public int insertApplicationData(Context context, String applicationName, String prodName, String encVersion, String appHash, String s_host, String s_port, String url) {
		// Creates a new inserter per call and does not require initProtect.
		TMAMInsertData tamerInsertData	= new TMAMInsertData(context);
		
		return tamerInsertData.insertApplicationData(prodName, applicationName, encVersion, appHash, s_host, s_port, url);
	}
	
	public int insertFolderHashData(Context context, String prodName, String folderPath, String tag, String hashType, String seedType, String hashValue) {
		TMAMInsertData tamerInsertData	= new TMAMInsertData(context);
		
		String askKey			= tamerInsertData.getFolderInExt(folderPath);
		
		// An empty or null folder key returns 303, and an empty tag falls back to that key.
		if(askKey == null || askKey.length() <= 0)
			return 303;
		
		if(tag == null || tag.length() <= 0)
			tag	= askKey;
		
		return tamerInsertData.insertFolderHashData(prodName, tag, hashType, seedType, hashValue);
	}
	
}
