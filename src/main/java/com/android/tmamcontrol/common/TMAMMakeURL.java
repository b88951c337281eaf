/*
 * Builds request descriptors for a set of server endpoints. Each URL is TMAMData.getDomain, then
 * "/" and an endpoint name, then "." and TMAMData.getLanguage. getURL collects package metadata,
 * OS and device details, network state, and the user fields held in TMAMData statics, and adds
 * extra arguments that depend on the request type. Whatever those statics hold at call time is
 * what gets sent. TMAMData.mIsEncrypt chooses between two output forms: either every field becomes
 * its own parameter, or all fields are joined into one query string, encrypted with TMAMAESCipher
 * and stored as a single entry. Every builder returns null when any exception is thrown, so
 * callers must check the result.
 */
package com.android.tmamcontrol.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.android.tmamcontrol.device.TMAMNetworkControl;

import java.net.URLEncoder;

public class TMAMMakeURL 
{
	// type: 1 = appinfo, 2 = appcheck, 3 = datainfo, 4 = datacheck, 5 = eventinfo
	public static TMAMParameter getURL(int type ,Context context ,String aeskey , String cyperData , String serialData , String folderName , String notarizationkey , int eventCode) {
		TMAMParameter parameter = null;
		try {
			// get user information
			String strPKGName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo infoPKG = pm.getPackageInfo(strPKGName, 0);
			String os = Build.VERSION.RELEASE;
			String deviceModel = Build.MODEL;
			String strUserKey = TMAMData.getProductKey(context); // userkey
			String strTrStu = "-1"; //network type

			// Without a product key no request is built at all; null is returned before the
			// endpoint is chosen.
			if( strUserKey == null ) {
				return null;
			}

			String strVersionName = infoPKG.versionName; // version Name
			// A package with no versionName is reported as "1.0".
			if( strVersionName == null) {
				strVersionName = "1.0"; 
			}

			String strVersionCode = String.valueOf(infoPKG.versionCode);// version Code
			if( strVersionCode == null ) {
				strVersionCode = "1.0";
			}

			// loadLabel returns a CharSequence, which is cast here to String.
			String strProcessName = (String) context.getApplicationInfo().loadLabel(pm); //ProcessName

			if(strProcessName == null)
			{
				strProcessName = strPKGName;
			}

			// Null user fields are replaced with the literal text "null", so the server receives
			// the key with that text rather than no key.
			String strUserName = TMAMData.mStrUserName;
			if(strUserName == null) {
				strUserName = "null";
			}
			String strUserID = TMAMData.mStrUserID;
			if(strUserID == null) {
				strUserID = "null";
			}

			String strCompanyCode = TMAMData.mStrCompanyCode;
			if(strCompanyCode == null) {
				strCompanyCode = "null";
			}
			String strMobileAuthKey = TMAMData.mStrMobileAuthKey;
			if(strMobileAuthKey == null) {
				strMobileAuthKey = "null";
			}

			// getLine1Number can return null, for example when the SIM does not expose a number;
			// that case is sent as "null".
			String strPhoneNumber = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number(); // PhoneNumber
			if(strPhoneNumber == null) {
				strPhoneNumber = "null";
			}

			String strIPAddress = TMAMData.getLocalIpAddress(); //ip address
			String strMacAddress = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			
			if(strMacAddress == null) {
				strMacAddress = "null";
			}

			// TrStu is derived from the network mode: 202 gives "2", 201 gives "1", and any other
			// value leaves "-1".
			int networkMode = TMAMNetworkControl.isNetworkMode(context);
			if(networkMode == 202 ) {
				strTrStu = "2";
			} else if(networkMode == 201) {
				strTrStu = "1";
			} 


			//get parameter
			if( type == 1) {
				parameter = new TMAMParameter(TMAMData.getDomain(context) + "/appinfo." + TMAMData.getLanguage(context));
			} else if( type == 2) {
				parameter = new TMAMParameter(TMAMData.getDomain(context) + "/appcheck." + TMAMData.getLanguage(context));
			} else if( type == 3) {
				parameter = new TMAMParameter(TMAMData.getDomain(context) + "/datainfo." + TMAMData.getLanguage(context));
			} else if( type == 4) {
				parameter = new TMAMParameter(TMAMData.getDomain(context) + "/datacheck." + TMAMData.getLanguage(context));
			} else if( type == 5 ) {
				parameter = new TMAMParameter(TMAMData.getDomain(context) + "/eventinfo." + TMAMData.getLanguage(context));
			} 

			// Plain form: each field is its own map entry, in the order set below, because
			// TMAMParameter keeps insertion order.
			if( TMAMData.mIsEncrypt == false) {

				if(type == 2) {
					parameter.setParameter(parameter.P_CYPERDATA, cyperData);
					parameter.setParameter(parameter.P_AESKEY, aeskey);

				} else if( type == 3) {
					parameter.setParameter(parameter.P_SERIALDATA, serialData);
					parameter.setParameter(parameter.P_FOLDERNAME, folderName);
				} else if( type == 4) {
					parameter.setParameter(parameter.P_SERIALDATA, serialData);
					parameter.setParameter(parameter.P_CYPERDATA, cyperData);
					parameter.setParameter(parameter.P_AESKEY, aeskey);
					parameter.setParameter(parameter.P_NOTARIZATIONKEY, notarizationkey);
				} else if( type == 5) {
					parameter.setParameter(parameter.P_EVENTCODE, Integer.toString(eventCode));
				}
				parameter.setParameter(parameter.P_USERKEY, strUserKey);		//userkey	
				// URL-encoding turns spaces into "+", which is then rewritten as "%20". For
				// example, "My App" becomes "My+App" and then "My%20App". Only the process name,
				// user name and user ID are encoded.
				parameter.setParameter(parameter.P_PROCESSNAME, (URLEncoder.encode(strProcessName,"utf-8").replace("+", "%20")));	//encoded process name
				parameter.setParameter(parameter.P_VERSIONCODE, strVersionCode);//access app version code
				parameter.setParameter(parameter.P_VERSIONNAME, strVersionName);	//access app version name
				parameter.setParameter(parameter.P_PACKAGENAME, strPKGName);						//access package name
				parameter.setParameter(parameter.P_OSNAME,"Android");			//access os
				parameter.setParameter(parameter.P_OSVERSION, os);		//access os version
				parameter.setParameter(parameter.P_DEVICEMODEL, deviceModel);	

				parameter.setParameter(parameter.P_USERNAME, URLEncoder.encode(strUserName,"utf-8").replace("+", "%20"));
				parameter.setParameter(parameter.P_USERID, URLEncoder.encode(strUserID,"utf-8").replace("+", "%20"));
				// Phone number, MAC, IP, company code and auth key are added exactly as read,
				// without encoding.
				parameter.setParameter(parameter.P_PHONENUMBER, strPhoneNumber);
				parameter.setParameter(parameter.P_MACADDRESS, strMacAddress);
				parameter.setParameter(parameter.P_IP, strIPAddress);
				parameter.setParameter(parameter.P_COMPANTCODE, strCompanyCode);
				parameter.setParameter(parameter.P_MOBILEAUTHKEY, strMobileAuthKey);
				parameter.setParameter(parameter.P_TRSTU, strTrStu);		//network connection type

		
			} else {

				// Encrypted form: a query string that starts with UserKey, so every later field is
				// prefixed with "&".
				String strEncsData = parameter.P_USERKEY +"=" + strUserKey;
				
				if(type == 2) {
					strEncsData += "&" +parameter.P_CYPERDATA + "=" + cyperData;
					strEncsData += "&" + parameter.P_AESKEY + "=" + aeskey;
				} else if( type == 3) {
					strEncsData += "&" + parameter.P_SERIALDATA+"=" + serialData;
					strEncsData += "&" + parameter.P_FOLDERNAME +"=" + folderName;
				} else if( type == 4) {
					strEncsData += "&" + parameter.P_SERIALDATA+"=" + serialData;
					strEncsData += "&" + parameter.P_CYPERDATA+"=" + cyperData;
					strEncsData += "&" + parameter.P_AESKEY +"=" + aeskey;
					strEncsData += "&" + parameter.P_NOTARIZATIONKEY+"=" + notarizationkey;
				} else if( type == 5) {
					strEncsData += "&" +parameter.P_EVENTCODE +"=" + Integer.toString(eventCode);
				}
				
				strEncsData += "&"+parameter.P_PROCESSNAME +"=" + (URLEncoder.encode(strProcessName,"utf-8").replace("+", "%20"));//get the process name
				strEncsData += "&" + parameter.P_VERSIONCODE+"=" + strVersionCode;	//get the app version Code
				strEncsData += "&" + parameter.P_VERSIONNAME+"=" + strVersionName;	//get the app version Number

				strEncsData += "&" + parameter.P_PACKAGENAME+"=" + strPKGName;						//get the package name
				
				strEncsData += "&" + parameter.P_OSNAME+"=" + "Android";	
				// The OsGb key appears only in the encrypted payload; the plain form sends only
				// OSName.
				strEncsData += "&" + parameter.P_OS+"=" + "Android"; //get the OS name
				strEncsData += "&" + parameter.P_OSVERSION+"=" + os;		//get the OS version
				strEncsData += "&" + parameter.P_DEVICEMODEL+"=" + deviceModel;		//get the device model
				
				strEncsData += "&" +parameter.P_USERNAME +"=" + URLEncoder.encode(strUserName,"utf-8").replace("+", "%20");		
				strEncsData += "&" +parameter.P_USERID +"=" + URLEncoder.encode(strUserID,"utf-8").replace("+", "%20");
				strEncsData += "&" +parameter.P_PHONENUMBER +"=" + strPhoneNumber;
				strEncsData += "&" +parameter.P_MACADDRESS +"=" + strMacAddress;
				strEncsData += "&" +parameter.P_IP +"=" + strIPAddress;
				strEncsData += "&" +parameter.P_COMPANTCODE +"=" + strCompanyCode;
				strEncsData += "&" +parameter.P_MOBILEAUTHKEY +"=" + strMobileAuthKey;		
				
				strEncsData += "&" +parameter.P_TRSTU+"=" + strTrStu;		//network connection type


				TMAMAESCipher aesCipher = new TMAMAESCipher();

				// getBytes uses the platform default charset. The whole string becomes a single
				// encData entry, and it is the only entry in the map.
				parameter.setParameter(TMAMParameter.P_NETWORK_ENCRYPT, aesCipher.encrtptWithKey(strEncsData.getBytes()));
			}

			return parameter;

		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds an appskeymake request carrying the product key, the TrStu network code and polStu.
	 * The notarization key is added only when polStu equals "2". A null polStu throws at equals,
	 * which yields null.
	 */
	public static TMAMParameter getModifyURL(Context context, String polStu, String notarizationkey) {
		TMAMParameter parameter = null;
		try {
			int networkMode = TMAMNetworkControl.isNetworkMode(context);

			String strTrStu = "-1";
			if(networkMode == 202 ) {
				strTrStu = "2";
			} else if(networkMode == 201) {
				strTrStu = "1";
			} 

			parameter = new TMAMParameter(TMAMData.getDomain(context) + "/appskeymake." + TMAMData.getLanguage(context));

			// Same split as getURL: either separate entries, or one encrypted encData entry
			// holding the same fields in the same order.
			if( TMAMData.mIsEncrypt == false) {
				parameter.setParameter(parameter.P_USERKEY, TMAMData.getProductKey(context));
				parameter.setParameter(parameter.P_TRSTU, strTrStu);
				parameter.setParameter(parameter.P_POLSTU, polStu);
				if(polStu.equals("2")) {
					parameter.setParameter(parameter.P_NOTARIZATIONKEY, notarizationkey);
				}

			} else {
				String strEncData = parameter.P_USERKEY + "=" + TMAMData.getProductKey(context);
				strEncData += "&"+parameter.P_TRSTU+"=" + strTrStu;
				strEncData += "&"+parameter.P_POLSTU+"=" + polStu;

				if(polStu.equals("2")) {
					strEncData += "&"+parameter.P_NOTARIZATIONKEY+"=" + notarizationkey;
				}
				TMAMAESCipher aesCipher = new TMAMAESCipher();
				parameter.setParameter(parameter.P_NETWORK_ENCRYPT, aesCipher.encrtptWithKey(strEncData.getBytes()));
			}
			return parameter;

		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a NotarizationSend request that carries only the product key and the notarization
	 * key, either plain or encrypted into encData.
	 */
	public static TMAMParameter getverifyReflashURL(Context context, String notarizationkey) {
		TMAMParameter parameter = null;
		try {

			parameter = new TMAMParameter(TMAMData.getDomain(context) + "/NotarizationSend." + TMAMData.getLanguage(context));
			if( TMAMData.mIsEncrypt == false) {
				parameter.setParameter(parameter.P_USERKEY, TMAMData.getProductKey(context));
				parameter.setParameter(parameter.P_NOTARIZATIONKEY, notarizationkey);
			} else {
				String strEncData = parameter.P_USERKEY + "=" + TMAMData.getProductKey(context);
				strEncData += "&"+parameter.P_NOTARIZATIONKEY+"=" + notarizationkey;

				// A new cipher is created for each call; its output replaces all the separate
				// fields with one encData value.
				TMAMAESCipher aesCipher = new TMAMAESCipher();
				parameter.setParameter(parameter.P_NETWORK_ENCRYPT, aesCipher.encrtptWithKey(strEncData.getBytes()));
			}
			return parameter;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
