/*
 * Builds the request descriptors (TMASParameter) that the app sends to its management server.
 * Every method follows the same path: it reads the base address from TMASData.getDomain, collects
 * app and device details into a JSONObject, turns that JSON into text, encrypts it with
 * TMASAESCipher, and attaches the result to a TMASParameter aimed at an endpoint under that base.
 * Each method overwrites the shared mDeviceUtil field with a helper for the given context before
 * using it. The methods also read static fields and flags from TMASData. A null return means
 * either the domain was empty or some step threw, so callers must check for null before sending.
 */
package com.dalvilia.tmas.network;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.dalvilia.common.util.DeviceUtil;
import com.dalvilia.mdm.deviceadmin.TMASAdminDeviceManager;
import com.dalvilia.tmas.common.TMASAESCipher;
import com.dalvilia.tmas.common.TMASData;
import com.dalvilia.tmas.common.TMASDeviceUtil;

import org.json.JSONObject;

public class TMASMakeUrl 
{
	/**
	 * Every public method replaces this field with a new helper bound to the context it was given,
	 * so the field only ever reflects the most recent call's context.
	 */
	private TMASDeviceUtil mDeviceUtil;
	
	
	/**
	 * Registers this install. It sends device identity, app version, push registration id and
	 * whether the device admin is active to the /registerApplication endpoint.
	 */
	public TMASParameter makeRegisterApplicationURL(Context context)
	{
		mDeviceUtil = new TMASDeviceUtil(context);
		
		String baseURL = TMASData.getDomain(context);
		// The null check must come first, because length() would throw on a null domain. An empty
		// domain gives the same null result as a failure later in the method.
		if( null == baseURL || baseURL.length() <= 0)
		{
			return null;
		}
		
		try
		{
			JSONObject object = new JSONObject();
			object.put("uuid", mDeviceUtil.getAndroidID());
			object.put("serialNumber", mDeviceUtil.getSerialNumber());
			object.put("packageName", mDeviceUtil.getPkgName());
			object.put("appName", mDeviceUtil.getAppName());
			object.put("appVersion", mDeviceUtil.getAppVersion());
			object.put("appVersionCode", String.valueOf(mDeviceUtil.getAppVersionCode()));
			// If TMASData.mStrGCMID is still null, org.json's put with a null value removes the
			// name, so the key is simply missing from the request.
			object.put("pushRegId", TMASData.mStrGCMID);
			object.put("deviceId", mDeviceUtil.getDeviceID());
			object.put("osType", mDeviceUtil.getOSType());
			object.put("osVersion", mDeviceUtil.getOSVersion());
			object.put("deviceModelName", mDeviceUtil.getModelName());
			object.put("deviceNickName", mDeviceUtil.getNickName());
			// Optional fields are gated by static TMASData flags. When a flag is off, the key is
			// left out entirely rather than sent as an empty string.
			if (TMASData.TMAS_LOG_PHONENUMBER) {
				object.put("phoneNumber", mDeviceUtil.getPhoneNumber());
			}
			if (TMASData.TMAS_LOG_MACADDRESS) {
				object.put("macAddress", mDeviceUtil.getWifiMacAddress());
			}
			// The component is built from the application context, so it names the same admin
			// receiver whether the caller passed an Activity or a Service.
			ComponentName adminComponent = new ComponentName(context.getApplicationContext(), TMASAdminDeviceManager.class);
	        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	        boolean active = devicePolicyManager.isAdminActive(adminComponent);
			// The server learns from this flag whether the device admin component is enabled: "E"
			// when active, "D" otherwise. The same letters are what makeNotifyState passes through
			// as managementState.
			if(active)
			{
				object.put("managementState", "E");
			}
			else
			{
				object.put("managementState", "D");
			}

			// getBytes() without a charset uses the platform default encoding. The server must
			// therefore decrypt into that same encoding to read the JSON back.
			String strParameter = object.toString();
			String registerAppURL = baseURL + "/registerApplication";
			
			TMASAESCipher aesCipher = new TMASAESCipher();
			
			TMASParameter tMASParameter = new TMASParameter(registerAppURL);
			tMASParameter.setParameter("encData", aesCipher.encrtptWithKey(strParameter.getBytes()));

			return tMASParameter;
		}
		catch (Exception e) 
		{
			return null;
		}	
	}
	
