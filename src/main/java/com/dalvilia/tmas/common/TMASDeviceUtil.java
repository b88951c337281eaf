/*
 * Gathers identifiers, build properties, telephony and network details, app package data and
 * screen metrics for the running device, and caches most of them in fields when the object is
 * constructed. The constructor looks up the telephony and Wi-Fi services, then fills the fields
 * through getDeviceInfo and setScreenInfo; after that the plain getters only return the cached
 * values. The name getters, the time stamp, the local IP lookup and the operator name are instead
 * worked out on each call. The print methods build labelled multi-line reports from the platform,
 * send them to TMASLogMsg at debug or info level and also return them.
 */
package com.dalvilia.tmas.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Locale;

public class TMASDeviceUtil {

	/** 네트워크 IP 주소 Get */
	/** IPV4 주소 Get */
	public static final int INET4ADDRESS = 1;
	/** IPV6 주소 Get */
	public static final int INET6ADDRESS = 2;

	private Context mContext = null;
	private TelephonyManager mTeleMgr;
	private WifiManager 	mWifiMgr;
	
	// Device Info.
	private int mWindowWidth;
	private int mWindowHeight;
	/**
	 * Pixel size from the resource display metrics, read separately from the Display size kept in
	 * mWindowWidth and mWindowHeight.
	 */
	private int mViewWidth;
	private int mViewHeight;
	/**
	 * densityDpi of the default display, filled by setScreenInfo.
	 */
	private int mScreenDpi;
	
	private String mSerialNumber;
	private String mAndroidID;
	private String imei;
	private String mDeviceID;
	private String mModelName;
	private String mNickName;
	private String mOSVersion;
	private String mOSType;
	private String mAppName;
	private String mAppVersion;
	private int    mAppVersionCode;
	private int    mOSSdkInt;
	private String mPkgName;
	private String mLocaleLang;
	private String mBootLoader;
	/**
	 * Stays null unless TMASData.TMAS_LOG_MACADDRESS is on; when it is read, a null or
	 * one-character value is stored as an empty string.
	 */
	private String mWifiMacAddress;
	/**
	 * Stays null unless TMASData.TMAS_LOG_PHONENUMBER is on.
	 */
	private String mPhoneNumber;
	/**
	 * Set to SKT, KT or LGT from the network operator name; stays null when the name matches none
	 * of them.
	 */
	private String mCarrierName;

	/**
	 * Both managers must be looked up before getDeviceInfo runs, because it reads from both; the
	 * screen metrics are read afterwards and need only the context.
	 */
	public TMASDeviceUtil(Context context){
		mContext  = context;
		mTeleMgr  = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mWifiMgr  = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		getDeviceInfo();
		setScreenInfo();
	}
	
