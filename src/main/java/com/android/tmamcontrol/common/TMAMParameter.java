/*
 * Describes one outgoing request: a fixed target URL plus an ordered map of name/value pairs that
 * the builders fill with setParameter. The static strings are the names under which each value
 * appears in a request or inside the encrypted payload.
 */
package com.android.tmamcontrol.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class TMAMParameter {
	/**
	 * Each constant is the key text sent for one field, for example "UserKey" for the product key.
	 */
	public static String P_USERKEY = "UserKey"; //user key
	public static String P_PROCESSNAME = "ProcessName"; //get the process name
	public static String P_VERSIONCODE = "VersionCode"; //get the version Code
	public static String P_VERSIONNAME = "VersionName"; //get the version name
	public static String P_OSNAME = "OSName";
	public static String P_OS = "OsGb";
	public static String P_OSVERSION = "OSVersion"; //get the version
	public static String P_PACKAGENAME = "PackageName"; //get the package name
	public static String P_USERNAME = "UserName"; 
	public static String P_USERID = "UserId";
	public static String P_PHONENUMBER = "PhoneNumber"; //get the phone number
	public static String P_MACADDRESS = "MacAddress"; //get the Mac Address
	public static String P_IP = "IP"; 
	public static String P_COMPANTCODE = "CompanyNum";
	public static String P_MOBILEAUTHKEY = "MobileAuthKey";
	public static String P_DEVICEMODEL = "DeviceModel";

	public static String P_AESKEY = "AESkey";	 // AES key
	public static String P_CYPERDATA = "CyperData";	// Cyper Data
	public static String P_HASHKEY = "HashKey"; 	// Hash Key
	public static String P_HASHDATA = "HashData"; // Hash Data
	public static String P_PPACKAGENAME = "PPackageName"; // packagename	

	public static String P_FILECOUNT = "FileCount";
	public static String P_FILENAME = "FileName";
	public static String P_FOLDERNAME = "FolderName";

	public static String P_SERIALDATA = "SerialData";

	public static String P_DETECTEDTIME = "DetectedTime";
	public static String P_FILESIZE = "FileSize";
	public static String P_PROGRAMNAME = "ProtectProgramName";
	public static String P_PVERSIONCODE = "PVersionCode";
	public static String P_PVERSIONNAME = "PVersionName";
	public static String P_FALSIFYAPP = "FalsifyApp";

	public static String P_EVENTCODE = "EventCode";

	public static String P_NOTARIZATIONKEY = "Notarizationkey";

	public static String P_TRSTU = "TrStu";

	public static String P_POLSTU = "PolStu";
	/**
	 * Key under which the whole encrypted payload is sent when encryption is on.
	 */
	public static String P_NETWORK_ENCRYPT = "encData";

	public static String P_GCMDATA = "GCMData";

	private String mStrURL = null;

	/**
	 * The URL is fixed at construction and cannot be changed later.
	 */
	public TMAMParameter(String url)
	{
		mStrURL = url;
	}


	/**
	 * A LinkedHashMap keeps parameters in the order they were set. Setting an existing key again
	 * replaces its value but keeps its first position.
	 */
	private Map<String, String> mParameters = new LinkedHashMap<String, String>();

	public void setParameter(String key, String value) {
		mParameters.put(key, value);
	}

	/**
	 * Returns the live map rather than a copy, so changes made by the caller also change this
	 * request.
	 */
	public Map<String, String> getParameters() {
		return mParameters;
	}

	public String getURL() {
		return mStrURL;
	}
}