	/**
	 * Asks the admin server for the mobile policy list, identifying the caller by user id, company
	 * and local IP.
	 */
	public TMASParameter getMobilePolicy(Context context)
	{
		mDeviceUtil = new TMASDeviceUtil(context);
		
		String baseURL = TMASData.getDomain(context);
		if( null == baseURL || baseURL.length() <= 0)
		{
			return null;
		}
		
		String userID = TMASData.mStrUserID;
		// A null or empty user id and company are normalised to "", so the "id" and "company" keys
		// are always present in the JSON.
		if (null == userID || userID.length() <= 0)
			userID = "";

		String company = TMASData.mStrCompany;
		if (company == null || company.length() <= 0)
			company = "";
		try {
			JSONObject object = new JSONObject();
			object.put("module", "MA");
			object.put("id", userID);
			object.put("ip", mDeviceUtil.getLocalIpAddress(1));
			// Unlike putReportEvent, which sends the app's package name as "domain", this request
			// always sends the same fixed literal.
			object.put("domain", "com.lge.nbest");
			object.put("company", company);

			String strParameter = object.toString();
			Log.i("DALVILIA", "getMobilePolicyList request");
			String registerAppURL = baseURL + "/tadminserver/getMobilePolicyList";

			TMASAESCipher aesCipher = new TMASAESCipher();
			TMASParameter tMASParameter = new TMASParameter(registerAppURL);

			// Requests under /tadminserver use a user agent and setEncDataValue, while the other
			// endpoints here use a form parameter named "encData". Keep the style that matches the
			// endpoint.
			tMASParameter.setUserAgent("TMAS_Android");
			String encData = aesCipher.encrtptWithKey(strParameter.getBytes());
			Log.i("DALVILIA", "TMAS request encrtpt data : \n" + encData);
			tMASParameter.setEncDataValue(encData);
			return tMASParameter;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Sends only app identity and the caller's hashKey and hashData to /createApplication; no
	 * device identifiers are included. A null hash argument drops that key.
	 */
	public TMASParameter makeCreateApplication(Context context, String hashKey, String hashData)
	{
		mDeviceUtil = new TMASDeviceUtil(context);
		
		String baseURL = TMASData.getDomain(context);
		if( null == baseURL || baseURL.length() <= 0)
		{
			return null;
		}
		
		try
		{
			JSONObject object = new JSONObject();
			object.put("osType", mDeviceUtil.getOSType());
			object.put("packageName", mDeviceUtil.getPkgName());
			object.put("appName", mDeviceUtil.getAppName());
			object.put("appVersion", mDeviceUtil.getAppVersion());
			object.put("appVersionCode", String.valueOf(mDeviceUtil.getAppVersionCode()));
			object.put("hashKey", hashKey);
			object.put("hashData", hashData);

			String strParameter = object.toString();
			String registerAppURL = baseURL + "/createApplication";
			
			TMASAESCipher aesCipher = new TMASAESCipher();
			
			TMASParameter tMASParameter = new TMASParameter(registerAppURL);
			tMASParameter.setParameter("encData", aesCipher.encrtptWithKey(strParameter.getBytes()));

			return tMASParameter;
		}
		catch (Exception e) 
		{
			return null;
		}	
	}
	
	/**
	 * Carries the same hash pair as makeCreateApplication, but adds the device's uuid and serial
	 * number so the server can match the check to a specific device.
	 */
	public TMASParameter makeCheckApplication(Context context, String hashKey, String hashData)
	{
		mDeviceUtil = new TMASDeviceUtil(context);
		
		String baseURL = TMASData.getDomain(context);
		if( null == baseURL || baseURL.length() <= 0)
		{
			return null;
		}
		
		try
		{
			JSONObject object = new JSONObject();
			object.put("uuid", mDeviceUtil.getAndroidID());
			object.put("serialNumber", mDeviceUtil.getSerialNumber());
			object.put("packageName", mDeviceUtil.getPkgName());
			object.put("appName", mDeviceUtil.getAppName());
			object.put("appVersion", mDeviceUtil.getAppVersion());
			object.put("appVersionCode", String.valueOf(mDeviceUtil.getAppVersionCode()));
			object.put("hashData", hashData);
			object.put("hashKey", hashKey);
			object.put("osType", mDeviceUtil.getOSType());

			String strParameter = object.toString();
			String registerAppURL = baseURL + "/checkApplication";
			
			TMASAESCipher aesCipher = new TMASAESCipher();
			
			TMASParameter tMASParameter = new TMASParameter(registerAppURL);
			tMASParameter.setParameter("encData", aesCipher.encrtptWithKey(strParameter.getBytes()));

			return tMASParameter;
		}
		catch (Exception e) 
		{
			return null;
		}	
	}
	
	/**
	 * Reports an event code chosen by the caller to /reportEvent, together with app and device
	 * identity.
	 */
	public TMASParameter makeReportEvent(Context context, String code)
	{
		mDeviceUtil = new TMASDeviceUtil(context);
		
		String baseURL = TMASData.getDomain(context);
		if( null == baseURL || baseURL.length() <= 0)
		{
			return null;
		}
		
		try
		{
			JSONObject object = new JSONObject();
			object.put("uuid", mDeviceUtil.getAndroidID());
			object.put("serialNumber", mDeviceUtil.getSerialNumber());
			object.put("packageName", mDeviceUtil.getPkgName());
			object.put("appName", mDeviceUtil.getAppName());
			object.put("appVersion", mDeviceUtil.getAppVersion());
			object.put("appVersionCode", String.valueOf(mDeviceUtil.getAppVersionCode()));
			object.put("osType", mDeviceUtil.getOSType());
			object.put("eventCode", code);

			String strParameter = object.toString();
			String registerAppURL = baseURL + "/reportEvent";
			
			TMASAESCipher aesCipher = new TMASAESCipher();
			
			TMASParameter tMASParameter = new TMASParameter(registerAppURL);
			tMASParameter.setParameter("encData", aesCipher.encrtptWithKey(strParameter.getBytes()));

			return tMASParameter;
		}
		catch (Exception e) 
		{
			return null;
		}	
	}
	
	/**
	 * managementState is passed through unchanged. makeRegisterApplicationURL produces the same
	 * letters from the device admin check.
	 */
	public TMASParameter makeNotifyState(Context context, String cmdResult, int cmdno, String managementState)
	{
		mDeviceUtil = new TMASDeviceUtil(context);
		
		String baseURL = TMASData.getDomain(context);
		if( null == baseURL || baseURL.length() <= 0)
		{
			return null;
		}
		
		try
		{
			JSONObject object = new JSONObject();
			object.put("uuid", mDeviceUtil.getAndroidID());
			object.put("serialNumber", mDeviceUtil.getSerialNumber());
			object.put("packageName", mDeviceUtil.getPkgName());
			object.put("appName", mDeviceUtil.getAppName());
			object.put("appVersion", mDeviceUtil.getAppVersion());
			object.put("appVersionCode", String.valueOf(mDeviceUtil.getAppVersionCode()));
			object.put("osType", mDeviceUtil.getOSType());
			object.put("managementState", managementState);
			// A cmdno of zero means no command result is reported. For example, with cmdno 0 the
			// result text is dropped even if given; with cmdno 5 the JSON gets "commandNumber":"5"
			// plus commandResult.
			if ( cmdno != 0 ) 
			{	
				object.put("commandResult", cmdResult);
				object.put("commandNumber", String.valueOf(cmdno));
			}

			String strParameter = object.toString();
			String registerAppURL = baseURL + "/notifyState";
			
			TMASAESCipher aesCipher = new TMASAESCipher();
			
			TMASParameter tMASParameter = new TMASParameter(registerAppURL);
			tMASParameter.setParameter("encData", aesCipher.encrtptWithKey(strParameter.getBytes()));

			return tMASParameter;
		}
		catch (Exception e) 
		{
			return null;
		}	
	}
	
	/**
	 * Reports a policy event to the admin server's putReportMobileEvent endpoint. Six TMASData
	 * flags decide which identifying fields are added on top of the fixed ones.
	 */
	public TMASParameter putReportEvent(Context context, String code) {
		mDeviceUtil = new TMASDeviceUtil(context);

		String baseURL = TMASData.getDomain(context);
		if (null == baseURL || baseURL.length() <= 0)
			return null;

		String userID = TMASData.mStrUserID;
		if (null == userID || userID.length() <= 0)
			userID = "";

		String company = TMASData.mStrCompany;
		if (company == null || company.length() <= 0)
			company = "";

		try {
			JSONObject object = new JSONObject();
			object.put("id", userID);
			object.put("uuid", mDeviceUtil.getAndroidID());
			object.put("module", "MA");
			object.put("domain", mDeviceUtil.getPkgName());
			object.put("company", company);
			// moduleVersion is a fixed literal and does not follow the appVersion read from the
			// device helper, so it has to be changed here by hand.
			object.put("moduleVersion", "7.1.3");
			object.put("osType", mDeviceUtil.getOSType());
			object.put("policyCode", code);
			// The timestamp comes from the device clock at the moment the request is built, not at
			// the moment it is sent.
			object.put("datetime", mDeviceUtil.getDeviceTime());

			if (TMASData.TMAS_LOG_IP) {
				object.put("ip", mDeviceUtil.getLocalIpAddress(1));
			}
			if (TMASData.TMAS_LOG_MACADDRESS) {
				object.put("mac", mDeviceUtil.getWifiMacAddress());
			}
			if (TMASData.TMAS_LOG_PHONENUMBER) {
				object.put("phoneNumber", mDeviceUtil.getPhoneNumber());
			}
			if (TMASData.TMAS_LOG_IMEI) {
				object.put("imei", mDeviceUtil.getDeviceID());
			}
			if (TMASData.TMAS_LOG_CARRIER) {
				object.put("carrier", mDeviceUtil.getCarrierName());
			}
			if (TMASData.TMAS_LOG_OS_VERSION) {
				object.put("osVersion", mDeviceUtil.getOSVersion());
			}
			// mobileName is always included and comes from a static DeviceUtil call that needs no
			// context, unlike the other device fields here.
			object.put("mobileName", DeviceUtil.getLocalBluetoothName());

			String strParameter = object.toString();
			Log.d("DALVILIA", "putReportEvent request policyCode : " + code);
			String registerAppURL = baseURL
					+ "/tadminserver/putReportMobileEvent";

			TMASAESCipher aesCipher = new TMASAESCipher();

			TMASParameter tMASParameter = new TMASParameter(registerAppURL);

			tMASParameter.setUserAgent("TMAS_Android");
			tMASParameter.setEncDataValue(aesCipher
					.encrtptWithKey(strParameter.getBytes()));

			return tMASParameter;
		} catch (Exception e) {
			return null;
		}
	}
}