	private void getDeviceInfo(){
		mAndroidID = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
		mOSSdkInt  = Build.VERSION.SDK_INT;
		
		// Build.SERIAL is read only from API 9 (GINGERBREAD) on; earlier versions store an empty
		// string.
		if(mOSSdkInt >= android.os.Build.VERSION_CODES.GINGERBREAD){
			mSerialNumber = Build.SERIAL;
		}else{
			mSerialNumber = "";
		}

		BluetoothAdapter myBTAdapter = BluetoothAdapter.getDefaultAdapter();
		mModelName = Build.MODEL;
		// The Bluetooth adapter name serves as the nickname; with no adapter, or an adapter with
		// no name, the model name is used.
		if((myBTAdapter != null ) && (myBTAdapter.getName() != null)){
			mNickName = myBTAdapter.getName(); 
		}else{
			mNickName = mModelName;
		}
		mOSType   = "A";
		mOSVersion= Build.VERSION.RELEASE;
		mPkgName = mContext.getPackageName();		
		mLocaleLang = Locale.getDefault().getLanguage();
		mBootLoader = Build.BOOTLOADER;	
		try{
			// A null or one-character device ID is stored as an empty string; if the call throws,
			// the stack trace is printed and mDeviceID stays null.
			mDeviceID = mTeleMgr.getDeviceId();
			if(mDeviceID == null||mDeviceID.length() <= 1){
				mDeviceID="";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(TMASData.TMAS_LOG_MACADDRESS){
			mWifiMacAddress = mWifiMgr.getConnectionInfo().getMacAddress();
			if(mWifiMacAddress == null || mWifiMacAddress.length() <= 1){
				mWifiMacAddress="";
			}
		}
		if(TMASData.TMAS_LOG_PHONENUMBER){
			mPhoneNumber = setPhoneNumber(mTeleMgr);
		}
		
		//App 정보
		PackageInfo pkgInfo = null;
		ApplicationInfo appInfo = null;
		PackageManager pkgMgr = null;
		
		try {
			// Label and version come from the package manager; if the app's own package is not
			// found, name and version become empty strings and the version code stays 0.
			appInfo = mContext.getApplicationInfo();
			pkgMgr = mContext.getPackageManager();
			pkgInfo = pkgMgr.getPackageInfo(mPkgName, PackageManager.GET_ACTIVITIES);
			mAppName = pkgMgr.getApplicationLabel(appInfo).toString();
			mAppVersion = pkgInfo.versionName;
			mAppVersionCode = pkgInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			mAppName = "";
			mAppVersion = "";
			e.printStackTrace();
		}
		
		// The tests run in this order and each one queries the operator name again, so a name
		// containing both "SK" and "LG" gives SKT; with no match mCarrierName stays null.
		if(getOperatorName().contains("SK")){
			mCarrierName = "SKT";
		}else if(getOperatorName().contains("olleh")){
			mCarrierName = "KT";
		}else if(getOperatorName().contains("LG")){
			mCarrierName = "LGT";
		}
	}
	
	public String getAndroidID(){
		return mAndroidID;
	}
	
	public String getSerialNumber(){
		return mSerialNumber;
	}
	
	public String getModelName(){
		return mModelName;
	}
	
	/**
	 * Encodes with URLEncoder as UTF-8, then turns each "+" into "%20", so "My Phone" becomes
	 * "My%20Phone"; a literal "+" was already encoded as "%2B" and is left alone. If UTF-8 is
	 * reported unsupported the method returns null.
	 */
	public String getNickName(){
		String encodeNickName = null;
		try {
			encodeNickName =  URLEncoder.encode(mNickName, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			
		}
		return encodeNickName;
	}
	
	public String getOSType(){
		return mOSType;
	}
	
	public String getOSVersion(){
		return mOSVersion;
	}
	
	public String getPkgName(){
		return mPkgName;
	}
	
	/**
	 * Same encoding as getNickName, applied to the cached application label.
	 */
	public String getAppName(){
		String encodeAppName = null;
		try {
			encodeAppName =  URLEncoder.encode(mAppName, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			
		}
		return encodeAppName;
	}
	
	public String getAppVersion(){
		return mAppVersion;
	}
	
	public int getAppVersionCode(){
		return mAppVersionCode;
	}
	
	public int getOSSdkInt(){
		return mOSSdkInt;
	}
	
	public String getLocaleLang(){
		return mLocaleLang;
	}
	
	public String getBootLoader(){
		return mBootLoader;
	}
	
	public String getImei(){
		return imei;
	}
	
	/**
	 * Not cached: every call produces a fresh time stamp through setDeviceTime.
	 */
	public String getDeviceTime(){
		return setDeviceTime();
	}
	
	/** 현재 시각 (yyyy-MM-dd HH:mm:ss) */
	public String setDeviceTime(){
		// A new SimpleDateFormat is built on each call, so it uses the default locale and time
		// zone in force at that moment.
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
	}
	
	public String getDeviceID(){
		return mDeviceID;
	}
	
	public String getWifiMacAddress(){
		return mWifiMacAddress;
	}
	
	public String getPhoneNumber(){
		return mPhoneNumber;
	}
	
	public String getCarrierName(){
		return mCarrierName;
	}
	
	/** 
	 * 네트워크 주소 Get
	 * @param type INET4ADDRESS : IPV4 
	 *             INET6ADDRESS : IPV6
	 * @return String : ip address 
	 */
	public String getLocalIpAddress(int type) {
		// Walks every interface and each of its addresses in enumeration order, skips loopback,
		// and returns the first address of the requested family as text. It returns null when
		// nothing matches, when type is neither selector, or when listing the interfaces throws
		// SocketException.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						switch(type){
						case INET4ADDRESS:
							if( inetAddress instanceof Inet4Address ){
								return inetAddress.getHostAddress().toString();
							}
							// Without this break a non-matching address in the IPv4 case would
							// fall through into the IPv6 test.
							break;
						case INET6ADDRESS:
							if( inetAddress instanceof Inet6Address ){
								return inetAddress.getHostAddress().toString();
							}
						}
					}
				}
			}
		} catch (SocketException ex) {

		}
		return null;
	}
	
	/** 핸드폰 번호 Get */
	private String setPhoneNumber(TelephonyManager telephonyManager){
		// Prefers the line-1 number and falls back to the SIM serial number, replacing each "+82"
		// with "0", so "+8210..." becomes "010...". It returns null when both are null, and an
		// empty string if either call throws.
		String phoneNumber = null;
		try{
			if(telephonyManager.getLine1Number() != null){
				phoneNumber = telephonyManager.getLine1Number().replace("+82", "0");
			}else if(telephonyManager.getSimSerialNumber() != null){
				phoneNumber = telephonyManager.getSimSerialNumber().replace("+82", "0");
			}
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}	
		return phoneNumber;
	}
	
	public String getOperatorName(){
		// Looks up a new TelephonyManager instead of using mTeleMgr; the result is whatever
		// operator name the network reports, which may be empty.
		TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);//System.Info by TelephonyManager	
		return manager.getNetworkOperatorName();
	}
	
	private String setCarrierName(String operateName){
		String devInfo = "";
		String KEY_S = "S";
		String KEY_L = "L";
		String KEY_K = "K";
		String SKT = "SKT";
		String LGT = "LGT";
		String KT = "KT";

		if(operateName != null && 2 < operateName.length()){
			String name= operateName.substring(0, 2); // SK|LG
			TMASLogMsg.w("name:"+name);

			if(name.equalsIgnoreCase("SK")){
				devInfo = SKT;
			}else if(name.equalsIgnoreCase("LG")){
				devInfo = LGT;
			}else if(name.equalsIgnoreCase("KT")){
				devInfo = KT;
			}

		}else{
			int length = mModelName.length();
			String name= mModelName.substring(length-1, length);

			if(name.equalsIgnoreCase(KEY_S)){
				devInfo = SKT;
			}else if(name.equalsIgnoreCase(KEY_L)){
				devInfo = LGT;
			}else if(name.equalsIgnoreCase(KEY_K)){
				devInfo = KT;
			}
		}
		return devInfo;
	}
	
	public int getWindowWidth(){
		return mWindowWidth;
	}
	
	public int getWindowHeight(){
		return mWindowHeight;
	}
	
	public int getViewWidth(){
		return mViewWidth;
	}
	
	public int getViewHeight(){
		return mViewHeight;
	}
	
	public int getScreenDpi(){
		return mScreenDpi;
	}
	
	/**
	 * The Display size getters used here are deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	private void setScreenInfo(){
		Display disp = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mWindowWidth  = disp.getWidth();
		mWindowHeight = disp.getHeight();
		mViewWidth    = mContext.getResources().getDisplayMetrics().widthPixels;
		mViewHeight   = mContext.getResources().getDisplayMetrics().heightPixels;
		// getMetrics fills the object passed in; only densityDpi is kept from it.
		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics(dm);
		mScreenDpi = dm.densityDpi;
	}
	
	public void printDeviceInfo(){
		// Logs the five reports in this order; the strings they return are discarded.
		printDeviceValue();
		printBuildValue();
		printTelephonyValue();
		printNetValue();
		printAppInfoValue(mPkgName);
	}
	
	public String printDeviceValue(){
		// Uses only cached fields, so the report shows the state at construction time.
		String returnMSG = "";
		String msg = "";
			msg = "Device Android ID: " 		+ mAndroidID + "\n";
			msg+= "Device Serial Number: " 		+ mSerialNumber + "\n";
			msg+= "Device Model Name: " 		+ mModelName + "\n";
			msg+= "Device OS Name: " 			+ mOSType + "\n";
			msg+= "Device OS Version: " 		+ mOSVersion + "\n";
			msg+= "Device App Name: " 			+ mPkgName + "\n";
			msg+= "Device Boot Loader: " 		+ mBootLoader + "\n";			
		returnMSG = msg;
		TMASLogMsg.d(returnMSG);
		return returnMSG;
	}
	
	public String printBuildValue(){
		String returnMSG = "";
		String msg = "";
	
		msg  = "Build Board: " 			+ Build.BOARD + "\n";
		msg += "Build BootLoader: " 	+ Build.BOOTLOADER + "\n";
		msg += "Build Brand: " 			+ Build.BRAND + "\n";
		msg += "Build CPU_Abi: " 		+ Build.CPU_ABI + "\n";
		msg += "Build CPU_Abi2: "		+ Build.CPU_ABI2 + "\n";
		msg += "Build Device: " 		+ Build.DEVICE + "\n";
		msg += "Build Display: " 		+ Build.DISPLAY+ "\n";
		msg += "Build FingerPrint: " 	+ Build.FINGERPRINT + "\n";
		msg += "Build Hardware: " 		+ Build.HARDWARE + "\n";
		msg += "Build Host: " 			+ Build.HOST + "\n";
		msg += "Build ID: " 			+ Build.ID + "\n";
		msg += "Build ManuFacturer: "	+ Build.MANUFACTURER + "\n";
		msg += "Build Model: " 			+ Build.MODEL + "\n";
		msg += "Build Product: " 		+ Build.PRODUCT + "\n";
		msg += "Build Radio: " 			+ Build.RADIO + "\n";
		
		// As in getDeviceInfo, the serial line is added only from API 9 on.
		if(mOSSdkInt >= android.os.Build.VERSION_CODES.GINGERBREAD){
			msg += "Build Serial: " 		+ Build.SERIAL + "\n";
		}
		
		msg += "Build Tags: " 			+ Build.TAGS + "\n";
		msg += "Build Time: " 			+ Build.TIME + "\n";
		msg += "Build Type: " 			+ Build.TYPE + "\n";
		msg += "Build User: " 			+ Build.USER + "\n";
		returnMSG = msg;
		TMASLogMsg.i(returnMSG);
		return returnMSG;
	}
	
	public String printTelephonyValue(){
		String returnMSG = "";
		String msg = "";
		TelephonyManager telMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Lines are appended one at a time, so if a getter throws SecurityException the report
		// keeps the lines built before it and loses the rest.
		try {
			msg  = "TelMgr DeviceId: " 			+ telMgr.getDeviceId() + "\n";
			msg += "TelMgr SubscriberId: " 		+ telMgr.getSubscriberId() + "\n";
			msg += "TelMgr Line1Number: " 		+ telMgr.getLine1Number() + "\n";			
			msg += "TelMgr NetwrokCountryIso: " + telMgr.getNetworkCountryIso() + "\n";
			msg += "TelMgr NetworkOperator: " 	+ telMgr.getNetworkOperator() + "\n";
			msg += "TelMgr NetworkOperatorName: " + telMgr.getNetworkOperatorName() + "\n";
			msg += "TelMgr NetworkType: " 		+ telMgr.getNetworkType() + "\n";
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		returnMSG = msg;
		TMASLogMsg.d(returnMSG);
		return returnMSG;
	}
	
	public String printNetValue(){
		String returnMSG  = "";
		String msg = "";
		WifiManager wMgr = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		BluetoothAdapter bBTAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// Reads the MAC address directly, whatever TMASData.TMAS_LOG_MACADDRESS says; the
		// Bluetooth line shows null when there is no adapter and has no trailing newline.
		String wMacAddress = wMgr.getConnectionInfo().getMacAddress();
		
			msg = "WiFiMgr MacAddress: " + wMacAddress + "\n";
			msg += "Bluetooth Name: " + (bBTAdapter != null ? bBTAdapter.getName() : null);
		returnMSG = msg;
		TMASLogMsg.i(returnMSG);
		return returnMSG;
	}
	
	/**
	 * Reports on this app's own package.
	 */
	public String printAppInfoValue(){		
		return printAppInfoValue(mPkgName);
	}
	public String printAppInfoValue(String pkgName){
		String returnMSG = "";
		String msg = "";
		ApplicationInfo appInfo = null;
		PackageManager pkgMgr = null;
		PackageInfo pkgInfo = null;
		
		// An unknown package name leaves msg empty, so an empty string is logged and returned.
		try {
			pkgMgr = mContext.getPackageManager();
			pkgInfo = pkgMgr.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			appInfo = pkgInfo.applicationInfo;
			
			msg = "AppInfo labelRes: " 		+ appInfo.labelRes + "\n";
			msg += "AppInfo label: " 		+ pkgMgr.getApplicationLabel(appInfo) + "\n";
			msg += "AppInfo versionName: " 	+ pkgInfo.versionName + "\n";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		returnMSG = msg;
		TMASLogMsg.d(returnMSG);
		return returnMSG;
	}
}
